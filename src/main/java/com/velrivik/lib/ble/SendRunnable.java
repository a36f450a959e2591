/*
 * Checks first for empty data and then for a connection; either failure posts the result at once
 * and stops. Otherwise the item's bytes go into the characteristic and the write is issued. The
 * thread then sleeps for getSendDelay milliseconds, posts the result, and requests a read-back of
 * the same characteristic if the write was accepted and the item asks for one.
 */
package com.velrivik.lib.ble;

import android.os.Message;

import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.util.BleLog;

/**
 * Performs one queued GATT write and reports the outcome through handler message MSG_SEND, which
 * carries the BleData.
 */
public class SendRunnable implements Runnable {
    private BleData order;
    private BleManager mService;

    SendRunnable(BleData order, BleManager mService) {
        this.order = order;
        this.mService = mService;
    }


    @Override
    public void run() {
        if (order.isEmpty()){
            order.setSendResult(false);
            order.setErrorDes("data null");
            sendResult();
            BleLog.i("write Characteristic error: data null");
            return;
        }
        if (!mService.isConnected()) {
            order.setSendResult(false);
            order.setErrorDes("write failure disconnected");
            sendResult();
            BleLog.i("write Characteristic error:disconnected");
            return;
        }
        // The shared characteristic takes this item's bytes only now, just before its write.
        order.getCharacteristic().setValue(order.getData());
        // writeCharacteristic returning true only means the write was started, so a success result
        // means queued, not acknowledged by the device.
        if (!mService.getGatt().writeCharacteristic(order.getCharacteristic())) {
            order.setErrorDes("write Characteristic error");
            order.setSendResult(false);
            BleLog.i("write Characteristic error:writeCharacteristic return false");
        }else {
            order.setSendResult(true);
            BleLog.i("write Characteristic success");
        }

        try {
            // An interruption is only printed; the result is still posted and the read-back still
            // follows.
            Thread.sleep(mService.getSendDelay());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendResult();
        BleLog.i("write Characteristic needReadCharacteristic:"+(order.getSendResult()&& order.isNeedReadCharacteristic()));
        if (order.getSendResult()&& order.isNeedReadCharacteristic()) {
            BleManager.instance().readCharacteristic(order.getCharacteristic());
        }
    }

    private void sendResult() {
        // The message goes to the handler's looper, so the result is handled on that thread; obj
        // is this same BleData instance, not a copy.
        Message message = mService.getHandler().obtainMessage(BleManager.MSG_SEND);
        message.obj = order;
        mService.getHandler().sendMessage(message);
    }
}
