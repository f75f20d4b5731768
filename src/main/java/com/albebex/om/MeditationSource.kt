/*
 * Parcelable credit for where a meditation comes from, with a required title resource id and
 * optional link and image ids. Nullable fields are written with type tags so that null survives
 * the round trip.
 */
package com.albebex.om

import android.os.Parcel
import android.os.Parcelable

class MeditationSource(
    val titleId: Int,
    val linkId: Int?,
    val imageId: Int?
) : Parcelable {
    /**
     * The title uses readInt because it is never null. Link and image use readValue so a written
     * null comes back as null. The order must match writeToParcel.
     */
    constructor(`in`: Parcel) : this(
        `in`.readInt(),
        `in`.readValue(Int::class.java.classLoader) as Int?,
        `in`.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    /**
     * writeValue stores a type tag with each id, so a null link or image is restored as null
     * rather than 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(titleId)
        dest.writeValue(linkId)
        dest.writeValue(imageId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationSource> = object : Parcelable.Creator<MeditationSource> {
            override fun createFromParcel(source: Parcel): MeditationSource = MeditationSource(source)

            override fun newArray(size: Int): Array<MeditationSource?> = arrayOfNulls(size)
        }
    }
}
