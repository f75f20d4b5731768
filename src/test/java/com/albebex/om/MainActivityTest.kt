/*
 * Robolectric tests that drive MainActivity and check its play icon, reset button, settings
 * section and heading through play, pause, reset, leaving, coming back and recreation. setUp makes
 * every media source report a 3000 ms length and records each opened DataSource in opened, so a
 * test can name the loaded track by comparing opened.last() with rawSource. Time moves only when
 * idle advances the main looper, which is how tests reach the end of the track. leave and comeBack
 * drive the activity and service callbacks in a fixed order, and the credits tests build
 * MeditationDetailActivity from the intent MainActivity started.
 */
package com.albebex.om

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.app.NavUtils
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The app's jobs, run from MainActivity with the real AudioService bound. Robolectric plays only
 * Android's part: it creates the service, hands its binder to bindService, calls the service
 * callbacks Android would call, and gives ShadowMediaPlayer the media's length (3 s).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  /**
   * Every DataSource the player is given, in order; only the last one is compared, as the track
   * now loaded.
   */
  private val opened = mutableListOf<DataSource>()
  /**
   * Reassigned by the recreation test, so leave and comeBack always act on the most recently bound
   * service.
   */
  private lateinit var service: ServiceController<AudioService>
  private lateinit var main: ActivityController<MainActivity>

  @Before
  fun setUp() {
    // A raw resource is known by its offset in the resource APK, whatever descriptor opens it.
    DataSource.setFileDescriptorTransform { _, offset -> "raw@$offset" }
    // Each source the player prepares is logged, and all of them report the same 3000 ms length,
    // which the timing tests below rely on.
    ShadowMediaPlayer.setMediaInfoProvider { source ->
      opened += source
      ShadowMediaPlayer.MediaInfo(3000, 0)
    }
    // The binder is registered before setup, so any bind the activity makes while it is created
    // already finds this service.
    service = bindNewService()
    main = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Runs main-looper work queued during setup before any test asserts.
    idle()
  }

  /**
   * Creates the service, then registers its onBind result for the AudioService component, so a
   * bindService call from the app receives this instance's binder.
   */
  private fun bindNewService(): ServiceController<AudioService> {
    val intent = Intent(app, AudioService::class.java)
    val controller = Robolectric.buildService(AudioService::class.java, intent).create()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AudioService::class.java), controller.get().onBind(intent))
    return controller
  }

  /**
   * Advances the main looper clock by ms and runs whatever falls due; with the default 0 it runs
   * only work that is already due.
   */
  private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
  private fun <T : View> view(id: Int): T = main.get().findViewById(id)
  /**
   * Each click is followed by idle, so UI updates posted by the click land before the caller
   * asserts.
   */
  private fun click(id: Int) { view<View>(id).performClick(); idle() }
  /**
   * Builds the key the setUp transform gives the same raw resource, "raw@" plus its start offset,
   * so the comparison does not depend on which descriptor opened the file.
   */
  private fun rawSource(rawId: Int) =
      DataSource.toDataSource("raw@" + app.resources.openRawResourceFd(rawId).use { it.startOffset })
  /**
   * Resource id the play button's drawable came from, which tells the play icon from the pause
   * icon.
   */
  private fun playIcon() = shadowOf(view<ImageButton>(R.id.playButton).drawable).createdFromResId

  private fun assertStopped() {
    assertEquals(R.drawable.ic_play_96dp, playIcon())
    assertEquals(View.GONE, view<View>(R.id.resetButton).visibility)
    assertEquals(View.VISIBLE, view<View>(R.id.settingsSection).visibility)
  }

  private fun assertPlaying() {
    assertEquals(R.drawable.ic_pause_96dp, playIcon())
    assertEquals(View.VISIBLE, view<View>(R.id.resetButton).visibility)
    assertEquals(View.GONE, view<View>(R.id.settingsSection).visibility)
  }

  /**
   * Settings visibility is left to the caller, because pausing and restoring are checked
   * differently for it.
   */
  private fun assertPaused() {
    assertEquals(R.drawable.ic_play_96dp, playIcon())
    assertEquals(View.VISIBLE, view<View>(R.id.resetButton).visibility)
  }

  private fun assertHeading(titleId: Int, selected: Int, other: Int) {
    val heading = view<Button>(R.id.meditationHeadingButton).text
    assertEquals(app.getString(titleId), heading.toString())
    // The heading must carry exactly one CenteredBackgroundSpan across its whole text.
    assertEquals(1, (heading as Spanned).getSpans(0, heading.length, CenteredBackgroundSpan::class.java).size)
    // The hex literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt gives the same
    // ARGB bits as the Int that currentTextColor returns.
    assertEquals(0xFF1565C0.toInt(), view<Button>(selected).currentTextColor)
    assertEquals(0xFF616161.toInt(), view<Button>(other).currentTextColor)
  }

  @Test
  fun launchShowsGuidedMeditation() {
    assertHeading(R.string.mdtn_title_omorain_10min_breathing, R.id.guidedButton, R.id.unguidedButton)
    assertStopped()
    // Launch loads the guided track before anything is clicked.
    assertEquals(rawSource(R.raw.omorain_10min_breathing), opened.last())
  }

  @Test
  fun typeButtonsSwitchMeditation() {
    click(R.id.unguidedButton)
    assertHeading(R.string.mdtn_title_morgan_10min_unguided, R.id.unguidedButton, R.id.guidedButton)
    assertEquals(rawSource(R.raw.morgan_10min_unguided), opened.last())

    click(R.id.guidedButton)
    assertHeading(R.string.mdtn_title_omorain_10min_breathing, R.id.guidedButton, R.id.unguidedButton)
    assertEquals(rawSource(R.raw.omorain_10min_breathing), opened.last())
  }

  @Test
  fun playButtonPlaysAndPauses() {
    click(R.id.playButton)
    assertPlaying()
    // Pausing happens 1 s into the 3 s track.
    idle(1000)
    click(R.id.playButton)
    assertPaused()
    assertEquals(View.GONE, view<View>(R.id.settingsSection).visibility)
    // Paused, the 3 s tone does not run on to its end.
    idle(5000)
    assertPaused()
  }

  @Test
  fun resetStopsAndRewinds() {
    click(R.id.playButton)
    idle(1000)
    click(R.id.resetButton)
    assertStopped()

    // Rewound: played again, the tone needs its whole 3 s to end.
    click(R.id.playButton)
    // Only 2500 ms have passed since the rewound start, short of 3000, so the track is still
    // playing; 600 ms more reaches 3100, past its end.
    idle(2500)
    assertPlaying()
    idle(600)
    assertStopped()
  }

  @Test
  fun headingOpensCreditsAndUpLeadsBack() {
    click(R.id.unguidedButton)
    click(R.id.meditationHeadingButton)
    // nextStartedActivity takes the intent the heading click started from the shadow's queue.
    val started = shadowOf(main.get()).nextStartedActivity
    assertEquals(MeditationDetailActivity::class.java.name, started.component!!.className)

    // Building from that intent makes the detail screen show the item MainActivity sent, which is
    // the unguided one after the first click.
    val detail = Robolectric.buildActivity(MeditationDetailActivity::class.java, started).setup().get()
    fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
    fun emblem(id: Int) = shadowOf(detail.findViewById<ImageView>(id).drawable).createdFromResId
    assertEquals("10 Minute Unguided", text(R.id.meditationTitle))
    assertEquals("Author: Morgan", text(R.id.authorText))
    assertEquals("Source: Free Mindfulness Project", text(R.id.sourceText))
    assertEquals("Licence: CC BY-NC-SA 4.0", text(R.id.licenseText))
    assertEquals(app.getString(R.string.no_changes), text(R.id.changesText))
    assertEquals(R.drawable.emblem_author_generic, emblem(R.id.authorEmblem))
    assertEquals(R.drawable.emblem_freemindfulness, emblem(R.id.sourceEmblem))
    assertEquals(R.drawable.emblem_creativecommons, emblem(R.id.licenseEmblem))

    detail.findViewById<View>(R.id.upButton).performClick()
    // NavUtils resolves the detail screen's declared parent, which must be MainActivity.
    assertEquals(MainActivity::class.java.name, NavUtils.getParentActivityIntent(detail)!!.component!!.className)
  }

  @Test
  fun creditRowsOpenTheirLinks() {
    click(R.id.meditationHeadingButton)
    val detail = Robolectric.buildActivity(MeditationDetailActivity::class.java,
        shadowOf(main.get()).nextStartedActivity).setup().get()
    // The default guided item shows its own author emblem rather than the generic one.
    assertEquals(R.drawable.emblem_author_omorain,
        shadowOf(detail.findViewById<ImageView>(R.id.authorEmblem).drawable).createdFromResId)
    // Each credit row, when clicked, must start ACTION_VIEW with its matching link string as data.
    for ((row, link) in listOf(R.id.authorContainer to R.string.mdtn_authorlnk_omorain,
        R.id.sourceContainer to R.string.mdtn_srclnk_freemindfulness,
        R.id.licenseContainer to R.string.licenselnk_cc_by_nc_sa)) {
      detail.findViewById<View>(row).performClick()
      val started = shadowOf(detail).nextStartedActivity
      assertEquals(Intent.ACTION_VIEW, started.action)
      assertEquals(app.getString(link), started.dataString)
    }
  }

  /** Leaving the app as Android does it: onStop starts and unbinds the service. */
  private fun leave(startId: Int) {
    // Order matters: pause and stop first, then the start request, with the given startId, that
    // onStop makes, and finally the unbind.
    main.pause().stop()
    service.startCommand(0, startId)
    service.unbind()
  }

  private fun comeBack() {
    // The return order is start, rebind, resume, with idle at the end so posted updates land.
    main.start()
    service.rebind()
    main.resume()
    idle()
  }

  @Test
  fun leavingWhilePlayingKeepsPlayingInForeground() {
    click(R.id.playButton)
    leave(1)
    val shadowService = shadowOf(service.get())
    val notification = shadowService.lastForegroundNotification
    assertEquals(app.getString(R.string.mdtn_title_omorain_10min_breathing),
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    assertEquals(app.getString(R.string.notification_description),
        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    assertEquals(R.drawable.ic_notification_icon, notification.smallIcon.resId)
    assertEquals(MainActivity::class.java.name,
        shadowOf(notification.contentIntent).savedIntent.component!!.className)
    // After leaving while playing, the service is in the foreground and has not stopped itself.
    assertTrue(!shadowService.isForegroundStopped && !shadowService.isStoppedBySelf)

    comeBack()
    // Coming back takes the service out of the foreground while playback goes on.
    assertTrue(shadowService.isForegroundStopped)
    assertPlaying()
    // The audio reaching its end shows the stopped state and lets the started service go.
    idle(3100)
    assertStopped()
    assertTrue(shadowService.isStoppedBySelf)
  }

  @Test
  fun leavingWhilePausedStopsService() {
    click(R.id.playButton)
    click(R.id.playButton)
    leave(1)
    val shadowService = shadowOf(service.get())
    assertTrue(shadowService.isStoppedBySelf)
    // The paused track posts no foreground notification.
    assertNull(shadowService.lastForegroundNotification)
  }

  @Test
  fun recreatedActivityRestoresPausedStateInNewService() {
    click(R.id.unguidedButton)
    click(R.id.playButton)
    idle(1000)
    click(R.id.playButton)

    // Restored twice: the state the first restore hands back still holds the position.
    repeat(2) {
      // A fresh service is bound each round, so the paused item and position can only come from
      // what the recreated activity hands over.
      service = bindNewService()
      main.recreate()
      idle()
    }
    assertHeading(R.string.mdtn_title_morgan_10min_unguided, R.id.unguidedButton, R.id.guidedButton)
    assertPaused()
    assertEquals(rawSource(R.raw.morgan_10min_unguided), opened.last())

    // Resumed from 1 s in, the 3 s tone ends after the 2 s left.
    click(R.id.playButton)
    assertPlaying()
    // 1000 ms were played before the pause, and 1000 plus 2100 gives 3100, past the 3000 ms end.
    idle(2100)
    assertStopped()
  }
}
