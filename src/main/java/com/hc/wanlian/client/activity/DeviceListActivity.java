/*
 * Shows all locally stored projects with their devices in an expandable list. When launched with
 * get_device set to true, tapping a device returns it as select_device with RESULT_OK and closes
 * the screen. Views are bound by ButterKnife in initViews, which the base class runs before
 * initData uses them.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.ProjectExpandableAdapter;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.Project;

import io.realm.RealmResults;

public class DeviceListActivity extends MyActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    @BindView(R.id.title_back) ImageView title_back;
    @BindView(R.id.title_text) TextView title_text;
    @BindView(R.id.device_Elv) ExpandableListView device_Elv;


    private ProjectExpandableAdapter deviceAdapter; // 小区设备列表适配器
    private final String tag = "DeviceListActivity"; // 该类名
    private boolean selectMode = false; // 是否选择模式



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device_list);
    }

    @Override
    protected void initViews() {
        // Binding must happen here, because BaseActivity calls initViews before initData and
        // initListeners, which both use the bound views.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This turns off the base class's refresh and network toast on resume.
        checkNetworkOnResume = false;
        setBackButton(title_back);
        title_text.setText("设备列表");
        selectMode = getIntent().getBooleanExtra("get_device", false);
        RealmResults<Project> projects = realm.where(Project.class).findAll();

        // The projects are copied out of Realm, so the adapter works on detached objects;
        // selectMode is passed in with them.
        deviceAdapter = new ProjectExpandableAdapter(this, realm.copyFromRealm(projects), selectMode);
        device_Elv.setAdapter(deviceAdapter);
        }


    @Override
    protected void initListeners() {
        device_Elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView elv, View v, int groupPosition, int childPosition, long id) {
                // Outside select mode nothing happens here, and returning false leaves the click
                // unconsumed.
                if(selectMode){
                    Device device = (Device) deviceAdapter.getChild(groupPosition, childPosition);
                    Intent i = new Intent();
                    // The Device goes in as a Serializable extra, the same way CardListActivity
                    // reads it back with getSerializableExtra.
                    i.putExtra("select_device", device);
                    setResult(RESULT_OK, i);
                    finish();

                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finish();
    }
}
