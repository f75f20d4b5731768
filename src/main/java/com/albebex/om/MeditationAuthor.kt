/*
 * Carries an author's title, link and image resource ids as a Parcelable so they can travel inside
 * a MeditationItem.
 */
package com.albebex.om

import android.os.Parcel
import android.os.Parcelable

class MeditationAuthor(val titleId: Int, val linkId: Int?, val imageId: Int?) : Parcelable {
    override fun describeContents() = 0

    /**
     * writeValue keeps null for the optional ids; the Parcel constructor must read the fields in
     * this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(titleId)
        writeValue(linkId)
        writeValue(imageId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationAuthor> = object : Parcelable.Creator<MeditationAuthor> {
            override fun createFromParcel(source: Parcel): MeditationAuthor = MeditationAuthor(source)
            override fun newArray(size: Int): Array<MeditationAuthor?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?
    )
}
