/*
 * Checks that MeditationItem survives a Parcel write and read unchanged. Both cases are run: one
 * with every value set, and one with the author and source link and image ids and the changes
 * string null.
 */
package com.albebex.om

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeditationItemParcelTest {
  private fun roundTrip(item: MeditationItem): MeditationItem {
    val parcel = Parcel.obtain()
    // Flags 0 write the item as plain data, not as a return value.
    parcel.writeParcelable(item, 0)
    // Rewinds to the start, since reading from the write position would find no data.
    parcel.setDataPosition(0)
    // MeditationItem's class loader lets the parcel find the item's type; !! makes the test fail
    // if null comes back.
    return parcel.readParcelable<MeditationItem>(MeditationItem::class.java.classLoader)!!
        .also { parcel.recycle() }
  }

  // Every field distinct, so a swapped read shows.
  private fun assertSameFields(item: MeditationItem, copy: MeditationItem) {
    assertEquals(listOf(item.mediaFileRaw, item.titleString, item.changesString),
        listOf(copy.mediaFileRaw, copy.titleString, copy.changesString))
    assertEquals(listOf(item.author.titleId, item.author.linkId, item.author.imageId),
        listOf(copy.author.titleId, copy.author.linkId, copy.author.imageId))
    assertEquals(listOf(item.license.titleId, item.license.linkId, item.license.imageId),
        listOf(copy.license.titleId, copy.license.linkId, copy.license.imageId))
    assertEquals(listOf(item.source.titleId, item.source.linkId, item.source.imageId),
        listOf(copy.source.titleId, copy.source.linkId, copy.source.imageId))
  }

  @Test
  fun itemsSurviveParcelWithAndWithoutNulls() {
    val full = MeditationItem(1, 2, MeditationAuthor(3, 4, 5), MeditationLicense(6, 7, 8),
        MeditationSource(9, 10, 11), 12)
    // Ids keep the same positions as full, so only the nulls differ between the two cases.
    val nulls = MeditationItem(1, 2, MeditationAuthor(3, null, null), MeditationLicense(6, 7, 8),
        MeditationSource(9, null, null), null)
    for (item in listOf(full, nulls))
      assertSameFields(item, roundTrip(item))
  }
}
