/*
 * Base for the app's screens. onCreate registers the activity with BaseApplication, makes it the
 * current ActivityHost, installs the frame layout and opens a Realm. It then calls the four
 * abstract hooks in a fixed order: layout, views, data, listeners. The pause and resume listener
 * lists run from copies in onPause and onResume, and task callbacks run from a copy in onDestroy.
 * onResume also re-registers the activity as host, runs checkNetwork and applies night-mode
 * brightness. onDestroy unregisters the activity, drops references, cancels OkGo requests tagged
 * with it and closes its Realm. Helpers post to the main thread, show a shared loading dialog and
 * start intents with a toast fallback when no activity handles them.
 */
package com.hc.wanlian.client.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.StringTable;
import com.hc.wanlian.client.common.callback.ActivityHost;
import com.hc.wanlian.client.common.callback.Loadable;
import com.hc.wanlian.client.common.callback.Refreshable;
import com.hc.wanlian.client.common.callback.TaskCallback;
import com.hc.wanlian.client.common.realm.RealmManager;
import com.hc.wanlian.client.common.toast.ToastRunnable;
import com.hc.wanlian.client.common.ui.LoadingDialog;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.BrightnessUtils;
import com.hc.wanlian.client.common.utils.NetworkUtils;
import com.lzy.okgo.OkGo;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * 文件名：BaseActivity
 * 描    述：界面基类Activtiy类，在这个类中我们处理Activity的一些通用操作方法
 */
