/*
 * Uploads a crash report to the exception endpoint. When the server confirms it, the local log
 * file is renamed away from its temporary name to mark it as sent.
 */
package cn.talbevan.dmlocator.model.network;

import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;

import java.io.File;

import org.json.JSONObject;

public class SystemHttpHelper {

    public static void uploadException(String title,
                                       String appName, int appVersion, String code,
                                       int timestamp, String osVersion, String data,
                                       final String filename) {
        HttpUnit httpUnit = new HttpUnit();
        String url = URLCenter.getExceptionUrl();
        httpUnit.put("title", title);
        httpUnit.put("app_name", appName);
        httpUnit.put("app_version", appVersion);
        httpUnit.put("code", code);
        httpUnit.put("timestamp", timestamp);
        // os is fixed, while osVersion comes from the caller.
        httpUnit.put("os", "Android");
        httpUnit.put("os_version", osVersion);
        httpUnit.put("data", data);
        BaseHttpHelper.requestPost(url, httpUnit, new JsonObjectResponseHandler(true) {

            @Override
            public void onSuccess(JSONObject response) {
                // Either field counts as confirmation. A reply with neither, or a transport
                // failure, which onFailure ignores, leaves the file under its temporary name.
                if (response.has("create_at")||response.has("res_code")) {
                    try {
                        File logFile = new File(filename);
                        // Every "logtemp" in the absolute path becomes "log"; for example
                        // /data/logtemp/a.txt is moved to /data/log/a.txt.
                        File sentFile = new File(logFile.getAbsolutePath().replace("logtemp", "log"));
                        logFile.renameTo(sentFile);

                    } catch (Exception e) {
                        System.err.println(e);
                    }
                }
            }

            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

}
