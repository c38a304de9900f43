/*
 * Lists the cards stored locally for the device passed in the intent. When a card not yet
 * configured for that device's MAC exists, it writes that card to the lock over Bluetooth.
 * initData queries Realm and starts a 10-second scan. The first scanned device whose device id
 * matches the intent's device becomes the target and receives a configCards command.
 * onCardConfigResult records the result and ends the flow. The scanning flag ties these steps
 * together: it gates matching, the restart after Bluetooth is switched back on, and the not-found
 * toast. The scan callback is registered only between onResume and onPause.
 */
package com.hc.wanlian.client.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.bluelock.api.BleCallback;
import com.dh.bluelock.api.BleCommander;
import com.dh.bluelock.core.BleScanner;
import com.dh.bluelock.object.LEDevice;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.adapter.CardListAdapter;
import com.hc.wanlian.client.common.entity.Card;
import com.hc.wanlian.client.common.entity.CardUnConfig;
import com.hc.wanlian.client.common.entity.Device;
import com.hc.wanlian.client.common.event.CardConfigErrorEvent;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件名：CardListActivity
 * 描    述：卡片列表
 */
public class CardListActivity extends MyActivity {

    ImageView titleBack;
    TextView titleText;
    ListView cardListView; // 卡片列表
    TextView emptyView; // 没有卡片时

    private Device device; // 设备
    private CardUnConfig unconfigCard; // 新卡
    private CardListAdapter cardAdapter; // 卡片列表适配器
    private List<Card> cards; // 卡片

    //-------------------------蓝牙搜索相关
    private static final String TAG = CardListActivity.class.getSimpleName();
    private BleCommander bleCommander;

    /**
     * 是否正在扫描
     */
    private boolean scanning = false;

    private LEDevice targetDevice; // 扫描到的门禁设备，及中继

