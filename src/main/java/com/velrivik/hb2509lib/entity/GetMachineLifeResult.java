/*
 * Response carrying one integer machine-life value, which toString labels "second" and wraps in
 * single quotes.
 */
package com.velrivik.hb2509lib.entity;

public class GetMachineLifeResult extends SendCmdResponse{
    private int machineLife;

    public int getMachineLife() {
        return machineLife;
    }

    public void setMachineLife(int machineLife) {
        this.machineLife = machineLife;
    }

    @Override
    public String toString() {
        return "GetMachineLifeResult{" +
                "second='" + machineLife + '\'' +
                '}';
    }
}
