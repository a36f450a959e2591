/*
 * Control byte values and block sizes for an XMODEM-style transfer: SOH marks a 128-byte block and
 * STX a 1024-byte block, and the remaining codes signal end, acknowledge, retransmit, start and
 * cancel.
 */
package com.velrivik.bl1175lib.constants;

/**
 * <p>
 * 类描述：协议
 */
public class Protocol {

    public static final int SOH = 0x01;     // 128字节数据包
    public static final int STX = 0x02;     // 1024字节数据包
    public static final int EOT = 0x04;     // 结束标志
    public static final int ACK = 0x06;     // 应答
    public static final int NAK = 0x15;     // 重传
    public static final int C = 0x43;        // 请求开始传输（字符‘C’的ASCII码）
    public static final int CA = 0x18;       // 取消传输

    public static final int SOH_LEN = 128;
    public static final int STX_LEN = 1024;
}
