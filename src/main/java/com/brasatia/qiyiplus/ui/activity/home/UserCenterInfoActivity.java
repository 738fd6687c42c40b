/*
 * Shows the stored profile (name, phone, company, avatar) and lets the user change the avatar and
 * the name. Tapping the head row opens a reusable popup offering camera, album or cancel. The
 * camera writes to cameraImageUri (request 13), the album returns a picked URI (request 12), and
 * both go to AppUtils.doCropPhoto with request 11. The request-11 result is decoded from
 * cameraImageUri and uploaded, and a successful upload stores the returned URL and shows the new
 * bitmap. The name row opens a separate editor with request 14, and its result re-reads the name
 * from preferences.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.ImageLoaderUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.UserChangeInfo;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.AppUtils;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.view.CircleImageView;
import com.brasatia.qiyiplus.ui.view.TitleView;
import com.brasatia.qiyiplus.ui.widget.DynamicPopupWindow;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 首页-用户中心-编辑用户信息
 */

public class UserCenterInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private CircleImageView avatarView;
    private TextView companyNameText;
    private TextView phoneText;
    private TextView nameText;

    private RelativeLayout headLayout;//修改头像布局
    private RelativeLayout nameLayout;//修改姓名布局
    private RelativeLayout phoneLayout;//修改手机号布局
    private RelativeLayout companyLayout;//修改所属公司布局

    /**
     * Content URI returned by the gallery picker. It is used only as the crop source on the album
     * path.
     */
    private Uri pickedImageUri;//获取的图片Uri
    /**
     * Kept between decoding and the upload callback, so a successful upload displays exactly the
     * bitmap that was decoded.
     */
    private Bitmap avatarBitmap;

    /**
     * The popup view and the popup window are created on the first head-row tap and then reused,
     * so their listeners are registered only once.
     */
    private View photoMenuView = null;
    private DynamicPopupWindow photoPopup = null;
    /**
     * Obtained once in initView. It is the camera's output target, the crop source on the camera
     * path, the file decoded for request 11, and the file uploaded.
     */
    private Uri cameraImageUri = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_home_user_center_info);
    }

    @Override
    public void initView() {

        cameraImageUri = AppUtils.getPath();

        titleView = (TitleView) findViewById(R.id.user_center_title);

        avatarView = (CircleImageView) findViewById(R.id.userImage);
        companyNameText = (TextView) findViewById(R.id.companey_name);
        phoneText = (TextView) findViewById(R.id.phone);
        nameText = (TextView) findViewById(R.id.name);

        headLayout = (RelativeLayout) findViewById(R.id.layout_head);
        nameLayout = (RelativeLayout) findViewById(R.id.layout_name);
        phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone);
        companyLayout = (RelativeLayout) findViewById(R.id.layout_companey);

        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);

        titleView.setHeadTexttRight(this, "用户中心", 1);

        String name_user = LoginPreferences.getInstance(getApplicationContext()).getUserName();//手机号
        String name_nike = LoginPreferences.getInstance(getApplicationContext()).getTruename();//昵称
        String head_url = LoginPreferences.getInstance(getApplicationContext()).getUserHead();//用户头像
        // Shows the nickname when one is stored. An empty or null nickname falls back to the
        // stored user name, which is also shown as the phone number.
        if (TextUtils.isEmpty(name_nike)) {
            nameText.setText(name_user);
        } else {
            nameText.setText(name_nike);
        }
        ImageLoaderUtils.showPic(avatarView, head_url,
                ImageLoaderUtils.initOptions(R.drawable.head_portrait_big));


        phoneText.setText(name_user);
        companyNameText.setText(LoginPreferences.getInstance(getApplicationContext()).getCompanyName());

    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The popup's three views register this activity as their listener, so their clicks
            // arrive here. Each action closes the popup after starting its picker.
            case R.id.take_photo://拍摄照片
                takePhoto();
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                break;
            case R.id.photo_ablum://本地照片
                pickAPicture();
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                break;
            case R.id.cannel://取消
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                break;
            case R.id.layout_head:
                if (photoMenuView == null) {
                    photoMenuView = LayoutInflater.from(this).inflate(R.layout.activity_home_take_photo, null);
                    TextView take_photo = (TextView) photoMenuView.findViewById(R.id.take_photo);
                    TextView photo_ablum = (TextView) photoMenuView.findViewById(R.id.photo_ablum);
                    TextView cannel = (TextView) photoMenuView.findViewById(R.id.cannel);

                    take_photo.setOnClickListener(this);
                    photo_ablum.setOnClickListener(this);
                    cannel.setOnClickListener(this);
                }
                if (photoPopup == null) {
                    photoPopup = new DynamicPopupWindow(this, photoMenuView);
                }
                if (photoPopup != null) {
                    // Anchored at the bottom of the window and lifted by 10 dp converted to
                    // pixels.
                    photoPopup.showAtLocation(headLayout, Gravity.BOTTOM, 0, AppUtils.Dp2Px(this, 10));
                }
                break;
            case R.id.layout_name:
                Intent intent = new Intent(UserCenterInfoActivity.this, UserNameChangeActivity.class);
                // Request 14 makes onActivityResult refresh the name text.
                startActivityForResult(intent, 14);
                break;
        }
    }

    /**
     * 拍照
     */
    protected void takePhoto() {
        openCamera();
    }

    /**
     * 得到本地的图片。
     */
    public void pickAPicture() {

        // Must match case 12 in onActivityResult.
        final int PICK_IMAGE = 12;
        final Intent intent_gallery = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent_gallery, PICK_IMAGE);
    }

    /**
     * 使用系统的相机得到图片。
     */
    private void openCamera() {
        // Without mounted external storage the camera is not launched, and only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastHelper.startShortToast("没有内存卡", this);
            return;
        }
        final int CAMERA_PICTURE_REQUEST_CODE = 13;
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // With EXTRA_OUTPUT the camera writes the full image to cameraImageUri instead of
        // returning it in the result Intent, which is why case 13 ignores data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        try {
            // Starting the camera can throw, for example ActivityNotFoundException when no camera
            // app exists. The failure is only logged.
            startActivityForResult(intent, CAMERA_PICTURE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results for every request code are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 11: {
                    // The crop result is read from cameraImageUri whichever path started the crop.
                    // A null bitmap skips the upload silently.
                    avatarBitmap = AppUtils.decodeUriAsBitmap(this, cameraImageUri, true);
                    if (avatarBitmap != null) {
                        uploadAvatar();
                    }
                }
                break;
                case 12: {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            pickedImageUri = data.getData();
                            if (pickedImageUri != null) {
                                // Request 11 sends the crop result back to case 11 above.
                                AppUtils.doCropPhoto(this, pickedImageUri, 11);

                            } else {
                                // This toast appears only when data exists but carries no URI. A
                                // null data Intent produces no message.
                                ToastHelper.startShortToast("没有获得图片，请检查SD卡是否正常！", this);
                            }
                        }
                    }
                }
                break;
                case 13: {
                    // The camera has already written to cameraImageUri, so the crop reads from the
                    // same location.
                    AppUtils.doCropPhoto(this, cameraImageUri, 11);
                }
                break;
                case 14:
                    // Reads the true name from preferences, so the new name appears only if the
                    // editor stored it there.
                    nameText.setText(LoginPreferences.getInstance(getApplicationContext()).getTruename());
                    break;
            }
        }
    }

    private void uploadAvatar() {
        if (cameraImageUri != null) {

            try {
                // 上传头像 <FormData>
                File file = new File(new URI(cameraImageUri.toString()));
                String url = "https://api.lender.example/qiyijia/user/addheadthumb";

                // <Param>
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("btokenid", LoginPreferences.getInstance(UserCenterInfoActivity.this)
                        .getBtokenId());

                // Sends the file as the multipart field "img" together with the login token.
                HttpUtils.postFileContext(UserCenterInfoActivity.this, "img", file, hashMap, url, true, new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.startShortToast("头像上传失败，请稍后重试", UserCenterInfoActivity.this);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UserChangeInfo userChangeInfo = JsonUtils.getModle(response, UserChangeInfo.class);
                        Log.e("设置头像返回-----", response);
                        // On success the returned URL is stored, so initView loads the new avatar
                        // next time. The local bitmap is shown now without downloading it again.
                        if (userChangeInfo.getCode() == 0) {
                            LoginPreferences.getInstance(
                                    getApplicationContext()).setUserHead(userChangeInfo.getInfo().getUrl());
                            avatarView.setImageBitmap(avatarBitmap);

                        } else {
                            // Builds the message from msg and info.state, so a failure response
                            // must still include info.
                            ToastHelper.startLongToast(userChangeInfo.getMsg() + "," + userChangeInfo.getInfo().getState(), UserCenterInfoActivity.this);

                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
