package com.easemob.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;

/** Beans travel in Intents and Bundles: they are parcelled through Java serialization. */
public abstract class RPBean implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    static <T> Creator<T> creator(final Class<T> c) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return c.cast(source.readSerializable());
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(c, size);
            }
        };
    }
}
