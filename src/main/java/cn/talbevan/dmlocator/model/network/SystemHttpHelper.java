package cn.talbevan.dmlocator.model.network;

import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;

import java.io.File;

import org.json.JSONObject;

public class SystemHttpHelper {

    /**
     * filename is not sent; it names the local file to move once the server acknowledges the
     * upload.
     */
    public static void uploadException(String paramString1,
                                       String paramString2, int paramInt1, String paramString3,
                                       int paramInt2, String paramString4, String paramString5,
                                       final String filename) {
        HttpUnit httpUnit = new HttpUnit();
        String url = URLCenter.getExceptionUrl();
        httpUnit.put("title", paramString1);
        httpUnit.put("app_name", paramString2);
        httpUnit.put("app_version", paramInt1);
        httpUnit.put("code", paramString3);
        httpUnit.put("timestamp", paramInt2);
        httpUnit.put("os", "Android");
        httpUnit.put("os_version", paramString4);
        httpUnit.put("data", paramString5);
        BaseHttpHelper.requestPost(url, httpUnit, new JsonObjectResponseHandler(true) {

            @Override
            public void onSuccess(JSONObject arg0) {
                // Only a response with create_at or res_code moves the file; otherwise the file
                // stays where it is.
                if (arg0.has("create_at")||arg0.has("res_code")) {
                    try {
                        File localFile1 = new File(filename);
                        // Every "logtemp" in the absolute path becomes "log", e.g.
                        // /d/logtemp/a.txt becomes /d/log/a.txt. The boolean from renameTo is
                        // ignored, so a failed move leaves the file in place.
                        File localFile2 = new File(localFile1.getAbsolutePath().replace("logtemp", "log"));
                        localFile1.renameTo(localFile2);

                    } catch (Exception localException) {
                        System.err.println(localException);
                    }
                }
            }

            @Override
            public void onSuccess(String arg0) {

            }

            @Override
            public void onFailure(Throwable arg0) {

            }
        });
    }

}
