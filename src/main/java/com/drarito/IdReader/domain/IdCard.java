/*
 * Carries the data read from an ID card, text fields plus a portrait Bitmap, and lets it cross
 * Android component boundaries as a Parcelable. writeToParcel writes the thirteen strings and then
 * the portrait. The Parcel constructor reads them back in the same order, and CREATOR is the entry
 * point Android uses to rebuild instances and arrays.
 */
package com.drarito.IdReader.domain;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

/**
 * 身份证信息
 */
@Getter
@Setter
public class IdCard implements Parcelable {
    private String name;
    private String gender;
    private String ethnic;
    private String birthday;
    private String address;
    private String number;
    private String issuing;
    private String issuingDate;
    private String expiryDate;
    private String passId;
    private String signFreq;
    private String papersType;
    /** 64 位十六进制 */
    private String dn;
    private Bitmap portrait;

    public IdCard() {
    }

    /**
     * The field order here must match writeToParcel exactly. A new field must go in the same
     * position in both methods, or every later field is read into the wrong slot.
     */
    protected IdCard(Parcel in) {
        name = in.readString();
        gender = in.readString();
        ethnic = in.readString();
        birthday = in.readString();
        address = in.readString();
        number = in.readString();
        issuing = in.readString();
        issuingDate = in.readString();
        expiryDate = in.readString();
        passId = in.readString();
        signFreq = in.readString();
        papersType = in.readString();
        dn = in.readString();
        // The Bitmap class loader is passed so the portrait can be unparcelled; a null portrait
        // comes back as null.
        portrait = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(ethnic);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(number);
        dest.writeString(issuing);
        dest.writeString(issuingDate);
        dest.writeString(expiryDate);
        dest.writeString(passId);
        dest.writeString(signFreq);
        dest.writeString(papersType);
        dest.writeString(dn);
        dest.writeParcelable(portrait, flags);
    }

    /**
     * Returns zero because no file descriptors are flagged in the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdCard> CREATOR = new Creator<IdCard>() {
        @Override
        public IdCard createFromParcel(Parcel in) {
            return new IdCard(in);
        }

        @Override
        public IdCard[] newArray(int size) {
            return new IdCard[size];
        }
    };
}
