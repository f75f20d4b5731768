/*
 * A bound and started service that plays a raw-resource meditation with MediaPlayer and mirrors
 * its state to one attached Presenter. A client binds, gets an OmBinder, and must call
 * setPresenter first; that call restores from a saved InternalState, builds a fresh player, or
 * re-sends the current state. While the player is still preparing, play and pause only record the
 * wanted PlayState, which the prepared listener applies later. On unbind, the service stays in the
 * foreground with a notification only while audio is playing.
 */
package com.albebex.om

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.NotificationCompat
import com.albebex.om.AudioContract.External
import com.albebex.om.AudioContract.Presenter
import com.albebex.om.AudioService.PlayState.*

class AudioService : Service() {
  private var connectionID: Int? = null

  // stuff to be saved
  private var meditationType = MeditationType.GUIDED
  private enum class PlayState {BLANK, STOPPED, PLAYING, PAUSED}
  // BLANK lasts until the first setPresenter call, which uses it to choose between setting up
  // playback and just re-presenting the current state.
  private var playState = BLANK

  private val meditationRetriever = MeditationRetriever()
  private fun retrieveMeditation() = meditationRetriever.getMeditation(meditationType)
  private var meditation: MeditationItem = retrieveMeditation()
  // False until the current player's prepared listener fires; start, pause and seek calls on the
  // player wait on it.
  private var isPrepared = false
  // Position in milliseconds that the prepared listener seeks to, so a restored pause position
  // applies once async preparation finishes.
  private var asyncPosition = 0

  private var presenter: Presenter? = null

  private val notificationID = 1
  private var mediaPlayer = MediaPlayer()
  private val shouldRunInBackground: Boolean get() = playState == PLAYING  && presenter != null

  private fun startConnection(newID: Int) {
    // stopSelf with an older start id does not stop the service once a newer start has arrived, so
    // this only retires the previous id.
    connectionID?.let { stopSelf(it) }
    connectionID = newID
  }

  private fun asyncPlay() {
    setPlayState(PLAYING)
    // While preparing, only the state is recorded; the prepared listener starts playback if the
    // state is still PLAYING then.
    if (isPrepared) mediaPlayer.start()
  }

  private fun asyncPause() {
    setPlayState(PAUSED)
    if (isPrepared) mediaPlayer.pause()
  }

  private fun asyncReset() {
    setPlayState(STOPPED)
    if (isPrepared) {
      mediaPlayer.pause()
      mediaPlayer.seekTo(0)
    }
  }

  private fun buildNotification(): Notification {
    val intent = Intent(this, MainActivity::class.java)
    val pendingIntent = PendingIntent.getActivity(this, 0, intent,
        PendingIntent.FLAG_IMMUTABLE)
    return NotificationCompat.Builder(this)
        .setContentTitle(getString(meditation.titleString))
        .setContentText(getString(R.string.notification_description))
        .setSmallIcon(R.drawable.ic_notification_icon)
        .setContentIntent(pendingIntent)
        .build()
  }

  private fun changeMeditation() {
    println("changing")

    // The new item is set before setUpMediaPlayer, which opens its mediaFileRaw resource.
    setMeditation(retrieveMeditation())

    resetMediaPlayer()

    setUpMediaPlayer()

    setPlayState(STOPPED)
  }

  private fun resetMediaPlayer() {
    // The released player is replaced, and isPrepared and asyncPosition are cleared so no old
    // position carries over.
    mediaPlayer.release()
    isPrepared = false
    asyncPosition = 0
    mediaPlayer = MediaPlayer()
  }

  private fun setUpMediaPlayer() {
    @Suppress("DEPRECATION")
    mediaPlayer.reset()

    // If the raw resource can't be opened, the player stays reset with no source and isPrepared
    // stays false.
    val afd = resources.openRawResourceFd(meditation.mediaFileRaw) ?: return

    @Suppress("DEPRECATION")
    mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
    afd.close()
    mediaPlayer.prepareAsync()
    mediaPlayer.setOnPreparedListener {
      isPrepared = true
      mediaPlayer.seekTo(asyncPosition)
      if (playState == PLAYING)
        mediaPlayer.start()
    }
    // At the end of the track the state becomes STOPPED and any started or foreground run is
    // ended.
    mediaPlayer.setOnCompletionListener {
      setPlayState(STOPPED)
      stopStartedService()
    }
  }

