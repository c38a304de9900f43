/*
 * Shows a list of validity durations and returns the chosen one to the caller. loadTimeList reads
 * two parallel string arrays, labels and values, and the adapter displays the labels. onItemClick
 * then uses the clicked position to pick from both lists and returns the index, the label and the
 * parsed value with RESULT_OK before finishing.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.TimeListAdapter;
import com.hc.wanlian.client.common.utils.BaseUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class TimeListActivity extends MyActivity implements AdapterView.OnItemClickListener{
    protected static final String TAG = TimeListActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private ArrayList<String> timeValues;
    private ArrayList<String> timeTexts;

    @Override
    protected void initViews() {
        backButton = (ImageView)findViewById(R.id.title_back);
        titleView = (TextView)findViewById(R.id.title_text);
        listView = (ListView) findViewById(R.id.time_list);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.time_list_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleView.setText("选择有效时间");
        loadTimeList();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
    }

    private void loadTimeList() {
        // The two arrays are matched by position, so valid_time must be in the same order as
        // valid_time_text and hold at least as many entries. Otherwise get(position) in
        // onItemClick throws IndexOutOfBoundsException.
        timeValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.valid_time)));
        timeTexts = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.valid_time_text)));
        TimeListAdapter adapter = new TimeListAdapter(TimeListActivity.this,timeTexts);
        listView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 2, for example, returns select_index 2, the third label and the third value as
        // an int.
        Intent intent = new Intent();
        intent.putExtra("select_index",position);
        intent.putExtra("select_name", timeTexts.get(position));
        // The value goes back as an int parsed from its string resource, while the label goes back
        // as text.
        intent.putExtra("select_time", BaseUtil.parseIntSafe(timeValues.get(position)));
        setResult(RESULT_OK,intent);
        finish();
    }
}
