/*
 * Fills the detail screen for the MeditationItem passed as MEDITATION_EXTRA with its title,
 * author, source, license and changes. Each credit line formats a template string with the
 * referenced title. Link ids, when present, become click listeners that open the URL with
 * ACTION_VIEW.
 */
package com.albebex.om

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class MeditationDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meditation_detail)

        // The caller must supply this extra, because the fields below are read from it without a
        // null check.
        val meditation = intent.getParcelableExtra<MeditationItem>(MEDITATION_EXTRA)

        // Navigates up to the parent activity through NavUtils.
        findViewById<ImageButton>(R.id.upButton).setOnClickListener { NavUtils.navigateUpFromSameTask(this@MeditationDetailActivity) }

        val authorString = String.format(getString(R.string.author_text), getString(meditation.author.titleId))
        findViewById<TextView>(R.id.meditationTitle).text = getString(meditation.titleString)
        findViewById<TextView>(R.id.authorText).text = authorString
        // Authors without an image fall back to the generic emblem, whereas a missing source image
        // below just leaves the layout's emblem unchanged.
        findViewById<ImageView>(R.id.authorEmblem).setImageResource(meditation.author.imageId ?: R.drawable.emblem_author_generic)

        val authorLink = meditation.author.linkId
        // Without a link id the container gets no listener, so tapping it does nothing.
        if(authorLink != null)
            findViewById<LinearLayout>(R.id.authorContainer).setOnClickListener {
                val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(authorLink)))
                startActivity(linkIntent) }


        val sourceString = String.format(getString(R.string.source_text), getString(meditation.source.titleId))
        findViewById<TextView>(R.id.sourceText).text = sourceString
        val sourceImage = meditation.source.imageId
        if(sourceImage != null)
            findViewById<ImageView>(R.id.sourceEmblem).setImageResource(sourceImage)
        val sourceLink = meditation.source.linkId
        if(sourceLink != null)
            findViewById<LinearLayout>(R.id.sourceContainer).setOnClickListener {
                val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(sourceLink)))
                startActivity(linkIntent) }


        val licenseString = String.format(getString(R.string.license_text), getString(meditation.license.titleId))
        findViewById<TextView>(R.id.licenseText).text = licenseString
        findViewById<ImageView>(R.id.licenseEmblem).setImageResource(meditation.license.imageId)
        // Unlike author and source, the license link is attached without a null check.
        findViewById<LinearLayout>(R.id.licenseContainer).setOnClickListener {
            val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(meditation.license.linkId)))
            startActivity(linkIntent) }

        val changesString = meditation.changesString
        // When this is null, changesText keeps whatever text the layout gives it.
        if(changesString != null)
            findViewById<TextView>(R.id.changesText).text = getString(changesString)
    }

    companion object {
        val MEDITATION_EXTRA: String = "meditation"
    }
}
