/*
 * Base for the app's screens that adds a shared back-key policy, a network hint banner on the
 * window's decor view, keyboard dismissal on touch, and the sync request that refreshes the local
 * Realm store. onNetworkUnavailable and onNetworkAvailable add and remove the same lazily built
 * hint view. handleBack, onKeyDown and the back button each try dismissOverlay first, then fall
 * back to finishing or to normal back handling. requestData builds projectCallback on first use
 * and posts to the sync URL. A reply with at least one project replaces the stored projects,
 * cards, unconfigured cards and notices in one Realm transaction, then posts DataLoadedEvent and a
 * sticky BluetoothScanEvent.
 */
package com.hc.wanlian.client.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Card;
import com.hc.wanlian.client.common.entity.CardUnConfig;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.DisplayUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.SoundPlayer;
import com.hc.wanlian.client.common.utils.ViewUtil;
import com.hc.wanlian.client.common.utils.badge.BadgeMarker;
import com.hc.wanlian.client.common.ui.DialogHelper;
import com.hc.wanlian.client.common.event.BluetoothScanEvent;
import com.hc.wanlian.client.common.event.DataLoadedEvent;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public abstract class MyActivity extends BaseActivity {
    /**
     * Drawable ids used as result codes by handleOpenDoorResult, where each one selects a sound;
     * as switch labels they must hold distinct values.
     */
    private static final int OPENDOOR_SUCCESS = R.drawable.opendoor_success;
    private static final int OPENDOOR_FAILED = R.drawable.opendoor_failed;
    private static final int OPENDOOR_LOADING = R.drawable.opendoor_loading;

    protected Project project;
    private View networkModelView;
    private RelativeLayout networkLayout;
    private ViewGroup decorView;
    private ImageView backButton;
    private int loadState = 0;
    protected String errorText = "";
    protected String hintText = "";
    protected GifDrawable loadingGif = null;
    /**
     * Set to true once a sync reply with at least one project has been written to Realm.
     */
    private boolean dataLoaded = false;
    /**
     * Read from the launching Intent's isFromNF extra in onCreate; when true, back finishes this
     * screen and, if there is no session, opens the main frame.
     */
    protected boolean fromNotification = false;
    /**
     * When set, getNetworkModelView places the banner at fixedOffset instead of the dp-based
     * default offset.
     */
    protected boolean useFixedOffset = false;
    protected int fixedOffset;
    public boolean backOnCancel = false;

    /**
     * The view shown as an overlay and the group it was added to; while both are set and the
     * parent is shown, a back press only removes the overlay.
     */
    private FrameLayout overlayLayout;
    private ViewGroup overlayParent;

    /**
     * Built by setCallback on the first requestData call and reused for every later request.
     */
    private DialogCallback<HttpResponse<JsonNode>> projectCallback;

    @SuppressLint("NewApi")
    private View getNetworkModelView() {
        // Builds the network hint view once and places it below the title bar.
        int y = DisplayUtil.dp2px(isChildOfTabGroup() ?
                45.0F : 70.0F);
        if (useFixedOffset) {
            y = fixedOffset;
        }
        if (networkModelView == null) {
            // Inflation errors are swallowed and leave networkModelView null, so the method
            // returns null and callers add nothing; the next call tries to inflate again.
            try {
                networkModelView = ViewUtil.inflateView(
                        R.layout.app_network_model, null);
                ((ImageView) networkModelView
                        .findViewById(R.id.app_network_model_icon))
                        .setImageDrawable(new IconDrawable(
                                this, FontAwesomeIcons.fa_rss)
                                .colorRes(R.color.pd_brown)
                                .sizeDp(20));
            } catch (Exception e) {

            }
        }

        if (networkModelView != null) {
            // The click listener is attached only on the first pass, because networkLayout is
            // cached together with the inflated view.
            if (networkLayout == null) {
                networkLayout = (RelativeLayout) networkModelView
                        .findViewById(R.id.app_network_model_layout);
                networkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Checks that some activity resolves the settings intent before starting
                        // it, because startActivity throws ActivityNotFoundException when nothing
                        // matches.
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        } else {
                            // 没有找到
                            Toast.makeText(getActivity(), "无法进入手机网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // setY exists from API 11; older devices edit the layout params instead, and the cast
            // requires them to be AbsoluteLayout params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                networkLayout.setY(y);
            } else {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) networkLayout.getLayoutParams();
                params.y = y;
            }

            return networkModelView;
        }
        return null;
    }

    /**
     * Returns the cached decor view, or polls peekDecorView every 50 ms, recursing until the
     * window has created one; the calling thread blocks while it waits.
     */
    private ViewGroup ensureDecorView() {
        if (decorView != null) {
            return decorView;
        } else {
            decorView = (ViewGroup) getWindow().peekDecorView();
            if (decorView == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                return ensureDecorView();
            }
            return decorView;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onNetworkAvailable() {
        ViewGroup decorView = ensureDecorView();
        View networkModel = getNetworkModelView();
        // Removes the banner only when it is attached, so repeated availability callbacks change
        // nothing.
        if (networkModel != null && decorView.indexOfChild(networkModel) != -1) {
            decorView.removeView(networkModel);
            decorView.invalidate();
        }
    }

    /**
     * True when the parent activity implements BadgeMarker, which is how a tab host is detected;
     * it selects the smaller banner offset.
     */
    public boolean isChildOfTabGroup() {
        Activity parent = getParent();
        return parent != null &&
                parent instanceof BadgeMarker;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onBackPressed() {
        // If the framework's back handling throws, calling finish directly still closes the
        // screen; an error from finish is ignored too.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            try {
                finish();
            } catch (Exception ignored) { }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (null != intent) {
            // A missing Intent or a missing extra leaves the flag false.
            fromNotification = intent.getBooleanExtra("isFromNF", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open overlay is closed first and consumes the key. Without one, a notification launch
        // finishes this screen and, with no session, opens the main frame. Every other case gets
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consumed = dismissOverlay();
            if (consumed) {
                return true;
            } else if (fromNotification) {
                finish();
                if (!CommonUtil.getInstance().hasSession()) {
                    CommonUtil.getInstance().openMainFrame(this);
                    return true;
                } else {
                    // With a session, the default back handling still runs after finish, and the
                    // key is reported as consumed in both branches.
                    super.onKeyDown(keyCode, event);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Follows the same order as onKeyDown for the on-screen back button, but it calls
     * onBackPressed instead of forwarding a key event and swallows its exceptions.
     */
    public void handleBack() {
        if (!dismissOverlay()) {
            if (fromNotification) {
                finish();
                if (!CommonUtil.getInstance().hasSession()) {
                    CommonUtil.getInstance().openMainFrame(this);
                } else {
                    try {
                        onBackPressed();
                    } catch (Exception ignored) { }
                }
            } else {
                try {
                    onBackPressed();
                } catch (Exception ignored) { }
            }
        }
    }

    public boolean dismissOverlay() {
        boolean consumed;
        // An overlay counts as open only when both references are set and the parent is shown;
        // with a hidden parent the overlay stays in place and back proceeds normally.
        if (!(consumed = overlayLayout != null &&
                overlayParent != null && overlayParent.isShown())) {
            return false;
        }
        overlayParent.removeView(overlayLayout);
        // Clearing both fields makes the next call return false, so one back press removes one
        // overlay.
        overlayParent = null;
        overlayLayout = null;
        return consumed;
    }

    public void setBackButton(final ImageView button) {
        setBackButton(button, null);
    }

    /**
     * onBeforeBackAction, when given, runs before handleBack on each click; the button is also
     * made visible.
     */
    public void setBackButton(final ImageView button,
                              final Runnable onBeforeBackAction) {
        this.backButton = button;
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBeforeBackAction != null) {
                    onBeforeBackAction.run();
                }
                handleBack();
            }
        });
    }


    @Override
    protected void onNetworkUnavailable() {
        ViewGroup decorView = ensureDecorView();
        View networkModel = getNetworkModelView();
        // The indexOfChild check keeps the banner from being added twice; adding a view that
        // already has a parent throws IllegalStateException.
        if (networkModel != null && decorView.indexOfChild(networkModel) == -1) {
            decorView.addView(networkModel);
            decorView.invalidate();
        }
    }


    /**
     * Returns the first child of the android.R.id.content frame, which is the root of the layout
     * set with setContentView, or null before any layout is set.
     */
    public View getContentView() {
        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
        return decorView.getChildAt(0);
    }


    protected void initKeyboardClose() {
        setAutoCloseKeyBoard(getContentView());
    }

    public void setAutoCloseKeyBoard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        view.setFocusable(true);
        // Making the root focusable in touch mode lets it take focus away from an EditText when it
        // is tapped.
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new KeyboardCloseListener());

    }

    public class KeyboardCloseListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only touches on views that are not an EditText hide the keyboard; returning false
            // lets the touch continue to the view's normal handling.
            if (!(v instanceof EditText)) {
                hideKeyboard();
            }
            return false;
        }
    }


    private void setCallback() {
        projectCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                ArrayList<Project> projects = null;
                ArrayList<Device> devices = null;
                ArrayList<Card> cards = null;
                ArrayList<CardUnConfig> unConfigCards = null;

                ArrayList<Notice> notices = null;
                // Each list is parsed only when its key is present, and an absent key leaves it
                // null. An IOException stops parsing at that point, so every list after the
                // failing one also stays null and is treated as missing.
                try {
                    if (response.body().getResponse().has("project_list")) {
                        projects = objectMapper.readValue(response.body().getResponse().get("project_list").toString(),
                                new TypeReference<ArrayList<Project>>() {
                                });
                    }
                    if (response.body().getResponse().has("device_list")) {
                        devices = objectMapper.readValue(response.body().getResponse().get("device_list").toString(),
                                new TypeReference<ArrayList<Device>>() {
                                });
                    }
                    if (response.body().getResponse().has("card_list")) {
                        cards = objectMapper.readValue(response.body().getResponse().get("card_list").toString(),
                                new TypeReference<ArrayList<Card>>() {
                                });
                    }

                    if (response.body().getResponse().has("unconfig_card_list")) {
                        unConfigCards = objectMapper.readValue(response.body().getResponse().get("unconfig_card_list").toString(),
                                new TypeReference<ArrayList<CardUnConfig>>() {
                                });
                    }
                    if (response.body().getResponse().has("notice_list")) {
                        notices = objectMapper.readValue(response.body().getResponse().get("notice_list").toString(),
                                new TypeReference<ArrayList<Notice>>() {
                                });
                    }

                    // mb_setting values go straight into BaseUtil. A null banner list is stored as
                    // an empty list, and a JSON null text value becomes an empty string. A key
                    // that is absent leaves the earlier BaseUtil value unchanged.
                    if (response.body().getResponse().has("mb_setting")) {

                        if (response.body().getResponse().get("mb_setting").has("banner_all_url")) {
                            ArrayList<String> bannerUrls = objectMapper.readValue(
                                    response.body().getResponse().get("mb_setting").get("banner_all_url").toString(),
                                    new TypeReference<ArrayList<String>>() {
                                    });
                            BaseUtil.setBannerUrls(null == bannerUrls ? new ArrayList<String>() : bannerUrls);
                        }

                        if (response.body().getResponse().get("mb_setting").has("banner_notice_id")) {
                            ArrayList<String> bannerNoticeIds = objectMapper.readValue(
                                    response.body().getResponse().get("mb_setting").get("banner_notice_id").toString(),
                                    new TypeReference<ArrayList<String>>() {
                                    });
                            BaseUtil.setBannerNoticeIds(null == bannerNoticeIds ? new ArrayList<String>() : bannerNoticeIds);
                        }

                        if (response.body().getResponse().get("mb_setting").has("center_image")) {
                            BaseUtil.setCenterImage(response.body().getResponse().get("mb_setting").get("center_image").asText(""));
                        }
                        if (response.body().getResponse().get("mb_setting").has("notice_id")) {
                            BaseUtil.setNoticeId(response.body().getResponse().get("mb_setting").get("notice_id").asText(""));
                        }

                        if (response.body().getResponse().get("mb_setting").has("unread_notice")) {
                            BaseUtil.setUnreadNotice(response.body().getResponse().get("mb_setting").get("unread_notice").asText(""));
                        }

                        if (response.body().getResponse().get("mb_setting").has("unread_project_notice")) {
                            BaseUtil.setUnreadProjectNotice(response.body().getResponse().get("mb_setting").get("unread_project_notice").asText(""));
                        }
                    }
                } catch (IOException e) {
                    LogUtil.logError("MyActivity", e.getLocalizedMessage());
                }
                // An empty or missing project list only shows the no-community dialog. Nothing is
                // stored, hideLoading is not called here, and no events are posted.
                if (projects == null || projects.size() == 0) {
                    DialogHelper.showNoCommunityDialog(MyActivity.this.getActivity());
                } else {
                    for (Project p : projects) {
                        p.setBannerAllUrlStr();
                    }
                    // The anonymous Realm transaction can capture only final locals; null lists
                    // become empty lists so the transaction can iterate them.
                    final ArrayList<Project> finalProjects = projects;
                    final ArrayList<Device> finalDevices = null == devices ? new ArrayList<Device>() : devices;
                    final ArrayList<Card> finalCards = null == cards ? new ArrayList<Card>() : cards;
                    final ArrayList<CardUnConfig> finalUnConfigCards = null == unConfigCards ? new ArrayList<CardUnConfig>() : unConfigCards;

                    final ArrayList<Notice> finalNotices = null == notices ? new ArrayList<Notice>() : notices;
                    // All deletes and inserts run in one transaction, so either the whole reload
                    // commits or none of it does.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.where(Project.class).findAll().deleteAllFromRealm();
                            // Devices are attached to the managed copies returned by copyToRealm
                            // when a project's layer id equals the device's project id. Each
                            // device joins only its first matching project, and a device with no
                            // match is not added.
                            List<Project> projects = realm.copyToRealm(finalProjects);
                            for (Device singleDevice : finalDevices) {
                                for (Project singleWanlianProject : projects) {
                                    if (TextUtils.equals(singleWanlianProject.getLayerId(), singleDevice.getProjectId())) {
                                        singleWanlianProject.getDeviceList().add(singleDevice);
                                        break;
                                    }
                                }
                            }
                            realm.where(Card.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(finalCards);
                            // Keep the cards still waiting for an update across the reload.
                            List<CardUnConfig> previousWaitCards = realm.copyFromRealm(realm.where(CardUnConfig.class).equalTo("waitUpdate", true).findAll());
                            realm.where(CardUnConfig.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(finalUnConfigCards);
                            // copyToRealmOrUpdate lets a kept waiting card overwrite a freshly
                            // received card with the same primary key instead of failing as a
                            // duplicate.
                            realm.copyToRealmOrUpdate(previousWaitCards);

                            realm.where(Notice.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(finalNotices);

                        }
                    });
                    // The events are posted only after the transaction has committed, so
                    // subscribers that read Realm see the new data; the scan event is sticky, so a
                    // subscriber that registers later still receives it.
                    dataLoaded = true;
                    MyActivity.this.hideLoading();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DataLoadedEvent());
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new BluetoothScanEvent());
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Any sync failure hides the loading indicator, shows the exception message and
                // logs the user out through CommonUtil.logout.
                MyActivity.this.hideLoading();
                Toast.makeText(MyActivity.this.context, response.getException().getMessage(), Toast.LENGTH_LONG).show();
                CommonUtil.logout();
            }
        };

    }


    protected void loadData() {
        requestData(false);

    }

    /**
     * With newProject, layer_id carries BaseUtil.getProjectId() to select that project; otherwise
     * the body is empty. The request is tagged with this activity, so OkGo can cancel it by that
     * tag.
     */
    protected void requestData(boolean newProject) {
        if (null == projectCallback) {
            setCallback();
        }
        Map<String, String> data = new HashMap<>();
        if (newProject) {
            data.put("layer_id", BaseUtil.getProjectId());
        }
        OkGo.post(AppConfig.getSyncDataUrl())
                .tag(this).params(data, false).execute(projectCallback);

    }

    /**
     * Plays the sound for an open-door result given as one of the three drawable ids, and any
     * other id plays nothing. Each sound starts on a new thread so the caller is not blocked, and
     * the loading sound is started with true as its second argument.
     */
    protected void handleOpenDoorResult(int opendoorResultImgResId) {
        switch (opendoorResultImgResId) {
            case OPENDOOR_FAILED:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.playRaw("door_failed");
                    }
                }).start();
                break;
            case OPENDOOR_LOADING:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.playRaw("door_loading", true);
                    }
                }).start();
                break;
            case OPENDOOR_SUCCESS:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SoundPlayer.playRaw("door_success");
                    }
                }).start();
                break;
        }
    }
}
