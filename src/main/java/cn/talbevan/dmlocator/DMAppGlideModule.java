package cn.talbevan.dmlocator;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import cn.talbevan.dmlocator.model.glide.DMGlideUrl;
import cn.talbevan.dmlocator.model.glide.DMHttpGlideUrlLoader;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp beside it. It lets
 * Glide load DMGlideUrl models (image requests with the app's headers).
 */
@GlideModule
public final class DMAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(DMGlideUrl.class, InputStream.class, new DMHttpGlideUrlLoader.Factory());
    }
}
