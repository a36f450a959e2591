/*
 * Parcelable holder for a Bluetooth device's name, head, product code, MAC and an optional BLE MAC
 * for an external module. All five fields are strings that are written to and read from a Parcel
 * in one fixed order, so an instance can be rebuilt elsewhere through CREATOR.
 */
package com.velrivik.hb2509lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BleEntity implements Parcelable {
    private String bluetoothName;
    private String head;
    private String productCode;
    private String mac;
    //外挂模块时，为ble mac地址，否则为空
    private String bleMac;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, head, productCode, mac, bleMac, and readFromParcel and the Parcel
        // constructor read back in exactly this order, so reordering any one of them breaks the
        // other two.
        dest.writeString(bluetoothName);
        dest.writeString(head);
        dest.writeString(productCode);
        dest.writeString(mac);
        dest.writeString(bleMac);
    }

    /**
     * Refills an existing instance from a Parcel, mirroring the protected constructor, and the
     * parcel must be positioned at data written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        bluetoothName = source.readString();
        head = source.readString();
        productCode = source.readString();
        mac = source.readString();
        bleMac = source.readString();
    }

    public BleEntity() {
    }

    protected BleEntity(Parcel in) {
        bluetoothName = in.readString();
        head = in.readString();
        productCode = in.readString();
        mac = in.readString();
        bleMac = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<BleEntity> CREATOR = new Creator<BleEntity>() {
        @Override
        public BleEntity createFromParcel(Parcel source) {
            return new BleEntity(source);
        }

        @Override
        public BleEntity[] newArray(int size) {
            return new BleEntity[size];
        }
    };
}
