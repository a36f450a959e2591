/*
 * Tests ChunkWriter, which splits a frame into writes of at most 100 bytes on the handler's output
 * stream and then posts one message whose arg1 is 0 on success or -1 on failure. The handler
 * records each arg1, and write runs the writer on the test thread and idles the main looper so the
 * message is delivered.
 */
package com.velrivik.lib.spp.bt.control;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChunkWriterTest {
    private final List<Integer> writes = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();
    private final BTMessageHandler handler = new BTMessageHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.arg1);
        }
    };

    private void write(int length) {
        new ChunkWriter(handler, new byte[length]).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesGoOutInChunksOfAHundredBytes() {
        handler.setOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
                writes.add(1);
            }

            @Override
            public void write(byte[] b) {
                writes.add(b.length);
            }
        });
        // 250 bytes go out as 100, 100 and 50; 200 bytes go out as exactly two full chunks.
        write(250);
        assertEquals(List.of(100, 100, 50), writes);
        writes.clear();
        write(200);
        assertEquals(List.of(100, 100), writes);
        // A zero-length frame writes nothing but still reports success, which gives three results
        // of 0.
        write(0);
        assertEquals(List.of(100, 100), writes);
        assertEquals(List.of(0, 0, 0), results);
    }

    @Test
    public void withoutALinkTheWriteFails() {
        // No output stream was set, so the write fails with -1.
        write(3);
        assertEquals(List.of(-1), results);
    }

    @Test
    public void aWriteThatBreaksOffReportsOnlyTheFailure() {
        // OutputStream.write(byte[]) falls back to write(int), so the first chunk throws. Only -1
        // is reported, with no success before it.
        handler.setOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("link dropped");
            }
        });
        write(3);
        assertEquals(List.of(-1), results);
    }
}
