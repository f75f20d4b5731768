/*
 * Bundles one meditation's audio resource, title and credit objects into a Parcelable value, which
 * is how MainActivity hands it to the detail screen.
 */
package com.albebex.om

import android.os.Parcel
import android.os.Parcelable

data class MeditationItem(val mediaFileRaw: Int, val titleString: Int, val author: MeditationAuthor, val license: MeditationLicense, val source: MeditationSource, val changesString: Int?) : Parcelable {
    override fun describeContents() = 0

    /**
     * Nested credits are written with flags 0 and read back with their own class loaders;
     * writeValue lets changesString stay null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(mediaFileRaw)
        writeInt(titleString)
        writeParcelable(author, 0)
        writeParcelable(license, 0)
        writeParcelable(source, 0)
        writeValue(changesString)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationItem> = object : Parcelable.Creator<MeditationItem> {
            override fun createFromParcel(source: Parcel): MeditationItem = MeditationItem(source)
            override fun newArray(size: Int): Array<MeditationItem?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any mismatch would shift
     * every later value.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readParcelable<MeditationAuthor>(MeditationAuthor::class.java.classLoader),
            source.readParcelable<MeditationLicense>(MeditationLicense::class.java.classLoader),
            source.readParcelable<MeditationSource>(MeditationSource::class.java.classLoader),
            source.readValue(Int::class.java.classLoader) as Int?
    )
}
