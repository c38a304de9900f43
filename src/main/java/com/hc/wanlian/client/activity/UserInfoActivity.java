/*
 * Shows the member's profile, loaded with one post to the member-info address into memberInfo:
 * avatar, name, real name, sex and birthday. It also lets the user change the real name, sex and
 * birthday, and replace the avatar. Each field edit posts only that field to the set-information
 * address. The handler first writes the new value into the view and records the field's view id in
 * pendingFieldId, so that updateCallback knows which view to copy into memberInfo before
 * redrawing. A new avatar goes from camera or gallery (request codes 1002, 1001) through the
 * system crop screen (1003) to a multipart upload, after which the member info is fetched again.
 */
package com.hc.wanlian.client.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.MemberInfo;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.ui.DialogHelper;
import com.hc.wanlian.client.common.ui.HCDialog;
import com.hc.wanlian.client.common.ui.PhotoPopup;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.ImageUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class UserInfoActivity extends MyActivity implements View.OnClickListener {

    protected static final String TAG = UserInfoActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;

    private View headRow;
    private ImageView headImage;
    private TextView nameText;
    private View trueNameRow;
    private TextView trueNameText;
    private View sexRow;
    private Spinner sexSpinner;
    private View birthdayRow;
    private TextView birthdayText;
    private View accountSecurityRow;

    private PhotoPopup photoPopup;

    /**
     * View id of the field whose update request is outstanding, read by updateCallback. It is one
     * slot, so it always names the most recent edit.
     */
    private int pendingFieldId;
    /**
     * Formats the picked birthday for display and for the request. For example, year 1990, month 0
     * and day 5 give "1990-01-05".
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Starts at today's date and then keeps the last picked birthday, so the date picker opens on
     * that date. It is not filled from memberInfo.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);

    private MemberInfo memberInfo;
    private String[] sexOptions;
    private DialogCallback<HttpResponse<JsonNode>> memberInfoCallback;
    private DialogCallback<HttpResponse<JsonNode>> updateCallback;
    private DialogCallback<HttpResponse<JsonNode>> avatarUploadCallback;

    @Override
    protected void initLayout() {
        setContentView(R.layout.user_info_activiy);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.title_back);
        titleText = findViewById(R.id.title_text);

        headRow = findViewById(R.id.user_info_head_rl);
        headImage = findViewById(R.id.user_info_head_image);
        nameText = findViewById(R.id.user_info_name_text);
        trueNameRow = findViewById(R.id.user_info_true_name_rl);
        trueNameText = findViewById(R.id.user_info_true_name_text);
        sexRow = findViewById(R.id.user_info_sex_rl);
        sexSpinner = findViewById(R.id.user_info_sex_text);
        birthdayRow = findViewById(R.id.user_info_birthday_rl);
        birthdayText = findViewById(R.id.user_info_birthday_text);
        accountSecurityRow = findViewById(R.id.user_info_account_security_rl);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleText.setText(R.string.user_info_title);

        sexOptions = getResources().getStringArray(R.array.sex);

        // The callbacks must exist before requestMemberInfo() sends the first request with
        // memberInfoCallback.
        setCallback();

        requestMemberInfo();
    }

    private void requestMemberInfo() {
        OkGo.post(AppConfig.getMemberInfoUrl()).tag(this).execute(memberInfoCallback);
    }

    /**
     * Does nothing until a member-info reply has been parsed. The sex spinner's adapter is rebuilt
     * and reselected on every call.
     */
    private void showMemberInfo() {
        if (memberInfo != null) {
            ImageUtil.loadNetworkImage(headImage, memberInfo.getAvator());
            nameText.setText(memberInfo.getMemberName());

            // Sex codes run 1 to 3, and null or any other value is stored as 3. This keeps the
            // spinner index memberSex - 1 between 0 and 2, which assumes sexOptions holds at least
            // three entries.
            if (memberInfo.getMemberSex() == null || memberInfo.getMemberSex() > 3 || memberInfo.getMemberSex() < 1) {
                memberInfo.setMemberSex(3);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.my_simple_spinner_item1, sexOptions);
            adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item1);
            sexSpinner.setAdapter(adapter);
            // Sex 2, for example, selects index 1. A selection event this causes matches memberSex
            // - 1 in the listener, so no update is sent.
            sexSpinner.setSelection(memberInfo.getMemberSex() - 1);
            trueNameText.setText(memberInfo.getMemberTruename());
            birthdayText.setText(memberInfo.getMemberBirthday());
        }
    }

    private void setCallback() {
        memberInfoCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                try {
                    // The member info arrives as the JSON of the reply's response node. On a parse
                    // error memberInfo keeps its previous value, and before the first load that is
                    // null, so showMemberInfo shows nothing.
                    memberInfo = BaseActivity.objectMapper.readValue(response.body().getResponse().toString(), MemberInfo.class);
                } catch (IOException e) {
                    LogUtil.logError(TAG, e.getLocalizedMessage());
                }
                // Called whether or not parsing succeeded.
                showMemberInfo();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserInfoActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        avatarUploadCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserInfoActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                // Reloaded, so the new avatar's address comes with the member info.
                requestMemberInfo();
                //发送登录成功广播
                BaseUtil.sendLoginSucceedBroadcast();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserInfoActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }

        };

        updateCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                Toast.makeText(UserInfoActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                // The view already holds the new value, set before the request was sent, so
                // success copies it into memberInfo. For the sex field, spinner position 0 becomes
                // code 1.
                switch (pendingFieldId) {
                case R.id.user_info_true_name_rl:
                    memberInfo.setMemberTruename(trueNameText.getText().toString());
                    break;
                case R.id.user_info_sex_text:
                    memberInfo.setMemberSex(sexSpinner.getSelectedItemPosition() + 1);
                    break;
                case R.id.user_info_birthday_rl:
                    memberInfo.setMemberBirthday(birthdayText.getText().toString());
                    break;
                }
                // Redraws from the updated memberInfo.
                showMemberInfo();
                //发送登录成功广播
                BaseUtil.sendLoginSucceedBroadcast();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // memberInfo still holds the old values, so redrawing puts the real name, birthday
                // and spinner back to their values from before the failed edit.
                showMemberInfo();
                Toast.makeText(UserInfoActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }

        };
    }

    @Override
    protected void initListeners() {
        headRow.setOnClickListener(this);
        trueNameRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        accountSecurityRow.setOnClickListener(this);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 map to sex codes 1 to 3, and only a real change posts. For
                // example, with code 3 stored, picking position 0 sends member_sex=1.
                if (position != memberInfo.getMemberSex() - 1) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("member_sex", String.valueOf(position + 1));
                    OkGo.post(AppConfig.getSetInformationUrl()).tag(UserInfoActivity.this).params(params, false).execute(updateCallback);
                    // Set after execute, which returns before the asynchronous reply arrives, so
                    // updateCallback still sees this id.
                    pendingFieldId = R.id.user_info_sex_text;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The popup's buttons report here because the PhotoPopup is built with this activity as
        // its click listener. The camera result returns as request code 1002.
        case R.id.takePhotoBtn:
            photoPopup.dismiss();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1002);
            break;
        case R.id.pickPhotoBtn:
            photoPopup.dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The gallery result returns as request code 1001.
            startActivityForResult(intent, 1001);
            break;
        case R.id.cancelBtn:
            photoPopup.dismiss();
            break;
        case R.id.user_info_head_rl:
            // A new popup is built on each click of the avatar row.
            photoPopup = new PhotoPopup(this, this);
            photoPopup.showAtLocation(findViewById(R.id.user_info_main_scrollview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.user_info_true_name_rl:
            // The button handler set through setNegativeListener is the one that reads the input
            // and sends the new real name.
            final HCDialog dialog = DialogHelper.getInstance().createTwoButtonDialog(UserInfoActivity.this, context.getString(R.string.user_info_true_name_hint), context.getString(R.string.common_dialog_pos), context.getString(R.string.common_dialog_neg));
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String trueName = dialog.inputEdit.getText().toString();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("member_truename", trueName);
                    OkGo.post(AppConfig.getSetInformationUrl()).tag(UserInfoActivity.this).params(params, false).execute(updateCallback);
                    dialog.dismiss();
                    // The new name is shown before the reply comes. An error redraws the old name.
                    trueNameText.setText(trueName);
                    pendingFieldId = R.id.user_info_true_name_rl;
                }
            });
            dialog.show();
            break;
        case R.id.user_info_sex_rl:
            // Clicking the sex row opens the spinner's drop-down, and a choice there is sent by
            // the item-selected listener.
            sexSpinner.performClick();
            break;
        case R.id.user_info_birthday_rl:
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    // DatePicker months are 0-based like Calendar.MONTH, so the value is passed
                    // straight through.
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String newTime = dateFormat.format(calendar.getTime());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("member_birthday", newTime);
                    OkGo.post(AppConfig.getSetInformationUrl()).tag(UserInfoActivity.this).params(params, false).execute(updateCallback);
                    birthdayText.setText(newTime);
                    pendingFieldId = R.id.user_info_birthday_rl;
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            break;
        case R.id.user_info_account_security_rl:
            Intent securityIntent = new Intent(this, UserSecurityActivity.class);
            securityIntent.putExtra("member_info", memberInfo);
            // Request code 0 has no case of its own. Returning RESULT_OK from this screen
            // therefore reaches the default branch and reloads the member info.
            startActivityForResult(securityIntent, 0);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, from crop, camera, gallery or the security screen, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1001: // 从相册中选择图片
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case 1002: // 使用相机拍摄图片
                if (data != null) {
                    // The camera returns a thumbnail bitmap in the "data" extra. If no content Uri
                    // comes with it, the bitmap is inserted into MediaStore so the crop screen has
                    // a Uri to open.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    Uri photoUri = data.getData() != null ? data.getData() : Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
                    cropImage(photoUri);
                }
                break;
            case 1003: // 上传裁剪后的头像
                // uploadAvatar reads the cropped bitmap from this result's extras.
                uploadAvatar(data);
                break;
            default:
                requestMemberInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用系统图片剪辑
     * @param uri
     *            图片uri
     */
    public void cropImage(Uri uri) {
        // Asks for a square crop at 300 by 300 pixels. With return-data set to true, the cropped
        // bitmap comes back in the "data" extra of the result, under request code 1003.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1003);
    }

    /**
     * If the crop result has no extras, nothing is uploaded.
     */
    private void uploadAvatar(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap avatar = extras.getParcelable("data");
            HttpParams params = new HttpParams();
            //压缩图片
            params.put("pic", BaseUtil.bitmapToJpeg(avatar, 30), "avatar.jpeg");

            OkGo.post(AppConfig.getAvatarUrl()).tag(UserInfoActivity.this).params(params).execute(avatarUploadCallback);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside an open popup closes it and drops it. The next avatar-row click builds a
        // new one.
        if (photoPopup != null && photoPopup.isShowing()) {
            photoPopup.dismiss();
            photoPopup = null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Closes any open popup so its window does not outlive the activity.
        if (photoPopup != null) {
            photoPopup.dismiss();
            photoPopup = null;
        }
        super.onDestroy();
    }

}
