/*
 * Extends the async HTTP client with a disk cache keyed per request: get and post wrap the call in
 * a RequestItem, then either send it at once or first consult NetworkDiskLruCache through
 * GetCacheRunnable, depending on the mode. Cache lookups that need the network post a message to
 * the shared BaseHandler, whose handleMessage calls request(). request() delivers network results
 * to the caller's IcartoonJsonHttpResponseHandler and writes bodies back to the cache on a
 * background thread. The item's ignoreNetRespondData flag and a delayed fallback message decide
 * whether the cache or the network answer reaches the caller.
 */
package cn.talbevan.dmlocator.model.network.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.utils.LogOut;
import cn.talbevan.utils.security.MD5;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheableAsyncHttpClient extends AsyncHttpClient implements BaseHandlerCallback {
    /**
     * get and post read the mode to choose the first step, and GetCacheRunnable and request() read
     * it again for follow-ups; a value outside 0 to 6 matches no case, so nothing is sent and no
     * callback fires.
     */
    public static final int MODE_NET_ONLY = 0;//默认从网络中获取数据
    public static final int MODE_CACHE_ONLY = 1;//只获取缓存中的数据
    public static final int MODE_NET_OR_CACHE = 2;//从网络中获取数据，如果失败则从缓存中读取数据
    public static final int MODE_CACHE_OR_NET = 3;//首先从缓存中读取，如果失效则从网络中获取
    public static final int MODE_CACHE_AND_NET = 4;//首先从缓存中读取，再从网络中获取
    public static final int MODE_NET_NO_CACHE = 5;//从网络中获取数据，不写入缓存
    public static final int MODE_CACHE_ONLY_UPDATE = 6;//缓存中直接返回接口定义 但后台仍去网络获取

    /**
     * Message codes for the shared handler; every such message carries its RequestItem in obj.
     */
    private static final int MessageForNetRequest = 0;
    private static final int MessageForDelayCache = 1;

    /**
     * BaseHandler routes messages back to this client's handleMessage, so every network call that
     * a cache lookup schedules starts from there.
     */
    private BaseHandler handler = new BaseHandler(this);
    public long timeStamp;
    /**
     * Seconds; used when the cached JSON has no expire_time field.
     */
    public static int Default_Expiration = 3600;// 缓存的过期时间，默认1小时, 单位 秒

    public CacheableAsyncHttpClient() {
    }

    /**
     * 执行Get请求，按mode中的方式，访问缓存或网络
     *
     * @param url
     * @param params
     * @param responseHandler
     * @param mode
     * @return
     */

    public RequestHandle get(String url, RequestParams params, IcartoonJsonHttpResponseHandler responseHandler, int mode) {

        final RequestItem item = new RequestItem();
        item.url = url;
        item.params = params;
        item.responseHandler = responseHandler;
        item.mode = mode;
        item.method = RequestItem.GET;
        // The key is set before any lookup, so the handler already knows its cache key even when
        // runSync answers synchronously before get returns.
        responseHandler.cachedDataKey = item.getKey();
        switch (mode) {
            case MODE_NET_ONLY:
            case MODE_NET_NO_CACHE:
            case MODE_NET_OR_CACHE:
                request(item);
                break;
            case MODE_CACHE_ONLY:
                GetCacheRunnable getCacheRunnable = new GetCacheRunnable(item, handler);
                // runSync reads the disk cache on the calling thread and may invoke the handler's
                // onSuccess or onFailure before this method returns.
                getCacheRunnable.runSync();
                break;
            case MODE_CACHE_AND_NET:
            case MODE_CACHE_OR_NET:
            case MODE_CACHE_ONLY_UPDATE:
                getCacheRunnable = new GetCacheRunnable(item, handler);
                getCacheRunnable.runSync();
                break;
        }
        // Every mode returns null, so callers get no RequestHandle to cancel with.
        return null;
    }

    /**
     * 执行Post请求，按mode中的方式，访问缓存或网络
     *
     * @param url
     * @param params
     * @param responseHandler
     * @param mode
     * @return
     */

    public RequestHandle post(String url, RequestParams params,  IcartoonJsonHttpResponseHandler responseHandler, int mode) {
        final RequestItem item = new RequestItem();
        item.url = url;
        item.params = params;
        item.responseHandler = responseHandler;
        item.mode = mode;
        item.method = RequestItem.POST;
        // Same dispatch as get: the three network-first modes go out at once, all cache-first
        // modes begin with a synchronous lookup.
        responseHandler.cachedDataKey = item.getKey();
        switch (mode) {
            case MODE_NET_ONLY:
            case MODE_NET_NO_CACHE:
            case MODE_NET_OR_CACHE:
                request(item);
                break;
            case MODE_CACHE_ONLY:
            case MODE_CACHE_AND_NET:
            case MODE_CACHE_OR_NET:
            case MODE_CACHE_ONLY_UPDATE:
                GetCacheRunnable getCacheRunnable = new GetCacheRunnable(item, handler);
                getCacheRunnable.runSync();
                break;
        }
        return null;
    }


    
    /**
     * Writes a response body into the disk cache on its own thread; null bodies and bodies
     * containing the text res_code are not stored, and exceptions are only logged.
     */
    public static class PutCacheRunnable implements Runnable {
        private String key;
        private String value;

        public PutCacheRunnable(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public void run() {
            try {
                if (value != null && !value.contains("res_code"))
                    NetworkDiskLruCache.getInstance().put(key, value);
            } catch (Exception e) {
                LogOut.err(e);
            }
        }

        public void start() {
            new Thread(this).start();
        }
    }

    /**
     * Deletes one cache entry on its own thread, logging rather than throwing on error.
     */
    public static class RemoveCacheRunnable implements Runnable {
        private String key;

        public RemoveCacheRunnable(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            try {
                NetworkDiskLruCache.getInstance().remove(key);
            } catch (Exception e) {
                LogOut.err(e);
            }
        }

        public void start() {
            new Thread(this).start();
        }
    }

    /**
     * Looks up a cached body for an item and applies the mode's rules; runSync passes a parsed
     * JSONObject straight to onSuccess, while run passes the raw bytes through sendSuccessMessage.
     */
    public static class GetCacheRunnable implements Runnable {
        private Handler handler;
        private RequestItem item;

        public GetCacheRunnable(RequestItem item, Handler handler) {
            this.item = item;
            this.handler = handler;
        }

        public void runSync() {
            // A missing entry or text that fails to parse as a JSON object is treated as a cache
            // miss below.
            String value = NetworkDiskLruCache.getInstance().get(item.getKey());

            Log.d("HttpClient", "run cache request:" + item.url);
            JSONObject cachedValue = null;
            if (value != null) {
                try {
                    cachedValue = new JSONObject(value);
                } catch (JSONException e) {
                    LogOut.err(e);
                }
            }
            if (cachedValue != null) {
                // The lifetime comes from the cached body itself; it is multiplied as an int, so
                // values above 2147483 seconds overflow.
                int expireSeconds = cachedValue.optInt("expire_time", Default_Expiration);//单位秒
                if (item.mode == MODE_CACHE_OR_NET) {
                    // Age in milliseconds since the entry was written. Example: default 3600 s
                    // gives 3600000 ms, and an entry written 4000 s ago has age 4000000, so it
                    // counts as expired.
                    long time = System.currentTimeMillis() - NetworkDiskLruCache.getInstance().lastModified(item.getKey());
                    if (time > expireSeconds * 1000) {//数据已过期，需要重新从网络上拉取
                        Log.d("HttpClient", "cache data is out.");
                        Message msg = Message.obtain();
                        msg.obj = item;
                        msg.what = MessageForNetRequest;
                        // For an expired entry the network request is queued now and the cached
                        // body 1500 ms later; a network success removes the pending fallback, but
                        // a network failure does not, so the caller may get onFailure and then the
                        // cached success.
                        handler.sendMessage(msg);


                        //如果1.5秒后仍未收到网络的请求，则使用缓存数据
                        msg = Message.obtain();
                        msg.obj = item;
                        msg.what = MessageForDelayCache;
                        Bundle bundle = new Bundle();
                        bundle.putString("CacheData", value);
                        msg.setData(bundle);
                        handler.sendMessageDelayed(msg, 1500);
                    } else {
                        // Fresh entry: the cache answers and no network call is made.
                        item.responseHandler.onSuccess(200, null, cachedValue);
                    }
                } else {
                    // The cache answer is final for this mode, so the later network result only
                    // refreshes the cache.
                    if (item.mode == MODE_CACHE_ONLY_UPDATE)
                        item.ignoreNetRespondData = true;
                    item.responseHandler.onSuccess(200, null, cachedValue);
                }
                // After delivering the cache, these two modes still fetch from the network;
                // CACHE_AND_NET delivers that second result too.
                if (item.mode == MODE_CACHE_AND_NET || item.mode == MODE_CACHE_ONLY_UPDATE) {
                    Message msg = Message.obtain();
                    msg.obj = item;
                    msg.what = MessageForNetRequest;
                    handler.sendMessage(msg);
                }
            } else {
                // NET_OR_CACHE reaches here only after a network failure, so a miss ends in
                // onFailure with an empty JSON object instead of another request.
                if (item.mode == MODE_CACHE_ONLY || item.mode == MODE_NET_OR_CACHE) {
                    item.responseHandler.onFailure(0, null, new Throwable("no cache data"), new JSONObject());
                } else {
                    Message msg = Message.obtain();
                    msg.obj = item;
                    msg.what = MessageForNetRequest;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void run() {
            String value = NetworkDiskLruCache.getInstance().get(item.getKey());

            Log.d("HttpClient", "run cache request:" + item.url);
            JSONObject cachedValue = null;
            // Only text starting and ending with braces or brackets is parsed; since '.' stops at
            // line breaks, multi-line text does not match, and a bracketed array fails JSONObject
            // parsing and becomes a miss.
            if (value != null && (value.matches("\\{.*\\}") || value.matches("\\[.*\\]"))) {
                try {
                    cachedValue = new JSONObject(value);
                } catch (JSONException e) {
                    LogOut.err(e);
                }
            }
            if (cachedValue != null) {
                int expireSeconds = cachedValue.optInt("expire_time", Default_Expiration);//单位秒
                if (item.mode == MODE_CACHE_OR_NET) {
                    long time = System.currentTimeMillis() - NetworkDiskLruCache.getInstance().lastModified(item.getKey());
                    if (time > expireSeconds * 1000) {//数据已过期，需要重新从网络上拉取
                        Log.d("HttpClient", "cache data is out.");
                        Message msg = Message.obtain();
                        msg.obj = item;
                        msg.what = MessageForNetRequest;
                        handler.sendMessage(msg);


                        //如果1.5秒后仍未收到网络的请求，则使用缓存数据
                        msg = Message.obtain();
                        msg.obj = item;
                        msg.what = MessageForDelayCache;
                        Bundle bundle = new Bundle();
                        bundle.putString("CacheData", value);
                        msg.setData(bundle);
                        handler.sendMessageDelayed(msg, 1500);
                    } else {
                        Log.d("HttpClient", "cache data is valid.");
                        // Raw bytes go through the handler's own message dispatch, which parses
                        // them, rather than a direct onSuccess call.
                        item.responseHandler.sendSuccessMessage(200, null, value.getBytes());
                    }
                } else {
                    Log.d("HttpClient", "cache data:" + item.url);
                    item.responseHandler.sendSuccessMessage(200, null, value.getBytes());
                }
                if (item.mode == MODE_CACHE_AND_NET || item.mode == MODE_CACHE_ONLY_UPDATE) {
                    Message msg = Message.obtain();
                    msg.obj = item;
                    msg.what = MessageForNetRequest;
                    handler.sendMessage(msg);
                }
            } else {
                if (item.mode == MODE_CACHE_ONLY || item.mode == MODE_NET_OR_CACHE) {
                    Log.d("HttpClient", "cache data is null");
                    // A miss in these two modes is reported with all-null arguments.
                    item.responseHandler.sendFailureMessage(0, null, null, null);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = item;
                    msg.what = MessageForNetRequest;
                    handler.sendMessage(msg);
                }
            }
        }

        public void start() {
            new Thread(this).start();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof RequestItem) {
            RequestItem item = (RequestItem) msg.obj;
            switch (msg.what) {
                case MessageForNetRequest:
                    request(item);
                    break;
                case MessageForDelayCache:
                    String jsonStr = msg.getData().getString("CacheData");
                    if (jsonStr != null) {
                        // Once the cached fallback is delivered, a late network success must not
                        // be delivered a second time; respondDataType -1 marks data that came from
                        // this fallback, and a message without CacheData does nothing.
                        item.ignoreNetRespondData = true;
                        item.responseHandler.respondDataType = -1;
                        item.responseHandler.sendSuccessMessage(200, null, jsonStr.getBytes());
                    }
                    break;
            }
        }
    }

    /**
     * Sends the item over the network with an adapter handler; the local name handler hides the
     * field, so the field is reached through CacheableAsyncHttpClient.this.
     */
    private RequestHandle request(final RequestItem item) {
        Log.d("HttpClient", "run request:" + item.url);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("HttpClient", "run request onSuccess:" + item.url);
                // respondDataType 1 marks data that came from the network.
                if (!item.ignoreNetRespondData) {
                    item.responseHandler.respondDataType = 1;
                    item.responseHandler.onSuccess(statusCode, headers, responseBody);
                }
                // Cancels the fallback queued for this exact item object, so a timely network
                // answer is the only one delivered.
                CacheableAsyncHttpClient.this.handler.removeMessages(MessageForDelayCache, item);
                // The body is cached even when ignored for delivery, which is how
                // CACHE_ONLY_UPDATE refreshes the cache; only NET_NO_CACHE skips the write.
                if (item.mode != MODE_NET_NO_CACHE) {
                    new PutCacheRunnable(item.getKey(), new String(responseBody)).start();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("HttpClient", "run request onFailure:" + item.url);
                // NET_OR_CACHE falls back to a synchronous cache lookup, which reports no cache
                // data if the entry is missing.
                if (item.mode == MODE_NET_OR_CACHE) {
                    GetCacheRunnable getCacheRunnable = new GetCacheRunnable(item, CacheableAsyncHttpClient.this.handler);
                    getCacheRunnable.runSync();
                } else {
                    // Suppressed when the caller already received the cached fallback.
                    if (!item.ignoreNetRespondData)
                        item.responseHandler.onFailure(statusCode, headers, responseBody, error);
                }
            }

        };
        // A method other than GET or POST sends nothing.
        if (item.method.equalsIgnoreCase(RequestItem.GET)) {
            super.get(item.url, item.params, handler);
        } else if (item.method.equalsIgnoreCase(RequestItem.POST)) {
            super.post(item.url, item.params, handler);
        }
        return null;
    }


    /**
     * One request's url, params, handler, mode and method, passed as obj in handler messages so
     * each stage can find it.
     */
    static class RequestItem {
        public static final String GET = "GET";
        public static final String POST = "POST";

        public RequestParams params;
        public String url;
        public IcartoonJsonHttpResponseHandler responseHandler;
        public int mode;
        public String method = RequestItem.GET;
        /**
         * Set when the caller has already been answered from the cache, so later network results
         * only update the cache.
         */
        private boolean ignoreNetRespondData = false;

        /**
         * params must be non-null. Example: url u with params a=1&trackid=9&sig=x becomes
         * ua=1&trackid=9&sig=x&, then ua=1&#TRACK_ID##SIG#, so requests differing only in trackid
         * or sig share one entry.
         */
        public String getKey() {
            return MD5.getMD5ofStr(
                    (url + params.toString() + "&").replaceAll("trackid=[^&]*&", "#TRACK_ID#").replaceAll("sig=[^&]*&", "#SIG#")
            );
        }
    }
}
