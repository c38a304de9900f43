/* Stand-in for a Bluetooth door lock (test code), on Robolectric's Bluetooth shadows. Its id,
 * password and mac come from the backend's seed (stubs/backend/seed.json). In range it advertises
 * its id as its name under its mac; it accepts a GATT connection (one service: a write and a notify
 * characteristic) and reads the frame written to it: LEN data XOR, LEN = data bytes + 1, XOR of the
 * bytes before it. Data is id and password to open (the id left out when the password is not 8
 * characters), or id, password, type, count and per card its code and packed date. It answers on the
 * notify characteristic with LEN command status XOR, status 00 done; a frame it cannot read is
 * refused (status 01); a wrong password gets no answer, which the app reads as a timeout
 * ("开门超时请验证密码是否正确"). It counts its opens and keeps the cards written to it.
 */
package com.hc.wanlian.client;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class LockDevice {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int OPEN = 0x01, CARDS = 0x02;

    public final String deviceId;
    public final String mac;
    /** The password the lock checks; the seeded one unless a test sets another. */
    public String password;
    /** Connections the lock loses right after accepting them (out of reach for a moment). */
    public int dropConnections;
    public int opened;
    /** Card code to its packed valid-until date (hex), as written to the lock. */
    public final Map<String, String> cards = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());

    private LockDevice(String deviceId, String password, String mac) {
        this.deviceId = deviceId;
        this.password = password;
        this.mac = mac;
    }

    /** The lock of the seeded device with this device_id. */
    public static LockDevice seeded(String deviceId) {
        try {
            for (JsonNode d : new ObjectMapper().readTree(new File(System.getProperty("backend.seed", "stubs/backend/seed.json"))).path("devices")) {
                if (deviceId.equals(d.path("device_id").asText())) {
                    return new LockDevice(deviceId, d.path("device_pwd").asText(), d.path("mac").asText());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no seeded device " + deviceId);
    }

    /** Starts advertising with this signal strength (Bluetooth must be on to reach the scanner). */
    public LockDevice inRange(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(deviceId);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    boolean set = super.setValue(value);
                    byte[] reply = receive(value);
                    if (reply != null) {
                        main.post(() -> {
                            notify.setValue(reply);
                            shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify);
                        });
                    }
                    return set;
                }
            };
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(notify);
            main.post(() -> {
                shadowGatt.notifyConnection(mac);
                if (dropConnections > 0) {
                    dropConnections--;
                    shadowGatt.notifyDisconnection(mac);
                }
            });
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
        return this;
    }

    /** Handles a frame; returns the reply, or null for none. */
    private byte[] receive(byte[] frame) {
        int n = frame.length;
        if (n < 3 || (frame[0] & 0xff) != n - 1 || xor(frame, n - 1) != frame[n - 1]) {
            return reply(0, 0x01);
        }
        String data = hex(frame).substring(2, 2 * n - 2);
        if (data.equals((password.length() == 8 ? deviceId : "") + password)) {
            opened++;
            return reply(OPEN, 0x00);
        }
        String head = deviceId + password;
        if (data.startsWith(head) && data.length() > head.length() + 4) {
            int count = Integer.parseInt(data.substring(head.length() + 2, head.length() + 4), 16);
            String entries = data.substring(head.length() + 4);
            int size = entries.length() / count;
            for (int i = 0; i < count; i++) {
                String entry = entries.substring(i * size, (i + 1) * size);
                cards.put(entry.substring(0, size - 8), entry.substring(size - 8));
            }
            return reply(CARDS, 0x00);
        }
        if (data.startsWith(password.length() == 8 ? deviceId : "")) {
            return null; // wrong password
        }
        return reply(0, 0x01);
    }

    private static byte[] reply(int command, int status) {
        byte[] reply = {3, (byte) command, (byte) status, 0};
        reply[3] = xor(reply, 3);
        return reply;
    }

    private static byte xor(byte[] bytes, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
            x ^= bytes[i];
        }
        return x;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
