/*
 * Keeps the app's local Realm store in step with the server while a member is logged in. A
 * background thread repeats every 30 seconds: it uploads device logs and card configurations that
 * are waiting, then requests the full data set until one sync has succeeded. EventBus events can
 * also start an upload or a fetch at once. The fetch response is handled by syncCallback, which
 * replaces the stored projects, cards, unconfigured cards and notices in one transaction and then
 * announces DataSyncedEvent. fetchAppData uses the syncCallback that onStartCommand builds, so a
 * start command has to come before any fetch.
 */
package com.hc.wanlian.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.realm.RealmManager;
import com.hc.wanlian.client.common.event.CardConfigChangedEvent;
import com.hc.wanlian.client.common.event.DataRefreshEvent;
import com.hc.wanlian.client.common.event.DataSyncedEvent;
import com.hc.wanlian.client.common.entity.Card;
import com.hc.wanlian.client.common.entity.CardUnConfig;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.entity.DeviceLog;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.entity.Project;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.network.JsonCallback;
import com.hc.wanlian.client.common.ui.DialogHelper;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.CommonUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.hc.wanlian.client.common.utils.NetworkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * To work on Timer-Tasks.
 */
public class AsyncDataService extends Service implements Runnable {
    protected static final String tag = AsyncDataService.class.getSimpleName();
    /**
     * Jackson Object mapper.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Fields the entity classes do not declare are skipped instead of failing the whole read.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // An empty string is read as null. For example, "card_list": "" gives a null list, which
        // the sync handler then turns into an empty one.
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
    }

    /**
     * Whether the sync thread keeps running; false stops it.
     */
    public volatile boolean syncEnabled = true;
    /**
     * The one loop thread; onStartCommand checks isAlive so that repeated start commands do not
     * stack loops.
     */
    private Thread syncThread;
    /**
     * Opened in onCreate and closed in onDestroy; syncCallback writes fetched data through this
     * instance.
     */
    protected Realm realm;

    /**
     * Shared preferences.
     */
    private SharedPreferences preferences;
    /**
     * Built by initCallbacks; passed to every fetch request so that all sync responses go through
     * the same handler.
     */
    private JsonCallback<HttpResponse<JsonNode>> syncCallback;
    private JsonCallback<HttpResponse<JsonNode>> noOpCallback;

