/*
 * Shows a non-cancelable upgrade prompt for an already downloaded installer and handles the user's
 * install or decline choice. onCreate reads the launch extras and version-keyed preference text,
 * picks the dialog text, attaches both button listeners and then shows the dialog. Install reads
 * the installer path from preferences and passes it to the upgrade helper, opening an error alert
 * if that returns false. Decline records the time and closes this activity, or more of the app
 * when the upgrade flag is "302". Upgrade helper callbacks mark the prompt as shown, started or
 * cancelled.
 */
package com.hc.wanlian.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.BaseApplication;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.StringTable;
import com.hc.wanlian.client.common.ui.DialogHelper;
import com.hc.wanlian.client.common.ui.HCDialog;
import com.hc.wanlian.client.common.utils.ApplicationUpgradeHelper;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.NetworkUtils;

public class InstallApkActivity extends MyActivity{
	private HCDialog dialog;
	private boolean isAuto = false;
	/**
	 * The intent extra may replace this default with null, so later checks call TextUtils.isEmpty
	 * before equals.
	 */
	private String tag = "";
	private String message;
	private String versionSubtitle;
	private String upgradeFlag = "";
	private String versionDescription;
	private String versionSubdescription;
	private String installButtonText;
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initLayout() {
		
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initData(Bundle bundle) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_app_dredge_dialog);

		Intent intent = getIntent();
		if (intent != null) {
			this.isAuto = intent.getBooleanExtra("IsAuto", false);
			this.tag = intent.getStringExtra("TAG");
			this.upgradeFlag = intent.getStringExtra("app_upgrade");
		}
		// If the automatic Wi-Fi upgrade preference was never set, it counts as on.
		boolean isNetworkWIFI = BaseUtil.getBooleanPref(
				"upgrade_wifi_auto", true);
		String versionCode = BaseUtil.getVersionCode(BaseApplication
				.getInstance());
		installButtonText = "立即安装";
		// Each key starts with the current version code, so text saved under another version is
		// not read; a missing key gives "".
		versionSubtitle = BaseUtil.getStringPref(versionCode
				+ "APP_UPDATE_VERSION_SUBTITLE", "");
		versionDescription = BaseUtil.getStringPref(versionCode
				+ "APP_UPDATE_VERSION_DESCRIPTION", "");
		versionSubdescription = BaseUtil.getStringPref(versionCode
				+ "APP_UPDATE_VERSION_SUBDESCRIPTION", "");

		// Caller tag "ApplicationUpgradeHelper" gives the fixed message but keeps the stored
		// detail text. An automatic launch on Wi-Fi with the preference on gives the stored title.
		// Any other launch, such as isAuto true on mobile data, gives the fixed message and clears
		// all detail text.
		if ((!TextUtils.isEmpty(this.tag))
				&& (this.tag.equals("ApplicationUpgradeHelper"))) {
			message = "最新的安装包已准备就绪\n恭请主人体验尝鲜";
		} else if (NetworkUtils.isWifiConnected() && this.isAuto
				&& isNetworkWIFI) {
			message = BaseUtil.getStringPref(versionCode
					+ "APP_UPDATE_VERSION_TITLE", "");
		} else {
			message = "最新的安装包已准备就绪\n恭请主人体验尝鲜";
			versionSubtitle = "";
			versionDescription = "";
			versionSubdescription = "";
		}
		
		dialog = DialogHelper.getInstance().createUpgradeDialog(this,
				message, versionSubtitle, versionDescription, versionSubdescription, installButtonText);
		// Back and outside touches cannot close the dialog, so only its two buttons can.
		dialog.setCancelable(false);

		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isWifiConnected() && isAuto
						|| NetworkUtils.isWifiConnected()
						|| !isAuto)
					;
				// The reset broadcast and the started callback run before the install attempt, so
				// they also run when installApk fails.
				ApplicationUpgradeHelper.sendResetBroadcast();
				ApplicationUpgradeHelper.onInstallStarted();
				boolean result = ApplicationUpgradeHelper
						.installApk(BaseUtil.getStringPref(
								"hc_app_install_file", ""));
				if (!result) {
					// This local builder shadows the field, so the show below opens the error
					// alert; its button closes the upgrade dialog and finishes the activity.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							InstallApkActivity.this);
					dialog.setPositiveButton(StringTable.text14,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									InstallApkActivity.this.dialog.dismiss();
									InstallApkActivity.this.finish();
								}
							});

					dialog.setMessage("下载的安装包有问题，无法安装！请稍后重试！");
					dialog.show();
				} else if (!TextUtils.isEmpty(upgradeFlag)
						&& upgradeFlag.equals("302")) {
					
				} else {
					
					// The local builder is out of scope here, so this closes the upgrade dialog
					// field.
					dialog.dismiss();
					finish();
				}
			}
		});
		
		dialog.setNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isWifiConnected() && isAuto
						|| NetworkUtils.isWifiConnected()
						|| !isAuto)
					;
				ApplicationUpgradeHelper.onInstallCancelled();
				// The decline time is saved in milliseconds since the epoch.
				BaseUtil.setLongPref("hc_app_install_prompt_date",
						System.currentTimeMillis());
				if (!(TextUtils.isEmpty(upgradeFlag))
						&& (upgradeFlag.equals("302"))) {
					// An automatic launch only schedules this activity to finish. A manual launch
					// closes the dialog and this activity, calls finishActivityDelayed with null,
					// and finishes the activity that getMyActivity returns.
					if (isAuto) {
						BaseApplication.finishActivityDelayed(InstallApkActivity.this);
					} else {
						dialog.dismiss();
						finish();
						BaseApplication.finishActivityDelayed(null);
						MyApplication.getMyInstance().getMyActivity().finish();
					}
				} else {
					dialog.dismiss();
					finish();
				}
			}
		});
		dialog.show();

		if (NetworkUtils.isWifiConnected() && this.isAuto)
			;
		// Runs once per onCreate, after the dialog is shown.
		ApplicationUpgradeHelper.onInstallPromptShown();
	}

}
