/*
 * Edits one device's nickname, avatar and category. The caller supplies these through the EXTRA_*
 * intent keys. Four category image views form a single-choice group: the chosen one shows its
 * selected drawable, and the tip text follows the choice. The avatar follows an album or camera,
 * then crop chain that returns an image id. Tapping the button sends the id, name, type and image
 * id through DeviceHttpHelper. On an empty reply the screen either opens the fence list, when the
 * fence flag is set, or simply finishes. Behaviour codes are written when the update is sent and,
 * in the fence flow, when the screen is destroyed.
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
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.base.controller.GrantPermissions;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.photocrop.Crop3Activity;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.network.DeviceHttpHelper;
import cn.talbevan.dmlocator.model.other.LoadingDialog;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.view.CircleTextImageView;
import cn.talbevan.zxinglibrary.decode.ImageUtil;

import java.io.File;

public class SetDeviceInfoActivity extends BaseActivity {
    @BindView(R.id.etNickName) protected EditText etNickname;
    @BindView(R.id.ivAvatar) protected CircleTextImageView ivAvatar;
    @BindView(R.id.tvTip) protected TextView tvTip;
    @BindView(R.id.tvNext) protected TextView tvConfirm;
    /**
     * Intent keys that callers use to pass the device data and the fence flag into this screen.
     */
    public static final String EXTRA_DEVICE_ID = "ExtraDeviceId";
    public static final String EXTRA_DEVICE_TYPE = "ExtraDeviceType";
    public static final String EXTRA_DEVICE_NAME = "ExtraDeviceName";
    public static final String EXTRA_IMAGE_URL = "ExtraImageUrl";
    public static final String EXTRA_IS_NEED_GOTO_FENCE = "ExtraGotoFence";
    private String mDeviceId;
    private String mImageId;
    /**
     * The value must be one of the entries of types below; it defaults to 1 when the intent gives
     * none.
     */
    private int mType = 1;//设备类型 1老人 2小孩 3宠物 4物品
    /**
     * Read from EXTRA_IS_NEED_GOTO_FENCE. It sets the button label, decides whether the fence list
     * opens after saving, and turns on the logging in onDestroy.
     */
    private boolean isNeedGotoFence = false;
    /**
     * Set as soon as the button is tapped, whether or not the update later succeeds.
     */
    private boolean isClickNext = false;

    /**
     * 选择拍照、跳转相册相关
     */
    public static final short CAMERA_REQUEST_CODE = 4660;// 相机方式获取照片的Code
    /**
     * These short constants widen to int when passed to startActivityForResult and when compared
     * in onActivityResult.
     */
    public static final short ALBUM_REQUEST_CODE = 4661;// 相册方式获取照片的Code
    public static final short CROP_REQUEST_CODE = 4662;// 调用照片裁剪的Code
    private static final String IMAGE_FILE_NAME = "photoImage.jpg";


    /**
     * Five parallel arrays share one index: position i pairs viewIds[i] with imgIds[i], selIds[i],
     * types[i] and strTips[i]. They must keep the same length and order.
     */
    private int[] viewIds = {R.id.ivTypeOld, R.id.ivTypeChild, R.id.ivTypePet, R.id.ivTypeItem};
    private int[] imgIds = {R.drawable.ic_type_old, R.drawable.ic_type_child, R.drawable.ic_type_pet, R.drawable.ic_type_items};
    private int[] selIds = {R.drawable.ic_type_old_sel, R.drawable.ic_type_child_sel, R.drawable.ic_type_pet_sel, R.drawable.ic_type_items_sel};
    private int[] types = {1, 2, 3, 4};
    private String[] strTips = {"温馨提示：爸妈老了，需要你的守护和关心，注意保持设备电量充足，以免找不到家人",
            "温馨提示：宝宝很调皮，请注意不要让宝宝误食或损坏设备",
            "温馨提示：宠物配带设备进入水里，可能会造成设备损坏",
            "温馨提示：请勿将重物压在设备上，以免找不到信号或造成设备损坏"};

    private LoadingDialog mLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableNavBar = true;
        setContentView(R.layout.activity_set_device_info);
        this.topNavBarView.navTitleView.setText("设备信息");
        initData();
        initContentView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs only in the fence flow, writing one of two codes depending on whether the button
        // was tapped before the screen closed.
        if(isNeedGotoFence){
            if(isClickNext)
                UserBehavior.writeBehavorior("020401");
            else
                UserBehavior.writeBehavorior("020402");
        }
    }

    /**
     * Runs after setContentView, so the bound views exist. With a null intent, mDeviceId stays
     * null and mType stays 1.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            isNeedGotoFence = intent.getBooleanExtra(EXTRA_IS_NEED_GOTO_FENCE,false);
            if(isNeedGotoFence)
                tvConfirm.setText("下一步");
            else
                tvConfirm.setText("确定");
            //设置默认选项
            mType = intent.getIntExtra(EXTRA_DEVICE_TYPE, 1);
            // An empty name or image URL leaves the layout defaults in place.
            String nickName = intent.getStringExtra(EXTRA_DEVICE_NAME);
            if (!StringUtils.isEmpty(nickName))
                etNickname.setText(nickName);
            String icon = intent.getStringExtra(EXTRA_IMAGE_URL);
            if (!StringUtils.isEmpty(icon))
                GlideHelper.display(ivAvatar, icon);
        }
    }

    /**
     * initType attaches the listeners first; setSelectType then highlights the view that matches
     * mType from the intent.
     */
    private void initContentView() {
        initType();
        setSelectType(mType);
    }

    private void initType() {
        for (int i = 0; i < viewIds.length; i++) {
            // Copies the loop index into a final local so that each listener selects its own
            // position.
            final int index = i;
            ImageView imageView = findViewById(viewIds[i]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTypeSelect(index);
                }
            });
        }
    }

    /**
     * Selects by array position: the view at i gets its selected drawable, the others their normal
     * one, and the tip and mType follow position i.
     */
    private void setTypeSelect(int i) {
        for (int j = 0; j < viewIds.length; j++) {
            ImageView imageView = findViewById(viewIds[j]);
            if (i == j) {
                imageView.setImageResource(selIds[j]);
            } else {
                imageView.setImageResource(imgIds[j]);
            }
        }
        tvTip.setText(strTips[i]);
        mType = types[i];
    }

    /**
     * Selects by type value instead of position. For example, type 3 matches j = 2, so ivTypePet
     * is highlighted and the third tip shown. A value with no match, such as 0, leaves every view
     * unselected and the tip unchanged, yet mType still keeps that value.
     */
    private void setSelectType(int type) {
        mType = type;
        for (int j = 0; j < viewIds.length; j++) {
            ImageView imageView = findViewById(viewIds[j]);
            if (types[j] == type) {
                imageView.setImageResource(selIds[j]);
                tvTip.setText(strTips[j]);
            } else {
                imageView.setImageResource(imgIds[j]);
            }
        }
    }

    @OnClick(R.id.ivAvatar)
    protected void clickAvatar() {
        showCameraOrAlbumDialog();
    }


    /**
     * Same chooser as on the account screen: each button dismisses the dialog, and Cancel is the
     * only exit because back and outside taps are disabled.
     */
    private void showCameraOrAlbumDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_select_camera_ablum);
        /** 打开相册 */
        dialog.findViewById(R.id.tvAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");

                startActivityForResult(intent, ALBUM_REQUEST_CODE);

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

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * On Android M and later without the CAMERA permission, this method only asks for it and does
     * not open the camera.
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
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置系统相机拍照后的输出路径
        // 创建临时文件
        File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
        // The camera saves to this file, and the camera branch of onActivityResult reads the same
        // path back.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        startActivityForResult(intentCamera, CAMERA_REQUEST_CODE);
    }


    /**
     * 选择照片，拍摄照片完成后的回调
     */

    private void addSelectedPic(Uri picdata) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The plain file path is passed under the key "Uri", which Crop3Activity reads.
        bundle.putString("Uri", picdata.getPath());
        intent.putExtras(bundle);
        intent.setClass(this, Crop3Activity.class);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    @OnClick(R.id.tvNext)
    protected void clickBtnNext() {
        String nickName = etNickname.getText().toString();
        // mImageId is null unless a crop succeeded here, so a save without a new photo sends null.
        requestUpdateDeviceInfo(mDeviceId, nickName, mType, mImageId);
        isClickNext = true;
    }


    private void requestUpdateDeviceInfo(String deviceId, String name, final int type, String imageId) {
        showLoading();
        DeviceHttpHelper.requestUpdateDeviceInfo(deviceId, name, type, imageId,
                new DeviceHttpHelper.UpdateDeviceListener() {
                    @Override
                    public void onResult(String code) {
                        hideLoading();
                        // An empty code means success; otherwise the code is appended to the
                        // failure toast and the screen stays open.
                        if(StringUtils.isEmpty(code)) {
                            ToastHelper.show("更新设备信息成功");
                            if(isNeedGotoFence)
                                ActivityCenter.startFenceList(SetDeviceInfoActivity.this,mDeviceId);
                            finish();
                        }else {
                            ToastHelper.show("更新设备信息失败" + code);
                        }
                    }
                });
        // Written as soon as the request is sent, before any reply. The code is built by appending
        // the type, so type 3 gives "020303".
        UserBehavior.writeBehavorior("02030"+type);

    }

    /**
     * Dismisses any earlier loading dialog so that only one is shown.
     */
    private void showLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
        mLoading = new LoadingDialog(this, "请稍候。。。");
        mLoading.show();
    }

    private void hideLoading() {
        if (mLoading != null) {
            if (mLoading.isShowing())
                mLoading.dismiss();
            mLoading = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK change nothing. Camera and album both lead to the crop
        // screen under CROP_REQUEST_CODE.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Log.i("PhotoPicker", "camera photo onActivityResult");
                addSelectedPic(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME)));

            }
        } else if (requestCode == ALBUM_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Log.i("PhotoPicker", "album photo onActivityResult");
                // Resolves the picked content URI to a filesystem path for the crop screen.
                String imgPath = ImageUtil.getImageAbsolutePath(this, data.getData());
                addSelectedPic(Uri.fromFile(new File(imgPath)));

            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //获取图片ID，图片地址
                mImageId = data.getStringExtra("ExtraResultImgId");
                String imgPath = data.getStringExtra("ExtraResultPath");

                Log.i("PhotoPicker", "imgId = " + mImageId + " path = " + imgPath);
                GlideHelper.display(ivAvatar, imgPath);
            }
        }
    }

}
