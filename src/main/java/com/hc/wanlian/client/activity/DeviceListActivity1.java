package com.hc.wanlian.client.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dh.bluelock.api.BleCallback;
import com.dh.bluelock.api.BleCommander;
import com.dh.bluelock.api.BlueLockScanner;
import com.dh.bluelock.core.BleScanner;
import com.dh.bluelock.object.LEDevice;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.DeviceListAdapter;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.realm.RealmManager;

import io.realm.Realm;

/**
 * Lists BLE devices found by a scan and returns the one tapped to the caller through setResult.
 * The first of the member's devices found in this activity's life is also paired once, with its
 * own password.
 */
public class DeviceListActivity1 extends Activity implements AdapterView.OnItemClickListener {

	private final String TAG = "DeviceListActivity";
	/** 自定义适配器 */
	private DeviceListAdapter adapter;
	private ListView listView;

	/** 蓝牙扫描类 */
	private BlueLockScanner bleManager;
	/** 定义一个回调接口 */
	private DeviceCallback callback;
	/** 扫描的类型 ,是否扫描iBeacon，默认不扫描*/
	private boolean includeBeacon;

	/** 刷新列表 */
	private final int scanMessageWhat = 1;
	/** 消息传递 */
	private Handler handler;

	/** 是否tap了设备 */
	private boolean pairingStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		initState();

		createHandler();

		initViews();

		// startScan needs the handler from createHandler and the list view and adapter from
		// initViews, so these calls must stay in this order.
		startScan();
	}

	private void initState() {
	}

	/**
	 * 描述: 创建Handler
	 */
	@SuppressLint("HandlerLeak")
	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case scanMessageWhat:
						// includeBeacon is set in initViews from the INCLUDE_BEACON extra. Either
						// way the scan is given 10 * 1000 = 10000 ms.
						if (includeBeacon) {
							((BleScanner) bleManager).startScan(10 * 1000, includeBeacon);
							Log.e(TAG, "isScanIbeacon: " + includeBeacon);
						} else {
							bleManager.startScan(10 * 1000);
						}
						break;
				}
			}
		};
	}


	/**
	 * 描述: 初始化各项变量及对各项变量赋初值
	 */
	private void initViews() {

		if (getIntent()!=null && getIntent().getExtras()!=null){
			includeBeacon = getIntent().getExtras().getBoolean("INCLUDE_BEACON");
		}


		listView = (ListView) findViewById(R.id.deviceListView);

		/** 初始化适配器 */
		adapter = new DeviceListAdapter(this);

	}

	/**
	  * 描述: 开始扫描
	  */
	private void startScan() {
		BleScanner.releaseInstance();
		bleManager = BleScanner.getInstance(this
				.getApplicationContext());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The scan starts 500 ms later on the main thread. bleManager is already assigned above,
		// so handleMessage can use it.
		handler.sendEmptyMessageDelayed(scanMessageWhat, 500);

		/** 定义一个回调接口 */
		callback = new DeviceCallback();

		bleManager.scanDevices(2, null, false);

	}

	/**
	 * 销毁资源
	 */
	@Override
	protected void onDestroy() {
		handler.removeMessages(scanMessageWhat);
		bleManager.release();
		super.onDestroy();
	}

	/**
	 * 暂停时停止刷新,并注销回调
	 */
	@Override
	protected void onPause() {
		// 注销回调
		bleManager.unregisterCallback(callback);
		// The callback is unregistered here and registered again in onResume, so results arrive
		// only while the activity is in the foreground.
		adapter.cancelRefresh();
		super.onPause();
	}

	/**
	 * 恢复时开始刷新
	 */
	@Override
	protected void onResume() {
		// onResume always follows onCreate, so the callback built in startScan is non-null when it
		// is registered here.
		adapter.scheduleRefresh();
		// 注册回调
		bleManager.registerCallback(callback);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		LEDevice leDevice = (LEDevice) adapter.getItem(i);

		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("extra_leDevice_obj",leDevice);
		// The caller reads the chosen device from the "extra_leDevice_obj" key.
		setResult(RESULT_OK,intent);
		this.finish();
	}

	public class DeviceCallback extends BleCallback {
		/**
		 * 扫描设备回调
		 */
		@Override
		public void scanDeviceCallBack(final LEDevice device, int rssi, int type) {

			// 显示循环扫描列表

			Log.e(TAG, device.toString());

			// The adapter is changed only on the UI thread. Errors while adding a device are
			// logged and do not stop the scan callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Add the searched device to the ListView adapter to
						// be displayed
						adapter.addDevice(device);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			});


			// The lock's password is the one synced with the member's devices; a lock the member
			// has none for is only listed.
			Realm realm = RealmManager.getInstance().getRealm();
			Device stored = realm.where(Device.class).equalTo("deviceId", device.getDeviceId()).findFirst();
			String pwd = stored == null ? null : stored.getDevicePwd();
			realm.close();
			// 第1次配对
			if (!pairingStarted && pwd != null) {
				// The flag is set before pairing, so only the first such device reported is
				// paired. Later devices are only listed.
				pairingStarted = true;

				// 配对设备
				((BleCommander) bleManager).openCloseDevice(device, device.getDeviceId(), pwd);

			}
		}

		/**
		 * 描述: 扫描结束
		 *
		 * @param stateCode
		 *            扫描结果
		 */
		@Override
		public void onScanFinished(int stateCode) {
			showToast("scanDeviceEndCallBack");
		}

		/**
		 * 描述: 连接成功
		 *
		 */
		@Override
		public void onConnectDevice(int status, int newState) {
			showToast("onConnectDevice");
		}

		/**
		 * 描述: 断开连接
		 */
		@Override
		public void onDisconnectDevice(int status, int newState) {
			showToast("onDisconnectDevice");
		}


		@Override
		public void openCloseDeviceCallBack(final int result, int type,
									 String... deviceIds) {
			Log.d(TAG, " =============openCloseDeviceCallBack result: " + result);

			// deviceIds is varargs and may be null or empty. Only the first id is logged.
			if (deviceIds != null && deviceIds.length > 0) {
				Log.d(TAG, " ============device Id: " + deviceIds[0]);
			}

			// Only 0, -9 and -6 get their own message. Any other code is shown with its number.
			if (0 == result) {
				Toast.makeText(DeviceListActivity1.this, "开门成功！", Toast.LENGTH_LONG).show();
			} else if (-9 == result) {
				Toast.makeText(DeviceListActivity1.this, "没有扫描到门禁设备！", Toast.LENGTH_LONG).show();
			} else if (-6 == result) {
				Toast.makeText(DeviceListActivity1.this, "开门超时请验证密码是否正确", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DeviceListActivity1.this, "开门失败，错误代码是: " + result, Toast.LENGTH_LONG).show();
			}

		}



		/**
		 * 描述: 连接中
		 *
		 * @param status
		 *            连接状态
		 */
		@Override
		public void onConnecting(int status) {
			showToast("onConnectingDevice");
		}

	}

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

}
