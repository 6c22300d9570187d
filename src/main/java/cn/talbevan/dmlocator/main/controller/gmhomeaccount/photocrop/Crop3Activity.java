/*
 * Lets the user crop the image at the path in the "Uri" intent extra to a fixed square, save it
 * and upload it, then returns the server's image id and the local file URI to the caller. onCreate
 * loads the picture upright and scaled to the screen width into a CropImageView. The "使用" button
 * in the nav bar crops on a worker thread and posts the bitmap to mHandler as a HANDLE_CROP
 * message. handleMessage writes it as a PNG under external storage, then uploads it on another
 * thread with `handler`. UPLOAD_SUCCESS sets RESULT_OK with both extras and finishes; UPLOAD_FAIL
 * dismisses the loading dialog and shows a toast.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount.photocrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.other.LoadingDialog;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.ScreenUtils;
import cn.talbevan.utils.UploadUtils;

import com.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 裁剪
 */
public class Crop3Activity extends BaseActivity implements View.OnClickListener,BaseHandlerCallback {
    /**
     * Holds the upright decoded source; written by loadUprightImage and cropImage, and cleared in
     * onDestroy.
     */
    private Bitmap mBitmap;
    private ImageView back_image;
    private ImageView yes_image;
    private ImageView ivCrop;
    private ImageView ivImage;
    private Capture3View mCaptureView;
    public static final String EXTRA_RESULT_PATH = "ExtraResultPath";
    public static final String EXTRA_RESULT_IMAGE_ID = "ExtraResultImgId";
    /**
     * Set in HANDLE_CROP right after the PNG is written and read in UPLOAD_SUCCESS, so the
     * returned path names the file that was uploaded.
     */
    private String mResultPath;
    private Context mContext;
    /**
     * Shown when the user taps "使用"; dismissed when saving or uploading fails, while on success
     * the activity finishes instead.
     */
    private LoadingDialog loading;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_CROP:
                // Keeps the cropped bitmap that the worker thread posted.
                mTempBitmap = (Bitmap) msg.obj;

