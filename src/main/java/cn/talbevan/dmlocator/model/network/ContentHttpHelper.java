/*
 * Forwards content requests to BaseHttpHelper with the caller's cache mode unchanged. The short
 * overloads use the network-only mode, so the shared client and its per-request headers serve
 * these calls as well.
 */
package cn.talbevan.dmlocator.model.network;

import cn.talbevan.dmlocator.model.network.utils.CacheableAsyncHttpClient;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.IcartoonJsonHttpResponseHandler;

public class ContentHttpHelper extends BaseHttpHelper{

	public static void requestGet(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler) {
		requestGet(url, httpUnit, handler, CacheableAsyncHttpClient.MODE_NET_ONLY);
	}
	public static void requestGet(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler, int mode) {
		// A null parameter set is replaced by an empty one before delegating.
		if (httpUnit == null) {
			httpUnit = new HttpUnit();
		} 
		BaseHttpHelper.requestGet(url, httpUnit, handler, mode);
	}

	public static void requestPost(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler) {
		requestPost(url, httpUnit, handler, CacheableAsyncHttpClient.MODE_NET_ONLY);
	}
	public static void requestPost(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler handler, int mode) {
		if (httpUnit == null) {
			httpUnit = new HttpUnit();
		} 
		BaseHttpHelper.requestPost(url, httpUnit, handler, mode);
	}
}
