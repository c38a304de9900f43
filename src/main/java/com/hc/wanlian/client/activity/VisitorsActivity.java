/*
 * Lets the user issue a time-limited visitor code for a chosen door device. The device and the end
 * time come back from DeviceListActivity and TimeListActivity through onActivityResult. The day
 * comes from one radio group, and the visit purpose from two radio groups that act as one. On
 * confirm, onClick checks the selections, works out the minutes left until the end time in GMT+8
 * and asks BleScanner for a code. It then stores a DeviceLog in Realm and opens PasswordActivity
 * with a detached copy of that log.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dh.bluelock.core.BleScanner;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.DeviceLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class VisitorsActivity extends MyActivity implements View.OnClickListener {
    private static final String TAG = VisitorsActivity.class.getSimpleName();

    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.title_text)
    TextView title_text;
    @BindView(R.id.title_filter)
    TextView title_filter;

    @BindView(R.id.rg_a)
    RadioGroup mRg_a;
    @BindView(R.id.rg_b)
    RadioGroup mRg_b;
    @BindView(R.id.radiog_day)
    RadioGroup mRadioG_day;

    @BindView(R.id.visitors_date)
    TextView mDate;
    @BindView(R.id.visitors_choose_house)
    TextView visitors_choose_house;
    @BindView(R.id.visitors_choose_active_time)
    TextView visitors_choose_active_time;
    @BindView(R.id.visitors_today)
    RadioButton mToday;
    @BindView(R.id.visitors_tomorrow)
    RadioButton mTomorrow;
    @BindView(R.id.visitors_choose_active_time_layout)
    LinearLayout visitors_choose_active_time_layout;
    @BindView(R.id.visitors_choose_house_layout)
    LinearLayout visitors_choose_house_layout;

    @BindView(R.id.visitors_yes)
    Button mYes;

    /**
     * Stays null until the today or tomorrow button is checked; the confirm handler refuses to
     * proceed while it is null.
     */
    private Date selectedDate;
    private String chineseDateText;    //中文化（yyyy年MM月dd日）选择的日期
    private String dateText;           //（yyyy-MM-dd）选择的日期

    private BleScanner lockManager;//蓝牙锁管理

    /**
     * Both formatters use the device's default time zone, while the end-time math in onClick uses
     * GMT+8.
     */
    SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Hour and minute of the chosen end time, set only by the 10002 result; 0 and 0 together are
     * read as no time chosen.
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;
    /**
     * Set from the 10001 result; while null, it blocks confirmation.
     */
    private Device selectedDevice = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_visitors);
    }

    @Override
    protected void initViews() {
        // Fills the @BindView fields from the view set by initLayout, so that layout must already
        // be in place; until then the fields are null.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        checkNetworkOnResume = false;

        setBackButton(title_back);

        title_text.setText("访客通行");
        title_filter.setText("历史记录");
        title_filter.setVisibility(View.VISIBLE);

        lockManager = BleScanner.getInstance(this);
    }

    @Override
    protected void initListeners() {
        title_filter.setOnClickListener(this);
        mYes.setOnClickListener(this);
        mToday.setOnClickListener(this);
        mTomorrow.setOnClickListener(this);
        visitors_choose_house_layout.setOnClickListener(this);
        visitors_choose_active_time_layout.setOnClickListener(this);

        // mRg_a and mRg_b behave as one choice: checking a button in one clears the other.
        // clearCheck reports -1 to the cleared group's listener, and the checkId > 0 test keeps
        // that from clearing back in a loop.
        mRg_a.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
                if (checkId > 0 && ((RadioButton) radioGroup.findViewById(checkId)).isChecked()
                        && mRg_b.getCheckedRadioButtonId() > 0)
                    mRg_b.clearCheck();
            }
        });

        mRg_b.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
                if (checkId > 0 && ((RadioButton) radioGroup.findViewById(checkId)).isChecked()
                        && mRg_a.getCheckedRadioButtonId() > 0)
                    mRg_a.clearCheck();
            }
        });

        // Today shows the time row and sets selectedDate to now. Tomorrow hides that row, so the
        // code runs to the end of tomorrow, and sets selectedDate one day ahead.
        mRadioG_day.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.visitors_today:
                        visitors_choose_active_time_layout.setVisibility(View.VISIBLE);
                        selectedDate = new Date(System.currentTimeMillis());
                        chineseDateText = chineseDateFormat.format(selectedDate);
                        dateText = dateFormat.format(selectedDate);
                        mDate.setText(dateText);
                        break;
                    case R.id.visitors_tomorrow:
                        visitors_choose_active_time_layout.setVisibility(View.GONE);
                        Calendar c = Calendar.getInstance();
                        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of
                        // a year gives the first day of the next.
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        selectedDate = c.getTime();
                        chineseDateText = chineseDateFormat.format(selectedDate);
                        dateText = dateFormat.format(selectedDate);
                        mDate.setText(dateText);
                        break;

                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Request codes 10001 and 10002 are matched in onActivityResult; the history screen's code
        // 0 has no case there.
        switch (view.getId()) {
            case R.id.visitors_choose_active_time_layout:
                Intent intent = new Intent(this, TimeListActivity.class);
                startActivityForResult(intent, 10002);
                break;
            case R.id.visitors_choose_house_layout:
                Intent deviceIntent = new Intent(this, DeviceListActivity.class);
                deviceIntent.putExtra("get_device", true);
                startActivityForResult(deviceIntent, 10001);
                break;
            case R.id.title_filter:
                Intent filterIntent = new Intent(this, VisitCodeHistoryActivity.class);
                startActivityForResult(filterIntent, 0);
                break;
            case R.id.visitors_yes:


                // The checks run in this order, so only the first missing choice is reported.
                if (selectedDevice == null) {
                    Toast.makeText(this, "请选择门禁", Toast.LENGTH_SHORT).show();
                } else if (mRg_a.getCheckedRadioButtonId() == -1 && mRg_b.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, "请选择来访目的", Toast.LENGTH_SHORT).show();
                } else if (selectedDate == null) {
                    Toast.makeText(this, "请选择有效时间", Toast.LENGTH_SHORT).show();
                } else {

                    String visit_reason = "";
                    if (mRg_a.getCheckedRadioButtonId() > 0) {
                        RadioButton selectButton = (RadioButton) mRg_a.findViewById(mRg_a.getCheckedRadioButtonId());
                        visit_reason = selectButton.getText().toString();
                    }
                    // The listeners above leave at most one group checked; if both were checked,
                    // the mRg_b text would win.
                    if (mRg_b.getCheckedRadioButtonId() > 0) {
                        RadioButton selectButton = (RadioButton) mRg_b.findViewById(mRg_b.getCheckedRadioButtonId());
                        visit_reason = selectButton.getText().toString();
                    }

                    TimeZone tz = TimeZone.getTimeZone("GMT+8");
                    Calendar nowDate = new GregorianCalendar(tz);

                    Calendar destDate = null;
                    String endTimeText = dateText;
                    // Taken when no time was picked or tomorrow is checked (the time row is
                    // hidden); a picked time of exactly 00:00 also lands here. The end is the
                    // midnight after today, or after tomorrow when selectedDate lies past the
                    // current instant. Example: at 15:30 GMT+8 with today checked, addDate is 1
                    // and the end is the coming 00:00, 510 minutes away; with tomorrow it is 2,
                    // giving 1950 minutes.
                    if ((selectedHour == 0 && selectedMinute == 0) || visitors_choose_active_time_layout.getVisibility() == View.GONE) {
                        int year = nowDate.get(Calendar.YEAR);
                        int month = nowDate.get(Calendar.MONTH);
                        int day = nowDate.get(Calendar.DAY_OF_MONTH);
                        Date today = new Date();
                        // For today, selectedDate was taken when the button was checked, so it is
                        // not after this newer Date and gives 1.
                        int addDate = selectedDate.after(today) ? 2 : 1;
                        // in GMT+8, as the date fields were read
                        destDate = new GregorianCalendar(tz);
                        destDate.clear();
                        // day + addDate may exceed the month length; the lenient calendar carries
                        // it into the next month.
                        destDate.set(year, month, day + addDate, 0, 0, 0);
                    } else {
                        int year = nowDate.get(Calendar.YEAR);
                        int month = nowDate.get(Calendar.MONTH);
                        int day = nowDate.get(Calendar.DAY_OF_MONTH);
                        // Ends at the chosen hour and minute (GMT+8, as they were read) on the
                        // current date, or on the next one when that time is past: the valid time
                        // ran past midnight. endTimeText is that date with the "HH:mm" label.
                        destDate = new GregorianCalendar(tz);
                        destDate.clear();
                        destDate.set(year, month, day, selectedHour, selectedMinute, 0);
                        // Example: picking 00:20 at 23:50 gives a time earlier today, so one day
                        // is added and the code runs 30 minutes.
                        if (destDate.before(nowDate)) {
                            destDate.add(Calendar.DAY_OF_MONTH, 1);
                            endTimeText = dateFormat.format(destDate.getTime());
                        }
                        endTimeText = endTimeText + " " + (visitors_choose_active_time.getText().toString());
                    }

                    // The cast applies to the millisecond difference before dividing, which fits
                    // an int for spans under about 24 days. Example: 30,600,000 ms / 1000 / 60 =
                    // 510 minutes. An end already past is clamped to 0.
                    int validMinutes = (int) (destDate.getTimeInMillis() - nowDate.getTimeInMillis()) / 1000 / 60;
                    if (validMinutes < 0) {
                        validMinutes = 0;
                    }
                    String visitCode = lockManager.generateCode(selectedDevice.getDeviceId(), selectedDevice.getDevicePwd(), validMinutes);

                    long timestamp = System.currentTimeMillis();
                    DeviceLog deviceLog = new DeviceLog();
                    // The id joins type 2 with the creation time in milliseconds, while createTime
                    // stores whole seconds and appCreateTime stores milliseconds.
                    deviceLog.setId("2_" + timestamp);
                    deviceLog.setMac(selectedDevice.getMac());
                    deviceLog.setType("2");
                    deviceLog.setVisitReason(visit_reason);
                    deviceLog.setVisitCode(visitCode);
                    deviceLog.setValidTime(endTimeText);
                    deviceLog.setCreateTime(String.valueOf(timestamp / 1000));
                    deviceLog.setAppCreateTime(timestamp);
                    deviceLog.setWaitUpload(true);

                    // The insert and the link share one transaction, because setDevice on the
                    // managed copy must happen before commit. findFirst gives null when no stored
                    // Device has this mac.
                    realm.beginTransaction();
                    DeviceLog realmDeviceLog = realm.copyToRealm(deviceLog);
                    realmDeviceLog.setDevice(realm.where(Device.class)
                            .equalTo("mac", selectedDevice.getMac()).findFirst());
                    realm.commitTransaction();

                    Intent statusIntent = new Intent(this, PasswordActivity.class);
                    // copyFromRealm detaches the log, so the extra carries plain values rather
                    // than a managed object tied to this thread's realm.
                    statusIntent.putExtra("device_log", realm.copyFromRealm(realmDeviceLog));
                    startActivity(statusIntent);
                }


                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, which keeps earlier selections.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10002:
                    // select_time is a minute offset from now, 0 if absent, and the clock time it
                    // reaches is what is kept. Example: 90 at 22:50 gives 00:20, shown as "00:20"
                    // with zero padding.
                    int selectTime = data.getIntExtra("select_time", 0);
                    TimeZone tz = TimeZone.getTimeZone("GMT+8");
                    Calendar nowDate = new GregorianCalendar(tz);
                    nowDate.setTime(new Date(System.currentTimeMillis() + selectTime * 60 * 1000));
                    selectedHour = nowDate.get(Calendar.HOUR_OF_DAY);
                    selectedMinute = nowDate.get(Calendar.MINUTE);
                    visitors_choose_active_time.setText((selectedHour < 10 ? "0" : "") + selectedHour + ":"
                            + (selectedMinute < 10 ? "0" : "") + selectedMinute);
                    break;
                case 10001:
                    selectedDevice = (Device) data.getSerializableExtra("select_device");
                    // The label is the project name followed directly by the position text.
                    visitors_choose_house.setText(selectedDevice.getProjectName() + selectedDevice.getPostionSnap());
                    break;
            }
        }
    }
}
