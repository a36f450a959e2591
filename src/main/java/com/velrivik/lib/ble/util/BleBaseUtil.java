package com.velrivik.lib.ble.util;

import com.velrivik.lib.ble.entity.ParsedUuidV2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Hex helpers of the SPP library, plus the reading of a BLE advertising record.
 */
public class BleBaseUtil extends com.velrivik.lib.spp.utils.BleBaseUtil {

    /**
     * Walks the advertising structures (length, type, data): flags (0x01), 16- and 128-bit service
     * UUIDs (0x02-0x07, the first one kept), the local name (0x08, 0x09) and the manufacturer data
     * (0xFF). A truncated structure ends the walk.
     */
    public static ParsedUuidV2 parseData(byte[] scanRecord) {
        ParsedUuidV2 parsed = new ParsedUuidV2();
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, i + 2, data, 0, data.length);
            switch (type) {
                case 0x01:
                    if (data.length > 0) {
                        parsed.flags = data[0];
                    }
                    break;
                case 0x02:
                case 0x03:
                    if (parsed.uuids == null && data.length >= 2) {
                        int shortUuid = (data[0] & 0xff) | (data[1] & 0xff) << 8;
                        parsed.uuids = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
                    }
                    break;
                case 0x06:
                case 0x07:
                    if (parsed.uuids == null && data.length >= 16) {
                        ByteBuffer buffer = ByteBuffer.wrap(data, 0, 16).order(ByteOrder.LITTLE_ENDIAN);
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsed.uuids = new UUID(msb, lsb);
                    }
                    break;
                case 0x08:
                case 0x09:
                    parsed.localName = new String(data);
                    break;
                case 0xFF:
                    parsed.manufacturer = data;
                    break;
                default:
                    break;
            }
            i += length + 1;
        }
        return parsed;
    }
}
