/*
 * Application-level navigation built on BaseUtil: opening the login screen, running an action only
 * once a login key is stored, handling commands sent to the client, opening the main frame, and
 * logging out. Login state is the login_key preference, which startActivityAfterLogin reads and
 * logout removes. Login cancellation reaches activities through the local broadcast sent by
 * BaseUtil.sendLoginCancelBroadcast. The instance methods run through the singleton from
 * getInstance, and the private helpers act on the application's current activity.
 */
package com.hc.wanlian.client.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.activity.BaseActivity;
import com.hc.wanlian.client.activity.LoginActivity;
import com.hc.wanlian.client.activity.MainFrameActivity;
import com.hc.wanlian.client.activity.MyActivity;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.callback.Loadable;
import com.hc.wanlian.client.common.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;

public final class CommonUtil extends BaseUtil
{
    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * Time of the last accepted client command; it starts at 0, so the first command always passes
     * the three-second check.
     */
    private static long lastClientTime;

    private static CommonUtil instance;

    public static void startLoginActivity(final BaseActivity activity)
    {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Each login screen opened from this class receives -1 as its navigation display flag.
        intent.putExtra("com.hc:navigationDisplayFlag", -1);
        activity.openIntent(intent);
    }

    /**
     * 注册登录取消的广播接收者
     * 
     * @param activity
     */
    public static void registerLoginCancelReceiver(final MyActivity activity)
    {
        // Kept in activity.networkReceiver so the receiver can unregister itself; one registered
        // before is unregistered first. It is registered before the login screen opens, so a
        // cancel is not missed.
        if (activity.networkReceiver != null)
        {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.networkReceiver);
        }
        activity.networkReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The activity goes back only if it asked to; either way the receiver unregisters
                // itself after one cancel.
                if (activity.backOnCancel)
                {
                    activity.handleBack();
                }

                LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.networkReceiver);
            }
        };

        IntentFilter intentFilter = new IntentFilter("hc.intent.action.user.login.cancel");
        LocalBroadcastManager.getInstance(activity).registerReceiver(activity.networkReceiver, intentFilter);

        CommonUtil.startLoginActivity(activity);
    }

    public static CommonUtil getInstance()
    {
        if (instance == null)
        {
            instance = new CommonUtil();
        }

        return instance;
    }

    public static void startActivityAfterLogin(final BaseActivity activity, final Intent intent, final boolean finishAfter)
    {
        if (intent != null)
        {
            String loginKey = BaseUtil.getPrefs().getString("login_key", "");

            if (TextUtils.isEmpty(loginKey))
            {
                // The listener removes itself first, so it runs on one resume only, and then
                // rechecks the key. The intent starts only if login succeeded, while finishAfter
                // finishes the activity either way.
                activity.addResumeListener(new Loadable()
                {
                    @Override
                    public void load()
                    {
                        activity.removeResumeListener(this);

                        String loginKey = BaseUtil.getPrefs().getString("login_key", "");
                        if (!TextUtils.isEmpty(loginKey))
                        {
                            activity.startActivity(intent);
                        }

                        if (finishAfter)
                        {
                            activity.finish();
                        }
                    }
                });

                CommonUtil.startLoginActivity(activity);
            }
            else
            {
                activity.startActivity(intent);

                if (finishAfter)
                {
                    activity.finish();
                }
            }
        }
    }

    private void dialPhone(String phoneNumberString)
    {
        try
        {
            BaseActivity activity = MyApplication.getMyInstance().getMyActivity();

            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // any failure here shows a short toast instead.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumberString));
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(phoneIntent);
        }
        catch (Exception e)
        {
            Toast.makeText(MyApplication.getMyInstance().getMyActivity(), R.string.phone_call_failure, Toast.LENGTH_SHORT).show();
        }
    }

    private void gotoLogin()
    {
        BaseActivity activity = MyApplication.getMyInstance().getMyActivity();

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("com.hc:navigationDisplayFlag", -1);
        activity.openIntent(intent);

        // If the current screen is already the login screen, it is finished once the new one has
        // been requested.
        if (activity instanceof LoginActivity)
        {
            activity.finish();
        }
    }

    public final void openMainFrame(Context context)
    {
        // The main frame starts only when no main page exists or the main page is stopped; a main
        // page that already existed still gets ensureDecorView.
        MainFrameActivity mActivity = (MainFrameActivity) startActivityIfAllowed(context, MainFrameActivity.class);

        if (mActivity != null)
        {
            mActivity.ensureDecorView();
        }
    }

    public final void reopenMainFrame(Context context)
    {
        // Behaves exactly like openMainFrame.
        MainFrameActivity mActivity = (MainFrameActivity) startActivityIfAllowed(context, MainFrameActivity.class);

        if (mActivity != null)
        {
            mActivity.ensureDecorView();
        }
    }

    public final void handleClientCommand(String command, String param)
    {
        LogUtil.logDebug(TAG, "toClient-->> tokenKey");

        // 3秒内指令只做一次处理
        if (System.currentTimeMillis() - lastClientTime < 3000) return;
        // The timestamp is updated before the command is checked, so even an unknown command
        // blocks others for three seconds. For example, commands at 0 ms and 2,000 ms run only
        // once, and the next command is handled from 3,000 ms.
        lastClientTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(command) && command.equals("login"))
        {
            // 跳到登录
            gotoLogin();
        }
        else if (!TextUtils.isEmpty(command) && command.equals("call"))
        {
            // 拨打电话
            dialPhone(param);
        }
    }

    public static void logout()
    {
        // Reads the shared prefs field directly and clears the key before notifying anyone, so
        // receivers of the logout broadcast and event already see no login key.
        prefs.edit().remove("login_key").commit();
        BaseUtil.sendLogoutBroadcast();

        EventBus.getDefault().post(new LogoutEvent());

        MyApplication.getMyInstance().unbindPushAccount();

        CommonUtil.startLoginActivity(MyApplication.getMyInstance().getMyActivity());
    }

    public static void addOpenDoorShortcut(Context context)
    {
        Intent intent = new Intent("com.hc.wanlian.client.action.OPEN_DOOR");
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.open_shortcart);
        com.xys.shortcut_lib.ShortcutUtils.addShortcut(context, intent, getStringRes(R.string.open_door), false, logo);
    }

    public static String getStringRes(int resId)
    {
        return MyApplication.getMyInstance().getResources().getString(resId);
    }
}