  private fun restoreService(savedState: InternalState) {
    meditationType = savedState.meditationType
    setMeditation(savedState.meditationItem)
    setUpMediaPlayer()
    // Example: a saved position of 90000 sets asyncPosition to 90000 and the state to PAUSED, and
    // the player seeks there once prepared; a null position gives STOPPED.
    savedState.position?.let {
      asyncPosition = it
      setPlayState(PAUSED)
      if (isPrepared) mediaPlayer.seekTo(it)

    } ?: setPlayState(STOPPED)
  }

  private fun restorePresenter() {
    presentMeditation()
    presentPlayState()
    saveState()
  }

  private fun createMeditation() {
    presentMeditation()
    setPlayState(STOPPED)
    setUpMediaPlayer()
  }

  private fun stopStartedService() {
    stopForeground(true)
    connectionID?.let { stopSelf(it) }
    connectionID = null
  }

  inner class OmBinder : Binder(), IBinder, External {
    override fun setPresenter(callback: Presenter, savedState: Parcelable?) {
      presenter = callback
      // Only the first presenter sets up playback; later ones just receive the current meditation
      // and state.
      if (playState == BLANK) {
        if (savedState != null) {
          println(":: Restoring state")
          restoreService(savedState as InternalState)
        } else {
          println(":: Starting")
          createMeditation()
        }
      } else {
        println(":: Not blank")
        restorePresenter()
      }
    }

    override fun setMeditationType(meditationType: MeditationType) {
      if (this@AudioService.meditationType != meditationType) {
        this@AudioService.meditationType = meditationType
        changeMeditation()
      }
    }

    override fun togglePlayPause() {
      if (playState == PLAYING) {
        asyncPause()
      } else {
        asyncPlay()
      }
    }

    override fun stop() { asyncReset() }

  }

  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    startConnection(startId)
    return START_NOT_STICKY
  }

  override fun onBind(intent: Intent): IBinder {
    // While a client is bound, the playback notification and foreground status are dropped.
    stopForeground(true)
    return OmBinder()
  }

  override fun onRebind(intent: Intent?) {
    stopForeground(true)
    super.onRebind(intent)
  }

  // shouldRunInBackground needs the presenter, so the presenter is cleared only after the check;
  // returning true makes the system call onRebind on the next bind.
  override fun onUnbind(intent: Intent?): Boolean {
    if (shouldRunInBackground) {
      startForeground(notificationID, buildNotification())
    } else {
      stopStartedService()
    }
    presenter = null
    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    mediaPlayer.release()
  }

  private data class InternalState(
      val meditationItem: MeditationItem,
      val position: Int?,
      val meditationType: MeditationType) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; the type is stored by ordinal, so
     * reordering MeditationType changes which type a saved state restores.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MeditationItem::class.java.classLoader) as MeditationItem,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        MeditationType.values()[parcel.readInt()]
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeParcelable(meditationItem, flags)
      parcel.writeValue(position)
      parcel.writeInt(meditationType.ordinal)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<InternalState> {
      override fun createFromParcel(parcel: Parcel): InternalState {
        return InternalState(parcel)
      }

      override fun newArray(size: Int): Array<InternalState?> {
        return arrayOfNulls(size)
      }
    }
  }

  private fun presentMeditation() = presenter?.onMeditationSet(meditation, meditationType)
  private fun presentPlayState() {
    when (playState) {
      STOPPED -> presenter?.onAudioReset()
      PAUSED -> presenter?.onAudioPaused()
      PLAYING -> presenter?.onAudioPlayed()
      BLANK -> Unit
    }
  }
  //setting any of these saved states should trigger saving state
  private fun setMeditation(value: MeditationItem) {
    meditation = value
    presentMeditation()
    saveState()
  }

  private fun setPlayState(value: PlayState) {
    playState = value
    presentPlayState()
    saveState()
  }

  private fun saveState() {
    // A position is saved only while paused; an unprepared player is still to seek to asyncPosition.
    presenter?.savePausedState(
        InternalState(meditation,
            if (playState == PAUSED) (if (isPrepared) mediaPlayer.currentPosition else asyncPosition) else null, meditationType))
  }
}
