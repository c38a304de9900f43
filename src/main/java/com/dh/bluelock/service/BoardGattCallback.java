/*
 * Relays Bluetooth GATT events into the owning BluetoothBoardService, which holds all the state
 * these callbacks share: the write and notify characteristics, the connection state, the retry
 * count and the state handler. Characteristic events make sure the characteristics are looked up
 * before the value is handed to the service. Connection changes record the new state and
 * time-stamp each connect. An unexpected disconnect triggers up to two reconnects before the
 * service is torn down. Connection outcomes are posted to stateHandler as message 1 and successful
 * discovery as message 2, each with the connection state as text.
 */
package com.dh.bluelock.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Message;

import com.dh.bluelock.codec.LockCodec;

final class BoardGattCallback extends BluetoothGattCallback{

    BoardGattCallback(BluetoothBoardService service){
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        // The lookup runs again only while either characteristic is unset, so notifications that
        // arrive before discovery has finished still find them.
        if ((this.service.writeCharacteristic == null) || (this.service.notifyCharacteristic == null)){
            this.service.initCharacteristics();
        }
        this.service.handleCharacteristic(characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
        // Unlike onCharacteristicChanged, the lookup runs on every read, whether or not the
        // characteristics are already set.
        this.service.initCharacteristics();
        // Any status but success refreshes the device cache and does not handle the value.
        if (status == BluetoothGatt.GATT_SUCCESS){
            this.service.handleCharacteristic(characteristic);
        }else{
            this.service.refreshDeviceCache();
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int oldState, int newState){
        LockCodec.logDebug("*********DeviceAddr: " + this.service.deviceAddress + " oldState: " + oldState + " newState: " + newState);
        // The raw new state is stored before branching, so it is also the value that message 1
        // carries.
        this.service.connectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED){
            this.service.connectedTime = System.currentTimeMillis();
            this.service.onGattConnected();
            if ((this.service.writeCharacteristic == null) || (this.service.notifyCharacteristic == null)){
                this.service.initCharacteristics();
            }
            LockCodec.logDebug("Connected to GATT server.\nAttempting to start service discovery:");
        }else if (newState == BluetoothProfile.STATE_DISCONNECTED){
            // Reconnect up to two times unless the disconnect was requested
            if ((this.service.disconnectRequested) || (this.service.retryCount >= 2)){
                this.service.onGattDisconnected();
                this.service.resetState();
                LockCodec.logDebug("Disconnected from GATT server.");
                this.service.close();
            }else{
                if (this.service.retryCount > 0){
                    this.service.refreshDeviceCache();
                    LockCodec.logDebug("clearCache BLE");
                }
                this.service.retryCount = (1 + this.service.retryCount);
                this.service.connect(gatt.getDevice().getAddress());
                LockCodec.logDebug("connect retryTime:  " + this.service.retryCount);
                // Returning here means no state message is posted for a drop that leads to a
                // reconnect; listeners only see the state that follows.
                return;
            }
        }
        // This is reached for connected, for the final disconnect and for any other state, and
        // each case posts what=1.
        Message stateMessage = new Message();
        stateMessage.what = 1;
        stateMessage.obj = ("" + this.service.connectionState);
        this.service.stateHandler.sendMessage(stateMessage);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status){
        this.service.initCharacteristics();
        if (status == BluetoothGatt.GATT_SUCCESS){
            // A successful discovery restores the full reconnect budget, so a later drop gets two
            // fresh attempts.
            this.service.retryCount = 0;
            this.service.onServicesReady();
            this.service.initCharacteristics();
            Message stateMessage = new Message();
            stateMessage.what = 2;
            stateMessage.obj = ("" + this.service.connectionState);
            this.service.stateHandler.sendMessage(stateMessage);
        }else{
            // On failure only the cache is refreshed; no message is posted and retryCount is left
            // unchanged.
            this.service.refreshDeviceCache();
            LockCodec.logDebug("onServicesDiscovered received: " + status);
        }
    }
    private final BluetoothBoardService service;
}
