/*
 * Runs the app's home screen: it binds views, shows the current project with its banner carousel,
 * stored notices and unread badges, and routes taps to other screens. Project, device and notice
 * rows are read from Realm, and a DataLoadedEvent or UnreadCountChangedEvent from EventBus makes
 * it reload them. Each resume either loads data or resolves the stored project, and registers a
 * Bluetooth lock callback, which is unregistered on pause. That callback opens a matched door
 * while an open is pending, writes door logs queued for upload, and shows a success or failure GIF
 * that is hidden 1000 ms later.
 */
package com.hc.wanlian.client.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dh.bluelock.api.BleCallback;
import com.dh.bluelock.api.BleCommander;
import com.dh.bluelock.api.BlueLockScanner;
import com.dh.bluelock.core.BleScanner;
import com.dh.bluelock.object.LEDevice;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.NoticeAdapter;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.callback.PageController;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.DeviceLog;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.event.DataLoadedEvent;
import com.hc.wanlian.client.common.event.OpenDoorSuccessEvent;
import com.hc.wanlian.client.common.event.OpenDoorTimeoutEvent;
import com.hc.wanlian.client.common.event.UnreadCountChangedEvent;
import com.hc.wanlian.client.common.ui.ab.AbOnItemClickListener;
import com.hc.wanlian.client.common.ui.ab.AbSlidingPlayView;
import com.hc.wanlian.client.common.utils.ApkUpdateUtil;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.DisplayUtil;
import com.hc.wanlian.client.common.utils.ImageUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.PackageUtils;
import com.hc.wanlian.client.common.utils.SoundPlayer;
import com.hc.wanlian.client.common.utils.UpdateInitialization;
import com.hc.wanlian.client.common.utils.badge.BadgeMarker;
import com.hc.wanlian.client.common.utils.badge.StatusBarUtil;
import com.hc.wanlian.client.common.utils.badge.ViewBadge;
import com.hc.wanlian.client.fragment.BaseFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;

public class MainFrameActivity extends MyActivity implements View.OnClickListener, PageController, BadgeMarker {

    /**
     * Static badge holders, rebuilt on the current views in each initData; loadBanner dereferences
     * both, so they must exist before it runs.
     */
    private static ViewBadge announcementIconLoader;
    private static ViewBadge noticeIconLoader;

    /**
     * Each bound field is null until ButterKnife.bind runs in initViews.
     */
    @BindView(R.id.main_open_door)
    Button mOpen;
    @BindView(R.id.viewPager_menu)
    AbSlidingPlayView viewPager;
    @BindView(R.id.main_location)
    TextView mLocation;
    @BindView(R.id.bt_set)
    Button mSet;
    @BindView(R.id.main_device)
    TextView mDevices;
    @BindView(R.id.main_key)
    TextView mKey;
    @BindView(R.id.main_send_password)
    TextView mSend;
    @BindView(R.id.main_tel)
    TextView mTel;
    @BindView(R.id.main_banner)
    ImageView mBanner;
    @BindView(R.id.main_announcement)
    View mAnnouncement;
    @BindView(R.id.main_announcement_icon)
    ImageView mAnnouncementIcon;
    @BindView(R.id.main_notice_list_view)
    ListView mNoticeListView;
    @BindView(R.id.main_center_image)
    ImageView main_center_image;
    @BindView(R.id.main_opendoor_success)
    ImageView mOpendoorSuccess;
    @BindView(R.id.main_title)
    TextView mTitle;
    @BindView(R.id.main_notice_more)
    TextView mNoticeMore;
    @BindView(R.id.main_notice_one)
    TextView mNoticeOne;
    @BindView(R.id.main_notice_text_icon)
    ImageView mNoticeIcon;
    @BindView(R.id.main_notice_enter_layout)
    LinearLayout main_notice_enter_layout;


    private static String TAG = MainFrameActivity.class.getSimpleName();
    /**
     * Lock descriptors built from stored Device rows by loadDevices, replaced as a whole on each
     * call.
     */
    private List<LEDevice> devices;
    /**
     * Created in initData, then added to and removed from the lock manager by onResume and
     * onPause.
     */
    private DoorOpenCallback bluetoothCallback;
    private ArrayList<View> pageViews = new ArrayList<>();

