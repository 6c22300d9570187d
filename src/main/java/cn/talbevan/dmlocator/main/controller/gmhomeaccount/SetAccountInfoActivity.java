/*
 * Lets the signed-in user change their avatar and nickname, or log out. Tapping the avatar opens a
 * chooser for album or camera. Either result is passed to Crop3Activity, and the crop result
 * supplies an image id and a local path, which are kept in fields and shown in the avatar view.
 * Save sends the image id and the typed nickname through UserHttpHelper, and only a successful
 * reply writes them into SPF. Logout clears the stored user fields and requests an access token
 * through mHandler; handleMessage then sends the user to forced login.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.base.controller.GrantPermissions;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.photocrop.Crop3Activity;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.AccessTokenHelper;
import cn.talbevan.dmlocator.model.network.UserHttpHelper;
import cn.talbevan.dmlocator.model.other.LoadingDialog;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.view.CircleTextImageView;
import cn.talbevan.zxinglibrary.decode.ImageUtil;

import java.io.File;

/**
 * Implements BaseHandlerCallback so that the BaseHandler built in onCreate can deliver the
 * access-token results of logout to handleMessage.
 */
public class SetAccountInfoActivity extends BaseActivity implements BaseHandlerCallback{

    @BindView(R.id.ivAvatar) protected CircleTextImageView ivAvatar;
    @BindView(R.id.etNickName) protected EditText etNickName;

    /**
     * Image id returned by the crop screen. It stays null until a crop succeeds and is passed
     * unchanged to updateUserInfo, so a save without a new photo sends null.
     */
    private String mImageId;
    /**
     * Local path of the cropped avatar. It is written to SPF only after a successful save, and
     * only when it is non-empty.
     */
    private String mNewAvatar;
    /**
     * Holds the nickname that was sent, so the async callback stores exactly that value instead of
     * re-reading the edit text.
     */
    private String mNewNickname;

    /**
     * 选择拍照、跳转相册相关
     */
    public static final int CAMERA_REQUEST_CODE = 4660   ;// 相机方式获取照片的Code
    /**
     * The three request codes route results in onActivityResult, so they must stay distinct from
     * each other.
     */
    public static final int ALBUM_REQUEST_CODE = 4661;// 相册方式获取照片的Code
    public static final int CROP_REQUEST_CODE = 4662;// 调用照片裁剪的Code
    /**
     * Name of the camera output file in the external storage root. gotoPhoto writes to it and the
     * camera branch of onActivityResult rebuilds the same path, so both depend on this constant.
     */
    private static final String IMAGE_FILE_NAME = "photoImage.jpg";


