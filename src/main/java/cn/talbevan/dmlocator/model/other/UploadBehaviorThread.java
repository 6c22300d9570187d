/*
 * Uploads the buffered user-behaviour file as a multipart POST and deletes the file when the
 * server reports success. run first flushes UserBehavior's in-memory buffer, reads the whole file,
 * and skips the request when it holds only whitespace. The body has two parts: a signature
 * computed from the app id, key and a seconds timestamp, and the file content as UTF-8 text. A
 * static flag makes a second run return while one is in progress, and it is cleared in a finally
 * block whatever the outcome.
 */
package cn.talbevan.dmlocator.model.other;

import android.util.Log;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.utils.SigUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class UploadBehaviorThread implements Runnable{
	
	private String xOnlineHostServer = "";
	private String urlLink;
	private String value;
	private static volatile boolean hasRunning = false;

	public UploadBehaviorThread(String urlLink){
		this.value = null;
		this.urlLink = urlLink;
	}
	
	/**
	 * Reads the whole file as a string in the platform default charset, or returns an empty string
	 * when the path is not a regular file.
	 */
	private String read(String filePath) throws Exception{
		File file = new File(filePath);
		if(file.isFile() && file.exists()){
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] buffer = new byte[(int) file.length()];
			bis.read(buffer);
			String s = new String(buffer);
			bis.close();
			fis.close();
			return s;
		}
		return "";
	}
	
    public void run() {
        try {
            if (hasRunning) {
                return;
            }
            hasRunning = true;
            HttpURLConnection conn = null;

            try {
                // Writes pending records to the file before it is read, so the upload includes
                // lines logged just before.
                UserBehavior.flush();
                Thread.sleep(200);
                value = read(UserBehavior.getFilePath());
                // Counts characters, not bytes; it is reused below for the size check when the
                // response has no resultCode.
                long contentLength = value.trim().length();
                // Returning here still runs both finally blocks, so hasRunning is cleared; conn is
                // still null, so nothing is disconnected.
                if(contentLength == 0) return;
                Log.d("UserBehavior", "upload:" + value.length());

                conn = (HttpURLConnection) new URL(urlLink)
                        .openConnection();
                // Fixed multipart boundary; the uploaded text must not contain this delimiter
                // line, or the server would split the part early.
                String boundary = "123456";
				// Seconds since the epoch, sent both as the timeStamp header and as input to the
				// signature, so both use this one value.
				long timeStamp = System.currentTimeMillis()/1000;

                // 20-second limits for connecting and for each read.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoInput(true);// allow inputs
                conn.setDoOutput(true);// allow outputs
                conn.setDefaultUseCaches(false);
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + boundary);
                conn.addRequestProperty("app_id", ClientInfo.appId);
                conn.setRequestProperty("User-Agent", ClientInfo.getUA());
                conn.setRequestProperty("timeStamp", String.valueOf(timeStamp));
				conn.setRequestProperty("access_token",
						UserInfo.getAccessToken());
                conn.setRequestMethod("POST");

                OutputStream out = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(out);
                // The first part, named sig, carries the signature as a plain form field.
                dos.writeBytes("--" + boundary + "\r\n");
				String signedContent = ClientInfo.appId + ClientInfo.key;
				String sig = new SigUtils(BaseApplication.getInstance())
						.getSignature(signedContent, timeStamp);
                dos.writeBytes("Content-Disposition: form-data; name=\"sig\"\r\n\r\n"
                        + sig + "\r\n");
                dos.writeBytes("--" + boundary + "\r\n");
                String dataPartHeader = "Content-Disposition: form-data; name=\"data\";"
                        + " filename=\"$filename$\"" + "\r\n"
                        + "Content-Type: application/octet-stream"
                        + "\r\n" + "\r\n";
                // The file name sent is the current time in milliseconds with a .txt suffix.
                dataPartHeader = dataPartHeader.replace("$filename$", System.currentTimeMillis()
                        + ".txt");
                dos.writeBytes(dataPartHeader);
				dos.write(value.getBytes("utf-8"));
                // The closing delimiter's trailing -- marks the end of the multipart body.
                String lastBoundary = "\r\n--" + boundary + "--";
                dos.writeBytes(lastBoundary);

                dos.flush();
                dos.close();
                out.close();

                // HttpURLConnection throws here for HTTP error statuses; the outer catch logs it
                // and the file is kept for the next attempt.
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                String response = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    response += line;
                }
                Log.d("UserBehavior", "response:" + response);
                // Only resultCode 0 counts as success and deletes the file; a missing or different
                // code keeps it for a retry.
                if (response != null && response.contains("resultCode")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int resCode = json.optInt("resultCode", -1);
                        if (resCode == 0) {
                            UserBehavior.delete();
                        }
                    } catch (Exception e) {
						Log.d("UserBehavior", "Exception:" + e);
                    }

                } else if (contentLength > 1024 * 1024 * 256) {
                    // Reached only when the response has no resultCode: content above 1024 * 1024
                    // * 256 = 268435456 characters is discarded so it is not resent on later
                    // attempts.
                    UserBehavior.delete();
                }

                reader.close();
                in.close();
            } catch (Exception e) {
				Log.d("UserBehavior", "Exception:" + e);
            } finally {
                // Disconnects on every path once a connection was opened, including after an
                // exception.
                if (conn != null) {
                    conn.disconnect();
                }
            }

        } finally {
            // Cleared even after an exception or early return, so later uploads are not blocked.
            hasRunning = false;
        }
    }
}
