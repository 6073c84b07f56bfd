package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The base of the checkout's models that travel in a Bundle: each is parcelled whole, as its
 * serialised form, and comes back as the same class.
 */
public abstract class BaseModel implements Parcelable, Serializable {

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel in) {
            return (BaseModel) in.readSerializable();
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
