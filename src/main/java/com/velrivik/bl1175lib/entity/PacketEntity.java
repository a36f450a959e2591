/*
 * Holds the fields of one received frame, split out of the raw bytes by parseData. The head and
 * command are at bytes 0 and 1, and the CRC is the last byte. Bytes 0 and 1 are read in the same
 * order Cmd writes when sending.
 */
package com.velrivik.bl1175lib.entity;

public class PacketEntity {

    private byte head; // 协议头
    private byte length; //长度
    private byte cmd; // 命令
    private byte[] packetData; // 包数据
    private byte crc; // 校验码

    public byte getHead() {
        return head;
    }

    public byte getLength() {
        return length;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte[] getPacketData() {
        return packetData;
    }

    public byte getCrc() {
        return crc;
    }

    public void setHead(byte head) {
        this.head = head;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setPacketData(byte[] packetData) {
        this.packetData = packetData;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    /**
     * 解析接收到的数据包
     */
    public static PacketEntity parseData(byte[] recData) {
        PacketEntity packetEntity = new PacketEntity();
        // A 3-byte frame carries no length or data, so length stays 0 and packetData stays null.
        if (recData.length == 3) {          //无数据：头、命令、校验码

            packetEntity.setHead(recData[0]);
            packetEntity.setCmd(recData[1]);

            packetEntity.setCrc(recData[2]);
        } else if (recData.length > 4) {
            packetEntity.setHead(recData[0]);
            packetEntity.setCmd(recData[1]);
            packetEntity.setLength(recData[2]);

            packetEntity.setCrc(recData[recData.length - 1]);

            byte[] data = new byte[recData.length - 4];
            System.arraycopy(recData, 3, data, 0, data.length);
            packetEntity.setPacketData(data);
        }
        return packetEntity;
    }
}