    /**
     * Set in onStop and cleared in onResume; isStopped reports it.
     */
    private boolean stopped = false;
    private ApkUpdateUtil apkUpdateUtil;
    private long lastBackPressTime = System.currentTimeMillis();
    private Handler handler;
    /**
     * Keeps the register and unregister calls paired, so the callback is added at most once per
     * resume and removed at most once per pause.
     */
    private boolean callbackRegistered = false;
    /**
     * True only for the 2000 ms after initData posts its reset.
     */
    private boolean initializing = false;
    private boolean loadingFlag = false;
    private BlueLockScanner bluelockManager;
    private BaseFragment menuFragment;

    private boolean bluetoothPending = false;
    /**
     * While true, the next scanned device whose MAC matches a stored Device is opened and the flag
     * is cleared; if the scan finishes first, a failure is shown instead.
     */
    private boolean openDoorPending = false;
    private long createdTime = System.currentTimeMillis();
    /**
     * Wall-clock time in ms of the last open that returned code 0.
     */
    private long lastOpenDoorTime = 0;

    @Override
    public ActivityHost getHost() {
        return getCurrentActivity();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkNetworkOnResume = false;
        // With no launching intent the activity finishes without any of the setup below.
        if (getIntent() == null) {
            finish();
        } else {
            // Created before super.onCreate, so handler is already non-null if the base class
            // calls initData, which posts to it.
            handler = new Handler();
            setCallback();
            super.onCreate(savedInstanceState);
            // Registers this instance with the application and marks data as not yet synced for
            // this session.
            BaseApplication.getInstance().setMainActivity(this);
            BaseApplication.getInstance().dataSynced = false;

            // 沉浸式状态栏
            if (StatusBarUtil.isTranslucentSupported()) {
                // On systems that support a translucent status bar, the content layout is set to
                // match the parent in both directions. Display options 0 clears every action bar
                // display flag.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                findViewById(R.id.show_layout).setLayoutParams(layoutParams);

                StatusBarUtil.setTranslucentStatus(getWindow(), true);

                //兼容有 actionbar 的情况
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    StatusBarUtil.setActionBarTranslucent(actionBar, true);
                    actionBar.setDisplayOptions(0);
                }
            }

            // The update-initialization check runs on its own thread, keeping it off the main
            // thread.
            new Thread() {
                @Override
                public void run() {
                    UpdateInitialization.getInstance().checkInBackground();
                }
            }.start();

            apkUpdateUtil = new ApkUpdateUtil(this, true);
            apkUpdateUtil.checkUpdate();

            // Registered here and unregistered in onDestroy, together with the Bluetooth state
            // receiver.
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        }
    }

    private void setCallback() {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_location:    //小区
            // Location and device labels both open the project picker; the pick comes back through
            // onActivityResult with request code 10001.
            case R.id.main_device:
                //小区，手动选择
                openProjectList();
                break;
            case R.id.bt_set:   //个人中心
                startActivity(new Intent(this, SetupActivity.class));
                break;
            case R.id.main_key: //设备列表
                startActivity(new Intent(this, DeviceListActivity.class));
                break;
            case R.id.main_send_password:
                startActivity(new Intent(this, VisitorsActivity.class));
                break;
            case R.id.main_tel: //物业电话
                CommonUtil.getInstance().handleClientCommand("call", project.getTel());
                break;
            case R.id.main_announcement:
                startActivity(new Intent(this, NoticeListActivity.class));
                break;
            case R.id.main_notice_enter_layout:
                Intent projectNoticeIntent = new Intent(this, NoticeListActivity.class);
                projectNoticeIntent.putExtra("project_notice", true);
                startActivity(projectNoticeIntent);
                break;
            case R.id.main_center_image:
                //点击横幅，打开对应的公告详情
                if (!TextUtils.isEmpty(BaseUtil.getNoticeId())) {
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("notice_id", BaseUtil.getNoticeId());
                    startActivity(intent);
                }
                break;
            case R.id.main_open_door:
                //开门
                startActivity(new Intent(this, OpenDoorActivity.class));
                // Passing 0 and 0 turns off the enter and exit animations.
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Hides the result GIF and stops any sound started for it.
     */
    private void hideOpenDoorResult() {
        mOpendoorSuccess.setVisibility(View.GONE);
        SoundPlayer.stop();

    }

    /**
     * Any running GIF is stopped before it is replaced, so only one animation plays. A loop of 0
     * sets 65535 repeats, and any other value keeps the GIF's own count. If decoding throws
     * IOException, the view stays visible with its previous drawable.
     */
    private void showOpenDoorResult(String name, int resId, int loop) {
        handleOpenDoorResult(resId);
        mOpendoorSuccess.setVisibility(View.VISIBLE);
        try {
            if (loadingGif != null) {
                loadingGif.stop();
            }
            loadingGif = new GifDrawable(getResources(), resId);
            mOpendoorSuccess.setImageDrawable(loadingGif);
            if (loop == 0) {
                loadingGif.setLoopCount(65535);
            }
            loadingGif.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity exits only when a press comes within 1000 ms of the last recorded one. For
        // example, presses at 5000 and 5600 exit, while presses at 5000 and 6200 show the toast
        // again. The recorded time starts at construction, so a press within a second of that
        // exits at once.
        long currentBackPressTime = System.currentTimeMillis();
        if (currentBackPressTime - lastBackPressTime > 1000) {
            Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentBackPressTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public final boolean isStopped() {
        return stopped;
    }

    @Override
    public BaseActivity getCurrentActivity() {
        return super.getCurrentActivity();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here so scan and open results stop reaching this screen while it is paused.
        if (callbackRegistered) {
            //开门回调
            bluelockManager.unregisterCallback(bluetoothCallback);
            callbackRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;

        // Runs on every resume, so returning from another screen re-resolves the project.
        initProjectState();

        if (!callbackRegistered) {
            //开门回调
            bluelockManager.registerCallback(bluetoothCallback);
            callbackRegistered = true;
        }
    }

    private void initProjectState() {
        // With no Project rows stored, data is loaded; otherwise the stored project id is looked
        // up.
        if (realm.where(Project.class).findAll().isEmpty()) {
            loadData();
        } else {
            loadProject();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }


    public final void ensureDecorView() {
    }

    public final void addCallback(BaseFragment callback) {
        // onAttachFragment also writes this field, so the last attached or added fragment wins.
        this.menuFragment = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked Project arrives as the serializable extra "select_name". Its layerId becomes
        // the stored project id before data is requested again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    project = (Project) data.getSerializableExtra("select_name");
                    BaseUtil.setProjectId(project.getLayerId());
                    requestData(true);
                    break;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A fragment that is not a BaseFragment throws on the cast before assignment, so
        // menuFragment keeps its old value.
        try {
            menuFragment = (BaseFragment) fragment;
        } catch (Exception e) {
        }
    }

    /**
     * Builds a per-version key: version X gives "first_start_flag_X". If the version lookup
     * throws, only the bare prefix is returned.
     */
    protected static String getFirstStartFlag() {
        String flag = "first_start_flag_";
        try {
            String version = PackageUtils.getVersionName();
            flag += version;
        } catch (Exception e) {
            LogUtil.logDebug(TAG, e.getLocalizedMessage());
        }

        return flag;
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //蓝牙扫描设备信息回调
        bluetoothCallback = new DoorOpenCallback();
        /**
         *蓝牙设备操作
         */
        bluelockManager = BleScanner.getInstance(this);
        bluelockManager.bleInit(this);
        bluelockManager.scanDevices(2, null, false);

        //未读
        announcementIconLoader = new ViewBadge(mAnnouncementIcon);
        noticeIconLoader = new ViewBadge(mNoticeIcon);

        loadDevices();
        loadBanner();
        loadNotices();

        // 5000 is passed as the sleep time between carousel pages.
        viewPager.setPlayType(1);
        viewPager.setSleepTime(5000);

        initializing = true;
        // Clears initializing after 2000 ms; onDestroy removes this runnable if it is still
        // pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializing = false;
            }
        }, 2000);
    }

    @Override
    protected void initListeners() {
        mSet.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mDevices.setOnClickListener(this);
        mKey.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mTel.setOnClickListener(this);
        mAnnouncement.setOnClickListener(this);
        main_notice_enter_layout.setOnClickListener(this);
        main_center_image.setOnClickListener(this);
        mOpen.setOnClickListener(this);
    }

    /**
     * Unread counts are stored as strings and parsed with parseIntSafe before being set on the
     * badges. The announcement badge is shown with margins -10, 0, 0, -10.
     */
    private void loadBanner() {
        if (!TextUtils.isEmpty(BaseUtil.getCenterImage())) {
            ImageUtil.loadImage(main_center_image, BaseUtil.getCenterImage());
        }

        // 加载未读公告信息
        int announcementUnread = BaseUtil.parseIntSafe(BaseUtil.getUnreadNotice());
        announcementIconLoader.setCount(announcementUnread).showWithMargins(-10, 0, 0, -10);

        // 加载物业通告
        int projectNoticeUnread = BaseUtil.parseIntSafe(BaseUtil.getUnreadProjectNotice());
        noticeIconLoader.setCount(projectNoticeUnread).show();
    }

    /**
     * When no project id is stored, or the project has no notices, nothing changes, so any earlier
     * adapter stays on screen. Rows are copied out of Realm, so the click handler holds detached
     * objects that can be sent as Serializable extras.
     */
    private void loadNotices() {
        if (!TextUtils.isEmpty(BaseUtil.getProjectId())) {
            //按项目ID查询记录集
            RealmResults<Notice> noticeList = realm.where(Notice.class)
                    .equalTo("noticeProjectId", BaseUtil.getProjectId()).findAll();
            if (noticeList.size() != 0) {
                final ArrayList<Notice> notices = new ArrayList<>(realm.copyFromRealm(noticeList));
                NoticeAdapter adapter = new NoticeAdapter(this, notices);
                mNoticeListView.setAdapter(adapter);

                mNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                        Intent intent = new Intent(context, NoticeDetailActivity.class);
                        intent.putExtra("notice", (Serializable) notices.get(position));
                        intent.putExtra("project_notice", true);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * A stored id with no matching Project is cleared and the picker is opened, so the user must
     * choose again.
     */
    private void loadProject() {
        project = realm.where(Project.class)
                .equalTo("layerId", BaseUtil.getProjectId()).findFirst();
        if (project == null) {
            BaseUtil.setProjectId(null);
            openProjectList();
        } else {
            showProject();
        }
    }


    private void openProjectList() {
        startActivityForResult(new Intent(this, ProjectListActivity.class), 10001);
    }

    /**
     * Rebuilds the carousel: old pages are cleared, one image is inflated per banner URL, playback
     * is stopped, the views are swapped in, and playback restarts. Only the inner ImageView is
     * added as a page, not the inflated root.
     */
    private void showProject() {
        mDevices.setText(project.getLayerName());
        // Caps the project label at 28% of the screen width.
        mDevices.setMaxWidth(DisplayUtil.percentOfWidth(0.28f));

        pageViews.clear();
        for (String bannerUrl : BaseUtil.getBannerUrls()) {
            View view = getLayoutInflater().inflate(R.layout.pic_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
            ImageUtil.loadImageDefault(imageView, bannerUrl);
            pageViews.add(imageView);
        }
        viewPager.stopPlay();
        viewPager.removeAllViews();
        viewPager.addViews(pageViews);
        viewPager.startPlay();

        viewPager.setOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                // 没有公告就没变化
                // 有公告就跳转
                if (!TextUtils.isEmpty(BaseUtil.getBannerNoticeIds().get(position))) {
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("notice_id", (String) BaseUtil.getBannerNoticeIds().get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilt from all stored Device rows on each call, copying id and password, and each entry
     * gets an RSSI of -100.
     */
    private void loadDevices() {
        RealmResults<Device> deviceList = realm.where(Device.class).findAll();
        devices = new ArrayList<>();
        for (Device d : deviceList) {
            LEDevice device = new LEDevice();
            device.setDeviceId(d.getDeviceId());
            device.setDevicePwd(d.getDevicePwd());
            device.setRssi(-100);
            devices.add(device);
        }
    }

    @Subscribe
    public void onEvent(final DataLoadedEvent event) {
        loadProject();
        loadDevices();
        loadBanner();
        loadNotices();
    }

    /** A notice list has reset an unread counter: the badges show the stored counts again. */
    @Subscribe
    public void onEvent(final UnreadCountChangedEvent event) {
        loadBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts, including the delayed hide of the result GIF and the reset of
        // initializing.
        handler.removeCallbacksAndMessages(null);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * Listens for Bluetooth adapter state changes; only STATE_ON is handled, and it leaves
     * bluetoothPending false.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:

                            if (bluetoothPending = true) {
                                bluetoothPending = false;
                            }
                            break;

                    }
            }
        }
    };

    /**
     * Receives scan and open results from the lock manager while registered, which is between
     * onResume and onPause.
     */
    class DoorOpenCallback extends BleCallback {

        @Override
        public void scanDeviceCallBack(LEDevice device, int rssi, int type) {
            Log.d(TAG, device.toString());

            // Matches the scanned device to a stored one by MAC. The first match while an open is
            // pending is opened with the stored password. Clearing the flag before the call keeps
            // later scan hits from opening again.
            Device doorDevice = realm.where(Device.class).equalTo("mac", device.getAddress()).findFirst();
            if (doorDevice != null) {
                if (openDoorPending) {
                    openDoorPending = false;
                    ((BleCommander) bluelockManager).openCloseDevice(device, device.getDeviceId(), doorDevice.getDevicePwd());
                }
            }
        }

        @Override
        public void onScanFinished(int errCode) {
            // If the flag is still set when the scan ends, no stored device was matched. A failure
            // GIF and toast are shown, and the GIF is hidden after 1000 ms.
            if (openDoorPending) {
                openDoorPending = false;

                showOpenDoorResult("opendoor_failed.gif", R.drawable.opendoor_failed, 1);
                Toast.makeText(context, "没有扫描到门禁设备！", Toast.LENGTH_LONG).show();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideOpenDoorResult();
                    }
                }, 1000);
            }
        }

        @Override
        public void openCloseDeviceCallBack(int code, final int action, final String... deviceIds) {
            Log.d(TAG, " =============openCloseDeviceCallBack result: " + (code));
            if (deviceIds != null && deviceIds.length > 0) {// 保存开门日志，等待上传
                Log.d(TAG, " ============device Id: " + deviceIds[0]);

                // Each log's id is "1_" + now + its device id; a device id with no stored device
                // is skipped. createTime is in seconds: now 1700000000123 gives "1700000000".
                final long now = System.currentTimeMillis();
                // All logs from one callback are written in a single transaction. Each has type
                // "1" and is marked to wait for upload.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (String id : deviceIds) {
                            Device device = realm.where(Device.class).equalTo("deviceId", id).findFirst();
                            if (device == null) {
                                continue;
                            }
                            DeviceLog log = new DeviceLog();
                            log.setId("1_" + now + "_" + id);
                            log.setMac(device.getMac());
                            log.setType("1");
                            log.setCreateTime(String.valueOf(now / 1000));
                            log.setAppCreateTime(now);
                            log.setWaitUpload(true);
                            realm.copyToRealm(log);
                        }
                    }
                });
            }

            // Code 0 is success. The success event is posted sticky, so a subscriber that
            // registers later still receives it. Code -9 shows the no-device toast. Code -6 shows
            // the timeout and check-password toast and also posts OpenDoorTimeoutEvent. Any other
            // code is shown in the toast.
            if (code == 0) {// 开门成功
                lastOpenDoorTime = System.currentTimeMillis();
                showOpenDoorResult("opendoor_success.gif", R.drawable.opendoor_success, 1);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new OpenDoorSuccessEvent());
            } else {// 开门失败
                showOpenDoorResult("opendoor_failed.gif", R.drawable.opendoor_failed, 1);
                if (-9 == code) {
                    Toast.makeText(context, "没有扫描到门禁设备！", Toast.LENGTH_LONG).show();
                } else if (-6 == code) {
                    Toast.makeText(context, "开门超时请验证密码是否正确", Toast.LENGTH_LONG).show();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new OpenDoorTimeoutEvent());
                } else {
                    Toast.makeText(context, "开门失败，错误代码是: " + (code), Toast.LENGTH_LONG).show();
                }
            }

            // On success or failure alike, the result GIF is hidden 1000 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideOpenDoorResult();
                }
            }, 1000);
        }
    }

}
