/*
 * Holds three integer resource ids for a license's title, link and image, and makes them
 * Parcelable. The ids are written to and read from a Parcel in the same fixed order, so an
 * instance can be passed across Android components.
 */
package com.albebex.om

import android.os.Parcel
import android.os.Parcelable

class MeditationLicense(
    val titleId: Int,
    val linkId: Int,
    val imageId: Int
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. Reordering either side would
     * silently swap the ids.
     */
    constructor(`in`: Parcel) : this(
        `in`.readInt(),
        `in`.readInt(),
        `in`.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(titleId)
        dest.writeInt(linkId)
        dest.writeInt(imageId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationLicense> = object : Parcelable.Creator<MeditationLicense> {
            override fun createFromParcel(source: Parcel): MeditationLicense = MeditationLicense(source)

            override fun newArray(size: Int): Array<MeditationLicense?> = arrayOfNulls(size)
        }
    }
}
