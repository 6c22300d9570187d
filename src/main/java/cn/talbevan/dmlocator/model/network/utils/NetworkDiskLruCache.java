/*
 * Process-wide string cache on disk, backed by Glide's DiskLruCache in FilePathManager.httpPath
 * with one value per entry and a 100 MB limit. Values are AES-encrypted on put and decrypted on
 * get. The DiskLruCache is opened lazily on first use and reopened after clear(). Every public
 * method catches and logs its own exceptions, so failures show up only as null from get, 0 from
 * lastModified, or a skipped write.
 */
package cn.talbevan.dmlocator.model.network.utils;

import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.security.AES;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;

public class NetworkDiskLruCache {
    /**
     * App version written into the journal; changing it makes DiskLruCache discard existing
     * entries when it opens.
     */
    private static final int CACHE_VERVISION = 1;
    //默认缓存大小为100M
    private static final int MAX_DISK_CACHE_SIZE = 100*1024*1024;
    private static NetworkDiskLruCache instance;
    private DiskLruCache cache;

    private NetworkDiskLruCache(){

    }

    public static synchronized NetworkDiskLruCache getInstance()
    {
        if(instance == null)
            instance = new NetworkDiskLruCache();
        return instance;
    }

    private synchronized DiskLruCache getCache()
    {
        // If open fails, cache stays null and opening is retried on the next call. Meanwhile
        // callers hit a NullPointerException, which their catch blocks log.
        if(cache == null) {
            File cacheFile = new File(FilePathManager.httpPath);
            if (!cacheFile.exists())
                cacheFile.mkdirs();
            try {
                cache = DiskLruCache.open(cacheFile,CACHE_VERVISION,1,MAX_DISK_CACHE_SIZE);
            }catch (Exception ex)
            {
                LogOut.err(ex);
            }
        }
        return cache;
    }

    public void clear()
    {
        try {
            // delete() closes the cache and removes its files, so the field is reset and the next
            // getCache() recreates the directory and opens a fresh cache.
            getCache().delete();
            resetDiskCache();
        }catch (Exception ex)
        {
            LogOut.err(ex);
        }
    }

    private synchronized void resetDiskCache()
    {
        cache = null;
    }

    public void remove(String key)
    {
        try {
            getCache().remove(key);
        }catch (Exception ex)
        {
            LogOut.err(ex);
        }
    }

    public void put(String key,String value)
    {
        try {
            // edit returns null while another editor holds the same key, and the write is then
            // dropped.
            DiskLruCache.Editor editor = getCache().edit(key);
            if(editor != null)
            {
                try{
                    // Index 0 is the only value slot, because the cache was opened with a value
                    // count of 1.
                    editor.set(0, AES.encryptAES(value,"YOUR_AES_KEY_16B","YOUR_AES_IV_16BY"));
                    editor.commit();
                }finally {
                    // Aborts the edit if encryption or commit threw, so the entry is not left
                    // locked; after a successful commit it does nothing.
                    editor.abortUnlessCommitted();
                }
            }
        }catch (Exception ex)
        {
            LogOut.err(ex);
        }
    }

    public String get(String key)
    {
        String value = null;
        try {
            DiskLruCache.Value v = getCache().get(key);
            if(v != null)
                value = AES.decryptAES(v.getString(0),"YOUR_AES_KEY_16B","YOUR_AES_IV_16BY");
        }catch (Exception ex)
        {
            LogOut.err(ex);
        }
        return value;
    }

    public long lastModified(String key)
    {
        long lastModifyTime = 0;
        try {
            DiskLruCache.Value v = getCache().get(key);
            if(v != null)
                lastModifyTime = v.getFile(0).lastModified();
        }catch (Exception ex)
        {
            LogOut.err(ex);
        }
        return lastModifyTime;
    }
}
