/*
 * Gives each bean Parcelable support by reflection instead of hand-written code. writeToParcel
 * walks the instance fields, superclass fields first, and writes each with Parcel.writeValue. The
 * Creator from creator() builds an object with the no-argument constructor and reads the values
 * back in the same order. Subclasses therefore need an accessible no-argument constructor and only
 * field types that writeValue can handle. Static and transient fields are skipped on both sides.
 */
package com.easemob.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Beans travel in Intents and Bundles: each field is parcelled in turn, in declaration order. */
public abstract class RPBean implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field f : fields(getClass())) {
                dest.writeValue(f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        // Recursion stops at RPBean, so for PayInfo the list is BankInfo's fields followed by
        // PayInfo's, and writing and reading see the same order.
        if (c.getSuperclass() != RPBean.class) {
            list.addAll(fields(c.getSuperclass()));
        }
        for (Field f : c.getDeclaredFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static <T> Creator<T> creator(final Class<T> c) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    T t = c.newInstance();
                    for (Field f : fields(c)) {
                        // Reading uses the bean class's loader so that nested beans, and lists of
                        // them, can be rebuilt.
                        f.set(t, source.readValue(c.getClassLoader()));
                    }
                    return t;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(c, size);
            }
        };
    }
}
