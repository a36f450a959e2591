/*
 * Holds fields parsed from an advertisement (flags, one UUID, local name, manufacturer bytes) and
 * carries them across a Parcel.
 */
package com.velrivik.lib.ble.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * 蓝牙广播解析
 */
public class ParsedUuidV2 implements Parcelable {
    public byte flags;
    public UUID uuids;
    public String localName;
    public byte[] manufacturer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order uuids, localName, manufacturer, flags must match both readFromParcel and the
        // Parcel constructor; changing one alone shifts every field that follows.
        dest.writeSerializable(uuids);
        dest.writeString(localName);
        dest.writeByteArray(manufacturer);
        dest.writeByte(this.flags);
    }
    /**
     * Refills an existing instance in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        uuids = (UUID) source.readSerializable();
        localName = source.readString();
        manufacturer = source.createByteArray();
        flags = source.readByte();
    }



    public ParsedUuidV2() {

    }



    protected ParsedUuidV2(Parcel in) {
        uuids = (UUID) in.readSerializable();
        localName = in.readString();
        manufacturer = in.createByteArray();
        flags = in.readByte();
    }

    public static final Creator<ParsedUuidV2> CREATOR = new Creator<ParsedUuidV2>() {
        @Override
        public ParsedUuidV2 createFromParcel(Parcel in) {
            return new ParsedUuidV2(in);
        }

        @Override
        public ParsedUuidV2[] newArray(int size) {
            return new ParsedUuidV2[size];
        }
    };
}
