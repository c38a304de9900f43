/*
 * Builds the device-identifying query-string fragments that are sent with requests. A uuid made of
 * the device id and the MAC address is built once, stored under "uuid" in the shared preferences
 * and cached in static fields. Version, build, model, OS, screen and partner values are cached
 * separately. getRequestParams decides whether the uuid is included and appends the current
 * network type on every call. buildUuid blocks its caller until the shared UuidListener reports
 * the MAC address, using wait/notify on that listener object.
 */
package com.hc.wanlian.client.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.callback.StringCallback;
import com.hc.wanlian.client.common.config.AppConfig;

import java.io.File;

public class DeviceInfo
{
    private static String logTag = DeviceInfo.class.getSimpleName();
    
    /**
     * Full parameter string including the uuid; once set, getUuidParams returns it unchanged.
     */
    private static String cachedParams;
    
    private static String cachedBaseParams;
    
    private static String cachedUuid;
    
    /**
     * Serves as both the lock and the callback target: buildUuid waits on it and onString notifies
     * on it.
     */
    private static final StringCallback uuidCallback = new UuidListener();
    
    /**
     * Set by the callback before it notifies, so a report that arrives before buildUuid reaches
     * its wait is not missed.
     */
    private static boolean uuidReady = false;
    
    private static String uuidValue = null;
    
    /**
     * @return 构造UUID
     */
    public static String buildUuid(Context context)
    {
        String phoneId = null;
        StringBuilder uuid = new StringBuilder();
        
        // 获得android devid
        phoneId = BaseUtil.getDeviceId(context);
        // A missing device id leaves the first part empty, which gives a uuid such as "-AABBCC".
        if (phoneId == null)
        {
            phoneId = "";
        }
        else
        {
            phoneId = phoneId.trim().replaceAll("-", "");
        }
        
        while (true)
        {
            // wifi mac
            BaseUtil.getMacAddress(DeviceInfo.uuidCallback, context);
            // The MAC request is issued before the lock is taken. The report may arrive on another
            // thread while this one waits, or it may already be in when the lock is held;
            // uuidReady covers the second case.
            synchronized (DeviceInfo.uuidCallback)
            {
                while (true)
                {
                    try
                    {
                        if (!uuidReady)
                        {
                            DeviceInfo.uuidCallback.wait();
                        }
                        // 未取到时重新获取
                        if (DeviceInfo.uuidValue == null)
                        {
                            // the next report is waited for again
                            DeviceInfo.uuidReady = false;
                            // Leaves to the outer loop, which asks for the MAC address again
                            // before waiting.
                            break;
                        }
                        String deviceId = DeviceInfo.uuidValue;
                        if ((deviceId != null) && (!deviceId.equals("")))
                        {
                            // Strips dashes, dots and colons, so "AA:BB:CC" becomes "AABBCC". With
                            // device id "abc-123" the uuid is "abc123-AABBCC".
                            deviceId = deviceId.trim().replaceAll("-|\\.|:", "");
                        }
                        
                        if (!TextUtils.isEmpty(phoneId))
                        {
                            uuid.append(phoneId);
                        }
                        
                        uuid.append("-");
                        
                        if (!TextUtils.isEmpty(deviceId))
                        {
                            uuid.append(deviceId);
                        }
                        return uuid.toString();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only logged, and the inner loop runs again, so an
                        // interrupt does not end the call.
                        LogUtil.logErrorWithThrowable(logTag, e.getLocalizedMessage(), e);
                    }
                }
            }
        }
    }
    
    /**
     * Receives the MAC address and wakes threads blocked in buildUuid. It locks on itself, the
     * same object buildUuid waits on.
     */
    static class UuidListener implements StringCallback
    {
        
        @Override
        public void onString(String deviceId)
        {
            synchronized (this)
            {
                DeviceInfo.uuidValue = deviceId;
                DeviceInfo.uuidReady = true;
                this.notifyAll();
            }
        }
    }
    
    private static PackageInfo getPackageInfo()
    {
        PackageInfo pi;
        try
        {
            BaseApplication mine = BaseApplication.getInstance();
            pi = mine.getPackageManager().getPackageInfo(mine.getPackageName(), 0);
        }
        catch (Exception e)
        {
            pi = null;
        }
        return pi;
    }
    
    private static String getUuidParams()
    {
        if (!TextUtils.isEmpty(DeviceInfo.cachedParams))
        {
            return DeviceInfo.cachedParams;
        }
        
        StringBuffer sb = new StringBuffer();
        // getUuid may block here while a uuid is built; getRequestParams takes this path only when
        // a uuid is stored or the caller forces it.
        sb.append("&uuid=").append(getUuid());
        sb.append(getBaseParams());
        String result = sb.toString();
        DeviceInfo.cachedParams = result;
        return result;
    }
    