                // This local `path` is the target directory and shadows the field holding the
                // source image path; the local file is named by the current time in milliseconds.
                String path = Environment.getExternalStorageDirectory() + "/icartoon/";
                String photoPath = Environment.getExternalStorageDirectory() + "/icartoon/" + System.currentTimeMillis() + ".png";
                try {
                    // The name sent to the server is built separately from the local file name:
                    // "a", then the 14-digit stamp from getStringDate, then ".png".
                    final String fileName = "a" + getStringDate() + ".png";

                    UploadUtils.saveMyBitmap(path, photoPath, mTempBitmap);
                    mResultPath = "file://" + photoPath;

                    //上传图片到服务器
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            UploadUtils.uploadFile(actionUrl, photoPath, fileName, handler);
                        }
                    }.start();
                } catch (IOException e) {
                    // If saving fails, only the dialog is dismissed: no toast is shown and the
                    // activity stays open, so the user can tap again.
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    e.printStackTrace();
                }
                break;
            case UploadUtils.UPLOAD_SUCCESS: // 上传成功
                // On success msg.obj is the server's image id.
                String imgId = (String) msg.obj;
                Log.i("CropDebug", "HANDLER_UPLOAD_SUCCESS imgId = " + imgId);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_IMAGE_ID, imgId);
                intent.putExtra(EXTRA_RESULT_PATH, mResultPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case UploadUtils.UPLOAD_FAIL: // 上传失败
                Log.i("CropDebug", "HANDLER_UPLOAD_FAIL");
                if (loading != null && loading.isShowing())
                    loading.dismiss();
                ToastHelper.show("上传图片失败");
                break;
        }
    }

    /**
     * 获取yyyyMMddHHmmss格式的时间戳
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        // The pattern gives 14 digits (four for the year, then two each for month, day, hour,
        // minute and second) in the default time zone, so two calls within the same second return
        // the same string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(currentTime);
    }

    /**
     * 上传图片地址
     */
    String actionUrl = URLCenter.getUploadUrl();

    public static int RESULT_FAIL = 1;
    public static int RESULT_SUCCESS = 2;
    public static String COSPLAY_BITMAP_EXTRA = "bitmap";
    /**
     * `handler` is passed to the upload and mHandler receives the crop; both are built with this
     * activity as their callback.
     */
    Handler handler = new BaseHandler(this);
    public Bitmap cosplayBitmap;
    private final Handler mHandler = new BaseHandler(this);
    /**
     * Distinguishes the crop message from the upload codes in handleMessage's switch.
     */
    private static final int HANDLE_CROP = 20180525;
    private String path;

    private void initializeData() {
        if (getIntent().getExtras() != null) {
            // path stays null when there are no extras or no "Uri" extra, and then no image is
            // loaded.
            path = getIntent().getStringExtra("Uri");
        }
    }

    CropImageView   cropImageView ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableNavBar is set before setContentView, and setupActionBar runs after it because it
        // fills topNavBarView.
        enableNavBar = true;
        setContentView(R.layout.activity_crop);
        initializeData();
        loading=new LoadingDialog(this, "正在设置头像...");
        setupActionBar();
        cropImageView = findViewById(R.id.capture);
        mContext = this;

        Bitmap bmp = null;
        // With no "Uri" extra, bmp stays null. scaleToScreenWidth then catches the resulting
        // exception and returns null, so the crop view is given no image. The picture is turned
        // upright by its EXIF orientation.
        if (path != null && !"".equals(path)){
            bmp = loadUprightImage();
        }

        cropImageView.setImageBitmap(scaleToScreenWidth(bmp));
        // Together with setFixedAspectRatio(true), this keeps the crop frame square, so the saved
        // and uploaded picture is square.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);


    }
    /**
     * Scales the bitmap uniformly so its width equals the screen width, enlarging small images and
     * shrinking large ones alike, because both branches compute the same factor. For example, with
     * a screen 1080 wide, 540x960 gets factor 2.0 and becomes 1080x1920, while 2160x1440 gets 0.5
     * and becomes 1080x720. The local mBitmap shadows the field, which is left untouched.
     */
    private Bitmap scaleToScreenWidth(Bitmap temBitmap){
        System.gc();
        Bitmap mBitmap = null;
        try {
                if (temBitmap.getWidth() >= 0 && temBitmap.getHeight() >= 0) {

                    // 若屏幕尺寸大于图片尺寸

                    if (temBitmap.getWidth() < ScreenUtils.getScreenWidth(this)) {
                        float scaleWidth = ((float) ScreenUtils.getScreenWidth(this))
                                / temBitmap.getWidth();
                        float scaleHeight = scaleWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap resizedBitmap = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(),
                                temBitmap.getHeight(), matrix, true);
                        if (resizedBitmap != null) {
                            mBitmap = resizedBitmap;
                        }
                    } else {
                        float scaleWidth =((float) ScreenUtils.getScreenWidth(this))
                                / temBitmap.getWidth();
                        float scaleHeight = scaleWidth;

                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap resizedBitmap = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(),
                                temBitmap.getHeight(), matrix, true);
                        if (resizedBitmap != null) {
                            mBitmap = resizedBitmap;
                        }

                    }


                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mBitmap;
    }

    /**
     * Adds the "使用" text to the nav bar's right area; tapping it starts onClickBtnDone.
     */
    private void setupActionBar() {

        topNavBarView.navTitleView.setText("图片");
        TextView tvEdit = new TextView(this);
        tvEdit.setText("|  使用");
        tvEdit.setTextSize(16.5f);
        tvEdit.setTextColor(getResources().getColor(R.color.child_color2));
        tvEdit.setPadding(0, 0, 14, 0);
        tvEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnDone();
            }
        });
        topNavBarView.navRightView.addView(tvEdit);

    }

    /**
     * Shows `loading`, then crops off the UI thread; the result reaches handleMessage only as a
     * HANDLE_CROP message on mHandler, and the save step runs there.
     */
    private void onClickBtnDone() {
        loading.show();
        startBackgroundJob("截图", "正在保存", new Runnable() {
            @Override
            public void run() {
                 try {
                         Bitmap croppedImage = cropImageView.getCroppedImage();
                         Message msg = Message.obtain(mHandler);
                         msg.what = Crop3Activity.HANDLE_CROP;
                         msg.obj = croppedImage;
                         msg.sendToTarget();

                     System.gc();
                 }catch (Exception e){
                     e.printStackTrace();
                     // This catch block runs on the worker thread, so the dialog, the Toast and
                     // finish go to the main thread.
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             if(loading!=null&&loading.isShowing())
                                 loading.dismiss();
                             Toast.makeText(Crop3Activity.this,"图片已损坏或格式不正确..", Toast.LENGTH_SHORT).show();

                             Crop3Activity.this.finish();
                         }
                     });

                 }


            }
        }, mHandler);
    }


    /**
     * Runs a job and then, even if the job throws, dismisses its own dialog when that dialog has a
     * window; that dialog is the one built in startBackgroundJob, not `loading`.
     */
    private class CropJob implements Runnable {

        public LoadingDialog mDialog;
        private final Runnable mJob;

        public CropJob(Runnable job, LoadingDialog dialog) {
            mDialog = dialog;
            mJob = job;
        }

        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                if (mDialog.getWindow() != null) mDialog.dismiss();
            }
        }

    }

    /**
     * Each call starts a new thread that runs the job inside a CropJob together with a fresh
     * "加载中..." dialog.
     */
    public void startBackgroundJob(String title, String message,
                                   Runnable job, Handler handler) {

        LoadingDialog dialog = new LoadingDialog(this,"加载中...");

        Thread thread = new Thread(new CropJob(job, dialog));

        thread.start();
    }

    /**
     * 按EXIF方向旋转path处的图片,使图片保持正确的方向。
     *
     * @return Bitmap 新图
     */
    private Bitmap loadUprightImage() {
        System.gc();
        try {

            // An IOException here, or an OutOfMemoryError while decoding, sends control to the
            // catches, and the method then returns whatever mBitmap already holds (null on the
            // first load).
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    0);
            String tag = ei.getAttribute(ExifInterface.TAG_MODEL);

            int angle = 0;
            // Only the three rotation values set an angle; a missing tag (default 0), a normal
            // orientation and the mirrored orientations all leave it at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;

            }

            // 实例化BitmapFactory Options
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
            // The first pass decodes only the bounds into outWidth and outHeight; BitmapFactory
            // sets them to -1 when the file can't be decoded, which the check below excludes.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options); // 此时返回bm为空

            options.inJustDecodeBounds = false;
            // 重新读入图片

            if (options.outHeight >= 0 && options.outWidth >= 0) {

                options.inJustDecodeBounds = false;
                // Full decode at sample size 1 in RGB_565, so outWidth and outHeight equal this
                // bitmap's size as used by createBitmap below.
                Bitmap temBitmap = BitmapFactory.decodeFile(path, options);
                if (angle > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    // For example, a 4000x3000 photo tagged ROTATE_90 becomes 3000x4000; the
                    // unrotated copy is recycled only once the rotated one exists.
                    Bitmap resizedBitmap = Bitmap.createBitmap(temBitmap, 0, 0, options.outWidth, options.outHeight, matrix,
                            true);
                    if (resizedBitmap != null) {
                        temBitmap.recycle();
                        mBitmap = resizedBitmap;
                    }
                }else{
                    // Without rotation the file is decoded again and that second copy is the one
                    // stored.
                    mBitmap = BitmapFactory.decodeFile(path, options);
                }
            }

        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } catch (OutOfMemoryError OOMEx) {
            OOMEx.printStackTrace();
        }

        return mBitmap;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the source bitmap.
        mBitmap = null;
        System.gc();
    }

    private Bitmap mTempBitmap;

    /**
     * Copies mCaptureView's capture rectangle into a new RGB_565 bitmap of the rectangle's size.
     * It first replaces mBitmap with a copy stretched to ivImage's size, so the rectangle is read
     * in view coordinates.
     */
    private Bitmap cropImage() {

        Rect rect = mCaptureView.getCaptureRect();
        int width = rect.width();
        int height = rect.height();
        Bitmap croppedImage;
        croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);

        Rect dstRect = new Rect(0, 0, width, height);
        mBitmap = regulationBitmap(mBitmap);

        canvas.drawBitmap(mBitmap, rect, dstRect, null);

        return croppedImage;
    }


    /**
     * Stretches the bitmap to ivImage's size, scaling each axis separately, so the aspect ratio
     * can change. For example, view 500x500 and bitmap 1000x250 give scaleX 0.5 and scaleY 2.0,
     * and the result is 500x500. If ivImage is null, the view size is taken as 1x1.
     */
    private Bitmap regulationBitmap(Bitmap bitmap) {
        float scaleX = 1;
        float scaleY = 1;
        int intViewWidth = 1;
        int intViewHeight = 1;
        int intBmpWidth = 1;
        int intBmpHeight = 1;
        if (ivImage != null) {
            intViewWidth = ivImage.getWidth();
            intViewHeight = ivImage.getHeight();
        }
        if (bitmap != null) {
            intBmpWidth = bitmap.getWidth();
            intBmpHeight = bitmap.getHeight();
        }
        scaleX = (float) intViewWidth / intBmpWidth;
        scaleY = (float) intViewHeight / intBmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, intBmpWidth, intBmpHeight, matrix, true);
    }

    @Override
    public void onClick(View v) {
        // No view id is matched, so every click falls to default and does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }



}
