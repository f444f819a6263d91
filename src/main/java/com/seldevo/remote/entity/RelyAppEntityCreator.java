/*
 * Parcelable creator that rebuilds RelyAppEntity objects from a Parcel and allocates typed arrays
 * of them during unmarshalling.
 */
package com.seldevo.remote.entity;

import android.os.Parcel;

final class RelyAppEntityCreator
    implements android.os.Parcelable.Creator
{

    RelyAppEntityCreator()
    {
    }

    public final Object[] newArray(int i)
    {
        return new RelyAppEntity[i];
    }

    public final Object createFromParcel(Parcel parcel)
    {
        return new RelyAppEntity(parcel, (byte) 0);
    }
}
