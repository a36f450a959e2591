/*
 * Checks two parsers against hand-built bytes. ScanRecord reads BLE advertising structures into
 * service UUIDs and manufacturer data. PabulumService.parseReading turns an eight-byte weighing
 * frame into a FoodData.
 */
package cn.net.zalvotia.pabulumlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.ParcelUuid;

import cn.net.zalvotia.pabulumlibrary.entity.FoodData;
import cn.net.zalvotia.pabulumlibrary.pabulum.PabulumService;
import cn.net.zalvotia.pabulumlibrary.scandecoder.ScanRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PabulumLibraryTest {

    @Test
    public void scanRecordsGiveServiceUuidsAndManufacturerData() {
        // Each structure is a length byte that counts its type byte, then the type and the data.
        // 16-bit UUIDs are little-endian, so B0 FF gives 0xFFB0, and the 128-bit UUID's bytes are
        // reversed, so 10..01 gives 01020304-…-0f10.
        byte[] record = {2, 0x01, 0x06, 5, 0x03, (byte) 0xB0, (byte) 0xFF, 0x0D, 0x18,
                17, 0x07, 0x10, 0x0F, 0x0E, 0x0D, 0x0C, 0x0B, 0x0A, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01,
                4, (byte) 0xFF, (byte) 0xAC, 0x04, 0x01};
        ScanRecord parsed = ScanRecord.parseFromBytes(record);
        assertEquals(Arrays.asList(ParcelUuid.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("01020304-0506-0708-090a-0b0c0d0e0f10")), parsed.getServiceUuids());
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x04, 0x01}, parsed.getManufacturerSpecificData());

        // The second structure claims 9 bytes where only 2 remain, so it is dropped and there is
        // no manufacturer data, while the complete UUID before it is kept.
        ScanRecord truncated = ScanRecord.parseFromBytes(new byte[]{3, 0x03, (byte) 0xB0, (byte) 0xFF, 9, (byte) 0xFF, (byte) 0xAC});
        assertEquals(Collections.singletonList(ParcelUuid.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")), truncated.getServiceUuids());
        assertNull(truncated.getManufacturerSpecificData());
    }

    /**
     * Frame layout: 0xAC, 0x01, unit, sign, decimals, then a 24-bit big-endian count. The result
     * joins weight, data text and unit with spaces.
     */
    private static String reading(int unit, int sign, int decimals, int count) {
        FoodData data = PabulumService.parseReading(new byte[]{(byte) 0xAC, 0x01, (byte) unit, (byte) sign, (byte) decimals,
                (byte) (count >> 16), (byte) (count >> 8), (byte) count});
        return data.getWeight() + " " + data.getData() + " " + data.getUnit();
    }

    @Test
    public void readingFramesParseWithTheirUnitAndDecimals() {
        // 70000 is 0x011170, which needs all three count bytes. With 0 decimals the text has no
        // decimal point.
        assertEquals("70000.0 70000 0", reading(0, 0, 0, 70000));
        // 1250 with 3 decimals is 1.25 as a number, but the text keeps all three decimals: 1.250.
        assertEquals("1.25 1.250 4", reading(4, 0, 3, 1250));
        assertEquals("-0.55 -0.55 2", reading(2, 1, 2, 55));
        assertEquals("8.8 8.8 3", reading(3, 0, 1, 88));
        // A three-byte frame whose second byte is 0x02, and a full frame that starts with 0x55,
        // both yield null.
        assertNull(PabulumService.parseReading(new byte[]{(byte) 0xAC, 0x02, 0x00}));
        assertNull(PabulumService.parseReading(new byte[]{0x55, 0x01, 0, 0, 0, 0, 0, 1}));
    }
}
