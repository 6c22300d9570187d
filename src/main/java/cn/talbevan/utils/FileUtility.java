package cn.talbevan.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {

    /**
     * Total length in bytes of a file, or of every file below a folder.
     */
    public static long getFolderSize(File file) throws Exception {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the folder at path, and the folder itself when deleteThisPath is
     * true. A plain file at path is deleted only when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readTxtFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with content (UTF-8).
     */
    public static void writeTxtFile(String content, File file) throws IOException {
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String getFileData(File file) {
        try {
            return readTxtFile(file);
        } catch (IOException e) {
            LogOut.err(e);
            return null;
        }
    }
}
