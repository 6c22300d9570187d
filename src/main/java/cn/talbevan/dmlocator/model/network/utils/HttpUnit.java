/*
 * Collects request parameters as name/value pairs and turns them into signed RequestParams.
 * toRequestParams calls createSig, which drops any earlier sig, sorts the name=value strings by
 * name, concatenates them and appends a sig computed by the shared SigUtils with the timestamp.
 * getGetStr and getCacheSaveStr render the list as an encoded query string; getCacheSaveStr
 * removes sig from the list, and the next toRequestParams adds it back.
 */
package cn.talbevan.dmlocator.model.network.utils;

import android.net.Uri;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.network.config.NetParamsConfig;
import cn.talbevan.utils.SigUtils;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUnit {

    private String appId = null;
    private String appKey = null;

    /**
     * 生成签名的工具类
     */
    private static SigUtils sSigUtils;

    /**
     * Created lazily with the application instance and then shared by every HttpUnit.
     */
    public static SigUtils getSigUtils() {
        if (sSigUtils == null) {
            sSigUtils = new SigUtils(BaseApplication.getInstance());
        }
        return sSigUtils;
    }
    /**
     * 服务器的请求参数列表
     */
    private ArrayList<NameValuePair> postList = new ArrayList<NameValuePair>();

    public HttpUnit() {

    }

    /**
     * 向post列表中添加一个字符串-字符串值对；
     *
     * @param name
     * @param value
     */
    public void put(String name, String value) {
        // Null values are dropped, so the pair is neither sent nor signed; empty strings and
        // duplicate names are kept.
        if (value != null) {
            NameValuePair keyValuePair = new BasicNameValuePair(name, value);
            postList.add(keyValuePair);
        }
    }

    /**
     * 将int值转化为String类型再put到本类中；
     *
     * @param key
     * @param value
     */
    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * 根据时间戳生成sig的方法
     *
     * @param timestamp
     */
    private void createSig(long timestamp) {
        // Removing the previous sig keeps a repeated call from signing its own old signature.
        clearSig();
        ArrayList<String> strArray = new ArrayList<String>(postList.size());
        for (int index = 0; index < postList.size(); index++) {
            NameValuePair keyValue = postList.get(index);
            strArray.add(keyValue.getName() + "=" + keyValue.getValue());
        }
        // Example: put b=2 then a=1; sorting gives a=1, b=2 and the signed content is a=1b=2, with
        // no separators and values unencoded.
        Collections.sort(strArray, new DictionaryComparator());
        String content = "";
        for (int index = 0; index < strArray.size(); index++) {
            content += strArray.get(index);
        }

        String sig = getSigUtils().getSignature(content, timestamp);
        NameValuePair paramStr = new BasicNameValuePair("sig", sig);
        postList.add(paramStr);
    }


    /**
     * 通过此方法设置应用的id和加密Key
     * @param appId
     * @param appKey
     */
    public void setApp(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    private void clearSig() {
        for (int i = 0; i < postList.size(); i++) {
            NameValuePair keyValue = postList.get(i);
            if (keyValue.getName().equalsIgnoreCase("sig")) {
                postList.remove(i);
                break;
            }
        }
    }

    /**
     * Values are encoded with Uri.encode, names are not; sig appears only if signing has already
     * run.
     */
    public String getGetStr() {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < postList.size(); index++) {
            sb.append(postList.get(index).getName());
            sb.append('=');
            sb.append(Uri.encode(postList.get(index).getValue()));
            if (index + 1 != postList.size())
                sb.append('&');
        }
        return sb.toString();
    }


    public String getCacheSaveStr() {
        clearSig();
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < postList.size(); index++) {
            // Skipping trackid keeps the string the same for requests that differ only in it; when
            // trackid is the last pair, the string ends with the '&' written before it.
            if(!NetParamsConfig.TRACK_ID.equalsIgnoreCase(postList.get(index).getName())) {
                sb.append(postList.get(index).getName());
                sb.append('=');
                sb.append(Uri.encode(postList.get(index).getValue()));
                if (index + 1 != postList.size())
                    sb.append('&');
            }
        }
        return sb.toString();
    }


    public RequestParams toRequestParams(long timeStamp) {
        // Signing happens here, so the result covers every put made before this call and carries a
        // sig for this timestamp as its last pair.
        createSig(timeStamp);
        RequestParams params = new RequestParams();
        if (postList != null) {
            for (int i = 0; i < postList.size(); i++) {
                params.put(postList.get(i).getName(), postList.get(i).getValue());
            }
        }
        return params;
    }

}
