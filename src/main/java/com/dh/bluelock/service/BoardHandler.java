/*
 * Runs board-service messages on the handler's looper. Code 5 forwards non-empty text to the host,
 * 12 re-runs service discovery and 13 runs the service's delayed task; any other code is ignored.
 */
package com.dh.bluelock.service;

import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.codec.LockCodec;

final class BoardHandler extends Handler{
    BoardHandler(BluetoothBoardService service){
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message){
        // The cast runs before the switch, so every message sent here must carry a String or null
        // in obj, even codes 12 and 13.
        String text = (String) message.obj;
        switch (message.what){
            case 5:
                if ((text != null) && (!text.isEmpty())){
                    LockCodec.logDebug("MSG_WHAT_SEND_MSG_TO_HOST");
                    this.service.sendMessageToHost(text);
                }
                break;
            case 12:
                // Pending copies of code 12 are dropped first, so repeated schedules collapse into
                // this single discovery attempt.
                this.service.serviceHandler.removeMessages(12);
                // Rediscover only while characteristics are missing and a GATT connection exists
                if (((this.service.writeCharacteristic != null) && (this.service.notifyCharacteristic != null)) || (this.service.bluetoothGatt == null)){
                    break;
                }
                this.service.discoverServices();
                break;
            case 13:
                this.service.handleDelayedTask();
                break;
            default:
                break;
        }
    }
    private final BluetoothBoardService service;
}