    /**
     * Every reported device is collected here, and the list is replaced with a new one each time a
     * scan starts.
     */
    private List<LEDevice> scannedDevices;
    private ScanCallback scanCallback;


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_card_list);
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        cardListView = (ListView) findViewById(R.id.card_list_lv);
        emptyView = (TextView) findViewById(R.id.card_list_emptyView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This turns off the base class's refresh and network toast on resume.
        checkNetworkOnResume = false;
        setBackButton(titleBack);
        device = (Device) getIntent().getSerializableExtra("device");
        titleText.setText("卡片列表(" + device.getPostionSnap() + ")");
        showCards();
        //---------------------------蓝牙搜索相关
        bleCommander = BleScanner.getInstance(this);
        scanCallback = new ScanCallback();
        IntentFilter stateFilter =
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, stateFilter);
        // 本设备未配置的新卡：扫描到本设备后写入
        unconfigCard = realm.where(CardUnConfig.class).contains("unconfigMac", device.getMac()).findFirst();
        // With no such card, no scan starts and scanning stays false, so any scan results are
        // ignored.
        if (unconfigCard != null) {
            showLoading();
            scanning = true;
            scannedDevices = new ArrayList<LEDevice>();
            ((BleScanner) bleCommander).startScan(10000);
        }
    }

    @Override
    protected void initListeners() {
    }

    private void showCards() {
        // Results are copied out of Realm so the adapter holds detached objects. memberDevice is
        // matched against the id wrapped in commas, so id 12 matches ",3,12,7," but not ",112,".
        cards = realm.copyFromRealm(realm.where(Card.class)
                .contains("memberDevice", "," + device.getId() + ",")
                .contains("configMac", device.getMac()).findAll());
        // When there are no cards, no adapter is created and cardAdapter stays null, which the
        // config result handler checks.
        if (cards == null || cards.size() == 0) { // 未分配的卡片
            cardListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            cardAdapter = new CardListAdapter(this, cards, device);
            cardListView.setAdapter(cardAdapter);
        }
    }

    /**
     * 蓝牙开关状态广播
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: // 蓝牙状态改变广播
                    // A missing extra falls back to 0, which matches no case, so the intent is
                    // ignored.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_ON: // 蓝牙打开事件
                            if (scanning) { // 蓝牙打开后重新扫描
                                // The restart is posted through the base class's main-thread
                                // handler after 100 ms.
                                getHandler().postDelayed(new Runnable() {
                                    @Override public void run() {
                                        // 蓝牙重新启动后，清理扫描列表再扫描
                                        scannedDevices = new ArrayList<LEDevice>();
                                        ((BleScanner) bleCommander).startScan(10000);
                                    }
                                }, 100);
                            }
                            break;
                    }
                    break;
            }
        }
    };


    private void sendCardConfig() {
        List<String> codes = new ArrayList<>();
        List<Date> validUntil = new ArrayList<>();
        codes.add(unconfigCard.getCode());
        validUntil.add(unconfigCard.getValidTime());
        // The target's own device id goes with the stored password of the intent's device. The
        // code list and the date list are parallel, so index 0 pairs the card code with its
        // expiry.
        bleCommander.configCards(targetDevice, targetDevice.getDeviceId(),
                device.getDevicePwd(), 3, codes,
                validUntil);
    }


    @Override
    protected void onPause() {
        super.onPause();
        ((BleScanner) bleCommander).unregisterCallback(scanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BleScanner) bleCommander).registerCallback(scanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothStateReceiver);
    }

    class ScanCallback extends BleCallback {
        @Override
        public void scanDeviceCallBack(LEDevice device, int rssi, int type) {
            Log.d(TAG, device.toString());
            scannedDevices.add(device);
            // The device parameter shadows the field, so the qualified name is needed. Clearing
            // scanning before sending means a second match later in the same scan sends nothing.
            if (scanning && TextUtils.equals(device.getDeviceId(), CardListActivity.this.device.getDeviceId())) { // 最先扫描到的中继
                scanning = false; // 扫描到中继跳出
                targetDevice = device;
                sendCardConfig(); // 在回调中发送配置卡指令
            }
        }

        @Override
        public void onScanFinished(int code) {
            // The toast appears only when the scan ends while still searching with no match; after
            // a match scanning is already false.
            if (scanning && targetDevice == null) { // 扫描结束,未找到设备,提示
                Toast.makeText(CardListActivity.this, "没有扫描到门禁设备", Toast.LENGTH_LONG).show();
                hideLoading();
                scanning = false;
            }
        }

        @Override
        public void openCloseDeviceCallBack(int result, int action, String... deviceIds) {
            Log.d(TAG, " =============openCloseDeviceCallBack result: " + result);
        }

        @Override
        public void onCardConfigResult(int result) {
            super.onCardConfigResult(result);
            // A result of 0 means the configuration succeeded.
            if (result == 0) { // 配置成功, 本地数据库标记更新配置卡信息
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // indexOf returns -1 when this MAC is not yet in the configured list; only
                        // then is it appended to the update list. The time is stored in seconds,
                        // so 12345678 ms becomes "12345".
                        if (unconfigCard.getConfigMacList()
                                .indexOf(device.getMac()) == -1) { // 如果新增， 需追加更新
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
                if (cardAdapter != null) {
                    cardAdapter.notifyDataSetChanged();
                }
                Toast.makeText(CardListActivity.this, "配置成功", Toast.LENGTH_SHORT).show();
            } else {
                // A result of -6 also posts a CardConfigErrorEvent on the default EventBus for
                // other subscribers and uses the long toast; other failures show a short one.
                if (-6 == result) {
                    Toast.makeText(context, "配置失败,结果码：" + result, Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new CardConfigErrorEvent());
                } else {
                    Toast.makeText(CardListActivity.this, "配置失败,结果码：" + result, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // The target is cleared whatever the outcome, so a later scan picks its target afresh.
            targetDevice = null;
            hideLoading();
            scanning = false; // 配置完停止扫描
        }
    }


}
