/*
 * Parcelable holder with public fields for a flags byte, one UUID, a local name and a manufacturer
 * byte array.
 */
package com.velrivik.hb2509lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ParsedUuid implements Parcelable {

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
        // Writes uuids first and flags last, unlike declaration order, and the Parcel constructor
        // reads in this same order, which is the order that must stay matched. The UUID goes
        // through writeSerializable.
        dest.writeSerializable(this.uuids);
        dest.writeString(this.localName);
        dest.writeByteArray(this.manufacturer);
        dest.writeByte(this.flags);
    }

    public ParsedUuid() {
    }

    protected ParsedUuid(Parcel in) {
        this.uuids = (UUID) in.readSerializable();
        this.localName = in.readString();
        this.manufacturer = in.createByteArray();
        this.flags = in.readByte();
    }

    public static final Creator<ParsedUuid> CREATOR = new Creator<ParsedUuid>() {
        @Override
        public ParsedUuid createFromParcel(Parcel source) {
            return new ParsedUuid(source);
        }

        @Override
        public ParsedUuid[] newArray(int size) {
            return new ParsedUuid[size];
        }
    };

}
