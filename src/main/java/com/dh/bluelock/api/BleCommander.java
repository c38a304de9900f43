package com.dh.bluelock.api;

import com.dh.bluelock.object.LEDevice;

import java.util.Date;
import java.util.List;

/**
 * Commands of the lock SDK. Results arrive on the callbacks: openCloseDeviceCallBack for an open,
 * onCardConfigResult for cards.
 */
public interface BleCommander {

    /** opens the lock; with a null device the strongest one found by the last scan is used, with its id and password */
    void openCloseDevice(LEDevice device, String deviceId, String pwd);

    /** writes card codes, each valid until its date, to the lock */
    void configCards(LEDevice device, String deviceId, String pwd, int type, List<String> codes, List<Date> validUntil);
}