    /**
     * Created in onCreate before any click can happen, and handed to AccessTokenHelper on logout.
     */
    private BaseHandler mHandler;
    //等待/警告 弹窗
    private LoadingDialog mLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableNavBar = true;
        setContentView(R.layout.activity_set_account_info);
        this.topNavBarView.navTitleView.setText("个人设置");
        mHandler = new BaseHandler(this);
        // Runs after setContentView, so the bound avatar and nickname views already exist.
        initContentView();
    }

    /**
     * Prefills the views from SPF. Empty stored values leave the layout defaults untouched.
     */
    private void initContentView() {
        String icon = SPF.getUserIcon();
        if(!StringUtils.isEmpty(icon))
            GlideHelper.display(ivAvatar,icon);
        String nickName = SPF.getNickname();
        if(!StringUtils.isEmpty(nickName))
            etNickName.setText(nickName);
    }

    @OnClick(R.id.ivAvatar)
    protected void clickAvatar(){
        showCameraOrAlbumDialog();
    }

    /**
     * Builds the source chooser. Every button dismisses the dialog. Back and outside taps are
     * disabled, so Cancel is the only way to close it without choosing.
     */
    private void showCameraOrAlbumDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_select_camera_ablum);
        /** 打开相册 */
        dialog.findViewById(R.id.tvAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction( Intent.ACTION_PICK);
                intent.setType( "image/*");

                // The picked image returns to onActivityResult under ALBUM_REQUEST_CODE.
                startActivityForResult( intent, ALBUM_REQUEST_CODE );

                dialog.dismiss();
            }
        });
        /** 打开相机 */
        dialog.findViewById(R.id.tvCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCameraToGetPhoto();
                dialog.dismiss();
            }
        });
        /** 取消选择 */
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );

        dialog.show();
        // The window params are changed after show(), which stretches the dialog to full screen
        // width with no decor padding.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setAttributes( lp );

    }

    /**
     * Below Android M no runtime check is made. On M and later, if CAMERA is not granted, this
     * method asks for it through GrantPermissions and does not open the camera itself.
     */
    private void gotoCameraToGetPhoto() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            gotoPhoto();
        } else {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                GrantPermissions.grandCAMERA(this);
            } else {
                gotoPhoto();
            }
        }
    }

    /**
     * 调起系统拍照
     */

    public void gotoPhoto() {
        // 调用系统相机
        Intent intentCamera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置系统相机拍照后的输出路径
        // 创建临时文件
        File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME );
        // The camera writes the full image into this file URI, and onActivityResult reads it back
        // from the same path.
        intentCamera.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( sdcardTempFile ));
        startActivityForResult(intentCamera, CAMERA_REQUEST_CODE);
    }


    /**
     * 选择照片，拍摄照片完成后的回调
     */

    private void addSelectedPic(Uri picdata) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The extra named "Uri" carries the plain file path, not a URI string, and Crop3Activity
        // reads it under that key.
        bundle.putString("Uri", picdata.getPath());
        intent.putExtras(bundle);
        intent.setClass(this, Crop3Activity.class);
        startActivityForResult( intent, CROP_REQUEST_CODE );
    }

    @OnClick(R.id.tvSave)
    protected void clickSaveBtn(){
        // The text is sent exactly as typed. An empty nickname is not blocked here.
        String nickName = etNickName.getText().toString();
        requestUpdateUserInfo(mImageId,nickName);
    }

    private void requestUpdateUserInfo(String imageId, String newNickname) {
        mNewNickname = newNickname;
        showLoading();
        UserHttpHelper.updateUserInfo(imageId, newNickname, new UserHttpHelper.UpdateUserInfoListener() {
            @Override
            public void onResult(String result) {
                hideLoading();
                // An empty result counts as success; any non-empty string counts as failure, and
                // nothing is stored in that case.
                if(StringUtils.isEmpty(result)){
                    ToastHelper.show("修改用户信息成功！");
                    SPF.setNickName(mNewNickname);
                    // The stored icon changes only if a crop succeeded while this screen was open.
                    if(!StringUtils.isEmpty(mNewAvatar)){
                        SPF.setUserIcon(mNewAvatar);
                    }
                    finish();
                }
                else{
                    ToastHelper.show("修改用户信息失败！");
                }
            }
        });
    }

    /**
     * Any existing loading dialog is dismissed first, so at most one is on screen.
     */
    private void showLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
        mLoading = new LoadingDialog(this, "请稍候。。。");
        mLoading.show();
    }

    /**
     * Does nothing when no dialog exists, and clears the field so a later showLoading starts
     * fresh.
     */
    private void hideLoading() {
        if (mLoading != null) {
            if (mLoading.isShowing())
                mLoading.dismiss();
            mLoading = null;
        }
    }

    @OnClick(R.id.tvLogOut)
    protected void clickLogout(){
        // The network check comes before any stored data is cleared, so an offline tap changes
        // nothing.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.show("没有网络");
            return;
        }
        // Clears the stored identity before the token request. The platform value is set to 0 here
        // and changed to 7 only on the failure path.
        SPF.setPlatform(0);
        SPF.setNickName("");
        SPF.setUserid("");
        SPF.setPhone("");
        SPF.setDevId("");
        // Uses the base-class loading dialog, not mLoading. handleMessage closes it.
        showLoadingDialog();
        AccessTokenHelper.getInstance().loadAccessToken(mHandler);
    }

    // results of the access token request started on logout
    @Override
    public void handleMessage(Message msg) {
        // Both token outcomes close the dialog, open forced login and finish this screen. Any
        // other message code is ignored and leaves the dialog showing.
        switch (msg.what) {
            case AccessTokenHelper.ACCESS_LOAD_SUCCESS:
                closeLoadingDialog();
                ActivityCenter.gotoForceLoginRegister(this);
                finish();
                break;
            case AccessTokenHelper.ACCESS_LOAD_FAIL:
                closeLoadingDialog();
                SPF.setPlatform(7);
                ActivityCenter.gotoForceLoginRegister(this);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not RESULT_OK, such as a cancelled pick, falls through every branch and
        // changes nothing.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Log.i("PhotoPicker", "camera photo onActivityResult");
                // Rebuilds the same file path that gotoPhoto handed to the camera.
                addSelectedPic(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME)));

            }
        } else if (requestCode == ALBUM_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Log.i("PhotoPicker", "album photo onActivityResult");
                // Turns the picked content URI into a filesystem path, because the crop screen
                // expects a path.
                String imgPath = ImageUtil.getImageAbsolutePath(this, data.getData());
                addSelectedPic(Uri.fromFile(new File(imgPath)));

            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // These extra keys must match the ones Crop3Activity sets in its result.
                mImageId = data.getStringExtra("ExtraResultImgId");
                String imgPath = data.getStringExtra("ExtraResultPath");

                Log.i("PhotoPicker", "imgId = " + mImageId + " path = " + imgPath);
                GlideHelper.display(ivAvatar,imgPath);
                mNewAvatar = imgPath;
            }
        }
    }
}
