package com.velrivik.lib.spp.bt.control;

import com.velrivik.lib.spp.bt.BTSdk;
import com.velrivik.lib.spp.callbacks.BTConnectCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 读取数据
 */
public class BTReadRunnable implements Runnable {

    private BTMessageHandler handler;
    private int bufferSize;

    BTReadRunnable(BTMessageHandler handler) {
        this.handler = handler;
    }

    void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        // The state is read through BTSdk, so the manager must have been created there.
        byte[] buffer = new byte[bufferSize];
        int byteCount;
        InputStream in;
        // Ends when disconnect clears the input stream or the state leaves 2. Because read blocks,
        // both are checked only between reads, and each read uses the stream that was checked.
        while ((in = handler.getInputStream()) != null) {
            //如果当前设备已断开连接，或者正在断开连接
            if (BTSdk.getIBTManager().getConnectState() != BTConnectCallback.STATE_CONNECTED) {
                return;
            }
            try {
                Arrays.fill(buffer, (byte) 0);
                // Only byteCount bytes are passed on; a 5-byte read into a 1024-byte buffer yields
                // a 5-byte array.
                byteCount = in.read(buffer);
                // -1: the other side closed the stream, a dropped link like a failed read.
                if (byteCount < 0) {
                    throw new IOException("stream closed");
                }
                //把读取的数据发送出去
                byte[] received = new byte[byteCount];
                System.arraycopy(buffer, 0, received, 0, byteCount);
                handler.sendReceivedData(received);
            } catch (IOException e) {
                // A read failure posts state 3, which also schedules a reconnect when autoConnect
                // is set.
                e.printStackTrace();
                //如果是inputStream.read方法抛出了异常，则说明蓝牙通道已经断开
                handler.sendConnectState(BTConnectCallback.STATE_DISCONNECTED);
                return;
            }
        }
    }

}
