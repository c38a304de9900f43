/*
 * Offers a camera shot or a gallery pick and returns the image Uri to the caller. takePhoto starts
 * the camera with request code 1 and an output file in the app's external pictures folder, and
 * pickPhoto starts the gallery with code 2. photoUri carries the chosen Uri between those calls
 * and onActivityResult, which puts it into the result intent with RESULT_OK. Tapping the outer
 * layout, pressing cancel or touching an area no view handles closes the screen without a result.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hc.wanlian.client.R;

import java.io.File;

public class SelectPicActivity extends MyActivity implements View.OnClickListener {
    private static final String TAG = SelectPicActivity.class.getSimpleName();
    private LinearLayout popLayout;
    private Button takePhotoButton, pickPhotoButton, cancelButton;
    /**
     * Set to the output file before the camera starts, or to the picked Uri for a gallery result;
     * onActivityResult returns it.
     */
    private Uri photoUri;

    private Intent launchIntent;

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_dialog_pic);
    }

    @Override
    protected void initViews() {
        popLayout = (LinearLayout) findViewById(R.id.pop_layout);
        takePhotoButton = (Button) findViewById(R.id.takePhotoBtn);
        pickPhotoButton = (Button) findViewById(R.id.pickPhotoBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        launchIntent = getIntent();
    }

    @Override
    protected void initListeners() {

        popLayout.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing here sets no result, so the caller sees the default RESULT_CANCELED.
            case R.id.pop_layout:
                finish();
                break;
            case R.id.takePhotoBtn:

                // 拍照
                takePhoto();
                break;
            case R.id.pickPhotoBtn:
                // 相册
                pickPhoto();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    private void takePhoto() {
        // The external pictures folder is used only when storage is mounted; otherwise a toast is
        // shown and nothing starts.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 使用应用的外部图片目录
            String parent = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath();
            // File(parent, child) joins the two, so the photo lands at the pictures folder plus
            // <millis>.jpg, giving a new name each millisecond.
            String filename = "/" + System.currentTimeMillis() + ".jpg";

            File file = new File(parent, filename);

            photoUri = Uri.fromFile(file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);

        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Runs only for touches that no child view consumed, and closes the screen without a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns early and leaves this screen open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 2) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
                        .show();
                return;
            }

            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        if (requestCode == 1) {
            // The camera wrote to photoUri itself, so the media scanner is asked to index that
            // file. The camera result's data may be null, which the check below handles.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);

            sendBroadcast(intent);
        }

        if (data == null) {
            data = new Intent();
        }

        // For both request codes, the returned intent carries photoUri as its data.
        data.setData(photoUri);

        setResult(RESULT_OK, data);
        finish();
    }

}
