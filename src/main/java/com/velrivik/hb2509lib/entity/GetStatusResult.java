/*
 * Response object holding one device status report as plain integer fields: motor state, cup latch
 * state, power mode, pulse signal, actual and set speed, run time, error bits and a first-start
 * flag. It extends SendCmdResponse and only stores and prints values, and because no parsing or
 * range checks happen here, any int is accepted.
 */
package com.velrivik.hb2509lib.entity;

public class GetStatusResult extends SendCmdResponse{
    //0:电机空闲，1:电机正转，2:电机反转，3:电机防冰冻转
    private int motorStatus;
    //0:锁扣关闭无杯，1:锁扣关闭有杯，2:锁扣打开
    private int cupStatus;
    //0:关机模式，1:开机模式
    private int mode;
    //脉冲状态（开关信号）0:无脉冲，1:有脉冲
    private int pulseStatus;
    //电机转速
    private int speed;
    //设置转速
    private int settingSpeed;
    //电机运行时间
    private int time;
    //错误（0-正常、1-异常）bit0:高转速异常 bit1:低转速异常
    private int error;
    //是否第一次开机 0：否 1：是
    private int firstStart;

    /**
     * Returns the raw bit field: test error & 1 for the high-speed fault and error & 2 for the
     * low-speed fault, so a value of 3 means both are set.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getMotorStatus() {
        return motorStatus;
    }

    public void setMotorStatus(int motorStatus) {
        this.motorStatus = motorStatus;
    }

    public int getCupStatus() {
        return cupStatus;
    }

    public void setCupStatus(int cupStatus) {
        this.cupStatus = cupStatus;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSettingSpeed() {
        return settingSpeed;
    }

    public void setSettingSpeed(int settingSpeed) {
        this.settingSpeed = settingSpeed;
    }

    public int getPulseStatus() {
        return pulseStatus;
    }

    public void setPulseStatus(int pulseStatus) {
        this.pulseStatus = pulseStatus;
    }

    public int getFirstStart() {
        return firstStart;
    }

    public void setFirstStart(int firstStart) {
        this.firstStart = firstStart;
    }

    /**
     * Lists all nine fields in declaration order, which is useful for logging a full status
     * snapshot.
     */
    @Override
    public String toString() {
        return "GetStatusResult{" +
                "motorStatus=" + motorStatus +
                ", cupStatus=" + cupStatus +
                ", mode=" + mode +
                ", pulseStatus=" + pulseStatus +
                ", speed=" + speed +
                ", settingSpeed=" + settingSpeed +
                ", time=" + time +
                ", error=" + error +
                ", firstStart=" + firstStart +
                '}';
    }
}
