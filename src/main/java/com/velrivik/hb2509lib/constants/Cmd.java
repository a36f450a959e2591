/*
 * Protocol constants: integer header values for outgoing and incoming packets, plus fixed command
 * strings for status, version, key actions and run-time queries. Every command string is ten hex
 * digits long and begins with "aa", the same digits as SEND_HEAD written in hex.
 */
package com.velrivik.hb2509lib.constants;

public class Cmd {
    public static final int SEND_HEAD = 0xAA;
    public static final int RECEIVE_HEAD = 0x55;

    //获取设备版本号
    public static final String GET_VERSION = "aa010c00f6";
    //获取设备状态
    public static final String GET_STATUS = "aa010b0088";
    //key-开机
    public static final String KEY_ON = "aa01010075";
    //key-关机
    public static final String KEY_OFF = "aa0102000a";
    //key-搅拌
    public static final String HOLD_PAUSE = "aa0103008a";
    //Key -解脱
    public static final String RELEASE_PAUSE = "aa010400f4";
    //key-防冰冻清洗
    public static final String KEY_CLEAR = "aa01050074";
    //key-坚冰奶昔
    public static final String KEY_ICE = "aa0106000b";
    //key-果沙奶昔
    public static final String KEY_SMOOTHIE = "aa0107008b";
    //key-甜品
    public static final String KEY_DESSERTS = "aa01090077";
    //key-汤品
    public static final String KEY_SOUPS = "aa010800f7";
    //获取可运行时长
    public static final String GET_RUNNING_LIFE = "aa010d0076";

}