    private static String getBaseParams()
    {
        if (TextUtils.isEmpty(DeviceInfo.cachedBaseParams))
        {
            StringBuffer sb = new StringBuffer();
            // Version, manufacturer, model and OS release are cut to 12 characters, and
            // manufacturer and model also lose their spaces, so "Some Maker Ltd" becomes
            // "SomeMakerL".
            sb.append("&clientVersion=").append(truncate(DeviceInfo.getVersionName(), 12));
            sb.append("&build=").append(BaseUtil.getVersionCode(BaseApplication.getInstance()));
            sb.append("&client=").append("android");
            // 出错时重试
            while (true)
            {
                // Any exception while reading the device or display values goes back to the top of
                // this loop. Only a complete pass stores and returns the cached string.
                try
                {
                    sb.append("&d_brand=").append(truncate(Build.MANUFACTURER, 12).replaceAll(" ", ""));
                    sb.append("&d_model=").append(truncate(Build.MODEL, 12).replaceAll(" ", ""));
                    sb.append("&osVersion=").append(truncate(Build.VERSION.RELEASE, 12));
                    WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // Height comes first, for example "&screen=1920*1080" for a display that is
                    // 1080 pixels wide in portrait.
                    sb.append("&screen=").append(display.getHeight() + "*" + display.getWidth());
                    sb.append("&partner=").append(AppConfig.getString("partner", ""));
                    String result = sb.toString();
                    DeviceInfo.cachedBaseParams = result;
                    return result;
                    
                }
                catch (Exception e)
                {
                }
            }
            
        }
        return DeviceInfo.cachedBaseParams;
    }
    
    public static String getRequestParams(boolean force)
    {
        String params;
        // Without force, and with no valid stored uuid, only the base parameters are used, so in
        // that case this call never waits for a MAC address.
        if (force || getCachedUuid() != null)
        {
            params = getUuidParams();
        }
        else
        {
            params = getBaseParams();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(params);
        sb.append("&networkType=").append(NetworkUtils.getNetworkType());
        return sb.toString();
    }
    
    public static int getVersionCode()
    {
        PackageInfo info = DeviceInfo.getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }
    
    public static String getVersionName()
    {
        PackageInfo info = DeviceInfo.getPackageInfo();
        return info == null ? "" : info.versionName;
    }
    
    private static String getCachedUuid()
    {
        if (!TextUtils.isEmpty(cachedUuid))
        {
            
            return cachedUuid;
        }
        // Falls back to the preferences and caches the stored value only if it passes isValidUuid.
        // An invalid stored value yields null, which makes getUuid rebuild.
        String uuid = BaseUtil.getPrefs().getString("uuid", "");
        if (DeviceInfo.isValidUuid(uuid))
        {
            DeviceInfo.cachedUuid = uuid;
            return cachedUuid;
        }
        return null;
    }
    
    /**
     * Valid means the second dash-separated part is non-empty, that is, a MAC part exists. "-AABB"
     * passes, while "abc123-" splits into one element and fails.
     */
    private static boolean isValidUuid(String uuid)
    {
        if (!TextUtils.isEmpty(uuid))
        {
            String[] split = uuid.split("-");
            if (split.length > 1 && !TextUtils.isEmpty(split[1]))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static String getUuid()
    {
        // Serializes callers, so only one thread at a time builds and stores a uuid.
        synchronized (DeviceInfo.class)
        {
            String uuid = getCachedUuid();
            if (uuid == null)
            {
                uuid = DeviceInfo.buildUuid(BaseApplication.getInstance());
                // Only a valid uuid is stored. An invalid one is still returned, and the next call
                // builds again because nothing was cached.
                if (isValidUuid(uuid))
                {
                    
                    try
                    {
                        BaseUtil.getPrefs().edit().putString("uuid", uuid).commit();
                        
                    }
                    catch (Exception e)
                    {
                        
                    }
                }
            }
            
            return uuid;
        }
    }
    
    /**
     * @param origin String
     * @param length int
     * @return String
     */
    private static String truncate(String origin, int length)
    {
        // null passes through unchanged. A longer string is cut to its first length characters, so
        // truncate("1.2.3-beta-build7", 12) gives "1.2.3-beta-b".
        if (origin == null)
        {
            return null;
        }
        else
        {
            try
            {
                return origin.length() > length ? origin.substring(0, length) : origin;
            }
            catch (Exception e)
            {
                return origin;
            }
        }
    }
    
    /**
     * Returns free space on the data partition in whole megabytes, rounded down, or -1 if reading
     * the block values throws.
     */
    public static long getAvailableStorageMb()
    {
        
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        
        long mb;
        try
        {
            long blockSize;
            long availableBlocks;
            //增加低版本兼容 api 18 开始
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                blockSize = stat.getBlockSizeLong();
                stat.getBlockCountLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }
            else
            {
                blockSize = stat.getBlockSize();
                stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
            }
            //in MB
            mb = availableBlocks * (blockSize * 2 / 1024) / 2 / 1024;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mb = -1;
        }
        
        return mb;
    }
}
