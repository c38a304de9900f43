/*
 * Builds one text line describing memory use, for logging or display. It finds this app's own
 * process among the running processes by matching the package name, then adds its Dalvik PSS and
 * private dirty figures. It then appends the VM heap totals, device-wide totals where the API
 * level allows, and the memory classes. The heap figures are also logged under the "MemInfo" tag.
 */
package com.hc.wanlian.client.common.utils.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.utils.LogUtil;

import java.util.List;

public final class MemoryInfoUtil {

	public static String getMemoryInfo() {
		String s = "";
		ActivityManager am = (ActivityManager) BaseApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appInfo : list) {
			int pid = appInfo.pid;
			// Only a process whose name equals the package name matches. If none matches, the
			// result starts straight with the heap figures.
			if (BaseApplication.getInstance().getPackageName()
					.equals(appInfo.processName)) {
				int[] myMempid = new int[] { pid };
				Debug.MemoryInfo[] memoryInfo = am
						.getProcessMemoryInfo(myMempid);
				// Debug.MemoryInfo reports in kilobytes, so dividing by 1024 gives whole megabytes
				// with truncation; for example, 1500 KB shows as 1MB.
				s = "进程占用内存:" + (memoryInfo[0].dalvikPss / 1024) + "MB|"
						+ (memoryInfo[0].dalvikPrivateDirty / 1024) + "MB ;";
			}
		}

		// Runtime reports bytes, so two divisions by 1024 give megabytes; 50,000,000 bytes becomes
		// 47.
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long freeMemory = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		s = s + "获取内存：" + totalMemory + "MB; 空闲内存：" + freeMemory + "MB; ";
		LogUtil.logDebug(
				"MemInfo",
				"maxMemory=M,totalMemory=" + totalMemory + "M,freeMemory="
						+ freeMemory + "M");

		ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mMemoryInfo);

		// totalMem exists only from API 16, so older devices leave out this figure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			s += "总内存：" + (mMemoryInfo.totalMem / 1024 / 1024) + "MB;";
		}

		// getLargeMemoryClass exists only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			s += "进程最大使用内存：" + (am.getLargeMemoryClass()) + "MB;";
		}

		s += " 总可用内存：" + (mMemoryInfo.availMem / 1024 / 1024) + "MB; 进程分配内存："
				+ am.getMemoryClass() + "MB;";
		// lowMemory is the system's boolean flag for whether the device is currently low on
		// memory.
		s += "阈值：" + mMemoryInfo.lowMemory + ";";

		return s;
	}
}
