/*
 * Gives typed, read-only access to app settings and builds server endpoint URLs. Every typed
 * getter goes through getString, which calls loadConfig first. The first call fills a map of
 * built-in defaults and reads assets/config.properties under the class lock, and later calls reuse
 * both. A key resolves to its property value, then its default, then the caller's fallback.
 * getBoolean and getInteger parse that string, and each URL getter appends a fixed query to the
 * app_host string resource through buildUrl.
 */
package com.hc.wanlian.client.common.config;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.BaseApplication;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AppConfig {

	/**
	 * Holds the overrides read from config.properties. It is created before the asset is opened,
	 * so after the first lookup it is never null, only empty when opening the asset fails.
	 */
	private static Properties properties;
	/**
	 * Built-in fallback values. It is null until the first lookup, and its being non-null is what
	 * tells loadConfig that loading already ran.
	 */
	private static Map<String, String> defaults;

	/**
	 * Returns null, not false, when the key is absent from both the properties and the defaults.
	 */
	public static Boolean getBoolean(String key) {

		return getBoolean(key, null);
	}

	public static Boolean getBoolean(String key, Boolean dft) {

		String v = getString(key);
		if (v != null) {

			try {
				// Boolean.valueOf never throws: it gives true only for "true" in any letter case
				// and false for anything else, so "yes" or "1" read as false. dft is returned only
				// when no value is found at all.
				return Boolean.valueOf(v);

			} catch (Exception e) {
			}
		}
		return dft;
	}

	public static Integer getInteger(String key) {

		return getInteger(key, null);
	}

	public static Integer getInteger(String key, Integer dft) {

		String v = getString(key);
		if (v != null) {

			try {
				// Integer.valueOf throws NumberFormatException on non-numeric, padded or
				// out-of-range text, and the catch turns that into dft. "3" gives 3, while "3.5",
				// " 3" or "abc" give dft.
				return Integer.valueOf(v);

			} catch (Exception e) {
			}
		}
		return dft;
	}

	public static String getString(String key) {

		return getString(key, null);
	}

	// Values from assets/config.properties take precedence over the built-in defaults.
	public static String getString(String key, String dft) {

		// Runs on every lookup; after the first call it only takes the lock and finds defaults
		// already set.
		loadConfig();
		String v = null;
		if (properties != null) {

			v = properties.getProperty(key);
		}
		if (v == null) {

			// A default stored as null, such as mHost, behaves like an absent key and ends in dft.
			v = defaults.get(key);
		}
		return v != null ? v : dft;
	}

	// Fills the built-in defaults once and loads the overrides from the assets.
	private static void loadConfig() {

		// Locking on the class keeps two first callers from both building the map and reading the
		// asset at once.
		synchronized (AppConfig.class) {

			if (defaults == null) {

				defaults = new HashMap<String, String>();
				defaults.put("orderHost", "order.m.xxx.com");
				defaults.put("paiHost", "pai.m.xxx.com");
				defaults.put("host", "gw.m.xxx.com");
				// Because this value is null, getString("mHost") returns the caller's dft unless
				// config.properties supplies it.
				defaults.put("mHost", null);
				defaults.put("plugHost", "hcmps.m.xxx.com");
				defaults.put("tokenHost", "i.m.xxx.com");
				defaults.put("msgHost", "jpns.m.xxx.com");
				defaults.put("payUrl", "http://pay.m.xxx.com/index.action");
				defaults.put("cndHost", "cdngw.m.xxx.com");
				// Timeouts and delays are kept as text; getInteger("connectTimeout") parses this
				// one to 10000.
				defaults.put("connectTimeout", "10000");
				defaults.put("connectTimeoutFor2G", "20000");
				defaults.put("connectTimeoutForWIFI", "10000");
				defaults.put("readTimeout", "15000");
				defaults.put("readTimeoutForWIFI", "10000");
				defaults.put("attempts", "3");
				defaults.put("attemptsTime", "0");
				defaults.put("requestMethod", "post");
				defaults.put("localMemoryCache", "false");
				defaults.put("localFileCache", "false");
				defaults.put("beforeInitTip", "false");
				defaults.put("msgBootCompleted", "true");
				defaults.put("msgSwitch", "true");
				defaults.put("locationTip", "false");
				defaults.put("sparseImgSwitch", "true");
				defaults.put("initFirstPoolSize", "3");
				defaults.put("maxFirstPoolSize", "3");
				defaults.put("initSecondPoolSize", "0");
				defaults.put("maxSecondPoolSize", "0");
				defaults.put("initThirdPoolSize", "1");
				defaults.put("maxThirdPoolSize", "1");
				defaults.put("discussUploadImageWidth", "500");
				defaults.put("discussUploadImageHeight", "500");
				defaults.put("discussUploadImageQuality", "80");
				defaults.put("routineCheckDelayTime", "2000");
				defaults.put("leaveTimeGap", "86400000");
				defaults.put("defaultFirstGetTokenDelay", "180000");
				defaults.put("defaultPushMessageAlarmDelay", "600000");
				defaults.put("testMode", "false");
				defaults.put("usezLog", "true");
				defaults.put("ZLogVersion", "2");
				defaults.put("CBTMode", "false");
				defaults.put("checkNewVersion", "true");
				defaults.put("otherApp", "true");

				defaults.put("msgMode", "true");
				defaults.put("partner", "jwzl");
				defaults.put("unionId", "50965");
				defaults.put("subunionId", "668sg");
				defaults.put("applicationUpgrade", "true");
				defaults.put("applicationShortcut", "true");
				defaults.put("costHint", "false");
				defaults.put("barCodeScan", "true");
				defaults.put("photoShut", "false");
				defaults.put("voiseSearchShut", "false");
				defaults.put("isCoolMart", "false");
				// Long.toString gives "86400000", which is below Integer.MAX_VALUE, so getInteger
				// reads it without overflow.
				defaults.put("keyDeviceAccessThresholdMS", Long.toString(86400000L));
				defaults.put("keyServerConfigAccessThresholdMS", Long.toString(86400000L));
				defaults.put("keyVersionAccessThresholdMS", Long.toString(86400000L));
				defaults.put("keyAbTestBackFunctionIdAccessThresholdMS", Long.toString(1800000L));
				defaults.put("mustUseWifiMac", "false");

				try {

					// Created before the asset is opened, so a missing or unreadable asset leaves
					// an empty Properties and every lookup falls back to defaults.
					properties = new Properties();
					InputStream is = BaseApplication.getInstance().getAssets().open("config.properties");
					if (is != null) {
						try {
							// The finally closes the stream even when parsing fails. Any
							// exception, including a missing asset, is swallowed and never
							// retried, because defaults is already non-null.
							properties.load(is);
						} finally {
							is.close();
						}
					}

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns a constant platform name that does not depend on configuration.
	 */
	public static String getPlatform() {

		return "android";
	}


	/**
	 * Appends the query straight onto the app_host string resource with no separator, so that text
	 * must already end where the query begins. For example, getLoginUrl yields app_host followed
	 * by f=login. The BaseApplication instance must exist before any URL getter runs.
	 */
	public static String buildUrl(String query) {

		return BaseApplication.getInstance().getString(R.string.app_host).concat(query);
	}

	/**
	 * Each getter from here on differs only in its query text, which names a server action through
	 * its f and a parameters.
	 */
	public static String getHomeUrl() {

		return buildUrl("f=index&a=home");
	}

	public static String getVersionUrl() {

		return buildUrl("f=index&a=android_version");
	}

	public static String getLoginUrl() {

		return buildUrl("f=login");
	}

	public static String getRegisterAuthCodeUrl() {

		return buildUrl("f=login&a=register_auth_code");
	}

	public static String getBindUrl() {

		return buildUrl("f=login&a=bind");
	}

	public static String getForgetPwdSendCodeUrl() {

		return buildUrl("f=login&a=forget_pwd_send_auth_code");
	}

	public static String getForgetPwdCheckCodeUrl() {

		return buildUrl("f=login&a=forget_pwd_check_auth_code");
	}

	public static String getForgetPwdModifyUrl() {

		return buildUrl("f=login&a=forget_pwd_modify_pwd");
	}

	public static String getConnectIndexUrl() {

		return buildUrl("f=connect&a=index");
	}

	public static String getWxUserInfoUrl() {

		return buildUrl("f=connect&a=get_wx_user_info");
	}

	public static String getBindMemberUrl() {

		return buildUrl("f=connect&a=bind_member");
	}

	public static String getRegisterBindUrl() {

		return buildUrl("f=connect&a=register_bind");
	}

	public static String getSendModifyMobileUrl() {

		return buildUrl("f=member_security&a=send_modify_mobile");
	}

	public static String getModifyMobileUrl() {

		return buildUrl("f=member_security&a=modify_mobile");
	}

	public static String getMemberIndexUrl() {

		return buildUrl("f=member_index");
	}

	public static String getMemberInfoUrl() {

		return buildUrl("f=member_index&a=member_info");
	}

	public static String getArticleShowUrl() {

		return buildUrl("f=article&a=article_show");
	}

	public static String getAvatarUrl() {

		return buildUrl("f=member_information&a=avatar");
	}

	public static String getSetInformationUrl() {

		return buildUrl("f=member_information&a=set_information");
	}

	public static String getFeedbackAddUrl() {

		return buildUrl("f=member_feedback&a=feedback_add");
	}

	public static String getAboutUrl() {

		return buildUrl("f=about&a=get_about");
	}

	public static String getModifyPasswordStep2Url() {

		return buildUrl("f=member_account&a=modify_password_step2");
	}

	public static String getModifyPasswordStep3Url() {

		return buildUrl("f=member_account&a=modify_password_step3");
	}

	public static String getModifyPasswordStep5Url() {

		return buildUrl("f=member_account&a=modify_password_step5");
	}

	public static String getSystemMsgUrl() {

		return buildUrl("f=member_notice&a=systemmsg");
	}

	public static String getShowMsgBatchUrl() {

		return buildUrl("f=member_notice&a=showmsgbatch");
	}

	public static String getCrashAddUrl() {

		return buildUrl("f=crash_log&a=crash_add");
	}

	public static String getSyncDataUrl() {

		return buildUrl("f=member_index&a=sync_data");
	}

    public static String getProjectListUrl() {

        return buildUrl("f=member_index&a=project_list");
    }
    
    public static String getNoticeIndexUrl() {

    	return buildUrl("f=notice&a=index");
    }

    public static String getNoticeShowUrl() {

    	return buildUrl("f=notice&a=notice_show");
    }
    
    public static String getStoreNoticeIndexUrl() {

    	return buildUrl("f=store_notice&a=index");
    }
    
    public static String getStoreNoticeShowUrl() {

    	return buildUrl("f=store_notice&a=notice_show");
    }
    
    public static String getDeviceLogAddUrl() {

    	return buildUrl("f=member_device_log&a=add");
    }
    
    public static String getMemberCardUpdateUrl() {

    	return buildUrl("f=member_card&a=member_card_update");
    }
    
    public static String getDeviceLogListUrl() {

    	return buildUrl("f=member_device_log&a=log_list");
    }
}
