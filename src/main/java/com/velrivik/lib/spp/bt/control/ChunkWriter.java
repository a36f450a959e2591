package com.velrivik.lib.spp.bt.control;

/**
 * Provide thread to write large amounts of data through the while loop
 */
public class ChunkWriter implements Runnable {
    /**
     * The size of each group of data
     */
    private int chunkSize = 100;
    /**
     * Delay after send，Integration can be required as appropriate
     */
    private long delayAfterWrite = 0L;
    /**
     * MessageHandler object
     */
    private BTMessageHandler mHandler;
    /**
     * Need to send the data message
     */
    private byte[] sendReady;

    ChunkWriter(BTMessageHandler handler, byte[] toSend) {
        this.mHandler = handler;
        this.sendReady = toSend;
    }

    /**
     * Sends a data method
     */
    void writeChunks() {
        int start = 0;
        // j counts whole chunks only, e.g. 250 bytes with chunkSize 100 gives j = 2, and the
        // remaining 50 bytes go out after the loop. An empty array gives j = 0 and no remainder,
        // so nothing is written.
        int j = this.sendReady.length / this.chunkSize;
        try {
            for (int i = 0; i < j; i++) {
                // Locking on the shared stream keeps another writer from interleaving inside a
                // chunk. The 5 ms pause is taken while the lock is still held.
                synchronized (this.mHandler.getOutputStream()) {
                    byte[] buffer = new byte[this.chunkSize];
                    System.arraycopy(this.sendReady, i * this.chunkSize, buffer, 0, this.chunkSize);
                    this.mHandler.getOutputStream().write(buffer);
                    Thread.sleep(5L);
                }
            }
            // The tail chunk is length % chunkSize bytes from offset j * chunkSize, e.g. 50 bytes
            // from offset 200.
            if (this.sendReady.length % this.chunkSize != 0) {
                synchronized (this.mHandler.getOutputStream()) {
                    byte[] buffer = new byte[this.sendReady.length % this.chunkSize];
                    System.arraycopy(this.sendReady, j * this.chunkSize, buffer, 0, this.sendReady.length % this.chunkSize);
                    this.mHandler.getOutputStream().write(buffer);
                    Thread.sleep(5L);
                }
            }
            // Extra pause after the whole message, only when a positive delay was set.
            if (this.delayAfterWrite > 0L) {
                Thread.sleep(this.delayAfterWrite);
            }
            // Success is reported only once every chunk went out; a failure reports -1 alone.
            this.mHandler.sendWriteResult(0, this.sendReady);
        } catch (Exception e) {
            e.printStackTrace();
            this.mHandler.sendWriteResult(-1, this.sendReady);
            return;
        }
    }

    @Override
    public void run() {
        // With no stream yet, the write is reported with result -1 and nothing is sent.
        if (this.mHandler.getOutputStream() == null) {
            this.mHandler.sendWriteResult(-1, this.sendReady);
        } else {
            this.writeChunks();
        }
    }

    public void setDelayAfterWrite(long delay) {
        this.delayAfterWrite = delay;
    }
}
