/*
 * Shows a visitor pass built from the DeviceLog passed in the "device_log" extra: the code with a
 * trailing "#", the project name with the position, the visit reason and the valid time. One
 * button starts the main frame. The other two offer the same invitation sentence, one as an SMS
 * draft and one through the system share sheet. The extra must be present and carry a device,
 * because every field and both messages read it.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.DeviceLog;

public class PasswordActivity extends MyActivity implements View.OnClickListener {

    private static final String logTag = PasswordActivity.class.getSimpleName();

    private DeviceLog deviceLog;

    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.title_text)
    TextView title_text;

    @BindView(R.id.visit_code_label)
    TextView visit_code_label;
    @BindView(R.id.visit_code)
    TextView visit_code;

    @BindView(R.id.visit_position)
    TextView visit_position;
    @BindView(R.id.visit_reason)
    TextView visit_reason;
    @BindView(R.id.valid_date)
    TextView valid_date;

    @BindView(R.id.password_sms_send)
    Button password_sms_send;
    @BindView(R.id.password_qq_share)
    Button password_qq_share;
    @BindView(R.id.password_yes)
    Button password_yes;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_password);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        checkNetworkOnResume = false;
        setBackButton(title_back);
        title_text.setText("放行密码");

        deviceLog = (DeviceLog) getIntent().getSerializableExtra("device_log");
        // The project name is put in front of the label text that comes from the layout.
        visit_code_label.setText(deviceLog.getDevice().getProjectName()+ visit_code_label.getText().toString());
        // The "#" is added for display and is also part of both messages.
        visit_code.setText(deviceLog.getVisitCode() + "#");
        visit_position.setText(deviceLog.getDevice().getProjectName() + deviceLog.getDevice().getPostionSnap());
        visit_reason.setText(deviceLog.getVisitReason());
        valid_date.setText(deviceLog.getValidTime());
    }

    @Override
    protected void initListeners() {
        password_yes.setOnClickListener(this);
        password_sms_send.setOnClickListener(this);
        password_qq_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_yes:
                // Starts the main frame without finishing this screen.
                startActivity(new Intent(PasswordActivity.this, MainFrameActivity.class));
                break;
            case R.id.password_sms_send:
                // An smsto: URI without a number opens a draft where the user picks the recipient.
                // The text goes in sms_body.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:"));
                smsIntent.putExtra("sms_body", "请于" + deviceLog.getValidTime() + "前凭授权码" + deviceLog.getVisitCode() + "#" + "访问" + deviceLog.getDevice().getProjectName() + deviceLog.getDevice().getPostionSnap()+ "，授权码可在限定日期内使用。");
                startActivity(smsIntent);
                break;
            case R.id.password_qq_share:
                // Builds the same sentence as the SMS branch. Both strings need to change
                // together.
                String shareText = "请于" + deviceLog.getValidTime() + "前凭授权码" + deviceLog.getVisitCode() + "#" + "访问" + deviceLog.getDevice().getProjectName() + deviceLog.getDevice().getPostionSnap()+ "，授权码可在限定日期内使用。";
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Plain text lets any app that handles ACTION_SEND with text take the message.
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
        }
    }

}
