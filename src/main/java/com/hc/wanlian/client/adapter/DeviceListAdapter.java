/*
 * Gathers Bluetooth devices reported one by one and shows each address once, with its latest
 * signal strength. addDevice either updates the RSSI of a device already listed or queues a new
 * one in pendingDevices. A Handler message, rescheduled every 1000 ms from the constructor onward,
 * merges the queue into devices by address and refreshes the list. The loop runs until
 * cancelRefresh, and scheduleRefresh restarts it. Both lists are plain ArrayLists with no locking,
 * so addDevice must run on the thread whose Looper the handler uses.
 */
package com.hc.wanlian.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dh.bluelock.object.LEDevice;
import com.hc.wanlian.client.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Devices currently shown, with at most one entry per address once a merge has run.
     */
    private List<LEDevice> devices;
    /**
     * New devices waiting for the next tick. The same address may appear here more than once.
     */
    private List<LEDevice> pendingDevices;
    private Handler handler;

    /**
     * The what value of the refresh message. Its only use is to schedule, cancel and recognize the
     * timer.
     */
    private final int refreshMessage = 1;
    /**
     * Interval between merges, in milliseconds.
     */
    private final int refreshDelay = 1000;

    public DeviceListAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
        pendingDevices = new ArrayList<>();
        initHandler();
    }

    /**
     * 描述：延时合并待加入的设备，已存在的设备只更新信号强度，防止重复加入
     */
    private void initHandler() {
        // A Handler built without a Looper argument attaches to the constructing thread's Looper.
        // The adapter must therefore be created on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case refreshMessage:
                        // Copying and then clearing empties the queue for the next interval before
                        // the merge walks the batch.
                        List<LEDevice> addedDevices = new ArrayList<>();
                        addedDevices.addAll(pendingDevices);
                        pendingDevices.clear();
                        // Checks every queued device against the shown list, including devices
                        // added earlier in this same batch. For example, if one address was queued
                        // twice with RSSI -70 and then -60, the first copy is appended and the
                        // second only sets its RSSI to -60.
                        for (int i = 0; i < addedDevices.size(); i++) {
                            boolean update = false;
                            for (int j = 0; j < devices.size(); j++) {
                                if (devices.get(j).getAddress().equals(addedDevices.get(i).getAddress())) {//有重复
                                    devices.get(j).setRssi(addedDevices.get(i).getRssi());
                                    update = true;
                                    break;
                                }
                            }
                            if (!update) {
                                devices.add(addedDevices.get(i));
                            }
                        }
                        // New rows become visible only at this point, up to one interval after
                        // addDevice.
                        notifyDataSetChanged();
                        // Rescheduling from inside the handler is what keeps the timer repeating.
                        scheduleRefresh();
                        break;
                }

            }
        };
        // Starts the first tick as soon as the handler exists.
        scheduleRefresh();
    }

    @Override
    public int getCount() {
        // devices is set in the constructor, so in practice this returns its size.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the device itself. An index outside the list throws from ArrayList.
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are reused without a holder, so the two TextViews are looked up again on every
        // bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.device_item, null);
        }
        LEDevice device = devices.get(i);
        final TextView deviceName = (TextView) view.findViewById(R.id.deviceNameTxtView);
        final TextView deviceMac = (TextView) view.findViewById(R.id.deviceMacTxtView);
        deviceName.setText(device.getName());
        // Shows the address, two spaces, then "rssi: " and the value. An RSSI of -60 appends
        // "rssi: -60".
        deviceMac.setText(device.getAddress() + "  " + "rssi: " + device.getRssi());
        return view;
    }

    /**
     * A known address only has its RSSI updated in place, and that shows at the next tick's
     * notify. Only the shown list is searched, not the queue, so duplicates that are still queued
     * are resolved by the merge.
     */
    public void addDevice(LEDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (device.getAddress().equals(devices.get(i).getAddress())) {
                devices.get(i).setRssi(device.getRssi());
                return;
            }
        }
        pendingDevices.add(device);
    }

    public void cancelRefresh() {
        // Stops the loop. Queued devices stay queued until scheduleRefresh is called again.
        handler.removeMessages(refreshMessage);
    }

    public void scheduleRefresh() {
        // Clearing first keeps at most one refresh message waiting, so repeated calls do not stack
        // timers.
        handler.removeMessages(refreshMessage);
        handler.sendEmptyMessageDelayed(refreshMessage, refreshDelay);
    }
}
