/*
 * Makes one blocking RFCOMM connection attempt, meant for its own thread. On success it gives the
 * socket and both of its streams to the shared handler. In every case it posts the outcome as a
 * what-1 message carrying the state, which BTManager's handler turns into its state, a listener
 * call and a read thread or a reconnect.
 */
package com.velrivik.lib.spp.bt.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.spp.callbacks.BTConnectCallback;
import com.velrivik.lib.spp.utils.StreamUtil;

import java.io.IOException;
import java.util.UUID;

public class BTConnectRunnable implements Runnable {

    //以UUID的方式创建一个特定的蓝牙通信协议
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BTMessageHandler handler;
    private BluetoothDevice device;

    BTConnectRunnable(BTMessageHandler handler, BluetoothDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void run() {

        Message msg = handler.obtainMessage(1);
        // Defaults to STATE_DISCONNECTED, so every path that does not reach success reports a
        // drop.
        msg.arg1 = BTConnectCallback.STATE_DISCONNECTED;
        BluetoothSocket socket = null;
        try {
            Log.d("bluetoothSppLib", "开始连接...");
            socket = device.createRfcommSocketToServiceRecord(uuid);
            // connect blocks until the link is up or throws IOException, which is why BTManager
            // runs this on a new thread.
            socket.connect();
            if (socket.isConnected()) {
                msg.arg1 = BTConnectCallback.STATE_CONNECTED;
                // Socket and streams are stored before the state is posted, so when the handler
                // sees connected and starts reading, the input stream is already set.
                handler.setSocket(socket);
                handler.setInputStream(socket.getInputStream());
                handler.setOutputStream(socket.getOutputStream());
            } else {
                msg.arg1 = BTConnectCallback.STATE_DISCONNECTED;
            }
            Log.d("bluetoothSppLib", "结束连接..." + "connected=" + socket.isConnected());
        } catch (IOException exception) {
            msg.arg1 = BTConnectCallback.STATE_DISCONNECTED;
            // The socket of a failed attempt is closed, so no attempt leaves one open.
            StreamUtil.closeStream(socket);
            exception.printStackTrace();
        } finally {
            //最终都会走这个finally里面的代码...
            handler.sendConnectState(msg.arg1);
        }
    }
}