    public AsyncDataService() {
        // Held for the service's lifetime; run reads login_key from it on every round, so a login
        // or logout takes effect on the next round.
        this.preferences = CommonUtil.getPrefs();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets the two onEvent methods receive posts; onDestroy unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        realm = RealmManager.getInstance().getRealm();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command rebuilds the callbacks; a sync thread starts only when none runs.
        initCallbacks();
        // Set back to true so the loop keeps going even if it had been switched off on this
        // instance.
        this.syncEnabled = true;
        if (syncThread == null || !syncThread.isAlive()) {
            syncThread = new Thread(this);
            syncThread.start();
        }
        // Service's default implementation decides the returned mode; passing START_STICKY as the
        // flags argument does not set it.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * Refetches the application data.
     *
     * @param event DataRefreshEvent
     */
    @Subscribe
    public void onEvent(DataRefreshEvent event) {
        // Fetches even when dataSynced is already true, unlike the loop in run.
        fetchAppData();
    }

    @Subscribe
    public void onEvent(CardConfigChangedEvent event) {
        // Uploads come first, but the requests are asynchronous, so the fetch can reach the server
        // before they finish. Pending cards still survive the fetch, because the sync transaction
        // puts waitUpdate rows back after it replaces the table.
        uploadCardConfigs();
        fetchAppData();
    }

    /**
     * Initialize Callbacks
     */
    private void initCallbacks() {
        syncCallback = new JsonCallback<HttpResponse<JsonNode>>(true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // Each list stays null when its key is absent from the response.
                ArrayList<Project> projects = null;
                ArrayList<Device> devices = null;
                ArrayList<Card> cards = null;
                ArrayList<CardUnConfig> unconfigCards = null;
                ArrayList<Notice> notices = null;
                // A single try covers every read. If device_list fails to parse, the cards,
                // notices and mb_setting are skipped, and only projects has been set.
                try {
                    if (response.body().getResponse().has("project_list"))
                        projects = objectMapper.readValue(response.body().getResponse().get("project_list").toString(), new TypeReference<ArrayList<Project>>() {
                        });
                    if (response.body().getResponse().has("device_list"))
                        devices = objectMapper.readValue(response.body().getResponse().get("device_list").toString(), new TypeReference<ArrayList<Device>>() {
                        });
                    if (response.body().getResponse().has("card_list"))
                        cards = objectMapper.readValue(response.body().getResponse().get("card_list").toString(), new TypeReference<ArrayList<Card>>() {
                        });
                    if (response.body().getResponse().has("unconfig_card_list"))
                        unconfigCards = objectMapper.readValue(response.body().getResponse().get("unconfig_card_list").toString(), new TypeReference<ArrayList<CardUnConfig>>() {
                        });
                    if (response.body().getResponse().has("notice_list"))
                        notices = objectMapper.readValue(response.body().getResponse().get("notice_list").toString(), new TypeReference<ArrayList<Notice>>() {
                        });
                    // The settings go to BaseUtil rather than the store, and they are applied even
                    // when no projects arrive.
                    if (response.body().getResponse().has("mb_setting")) {
                        if (response.body().getResponse().get("mb_setting").has("banner_all_url")) {
                            ArrayList<String> bannerUrls = objectMapper.readValue(response.body().getResponse().get("mb_setting").get("banner_all_url").toString(), new TypeReference<ArrayList<String>>() {
                            });
                            // A null list, for example from an empty string, is stored as an empty
                            // list so that readers never see null.
                            BaseUtil.setBannerUrls(bannerUrls == null ? new ArrayList<>() : bannerUrls);
                        }
                        if (response.body().getResponse().get("mb_setting").has("banner_notice_id")) {
                            ArrayList<String> bannerNoticeIds = objectMapper.readValue(response.body().getResponse().get("mb_setting").get("banner_notice_id").toString(), new TypeReference<ArrayList<String>>() {
                            });
                            BaseUtil.setBannerNoticeIds(bannerNoticeIds == null ? new ArrayList<>() : bannerNoticeIds);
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
                    LogUtil.logError(tag, e.getLocalizedMessage());
                }
                // The store is rewritten only when at least one project arrives. A missing or
                // empty project_list leaves every stored table as it was.
                if (projects != null && projects.size() != 0) {
                    for (Project project : projects) {
                        // Runs on each project before it is copied into the store, so the stored
                        // rows carry its result.
                        project.setBannerAllUrlStr();
                    }
                    // A missing list becomes empty, which means its stored rows are deleted and
                    // nothing replaces them.
                    final ArrayList<Device> deviceList = devices == null ? new ArrayList<>() : devices;
                    final ArrayList<Card> cardList = cards == null ? new ArrayList<>() : cards;
                    final ArrayList<CardUnConfig> unconfigCardList = unconfigCards == null ? new ArrayList<>() : unconfigCards;
                    final ArrayList<Notice> noticeList = notices == null ? new ArrayList<>() : notices;
                    final ArrayList<Project> projectList = projects;
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Replaces all projects; copyToRealm returns managed copies, so the
                            // device links added below are stored.
                            realm.where(Project.class).findAll().deleteAllFromRealm();
                            List<Project> listProject = realm.copyToRealm(projectList);
                            // Each device joins the first project whose layerId equals its
                            // projectId. A device with no matching project is attached to none.
                            for (Device device : deviceList) {
                                for (Project project : listProject) {
                                    if (TextUtils.equals(project.getLayerId(), device.getProjectId())) {
                                        project.getDeviceList().add(device);
                                        break;
                                    }
                                }
                            }
                            realm.where(Card.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(cardList);
                            // Pending local edits are copied out before the table is cleared and
                            // are written back after the server's list. Because of
                            // copyToRealmOrUpdate, a local row with waitUpdate replaces a server
                            // row with the same key, so an edit that has not yet been uploaded is
                            // not lost.
                            List<CardUnConfig> list = realm.copyFromRealm(realm.where(CardUnConfig.class).equalTo("waitUpdate", true).findAll());
                            realm.where(CardUnConfig.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(unconfigCardList);
                            realm.copyToRealmOrUpdate(list);
                            realm.where(Notice.class).findAll().deleteAllFromRealm();
                            realm.copyToRealm(noticeList);
                        }
                    });
                    // Once dataSynced is true, run stops fetching on each round; only events
                    // trigger later fetches.
                    BaseApplication.getInstance().dataSynced = true;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DataSyncedEvent());
                } else if (BaseApplication.getInstance().getActivityHost() != null) {
                    DialogHelper.showNoCommunityDialog((Context) BaseApplication.getInstance().getActivityHost());
                }
            }

            // Sync errors are ignored. run() fetches again while dataSynced is still false.
            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
            }
        };
        noOpCallback = new JsonCallback<HttpResponse<JsonNode>>(true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
            }
        };
    }

    /**
     * Fetch Application Data.
     */
    private void fetchAppData() {
        Map<String, String> paramMap = new HashMap<>();
        // Every request in this service sends not_login=1.
        paramMap.put("not_login", "1");
        // layer_id is sent only when a project is already chosen; otherwise the request carries no
        // project filter.
        if (!TextUtils.isEmpty(BaseUtil.getProjectId())) {
            paramMap.put("layer_id", BaseUtil.getProjectId());
        }
        // tag(this) marks the request as belonging to this service.
        OkGo.post(AppConfig.getSyncDataUrl()).tag(this)
                .params(paramMap, false).execute(syncCallback);
    }

    /**
     * Upload device logs.
     */
    private void uploadDeviceLogs() {
        // Opens its own instance, since this runs on the sync thread as well as from an event
        // handler, and a Realm instance belongs to the thread that opened it. The finally block
        // closes it on every path.
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            // copyFromRealm detaches the rows so that they stay readable in the asynchronous
            // callbacks after this instance is closed.
            List<DeviceLog> deviceLogs = realm.copyFromRealm(realm.where(DeviceLog.class).equalTo("waitUpload", true).findAll());
            // Sends one request per waiting log, with no batching.
            for (final DeviceLog deviceLog : deviceLogs) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("not_login", "1");
                paramMap.put("mac", deviceLog.getMac());
                paramMap.put("type", deviceLog.getType());
                paramMap.put("visit_reason", deviceLog.getVisitReason());
                paramMap.put("visit_code", deviceLog.getVisitCode());
                paramMap.put("valid_time", deviceLog.getValidTime());
                paramMap.put("create_time", deviceLog.getCreateTime());
                // The numeric app-side time is sent as its decimal string.
                paramMap.put("app_create_time", String.valueOf(deviceLog.getAppCreateTime()));
                OkGo.post(AppConfig.getDeviceLogAddUrl()).tag(this)
                        .params(paramMap, false).execute(new JsonCallback<HttpResponse<JsonNode>>(true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                        // If the response has no device_log, the local row keeps waitUpload and is
                        // sent again on the next round.
                        if (response.body().getResponse().has("device_log")) {
                            DeviceLog serverLog = null;
                            try {
                                serverLog = objectMapper.readValue(response.body().getResponse().get("device_log").toString(), DeviceLog.class);
                            } catch (IOException e) {
                                LogUtil.logError(tag, e.getLocalizedMessage());
                            }

                            // The callback runs after the outer instance has closed, so it opens
                            // and closes an instance of its own.
                            Realm realm = RealmManager.getInstance().getRealm();
                            try {
                                final DeviceLog data = serverLog;
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The local row is removed by id before the server copy is
                                        // added. This happens even when serverLog is null, so the
                                        // row is then not re-sent.
                                        realm.where(DeviceLog.class).equalTo("id", deviceLog.getId()).findAll().deleteAllFromRealm();
                                        if (data != null) {
                                            DeviceLog saved = realm.copyToRealm(data);
                                            //Link the saved log to its device.
                                            saved.setDevice(realm.where(Device.class).equalTo("mac", saved.getMac()).findFirst());
                                        }
                                    }
                                });
                            } finally {
                                if (realm != null) {
                                    realm.close();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse<JsonNode>> response) {
                        // The row still waits for upload, so the next round retries it.
                        LogUtil.logError(tag, response.getException().getLocalizedMessage());
                    }
                });
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Upload door card configurations.
     */
    private void uploadCardConfigs() {
        // Same instance handling as uploadDeviceLogs; this method is also called from the
        // CardConfigChangedEvent handler.
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            // Only cards marked waitUpdate are sent; detached copies stay readable in the
            // callbacks.
            List<CardUnConfig> cardConfigs = realm.copyFromRealm(realm.where(CardUnConfig.class).equalTo("waitUpdate", true).findAll());
            for (final CardUnConfig card : cardConfigs) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("not_login", "1");
                paramMap.put("id", card.getId());
                // The lock macs travel as one comma-joined value, for example ["A","B"] becomes
                // "A,B".
                paramMap.put("mac", TextUtils.join(",", card.getUpdateMacList()));
                paramMap.put("update_time", card.getUpdateTime());
                OkGo.post(AppConfig.getMemberCardUpdateUrl()).tag(this)
                        .params(paramMap, false).execute(new JsonCallback<HttpResponse<JsonNode>>(true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                        // If the response has no member_card, the row keeps waitUpdate and is sent
                        // again on the next round or event.
                        if (response.body().getResponse().has("member_card")) {
                            Card serverCard = null;
                            try {
                                serverCard = objectMapper.readValue(response.body().getResponse().get("member_card").toString(), Card.class);
                            } catch (IOException e) {
                                LogUtil.logError(tag, e.getLocalizedMessage());
                            }

                            Realm realm = RealmManager.getInstance().getRealm();
                            try {
                                final Card data = serverCard;
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // a null or unreadable member_card changes nothing: the
                                        // card stays waiting for the next round
                                        if (data != null) {
                                            realm.copyToRealmOrUpdate(data);
                                            // the uploaded card takes the server's state, which clears waitUpdate
                                            realm.copyToRealmOrUpdate(objectMapper.convertValue(response.body().getResponse().get("member_card"), CardUnConfig.class));
                                        }
                                    }
                                });
                            } finally {
                                if (realm != null) {
                                    realm.close();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse<JsonNode>> response) {
                        // The card keeps waitUpdate, so a later round retries it.
                        LogUtil.logError(tag, response.getException().getLocalizedMessage());
                    }
                });
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the sync thread ends after its current round
        syncEnabled = false;
        // After this, refresh and card-config events no longer reach the service.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (realm != null) {
            // Closes the instance opened in onCreate, which syncCallback uses.
            realm.close();
        }
    }

    /**
     * Sync loop: uploads pending data and fetches data while logged in.
     */
    @Override
    public void run() {
        //loop [this.syncEnabled] to provide the async feature.
        while (this.syncEnabled) {
            try {
                // A round does work only with a network connection and a non-empty login_key;
                // otherwise it just sleeps.
                if (NetworkUtils.isNetworkConnected() && this.preferences.contains("login_key") && !TextUtils.isEmpty(this.preferences.getString("login_key", ""))) {
                    uploadDeviceLogs();
                    uploadCardConfigs();
                    // The fetch repeats each round until a sync with at least one project sets
                    // dataSynced. Error responses are ignored, so they simply lead to another
                    // attempt.
                    if (!BaseApplication.getInstance().dataSynced)
                        fetchAppData();
                }
                //Set Thread to sleep for 30 seconds.
                Thread.sleep(1000 * 30);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the loop goes on while syncEnabled stays
                // true.
                LogUtil.logError(tag, e.getLocalizedMessage());
            }
        }
    }
}
