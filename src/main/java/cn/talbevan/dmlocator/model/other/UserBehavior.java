/*
 * Records user actions as one JSON-array line each and uploads them in batches. writeBehavorior
 * fills a template with the action code, time, user, device and network fields, then queues the
 * line on a single background thread that appends it to an in-memory buffer. The buffer is written
 * to behavior.txt in the log directory once it passes 10240 characters, or when an upload flushes
 * it first. upload queues an UploadBehaviorThread on the same single-thread executor, so appends
 * and uploads run one at a time in submission order.
 */
package cn.talbevan.dmlocator.model.other;

import android.util.Log;

import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.info.IMSI;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class UserBehavior {
	private static final String fileName = "behavior.txt";
	/**
	 * Each $name$ placeholder is replaced by writeBehavorior; the template already ends in a
	 * newline and _out appends another, so records in the file are separated by blank lines.
	 */
	protected static final String textTemp = "[\"$timeStamp$\",\"$clickCode$\",\"$accessToken$\",\"$uid$\",\"$acctid$\",\"$version$\",\"$appid$\",\"$model$\",\"$provider$\",\"$netType$\",\"$province$\",\"$city$\",\"$idType$\",\"$identity$\"]\n"; 
	/**
	 * Pending records not yet on disk; created by init and emptied after each successful flush.
	 */
	private static StringBuilder sb;
	/**
	 * Buffer threshold in characters: 1024 * 10 = 10240.
	 */
	private static final int MAX_SIZE = 1024 * 10;
	/**
	 * True once the file is known to exist; delete resets it so the next record recreates the
	 * file.
	 */
	private static boolean initialized = false;

	/**
	 * Names threads "userBehavior #1", "#2" and so on, at priority NORM_PRIORITY - 1 = 4.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "userBehavior #" + mCount.getAndIncrement());
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		}
	};

	/**
	 * One worker thread, so queued appends and uploads do not overlap.
	 */
	private static volatile ExecutorService sDefaultExecutor = Executors
			.newSingleThreadExecutor(sThreadFactory);

	/**
	 * Creates the log directory if needed; the file name is appended directly, so
	 * FilePathManager.logPath must end with a separator.
	 */
	public static String getFilePath() {
		File dir = new File(FilePathManager.logPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return FilePathManager.logPath + fileName;
	}
	
	public static void init(){
		if(sb == null){
			sb = new StringBuilder(MAX_SIZE);
		}
		File file = new File(getFilePath());
		if(!file.exists()){
			try {
				// If creation fails, initialized stays false and the next _out calls init again.
				file.createNewFile();
				initialized = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}   
		}else{
			initialized = true;
		}
	}

	private static void _out(String text) {
		try {
			if(text != null){
				if(!initialized){
					init();
				}
				sb.append(text);
				sb.append('\n');
				// Smaller batches stay in memory until an upload flushes them.
				if (sb.length() > MAX_SIZE) {
					flush();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void flush(){
		if(sb == null){
			return;
		}
		FileOutputStream out = null;
		try {
			try {
				File f = new File(getFilePath());
				// Opens in append mode, so each flush adds to the records already on disk.
				out = new FileOutputStream(f, true);
				out.write(sb.toString().getBytes());
				out.flush();
				out.close();
				// The buffer is cleared only after a successful write, so on failure its records
				// stay and are written by the next flush.
				sb.setLength(0);
			} catch (Exception e) {
				e.printStackTrace();
			} 	
		} finally{
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Skipped while offline; otherwise the upload is queued behind any pending appends.
	 */
	public static void upload(){
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}
		UploadBehaviorThread uploader = new UploadBehaviorThread(
				URLCenter.getDataUpload());
		sDefaultExecutor.execute(uploader);
	}
	
	/**
	 * Called after the server accepts an upload; clearing initialized makes the next record run
	 * init and recreate the file.
	 */
	public static void delete(){
		File file = new File(getFilePath());
		if(file.exists()){
			file.delete();
			initialized = false;
		}
	}

	/**
	 * Hands the append to the executor so the shared buffer is touched only from its single worker
	 * thread.
	 */
	private static void out(final String text) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				_out(text);
			}
		};
		sDefaultExecutor.execute(r);
	}

	/**
	 * Ignores a null code; field values are read on the caller's thread at call time, and only the
	 * finished line is queued.
	 */
	public static void writeBehavorior(String clickCode){
		if (clickCode != null){
			Log.d("UserBehavior", "write:" + clickCode);
			// Timestamp in whole seconds since the epoch.
			String text = textTemp.replace("$timeStamp$", System.currentTimeMillis()/1000 + "");
			text = text.replace("$clickCode$", clickCode);
			text = text.replace("$accessToken$", UserInfo.getAccessToken());
			// userid and acctid are concatenated with an empty string to turn them into text.
			text = text.replace("$uid$", DataCenter.getCurrentUserInfo().userid + "");
			text = text.replace("$acctid$", DataCenter.getCurrentUserInfo().acctid + "");
			text = text.replace("$version$", ClientInfo.getVersionName());
			text = text.replace("$appid$", ClientInfo.appId);
			text = text.replace("$model$", ClientInfo.getSysgemModel());
			text = text.replace("$netType$", NetworkUtils.getNetType());
			text = text.replace("$provider$", NetworkUtils.getProvider());
			text = text.replace("$province$", SPF.getProvince());
			text = text.replace("$city$", SPF.getCity());
			text = text.replace("$idType$", IMSI.getSingle(BaseApplication.getInstance()).type + "");
			text = text.replace("$identity$", IMSI.getSingle(BaseApplication.getInstance()).code);
			out(text);
		}
	}
	
}
