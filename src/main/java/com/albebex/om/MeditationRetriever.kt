/*
 * Maps each MeditationType to a fixed MeditationItem built only from compile-time resource ids.
 * Each item holds a raw media file, a title string, and author, license and source credits. Both
 * items carry the same license and source, and differ in audio, title and author.
 */
package com.albebex.om

class MeditationRetriever : IMeditationRetriever {
    /**
     * The when expression is exhaustive over the enum, so adding a constant to MeditationType
     * fails compilation until a branch is added here.
     */
    override fun getMeditation(type: MeditationType): MeditationItem = when (type) {
        // The trailing unnamed null fills the item's sixth parameter by position, after the five
        // named arguments.
        MeditationType.GUIDED ->
            MeditationItem(
                    mediaFileRaw = R.raw.omorain_10min_breathing,
                    titleString = R.string.mdtn_title_omorain_10min_breathing,
                    author = MeditationAuthor(
                            titleId = R.string.mdtn_author_omorain,
                            linkId = R.string.mdtn_authorlnk_omorain,
                            imageId = R.drawable.emblem_author_omorain
                    ),
                    license = MeditationLicense(
                            titleId = R.string.license_cc_by_nc_sa_4,
                            linkId = R.string.licenselnk_cc_by_nc_sa,
                            imageId = R.drawable.emblem_creativecommons
                    ),
                    source = MeditationSource(
                            titleId = R.string.mdtn_src_freemindfulness,
                            linkId = R.string.mdtn_srclnk_freemindfulness,
                            imageId = R.drawable.emblem_freemindfulness
                    ),
                    null
            )
        // Unlike the guided branch, the author here has imageId = null, so any code showing author
        // credits gets no emblem for this item.
        MeditationType.UNGUIDED ->
            MeditationItem(
                    mediaFileRaw = R.raw.morgan_10min_unguided,
                    titleString = R.string.mdtn_title_morgan_10min_unguided,
                    author = MeditationAuthor(
                            titleId = R.string.mdtn_author_morgan,
                            linkId = R.string.mdtn_authorlnk_morgan,
                            imageId = null
                    ),
                    license = MeditationLicense(
                            titleId = R.string.license_cc_by_nc_sa_4,
                            linkId = R.string.licenselnk_cc_by_nc_sa,
                            imageId = R.drawable.emblem_creativecommons
                    ),
                    source = MeditationSource(
                            titleId = R.string.mdtn_src_freemindfulness,
                            linkId = R.string.mdtn_srclnk_freemindfulness,
                            imageId = R.drawable.emblem_freemindfulness
                    ),
                    null
            )
    }
}
