/*
 * Splits a raw byte array into a packet's header, address, command, length, optional data and
 * trailing check byte. parseData is the only method that fills fields from bytes, and the setters
 * let callers build or adjust a packet by hand.
 */
package com.velrivik.hb2509lib.entity;

public class PacketEntity {
    //包头1字节
    private byte header;
    //射频地址1字节
    private byte address;
    //命令1字节
    private byte cmd;
    //数据长度1字节
    private byte length;
    //数据
    private byte[] packetData;
    //校验1字节
    private byte crc;

    public byte getHeader() {
        return header;
    }

    public void setHeader(byte header) {
        this.header = header;
    }

    public byte getAddress() {
        return address;
    }

    public void setAddress(byte address) {
        this.address = address;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getLength() {
        return length;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public byte[] getPacketData() {
        return packetData;
    }

    public void setPacketData(byte[] packetData) {
        this.packetData = packetData;
    }

    public byte getCrc() {
        return crc;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    /**
     * Five bytes means no data, so packetData stays null. Arrays shorter than five return an
     * entity with all bytes zero, and the length byte is stored as read without being compared to
     * the array size.
     */
    public static PacketEntity parseData(byte[] data) {
        PacketEntity entity = new PacketEntity();
        if (data.length == 5) {
            entity.setHeader(data[0]);
            entity.setAddress(data[1]);
            entity.setCmd(data[2]);
            entity.setLength(data[3]);
            entity.setCrc(data[4]);
        } else if (data.length > 5) {
            entity.setHeader(data[0]);
            entity.setAddress(data[1]);
            entity.setCmd(data[2]);
            entity.setLength(data[3]);
            entity.setCrc(data[data.length - 1]);

            // Data is everything between the four leading bytes and the final crc byte, so an
            // 8-byte array yields indices 4 to 6, which is three bytes.
            byte[] packetData = new byte[data.length - 5];
            System.arraycopy(data, 4, packetData, 0, packetData.length);
            entity.setPacketData(packetData);
        }


        return entity;
    }
}
