/*
 * Parcelable holder of one app's package name, app name and version code. The package-private
 * constructor reads a parcel back in the same order that writeToParcel writes it.
 */
package com.seldevo.remote.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app that the app store's rely service lists in its reply ("data"). The fields are the keys
 * this app sends to the store: package name, app name and version code, written in that order.
 */
public final class RelyAppEntity implements Parcelable {

    public static final Parcelable.Creator CREATOR = new RelyAppEntityCreator();

    private String packageName;
    private String appName;
    private int versionCode;

    /**
     * The reads must stay in step with writeToParcel (string, string, int). If one order changes
     * and the other does not, the fields shift.
     */
    RelyAppEntity(Parcel parcel, byte b) {
        packageName = parcel.readString();
        appName = parcel.readString();
        versionCode = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeInt(versionCode);
    }
}
