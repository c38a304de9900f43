package com.hc.wanlian.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dh.bluelock.api.BleCallback;
import com.dh.bluelock.core.BleScanner;
import com.dh.bluelock.object.LEDevice;
import com.hc.wanlian.client.common.realm.RealmManager;
import com.hc.wanlian.client.common.event.BluetoothScanEvent;
import com.hc.wanlian.client.common.event.CardConfigChangedEvent;
import com.hc.wanlian.client.common.entity.CardUnConfig;
import com.hc.wanlian.client.common.entity.Device;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Writes pending card keys to nearby Bluetooth locks.
 */
public class BluetoothBackgroundService extends Service {
    protected static final String tag = BluetoothBackgroundService.class.getSimpleName();
    protected Realm realm;
    private boolean scanPending = false;
    private BleScanner bleManager;
    private Map<String, LEDevice> foundDevices = new HashMap<>();
    private ScanCallback scanCallback;
    private LEDevice connectingDevice;
    private Device device;
    private CardUnConfig unconfigCard;

    @Override
    public void onCreate() {
        super.onCreate();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        realm = RealmManager.getInstance().getRealm();
        bleManager = BleScanner.getInstance(this);
        scanCallback = new ScanCallback();
        bleManager.registerCallback(scanCallback);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }


    @Subscribe(sticky = true)
    public void onEvent(BluetoothScanEvent event) {
        // The store is named after the signed-in member, who may have logged in after onCreate.
        realm = RealmManager.getInstance().getRealm();
        startScan();
    }

    private void startScan() {
        // A scan starts only when bleInit(this) returns 0. foundDevices is reset so results from an
        // earlier scan are not reused.
        if (bleManager.bleInit(this) == 0) {
            scanPending = true;
            foundDevices = new HashMap<>();
            bleManager.startScan(1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        bleManager.unregisterCallback(scanCallback);
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * 发送钥匙.
     */
    private void sendCardKey() {
        List<String> codes = new ArrayList<>();
        List<Date> validUntil = new ArrayList<>();
        codes.add(unconfigCard.getCode());
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // roll changes only the year field, so the key stays valid until the same day forty years
        // on.
        calendar.roll(Calendar.YEAR, 40);
        validUntil.add(calendar.getTime());
        bleManager.configCards(connectingDevice, connectingDevice.getDeviceId(), device.getDevicePwd(), 3, codes, validUntil);
    }

    /**
     * 扫描回调.
     */
    class ScanCallback extends BleCallback {

        @Override
        public void scanDeviceCallBack(LEDevice leDevice, int rssi, int type) {
            Log.d(tag, leDevice.toString());
            // Only the first sighting of each address is kept.
            if (!foundDevices.containsKey(leDevice.getAddress()))
                foundDevices.put(leDevice.getAddress(), leDevice);
        }

        @Override
        public void onScanFinished(int code) {
            // scanPending makes each scan's results be handled once. One lock is written per
            // scan, since onCardConfigResult records the write through device, unconfigCard and
            // connectingDevice; other locks keep their waiting cards for the next scan.
            if (scanPending && foundDevices.size() > 0) {
                scanPending = false;
                for (LEDevice leDevice : foundDevices.values()) {
                    Device found = realm.where(Device.class).equalTo("mac", leDevice.getAddress()).findFirst();
                    if (found != null) {
                        CardUnConfig card = realm.where(CardUnConfig.class).contains("unconfigMac", found.getMac()).findFirst();
                        if (card != null) {
                            device = found;
                            unconfigCard = card;
                            connectingDevice = leDevice;
                            sendCardKey();
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void openCloseDeviceCallBack(int result, int action, String... deviceIds) {
            Log.d(tag, " =============openCloseDeviceCallBack result: " + result);
        }

        @Override
        public void onCardConfigResult(int result) {
            super.onCardConfigResult(result);
            // Only a result of 0 for this service's own write (connectingDevice set; the card
            // list writes through the same manager) records the lock. The mac is added to the
            // update list unless it is already in the config list. The time is stored in seconds,
            // e.g. 1700000000123 ms becomes "1700000000". waitUpdate makes AsyncDataService upload
            // it, and the event starts that upload at once.
            if (result == 0 && connectingDevice != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (unconfigCard.getConfigMacList().indexOf(device.getMac()) == -1) {
                            long now = System.currentTimeMillis();
                            ArrayList<String> macList = unconfigCard.getUpdateMacList();
                            macList.add(device.getMac());
                            unconfigCard.setUpdateMac(TextUtils.join(",", macList));
                            unconfigCard.setUpdateTime(String.valueOf(now / 1000));
                            unconfigCard.setWaitUpdate(true);
                            realm.copyToRealmOrUpdate(unconfigCard);
                        }
                    }
                });
                org.greenrobot.eventbus.EventBus.getDefault().post(new CardConfigChangedEvent());
            }
            // Cleared after every write result, whatever its value.
            connectingDevice = null;
        }
    }
}
