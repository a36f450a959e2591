package cn.net.zalvotia.pabulumlibrary.scandecoder;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The parts of a BLE advertising record the scale scan reads: the service UUIDs and the
 * manufacturer data (the whole 0xFF structure, so a scale's starts with 0xAC, then its type).
 */
public class ScanRecord {
    private static final String BASE_UUID = "%08x-0000-1000-8000-00805f9b34fb";
    private final List<ParcelUuid> serviceUuids = new ArrayList<>();
    private byte[] manufacturerSpecificData;

    private ScanRecord() {
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public byte[] getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * Walks the (length, type, data) structures; a truncated structure ends the walk, keeping what
     * was read before it. Never returns null.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 2, length - 1).order(ByteOrder.LITTLE_ENDIAN);
            if (type == 0x02 || type == 0x03) {
                while (data.remaining() >= 2) {
                    record.serviceUuids.add(ParcelUuid.fromString(String.format(BASE_UUID, data.getShort() & 0xffff)));
                }
            } else if (type == 0x04 || type == 0x05) {
                while (data.remaining() >= 4) {
                    record.serviceUuids.add(ParcelUuid.fromString(String.format(BASE_UUID, data.getInt())));
                }
            } else if (type == 0x06 || type == 0x07) {
                while (data.remaining() >= 16) {
                    long lsb = data.getLong();
                    long msb = data.getLong();
                    record.serviceUuids.add(new ParcelUuid(new UUID(msb, lsb)));
                }
            } else if (type == 0xFF) {
                record.manufacturerSpecificData = new byte[length - 1];
                data.get(record.manufacturerSpecificData);
            }
            i += length + 1;
        }
        return record;
    }
}
