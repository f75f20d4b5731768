/*
 * Shows the meditation player screen and keeps it in step with a bound AudioService. Binding
 * happens in onStart, and onServiceConnected wires the buttons to the binder and registers this
 * activity as presenter. The service then calls back with onAudioPlayed, onAudioPaused,
 * onAudioReset and onMeditationSet, which only toggle views. A Parcelable from savePausedState
 * survives recreation through the instance-state bundle and is handed back to the service on each
 * connection.
 */
package com.albebex.om

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

class MainActivity : AppCompatActivity(), ServiceConnection, AudioContract.Presenter {

    /**
     * Opaque state supplied by the service through savePausedState; it is never inspected here,
     * only stored, persisted across recreation and returned through setPresenter.
     */
    private var savedState: Parcelable? = null
    private val SAVED_STATE = "state"

    /**
     * Idle layout: the reset button is hidden, the meditation settings are visible again and the
     * play icon is shown.
     */
    override fun onAudioReset() {
        println("onReset")
        findViewById<ImageButton>(R.id.resetButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.settingsSection).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_play_96dp)
    }

    /**
     * Paused layout: reset stays available and the settings stay hidden, but the button shows the
     * play icon.
     */
    override fun onAudioPaused() {
        findViewById<ImageButton>(R.id.resetButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.settingsSection).visibility = View.GONE
        findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_play_96dp)
        println("onPause")
    }

    /**
     * Same layout as paused, except the button shows the pause icon.
     */
    override fun onAudioPlayed() {
        findViewById<ImageButton>(R.id.resetButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.settingsSection).visibility = View.GONE
        findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_pause_96dp)
        println("onPlay")
    }

    override fun savePausedState(state: Parcelable) {
        savedState = state
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This is null on a fresh launch; after recreation it restores whatever savePausedState
        // last stored, which may itself be null.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getParcelable(SAVED_STATE)
        }
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, AudioService::class.java)
        bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SAVED_STATE, savedState)
    }

    /**
     * Starting the service before unbinding puts it in the started state, so dropping this binding
     * does not destroy it while the activity is hidden.
     */
    override fun onStop() {
        super.onStop()
        val intent = Intent(this, AudioService::class.java)
        startService(intent)
        unbindService(this)
    }

    /**
     * This throws ClassCastException if the binder is not an OmBinder. The listeners are attached
     * here because they need the binder, and the presenter call hands savedState back to the
     * service.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        setOnClickListeners(service as AudioService.OmBinder)

        service.setPresenter(this, savedState)
        println("service connected")
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }

    private fun setOnClickListeners(service: AudioService.OmBinder) {
        findViewById<Button>(R.id.guidedButton).setOnClickListener { service.setMeditationType(MeditationType.GUIDED) }

        findViewById<Button>(R.id.unguidedButton).setOnClickListener { service.setMeditationType(MeditationType.UNGUIDED) }

        findViewById<ImageButton>(R.id.playButton).setOnClickListener { service.togglePlayPause() }

        findViewById<ImageButton>(R.id.resetButton).setOnClickListener { service.stop() }
    }

    /**
     * The selected type's button gets the highlighted style: GUIDED passes the guided button as
     * newView and the unguided one as oldView.
     */
    override fun onMeditationSet(meditation: MeditationItem, type: MeditationType) {
        setUpMeditationHeading(meditation)

        when (type) {
            MeditationType.GUIDED -> {
                val unguidedButton = findViewById<Button>(R.id.unguidedButton)
                val guidedButton = findViewById<Button>(R.id.guidedButton)
                toggleButtons(unguidedButton, guidedButton)
            }

            MeditationType.UNGUIDED -> {
                val guidedButton = findViewById<Button>(R.id.guidedButton)
                val unguidedButton = findViewById<Button>(R.id.unguidedButton)
                toggleButtons(guidedButton, unguidedButton)
            }
        }
    }

    private fun setUpMeditationHeading(meditation: MeditationItem) {
        // The span covers the whole title, from 0 to its length, and is inclusive at both ends.
        val meditationTitle = SpannableString(resources.getText(meditation.titleString))
        val dottedUnderlineSpan = CenteredBackgroundSpan(this)
        meditationTitle.setSpan(dottedUnderlineSpan, 0, meditationTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        findViewById<Button>(R.id.meditationHeadingButton).text = meditationTitle
        // The listener captures this meditation, so each call replaces it with one that opens the
        // detail screen for the current item.
        findViewById<Button>(R.id.meditationHeadingButton).setOnClickListener {
            val detailIntent = Intent(this@MainActivity, MeditationDetailActivity::class.java)
            detailIntent.putExtra(MeditationDetailActivity.MEDITATION_EXTRA, meditation)
            startActivity(detailIntent)
        }
    }

    private fun toggleButtons(oldView: Button, newView: Button) {
        // Below API 23 the two-argument setTextAppearance is needed because the single-argument
        // overload is unavailable. Both branches apply RadioBorderlessOn to newView and
        // RadioBorderless to oldView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            newView.setTextAppearance(this, R.style.RadioBorderlessOn)
            oldView.setTextAppearance(this, R.style.RadioBorderless)
        }
        else{
            newView.setTextAppearance(R.style.RadioBorderlessOn)
            oldView.setTextAppearance(R.style.RadioBorderless)
        }
    }
}
