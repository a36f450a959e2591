/*
 * Turns Android GATT callbacks into calls on one BleManager. A new connection only starts service
 * discovery; the manager stores the gatt and hears "connected" only after discovery succeeds. A
 * disconnect or a failed discovery reports "disconnected", and a failed discovery also tears the
 * link down. Non-empty read results and notifications become BleData items marked read or not, and
 * both go to the manager's onCharacteristicRead.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.util.BleLog;

public class BluetoothConnectCallback extends BluetoothGattCallback {

    private final String LOG="BLE";
    private BleManager mBleManager;

    public BluetoothConnectCallback(BleManager mBleManager) {
        this.mBleManager = mBleManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Connected is not reported here, so listeners cannot see a connected state before setGatt
        // has run in onServicesDiscovered.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            gatt.discoverServices();
            BleLog.i(LOG + " onConnectionStateChange STATE_CONNECTED");
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            BleLog.i(LOG + " onConnectionStateChange STATE_DISCONNECTED");
            mBleManager.connectStatusChange(false);
        }
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleLog.i(LOG + " onServicesDiscovered GATT_SUCCESS");
            // The gatt is stored before connectStatusChange(true), so code reacting to the connect
            // already finds it.
            mBleManager.setGatt(gatt);
            mBleManager.connectStatusChange(true);


        } else {
            BleLog.i(LOG + " onServicesDiscovered GATT_Fail：" + status);
            mBleManager.connectStatusChange(false);
            // Failure is reported first and the link is disconnected after.
            mBleManager.disconnect();

        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BleLog.i("onCharacteristicRead");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A failed status or an empty value is dropped, and nothing is passed on.
            if (characteristic.getValue().length>0){
                BleData data = new BleData();
                data.setCharacteristic(characteristic);
                data.setRead(true);
                mBleManager.onCharacteristicRead(data);
            }

        }
    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only logged; SendRunnable takes its result from the return value of writeCharacteristic,
        // not from this status.
        BleLog.i("onCharacteristicWrite== "+status);

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleLog.i("onCharacteristicChanged");
        if (characteristic.getValue().length>0){
            BleData data = new BleData();
            // isRead false marks a notification, which goes through the same manager method as a
            // requested read.
            data.setRead(false);
            data.setCharacteristic(characteristic);
            mBleManager.onCharacteristicRead(data);

        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        BleLog.i("onMtuChanged:");
        mBleManager.onMtuChanged(gatt, mtu, status);
    }
}
