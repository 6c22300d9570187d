/*
 * Base JSON response handler carrying request context for the caching client: the cache key it is
 * given, where delivered data came from (0 default, 1 network, -1 delayed cache), and the url,
 * HttpUnit and POST flag set by init.
 */
package cn.talbevan.dmlocator.model.network.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 服务器请求返回处理类
 */
public abstract class IcartoonJsonHttpResponseHandler extends JsonHttpResponseHandler {


    /**
     * The cached data key
     */
    public String cachedDataKey = null;
    /**
     * The respond data type of onSuccess() called.
     */
    public int respondDataType = 0;
    /**
     * Is this a POST request
     */
    protected boolean isPost = false;

    public HttpUnit httpUnit;

    public String url;

    /**
     * Creates a new JsonHttpResponseHandler
     */
    public IcartoonJsonHttpResponseHandler() {
        super(true);
    }

    public IcartoonJsonHttpResponseHandler(boolean useRFC5179CompatibilityMode) {
        super(useRFC5179CompatibilityMode);
    }

    /**
     * Only stores the three values; nothing is sent or checked here.
     */
    public void init(String url, HttpUnit httpUnit, boolean isPost) {
        this.url = url;
        this.httpUnit = httpUnit;
        this.isPost = isPost;
    }


}
