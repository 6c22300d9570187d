/*
 * Glide model loader that turns a DMGlideUrl into an InputStream fetch. buildLoadData can pass
 * equal URL objects through a shared ModelCache so they are reused, then reads the timeout from
 * the request options. It hands the URL, with its headers, to Glide's HttpUrlFetcher. The nested
 * Factory owns one 500-entry cache and passes it to every loader it builds, so all of them share
 * it.
 */
package cn.talbevan.dmlocator.model.glide;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class DMHttpGlideUrlLoader implements ModelLoader<DMGlideUrl, InputStream> {

    /**
     * The default read/write timeout (in ms).
     */
    public static final Option<Integer> TIMEOUT =
            Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * Null when the no-argument constructor is used, in which case buildLoadData skips the cache
     * step.
     */
    @Nullable
    private final ModelCache<DMGlideUrl, DMGlideUrl> modelCache;

    public DMHttpGlideUrlLoader() {
        this(null);
    }

    public DMHttpGlideUrlLoader(ModelCache<DMGlideUrl, DMGlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(DMGlideUrl model, int width,
                                                       int height, Options options) {
        // GlideUrls memoize parsed URLs so caching them saves a few object instantiations and time
        // spent parsing urls.
        GlideUrl url = model;
        // Dimensions are fixed at 0, so width and height play no part in the lookup. On a miss the
        // model stores itself and is used as is; on a hit the earlier equal instance is reused.
        if (modelCache != null) {
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        // Falls back to 2500 ms. The key string matches Glide's own timeout option, and options
        // compare by key, so a value set through either option is found here.
        int timeout = options.get(TIMEOUT);
        // The URL is also the source key for Glide's caches, so DMGlideUrl's query-stripping
        // getCacheKey applies to cache lookups.
        return new LoadData<>(url, new HttpUrlFetcher(url, timeout));
    }

    /**
     * Handles every model.
     */
    @Override
    public boolean handles(DMGlideUrl model) {
        return true;
    }

    /**
     * The default factory for {@link DMGlideUrl}s.
     */
    public static class Factory implements ModelLoaderFactory<DMGlideUrl, InputStream> {
        /**
         * Created once per factory rather than per loader; teardown leaves it untouched.
         */
        private final ModelCache<DMGlideUrl, DMGlideUrl> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<DMGlideUrl, InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            return new DMHttpGlideUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
