/*
 * A Handler that also holds the shared socket and streams: the connect worker sets them,
 * disconnect clears them and the read worker takes the input stream from here. Its helpers encode
 * events as what 1 (state in arg1), what 2 (write code in arg1, bytes in obj) and what 3 (received
 * bytes in obj), the codes BTManager's handleMessage switches on.
 */
package com.velrivik.lib.spp.bt.control;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;

public class BTMessageHandler extends Handler {
    private InputStream inputStream;//数据输入流
    private OutputStream outputStream;//数据输出流
    private BluetoothSocket socket;

    /**
     * The looper decides which thread runs handleMessage; BTManager passes the main looper.
     */
    BTMessageHandler(Looper looper) {
        super(looper);
    }

    void sendConnectState(int connectState) {
        final Message msg = obtainMessage(1);
        msg.arg1 = connectState;
        sendMessage(msg);
    }

    InputStream getInputStream() {
        return inputStream;
    }

    synchronized OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * 发送已读取的数据
     *
     * @param data 已读取的数据byte数组
     */
    void sendReceivedData(byte[] data) {
        // The array is passed by reference; BTReadRunnable copies each read into a fresh array, so
        // later reads do not overwrite data still queued here.
        final Message msg = obtainMessage(3);
        msg.obj = data;
        sendMessage(msg);
    }

    void sendWriteResult(int code, byte[] data) {
        final Message msg = obtainMessage(2);
        msg.obj = data;
        msg.arg1 = code;
        sendMessage(msg);
    }

    void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    BluetoothSocket getSocket() {
        return socket;
    }

    void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
