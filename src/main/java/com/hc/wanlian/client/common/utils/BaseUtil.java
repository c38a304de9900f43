/*
 * Static helpers shared by the app: a lazily opened SharedPreferences store with typed getters and
 * setters, named keys for address, project, banner and notice data, phone and pattern checks,
 * number and timestamp parsing, device and Wi-Fi identifiers, version lookups, in-app login and
 * logout broadcasts, and bitmap helpers. Preference reads and writes normally go through getPrefs,
 * which creates the shared prefs field on first use under a lock on this class. The broadcast
 * senders and loadAssetBitmap use a Context captured from the application once, when the class is
 * initialized. Only hasSession and startActivityIfAllowed need an instance; the class is abstract,
 * and CommonUtil extends it.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.callback.PageController;
import com.hc.wanlian.client.common.callback.StringCallback;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.MemberInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class BaseUtil
{
    /**
     * Shared formatter in the Chinese locale that writes the month and day with Chinese
     * characters, followed by the weekday name in square brackets.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日[E]", Locale.CHINA);

    /**
     * Captured once at class initialization from the application instance and never reassigned, so
     * the broadcast senders and loadAssetBitmap depend on that instance existing when BaseUtil is
     * first loaded.
     */
    private static Context context = MyApplication.getMyInstance();

    /**
     * 判断是否为手机号码
     * 
     * @param phoneNumber
     *            手机号码
     * @return
     */
    public static boolean isPhoneNumber(String phoneNumber)
    {
        // The whole string must match: a leading 1, then one of 3, 4, 5, 7 or 8, then exactly nine
        // digits, 11 characters in all; for example 13812345678 passes, while 12812345678 and any
        // 12-digit string fail.
        return matchesPattern("1[34578]\\d{9}", phoneNumber);
    }

    public static boolean isExternalStorageMounted()
    {
        // True only for the mounted read-write state; read-only mounts and removed media give
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static Boolean getBooleanPref(String name, Boolean defValue)
    {
        return getPrefs().getBoolean(name, defValue);
    }

    // 获取设备ID
    public static String getDeviceId(Context ctx)
    {
        TelephonyManager t = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id;

        // The telephony ID is preferred and the service is asked for it twice, once for the check
        // and once for the value; when it is null the secure Android ID is returned instead.
        if (t.getDeviceId() != null)
        {
            device_id = t.getDeviceId();
        }
        else
        {
            device_id = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return device_id;
    }

    public static int getIntPref(String name, int defValue)
    {
        return getPrefs().getInt(name, defValue);
    }

    public static SharedPreferences getPrefs()
    {
        // Creating the store under the class lock keeps concurrent first callers from opening it
        // twice; later calls just return the cached field.
        synchronized (BaseUtil.class)
        {
            if (prefs == null)
            {
                prefs = BaseApplication.getInstance().getSharedPreferences(
                        "hcwanlian.clientAndroidClient", Context.MODE_PRIVATE);
            }
        }

        return prefs;
    }

    public static long getLongPref(String name, long defValue)
    {
        return getPrefs().getLong(name, defValue);
    }

    /**
     * Cache for the manifest version code, where -1 means not yet found, so a failed lookup is
     * tried again on the next call rather than remembered.
     */
    private static int cachedVersionCode = -1;

    /**
     * 返回AndroidManifest.xml中的android:versionCode的值。
     * 
     * @param context
     *            传入一个packge的context，这个context一般是Application的context
     * @return 如果找不到合适的版本号，则返回-1
     */
    public static String getVersionCode(Context context)
    {
        String result;

        // Cached path: the number is returned as its decimal string, so 42 becomes "42".
        if (cachedVersionCode != -1)
        {
            StringBuffer temp = new StringBuffer();
            temp.append(cachedVersionCode);
            result = temp.toString();
        }
        else
        {
            // A null context or any lookup failure leaves the cache at -1, and the method then
            // returns the string "-1".
            if (context == null)
            {
                cachedVersionCode = -1;
            }
            else
            {
                try
                {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    cachedVersionCode = pi.versionCode;
                }
                catch (Exception e)
                {
                    cachedVersionCode = -1;
                }
            }

            StringBuffer temp = new StringBuffer();
            temp.append(cachedVersionCode);
            result = temp.toString();
        }

        return result;
    }

    public static String getStringPref(String name, String defValue)
    {
        return getPrefs().getString(name, defValue);
    }

    public static String getAddress()
    {
        return getPrefs().getString("addr_str", "");
    }

    public static String getProjectId()
    {
        return getPrefs().getString("project_id", "");
    }

    public static ArrayList<String> getBannerUrls()
    {
        String bannerUrls = getPrefs().getString("banner_all_url", "");

        // Splits the stored comma list back into a list, and an empty or missing value gives an
        // empty list; setBannerUrls writes the same format, so an entry that itself contains a
        // comma comes back as two entries.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(bannerUrls, ",")));
    }

    public static ArrayList<String> getBannerNoticeIds()
    {
        String bannerNoticeIds = getPrefs().getString("banner_notice_id", "");

        // Same comma round trip as getBannerUrls, paired with setBannerNoticeIds.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(bannerNoticeIds, ",")));
    }

    public static String getCenterImage()
    {
        return getPrefs().getString("center_image", "");
    }

    public static String getNoticeId()
    {
        return getPrefs().getString("notice_id", "");
    }

    public static String getUnreadNotice()
    {
        return getPrefs().getString("unread_notice", "");
    }

    public static String getUnreadProjectNotice()
    {
        return getPrefs().getString("unread_project_notice", "");
    }

    /**
     * The typed setters write synchronously with commit and return whether the write reached
     * storage; the named setters further down also commit but discard that result.
     */
    public static boolean setBooleanPref(String name, Boolean value)
    {
        return getPrefs().edit().putBoolean(name, value).commit();
    }

    public static boolean setIntPref(String name, int value)
    {
        return getPrefs().edit().putInt(name, value).commit();
    }

    public static boolean setLongPref(String name, long value)
    {
        return getPrefs().edit().putLong(name, value).commit();
    }

    public static boolean setStringPref(String name, String value)
    {
        return getPrefs().edit().putString(name, value).commit();
    }

    public static void setProjectId(String projectId)
    {
        getPrefs().edit().putString("project_id", projectId).commit();
    }

    public static void setBannerUrls(ArrayList<String> bannerUrls)
    {
        // Joined with commas to match the split in getBannerUrls; for example ["a", "b"] is stored
        // as "a,b".
        String bannerUrlCommaList = TextUtils.join(",", bannerUrls);

        getPrefs().edit().putString("banner_all_url", bannerUrlCommaList).commit();
    }

    public static void setBannerNoticeIds(ArrayList<String> bannerNoticeIds)
    {
        String bannerNoticeIdCommaList = TextUtils.join(",", bannerNoticeIds);

        getPrefs().edit().putString("banner_notice_id", bannerNoticeIdCommaList).commit();
    }

    public static void setCenterImage(String centerImage)
    {
        getPrefs().edit().putString("center_image", centerImage).commit();
    }

    public static void setNoticeId(String noticeId)
    {
        getPrefs().edit().putString("notice_id", noticeId).commit();
    }

    public static void setUnreadNotice(String unreadNotice)
    {
        getPrefs().edit().putString("unread_notice", unreadNotice).commit();
    }

    public static void setUnreadProjectNotice(String unreadNotice)
    {
        getPrefs().edit().putString("unread_project_notice", unreadNotice).commit();
    }

    public static void sendLoginSucceedBroadcast()
    {
        // Local broadcasts reach only receivers registered through LocalBroadcastManager in this
        // process, and receivers filter on these action strings.
        Intent localIntent = new Intent();
        localIntent.setAction("hc.intent.action.user.login.succeed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    public static void sendLogoutBroadcast()
    {
        Intent localIntent = new Intent();
        localIntent.setAction("hc.intent.action.user.logout");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    public static void sendLoginCancelBroadcast()
    {
        // CommonUtil.registerLoginCancelReceiver listens for this action.
        Intent localIntent = new Intent();
        localIntent.setAction("hc.intent.action.user.login.cancel");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    /**
     * 判断字符串是否与某个模式相匹配
     * 
     * @param pattern
     *            正则表达式
     * @param string
     *            要判断的字符串
     * @return
     */
    public static boolean matchesPattern(String pattern, String string)
    {
        // The pattern is compiled on every call, and matches() requires the entire string to
        // match, not just a substring.
        return Pattern.compile(pattern).matcher(string).matches();
    }

    public static double parseDoubleSafe(String s)
    {
        // Null, empty or unparseable text yields 0, so a result of 0 cannot be told apart from a
        // failed parse; "abc" and "0" both give 0.
        double d = 0;

        if (!TextUtils.isEmpty(s))
        {
            try
            {
                d = Double.parseDouble(s);
            }
            catch (Exception e)
            {
                // ignore.
            }
        }

        return d;
    }

    public static int parseIntSafe(String s)
    {
        // Same contract for int: "12a" and an out-of-range value such as "99999999999" both come
        // back as 0.
        int d = 0;

        if (!TextUtils.isEmpty(s))
        {
            try
            {
                d = Integer.parseInt(s);
            }
            catch (Exception e)
            {
                // ignore.
            }
        }

        return d;
    }

    public static String maskPhone(String phone)
    {
        // Keeps the first three and last four characters around four asterisks, so "13812345678"
        // becomes "138****5678". For four to six characters the two parts overlap, so "12345"
        // becomes "123****2345". Null, empty or shorter input is returned unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 4)
        {
            phone =
                    String.format("%s****%s", phone.substring(0, 3),
                            phone.substring(phone.length() - 4, phone.length()));
        }

        return phone;
    }

    /* 指定格式，将时间戳转换成字符串格式 */
    public static String formatTimestampDate(String timestamp_s)
    {
        String dateString = "";

        try
        {
            if (timestamp_s == null)
            {
                dateString = "";
            }
            else
            {
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                // The input is read as seconds and turned into milliseconds by appending three
                // zeros to the text before parsing. A value such as "1.5" becomes "1.5000" and
                // fails parseLong, so the method returns an empty string, as it does for null.
                dateString = mSimpleDateFormat.format(Long.parseLong(timestamp_s + "000"));
            }
        }
        catch (Exception e)
        {
            // ignore
        }

        return dateString;
    }

    public static String formatTimestampDateTime(String timestamp_s)
    {
        String dateString = "";

        try
        {
            if (timestamp_s == null)
            {
                dateString = "";
            }
            else
            {
                SimpleDateFormat mSimpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                // Same seconds-to-milliseconds conversion and empty-string fallback as
                // formatTimestampDate, with the time of day added in 24-hour form.
                dateString = mSimpleDateFormat.format(Long.parseLong(timestamp_s + "000"));
            }
        }
        catch (Exception e)
        {
            // ignore
        }

        return dateString;
    }

    public static String formatDateTime(Date date)
    {
        String dateString = "";

        try
        {
            SimpleDateFormat mSimpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // A null date makes format throw, which is caught, so the result is an empty string.
            dateString = mSimpleDateFormat.format(date);
        }
        catch (Exception e)
        {
            // ignore
        }

        return dateString;
    }

    /**
     * 当前应用程序中是否有session
     * 
     * @return
     */
    public boolean hasSession()
    {
        // True while the application holds a main page; it needs an instance even though it reads
        // only application state.
        return BaseApplication.getInstance().getMainActivity() != null;
    }

    /**
     * Starts the activity when there is no main page, or when the main page is stopped;
     * otherwise it does nothing. NEW_TASK lets fromContext be a non-Activity context. It returns
     * the main page (possibly null) whether or not anything started.
     */
    public PageController startActivityIfAllowed(Context fromContext, Class<?> toActivityClass)
    {
        Intent intent = new Intent(fromContext, toActivityClass);

        PageController mActivity = BaseApplication.getInstance().getMainActivity();
        if (mActivity == null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fromContext.startActivity(intent);
        }
        else
        {
            if (mActivity.isStopped())
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fromContext.startActivity(intent);
            }
        }

        return mActivity;
    }

    /**
     * 获取设备wifi连接的MacAddress
     * 
     * @param callback
     *            接收Mac地址的回调
     * @param fromContext
     *            Context
     */
    public static void getMacAddress(final StringCallback callback, final Context fromContext)
    {
        // The callback runs at once on the caller's thread in four cases: with null for a missing
        // Wi-Fi service, with the address when it is non-empty, with null for a null address when
        // retrying is off, and with null on any exception. Only the retry path calls back later,
        // from a new thread.
        synchronized (BaseUtil.class)
        {
            try
            {
                final WifiManager wifiManager =
                        (WifiManager) fromContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null)
                {
                    callback.onString(null);

                    return;
                }

                String macAddress = wifiManager.getConnectionInfo().getMacAddress();

                if (!TextUtils.isEmpty(macAddress))
                {
                    callback.onString(macAddress);

                    return;
                }

                // An empty address always triggers retrying, while a null one retries only when
                // the mustUseWifiMac config flag is set.
                if (macAddress != null || AppConfig.getBoolean("mustUseWifiMac"))
                {
                    // Only the worker thread uses this lock object and nothing notifies it, so
                    // each wait below just pauses for 500 ms.
                    final Object wakeObject = new Object();

                    Runnable action = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String macAddress = null;

                            int tryCount = 0;
                            // Re-reads while the address is null or empty, with up to five 500 ms
                            // waits (about 2.5 s). It then reports whatever was last read, which
                            // may still be null or empty. The callback runs on the worker thread.
                            while (true)
                            {
                                macAddress = wifiManager.getConnectionInfo().getMacAddress();
                                if (!TextUtils.isEmpty(macAddress) || tryCount >= 5)
                                    break;
                                tryCount++;

                                synchronized (wakeObject)
                                {
                                    while (true)
                                    {
                                        try
                                        {
                                            wakeObject.wait(500);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            LogUtil.logErrorWithThrowable("BaseUtil",
                                                    e.getLocalizedMessage(), e);

                                            // An interrupt is logged and the same 500 ms wait
                                            // starts again, rather than ending the retry loop.
                                            continue;
                                        }

                                        break;
                                    }
                                }
                            }

                            callback.onString(macAddress);
                        }
                    };

                    new Thread(action).start();
                }
                else
                {
                    callback.onString(null);
                }
            }
            catch (Exception e)
            {
                callback.onString(null);

                LogUtil.logErrorWithThrowable("BaseUtil", e.getLocalizedMessage(), e);
            }
        }
    }

    public static String getVersionName()
    {
        PackageManager manager = BaseApplication.getInstance().getPackageManager();
        PackageInfo info;
        String version = null;

        try
        {
            info =
                    manager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            // Null is returned when the package lookup fails.
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtil.logErrorWithThrowable("BaseUtil", e.getLocalizedMessage(), e);
        }

        return version;
    }

    public static byte[] bitmapToJpeg(Bitmap bm, int quality)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is the JPEG setting passed to compress, from 0 to 100, and the whole encoded
        // image comes back as one array.
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    public static Bitmap loadAssetBitmap(String assetName)
    {
        // Uses the application context captured at class load. A missing asset is logged and gives
        // null, and decodeStream can also give null for data it cannot decode.
        AssetManager assetManager = context.getResources().getAssets();

        InputStream is;
        Bitmap bitmap = null;
        try
        {
            is = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            LogUtil.logError("BaseUtil", e.getLocalizedMessage());
        }

        return bitmap;
    }

    public static void saveMemberInfo(MemberInfo info)
    {
        if (info != null)
        {
            prefs.edit().commit();
        }
    }

    /**
     * 得到禁用通知权限的值
     * 
     * @return
     */
    public static boolean getNoNotification()
    {
        // The no_notification key reads as false until setNoNotification has stored true.
        return getPrefs().getBoolean("no_notification", false);
    }

    /**
     * 设置禁用通知权限的值
     * 
     * @param boo
     */
    public static void setNoNotification(boolean boo)
    {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean("no_notification", boo);
        edit.commit();
    }

    /**
     * 获取当前的时间戳（秒，保留六位小数）
     * 
     * @return
     */
    public static String getCurrentTimestamp()
    {
        long milliseconds = System.currentTimeMillis();
        // Milliseconds are divided as a double and printed with six decimals in the US locale, so
        // the separator is always a dot and only millisecond precision is carried; 1234567 ms
        // gives "1234.567000".
        double seconds = milliseconds;
        seconds /= 1000;

        return String.format(java.util.Locale.US, "%.6f", seconds);
    }

    /**
     * Shared store opened by getPrefs. It is null until getPrefs has run once, so code that reads
     * this field directly, such as CommonUtil.logout, relies on that earlier call.
     */
    public static SharedPreferences prefs;
}
