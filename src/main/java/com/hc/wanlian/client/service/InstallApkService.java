package com.hc.wanlian.client.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.FileUtil;

import java.io.File;

/**
 * Started from the download notification: opens the package installer for the downloaded APK
 * (pref "hc_app_install_file") with an ACTION_VIEW intent, then stops. Nothing happens while no
 * downloaded file exists yet.
 */
public class InstallApkService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = BaseUtil.getStringPref("hc_app_install_file", "");
        if (FileUtil.fileExists(path)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
