package com.hc.wanlian.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Error screen opened by AppInitializer after an uncaught exception. It shows a message and the
 * stack trace from the "error_info" extra; the button closes the app. Plain Activity with its
 * views built in code, so it depends on nothing that may have failed.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(this);
        messageView.setText("很抱歉，程序出现异常，即将退出。");
        messageView.setTextSize(18);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(this);
        TextView traceView = new TextView(this);
        traceView.setText(getIntent().getStringExtra("error_info"));
        traceView.setTextSize(12);
        scrollView.addView(traceView);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        scrollParams.topMargin = padding;
        root.addView(scrollView, scrollParams);

        Button closeButton = new Button(this);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        root.addView(closeButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}
