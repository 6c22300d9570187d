/*
 * Wraps an image URL for Glide so the request carries app id, timestamp, access token and
 * user-agent headers, while the cache key leaves out the query string. Both constructors call
 * buildHeaders. It reads ClientInfo and UserInfo when the object is created and also stores the
 * result in the shared static field.
 */
package cn.talbevan.dmlocator.model.glide;

import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.utils.DateUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * 图片请求时带上用户鉴权 AccessToken
 * GlideUrl的别名定制
 */

public class DMGlideUrl extends GlideUrl {

    /**
     * Holds the header set from the most recent buildHeaders call of any instance. Each instance
     * sends the set passed to its own super constructor.
     */
    private static Headers headers;

    public DMGlideUrl(String url) {
        super(url, buildHeaders());
    }

    public DMGlideUrl(GlideUrl url) {
        super(url.toStringUrl(), buildHeaders());
    }

    /**
     * Built for each instance, so every image request sends the current timestamp and AccessToken.
     */
    private static final Headers buildHeaders() {
        // User-Agent goes through setHeader, which replaces any value the builder already holds
        // under that name. The other three headers are added.
        LazyHeaders.Builder builder = new LazyHeaders.Builder()
                .addHeader("AppId", ClientInfo.appId)
                .addHeader("timestamp", String.valueOf(DateUtils.getUnixCurrentTime()))
                .addHeader("AccessToken", UserInfo.getAccessToken())
                .setHeader("User-Agent", ClientInfo.getUA());
        headers = builder.build();
        return headers;
    }

    @Override
    public String getCacheKey() {
        String url = super.getCacheKey();
        int idx = url.indexOf('?');
        if (idx > 0) {
            url = url.substring(0, idx);
        }
        return url;
    }

}
