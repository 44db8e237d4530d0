/*
 * Shows a full-width sheet at the bottom of the screen for taking a photo with the camera, picking
 * one from the gallery, or cancelling. Each button dismisses the sheet. On API 23 and up, the
 * camera and gallery buttons first check the runtime permission, then either request it or start
 * the system activity for a result. Both kinds of answer return to the host activity under the
 * codes declared here. After a camera result the caller reads the saved file through
 * getCameraImagePath, so it must keep this dialog instance.
 */
package com.jaltero.widgets;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;

import java.io.File;
import java.util.UUID;

public class PickPhotoDialog extends Dialog implements View.OnClickListener{

    /**
     * CAMERA_REQUEST and PIC_REQUEST tag activity results, while CHECK_CAMERA and CHECK_ALBUM tag
     * permission answers in the host activity.
     */
    public static final int CAMERA_REQUEST = 100;
    public static final int PIC_REQUEST = 101;
    public static final int CHECK_CAMERA = 102;
    public static final int CHECK_ALBUM = 103;
    /**
     * Set only by openCamera; both stay null until it first runs, and each call replaces them.
     */
    private Uri mImageUri;
    private String mImagePath;

    private Activity mActivity;
    private Button mCameraBtn;
    private Button mLocalPicBtn;
    private Button mCancelBtn;

    public PickPhotoDialog(Activity activity) {
        super(activity, R.style.dialog_fullscreen);
        mActivity = activity;

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.photo_dialog_animation);
        setContentView(R.layout.dialog_pick_photo);

        mCameraBtn = (Button) findViewById(R.id.camera);
        mLocalPicBtn = (Button) findViewById(R.id.local_pic);
        mCancelBtn = (Button) findViewById(R.id.cancel);

        mCameraBtn.setOnClickListener(this);
        mLocalPicBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The camera is not opened after this request, so the host activity must
                        // call openCamera itself once the CHECK_CAMERA answer comes back granted.
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, CHECK_CAMERA);
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                dismiss();
                break;
            case R.id.local_pic:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CHECK_ALBUM);
                    } else {
                        selectFromAlbum();
                    }
                } else {
                    selectFromAlbum();
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public void openCamera() {
        // A random UUID name gives each capture its own file in the cache, so a later photo does
        // not overwrite an earlier one.
        File file = new File(AppUtil.getCacheDir(), UUID.randomUUID() + ".jpg");
        // 获取文件路径
        if (Build.VERSION.SDK_INT >= 24) {
            mImageUri = FileProvider.getUriForFile(getContext(), "com.jaltero.newcore.camera.fileProvider", file);
        } else {
            mImageUri = Uri.fromFile(file);
        }
        mImagePath = file.getAbsolutePath();

        Intent camera = new Intent();
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予目录临时共享权限
        camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the image to this Uri, which is why the path is kept for the caller to
        // read once CAMERA_REQUEST returns.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        mActivity.startActivityForResult(camera, CAMERA_REQUEST);
    }

    public void selectFromAlbum() {
        Intent selectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(selectionIntent, PIC_REQUEST);
    }

    public String getCameraImagePath() {
        return mImagePath;
    }

}
