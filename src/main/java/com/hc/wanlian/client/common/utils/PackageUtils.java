/*
 * Reads the app's version name from the package manager, returning null instead of throwing when
 * the lookup fails.
 */
package com.hc.wanlian.client.common.utils;

import com.hc.wanlian.client.common.BaseApplication;

/**
 * 应用安装包工具类
 * 
 */
public final class PackageUtils {

	/**
	 * 封装版本号
	 * 
	 * @return String
	 */
	public static String getVersionName() {

		String versionStr = null;
		try {
			versionStr = BaseApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							BaseApplication.getInstance().getPackageName(), 0).versionName;
		} catch (Exception e) {
			versionStr = null;
		}
		return versionStr;
	}

}