public abstract class BaseActivity extends FragmentActivity
        implements ActivityHost {
    /**
     * One mapper is shared by every subclass and configured once in the static block, so unknown
     * JSON fields are ignored rather than failing a parse.
     */
    protected static ObjectMapper objectMapper = new ObjectMapper();//json解析的基类,将json字符串转换成bean
    private static final String TAG = BaseActivity.class.getSimpleName();
    static {
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);// 空字符串按null处理
    }
    protected int flags;
    protected Context context; //上下文
    public BroadcastReceiver networkReceiver;
    protected Realm realm; //数据库实例
    /**
     * 耗时任务回调集合
     */
    private ArrayList<TaskCallback> netListeners = new ArrayList<TaskCallback>();
    /**
     * 暂停时需要执行一次刷新列表
     */
    private ArrayList<Refreshable> pauseListeners = new ArrayList<Refreshable>();
    /**
     * 恢复时需要执行一次刷新列表
     */
    private ArrayList<Loadable> resumeListeners = new ArrayList<Loadable>();
    private BaseApplication app;//app的基类，用于设置、获取、移除Activity
    private LoadingDialog loadingDialog;//自定义的加载提示框
    /**
     * 默认Activity布局
     */
    private LinearLayout contentFrame;
    private View loadingView;
    /**
     * 首选项
     */
    protected SharedPreferences preferences = BaseUtil.getPrefs();//获取首选项
    private boolean firstResume = true;//第一次恢复
    /**
     * 刚进入是否检测网络
     */
    public boolean checkNetworkOnResume = true;//刚进入是否检测网络
    /**
     * 是否自动刷新
     */
    protected boolean autoRefresh = true;//是否自动刷新

    protected int resumeRequestCode = 1;//恢复请求的代码

    protected boolean finishOnBack = false;

    protected boolean isVisible = false;

    public boolean isDestroyed = false;

    private ActionBar actionBar;//v7包下的ActionBar类，用于自定义标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//父类执行
        app = (BaseApplication) getApplication();//获取应用实例
        app.addActivity(this);//登记当前Activity
        super.setContentView(R.layout.frame);//加载frame布局
        context = getApplicationContext();//获取上下文
        // The handler is created on the thread running onCreate, so post and postDelayed run
        // there. It must exist before the hooks run, in case a subclass posts from initData.
        handler = new Handler();
        BaseApplication.getInstance().setActivityHost(this);//设置当前界面
        uiThread = Thread.currentThread();
        // The Realm is opened before initPage because subclasses query it in initData; onDestroy
        // closes it.
        realm = RealmManager.getInstance().getRealm();//借助RealmManager获取Realm
            initPage(savedInstanceState);
    }
    /**
     * 初始化界面*/
    private void initPage(Bundle savedInstanceState){
        // The order matters: views must be found before initData writes to them, and listeners are
        // attached after initData has built the adapters they use.
        initLayout();//初始化布局
        initViews();//初始化控件
        initData(savedInstanceState);//初始化数据
        initListeners();//初始化按钮监听事件
    }
    /**
     * 初始化布局*/
    protected abstract void initLayout();

    /**
     * 初始化数据*/
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化视图控件*/
    protected abstract void initViews();

    /**
     * 初始化监听器*/
    protected abstract void initListeners();
    @Override
    public void setTitle(CharSequence title) {
        // The theme has no action bar (actionBar stays null): the window's own title is set.
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }
    @Override
    public void setTitle(int titleId) {
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else {
            super.setTitle(titleId);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 显示加载对话框
     */
    public void showLoading() {
        // The dialog is created lazily once and then reused. Once the activity is finishing no new
        // dialog is made, but an existing one is still shown.
        if (!isFinishing() && loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null)
            loadingDialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        // Dismissing keeps the instance, so the next showLoading reuses it.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
    @Override
    public void addCallback(TaskCallback callback) {
        netListeners.add(callback);
    }

    /**
     * 添加resume监听器
     */
    public void addResumeListener(Loadable callback) {
        resumeListeners.add(callback);
    }

    /**
     * 移除resume监听器
     */
    public void removeResumeListener(Loadable callback) {
        resumeListeners.remove(callback);
    }
    private Handler handler;
    private ViewGroup container;

    @Override
    public Handler getHandler() {
        return handler;
    }
    /**
     * 获取 Activity 实例
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 投递到主线程执行的任务
     *
     * @param r 继承于Runnable内部的Action
     */
    @Override
    public void post(Runnable r) {
        // Runnables are dropped once the activity is finishing, so nothing is queued for a closing
        // screen.
        if (!isFinishing()) {
            handler.post(r);
        }

    }

    /**
     * 延迟投递到主线程执行的任务
     *
     * @param r           继承于Runnable内部的Action
     * @param delayMillis 延迟毫秒数
     */
    public void postDelayed(Runnable r, int delayMillis) {
        if (!isFinishing()) {
            handler.postDelayed(r, delayMillis);
        }
    }
    private Thread uiThread;
    @Override
    protected void onPause() {
        super.onPause();
        // Iterating over a clone lets a listener add or remove entries during the loop without a
        // ConcurrentModificationException.
        synchronized (this) {
            if (pauseListeners != null) {
                for (Refreshable listener : ((ArrayList<Refreshable>) pauseListeners
                        .clone())) {
                    listener.refresh();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().setActivityHost(this);
        synchronized (this) {
            if (resumeListeners != null) {
                firstResume = true;
                for (Loadable listener : ((ArrayList<Loadable>) resumeListeners
                        .clone())) {
                    listener.load();
                }
            }
        }

            // Passing resumeRequestCode makes the request-code check in checkNetwork match, so the
            // no-network toast can appear on resume.
            checkNetwork(resumeRequestCode);

        BrightnessUtils.applyNightModeBrightness(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (netListeners != null) {
                for (TaskCallback listener : ((ArrayList<TaskCallback>) netListeners
                        .clone())) {
                    listener.onComplete();
                }
            }
            // Fresh lists replace the old ones, so the activity no longer references callbacks
            // registered during its life.
            netListeners = new ArrayList<TaskCallback>();
            pauseListeners = new ArrayList<Refreshable>();
            resumeListeners = new ArrayList<Loadable>();

        }
        app.removeActivity(this);
        context = null;
        contentFrame = null;
        loadingView = null;
        app = null;
        actionBar = null;
        // Every OkGo request tagged with this activity is cancelled here, for example the one in
        // ArticleDetailActivity, so no callback reaches a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        if (realm != null) {
            realm.close();
        }

    }
    /**
     * 检测网络，请求码匹配且网络不可用时提示
     *
     * @param requestCode 请求码
     */
    public void checkNetwork(int requestCode) {
        // Subclasses that set checkNetworkOnResume to false skip both the refresh and the toast.
        // Otherwise refreshData always runs, and the toast appears only when the code matches and
        // no network is available.
        if (checkNetworkOnResume) {
            refreshData();
            if (resumeRequestCode == requestCode) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(this,
                            R.string.net_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * 根据网络状态刷新
     */
    public void refreshData() {
        // Dispatches to one of two empty hooks that subclasses override. With autoRefresh false,
        // neither is called.
        if (autoRefresh) {
            if (NetworkUtils.isNetworkAvailable()) {
                onNetworkAvailable();
            } else {
                onNetworkUnavailable();
            }
        }
    }
    /**
     * 网络可用， 刷新数据
     */
    protected void onNetworkAvailable() {
    }
    /**
     * 网络不能用， 刷新数据
     */
    protected void onNetworkUnavailable() {

    }
    /**
     * Chooses the toast text by intent action: VIEW with an http or https scheme gives text21, any
     * other VIEW gives text24, GET_CONTENT gives text23, IMAGE_CAPTURE gives text22 and everything
     * else gives text24. The toast is posted through the current host, which may differ from the
     * activity passed in.
     */
    private static void startExternalIntent(Activity activity, Intent intent) {
        String tips;
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            String scheme = intent.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals
                    ("https"))) {
                tips = StringTable.text21;
            } else {
                tips = StringTable.text24;
            }
        } else if (TextUtils.equals(action, Intent.ACTION_GET_CONTENT)) {
            tips = StringTable.text23;
        } else if (TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE)) {
            tips = StringTable.text22;
        } else {
            tips = StringTable.text24;
        }
        // The cast assumes the registered host is a BaseActivity; when no host is set, no toast is
        // shown.
        BaseActivity aty = (BaseActivity) BaseApplication.getInstance().getActivityHost();
        if (aty != null) {
            aty.post(new ToastRunnable(activity, tips));
        }
    }

    /**
     * 启动Activity，找不到目标时给出提示
     */
    public void startActivityForResultSafe(Intent requestIntent, int id) {
        startActivityWithFallback(this, requestIntent, id);
    }


    /**
     * A null intent or activity does nothing. A missing target leads to the fallback toast, and
     * any other exception is caught with no further action.
     */
    public void startActivityWithFallback(Activity activity, Intent requestIntent, int code) {
        if (requestIntent != null && activity != null) {
            try {
                activity.startActivityForResult(requestIntent, code);
            } catch (ActivityNotFoundException e) {
                startExternalIntent(activity, requestIntent);
            } catch (Exception e) {
            }
        }
    }

    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void startIntent(Intent intent) {
        // Android treats a negative request code like a plain startActivity, so no result comes
        // back to this activity.
        startActivityForResultSafe(intent, -1);
    }

    public BaseActivity getCurrentActivity() {
        return (BaseActivity) BaseApplication.getInstance().getActivityHost();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, while the window still has its token.
        hideKeyboard();
        super.finish();
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

    }
}
