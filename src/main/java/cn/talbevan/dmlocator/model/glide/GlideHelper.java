/*
 * Static entry points for loading a URL into a view with Glide. Each public display method takes
 * the same path: checkFailed rejects a null URL or a finishing Activity, and setupDisCacheStrategy
 * picks cache settings from the URL scheme. Placeholder and error drawables are then added, and
 * displayImage builds the request. A load is only started when the target is an ImageView.
 */
package cn.talbevan.dmlocator.model.glide;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import cn.talbevan.dmlocator.GlideApp;
import cn.talbevan.dmlocator.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * glide图片加载帮助
 */

public class GlideHelper {

    private static SparseArray<WeakReference<Bitmap>> bmpCache = new SparseArray<>();

    public static void display(View view, String url) {
        displayDefault(view, url, R.drawable.def_holder);
    }

    /**
     * 加载默认占位图
     * @param view
     * @param url
     * @param defaultRes
     */
    public static void displayDefault(View view, String url, @DrawableRes int defaultRes) {
        // Uses the same resource for both the placeholder and the error image.
        displayDefault(view, url, defaultRes, defaultRes);
    }

    /**
     * 加载默认占位图与错误图
     * @param view
     * @param url
     * @param defaultRes
     * @param errorRes
     */
    public static void displayDefault(View view, String url, @DrawableRes int defaultRes, @DrawableRes int errorRes) {

        if(checkFailed(view, url)) {
            return;
        }

        // Each call starts from a new RequestOptions returned by setupDisCacheStrategy, so
        // placeholder and error settings apply to this request only.
        RequestOptions options = setupDisCacheStrategy(url);
        options.placeholder(defaultRes);
        options.error(errorRes);

        displayImage(options, url, view);
    }

    private static void displayImage(RequestOptions options, String url, View view) {
        // Glide is bound to the view's Context, so the request follows that Context's lifecycle.
        RequestBuilder builder = GlideApp.with(view.getContext())
                .load(url)
                .apply(options);
        // Only an ImageView gets into(). For any other View the builder is dropped and nothing
        // loads.
        if (view instanceof ImageView) {
            builder.into((ImageView) view);
        }
    }

    /**
     * 圆形头像专用加载
     * 可控制占位图
     * @param view
     * @param url
     * @param defaultRes
     * @param errorRes
     */
    public static void displayCircleImageView(ImageView view, String url, @DrawableRes int defaultRes, @DrawableRes int errorRes) {

        if(checkFailed(view, url)) {
            return;
        }

        RequestOptions options = setupDisCacheStrategy(url);
        options.placeholder(defaultRes);
        options.error(errorRes);

        // The circle crop is added on top of the cache options. For remote URLs,
        // DiskCacheStrategy.ALL keeps both the source data and the cropped result.
        options.transform(new CircleCrop());
        displayImage(options, url, view);
    }


    /**
     * 方形加载,可增加颜色影响
     * @param view
     * @param url
     * @param color
     */
    public static void displayColor(View view, String url, @ColorInt int color) {

        if(checkFailed(view, url)) {
            return;
        }

        RequestOptions options = setupDisCacheStrategy(url);
        // One solid color serves as both the placeholder and the error drawable.
        options.placeholder(new ColorDrawable(color));
        options.error(new ColorDrawable(color));

        displayImage(options, url, view);
    }

    /**
     * 检测加载的有效性
     * @param view
     * @param url
     * @return true时加载失败，url为空和在面Activity销毁了
     */
    private static boolean checkFailed(View view, String url) {

        // Only null is rejected here; an empty string is passed on to Glide.
        if(url == null)
            return true;

        Context context = view.getContext();
        // Skips loads for an Activity that is finishing. Other Context types are not checked.
        if(context instanceof Activity && ((Activity) context).isFinishing())
            return true;

        return false;
    }

    /**
     * 本地图片不占用缓存
     */
    private static RequestOptions setupDisCacheStrategy(String url) {
        // Local sources skip both the memory and disk caches. Remote URLs use
        // DiskCacheStrategy.ALL, which keeps the original data and the transformed result.
        if (isLocalUrl(url)) {
            return new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        }
    }

    private static boolean isLocalUrl(String url) {
        String lowerUrl = url.toLowerCase(Locale.CHINESE);
        if (lowerUrl.startsWith("file")
                || lowerUrl.startsWith(ContentResolver.SCHEME_CONTENT)
                || lowerUrl.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            return true;
        }
        return false;
    }

}
