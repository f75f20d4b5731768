/*
 * Pairs two interfaces: External lets a caller steer playback, while Presenter receives the chosen
 * meditation, play-state changes and a Parcelable to save.
 */
package com.albebex.om

import android.os.Parcelable

interface AudioContract {
  interface Presenter {
    fun onMeditationSet(meditation: MeditationItem, type: MeditationType)
    fun onAudioReset()
    fun onAudioPaused()
    fun onAudioPlayed()
    fun savePausedState(state: Parcelable)
  }

  interface External {
    fun setPresenter(callback: Presenter, savedState: Parcelable?)
    fun setMeditationType(meditationType: MeditationType)
    fun stop()
    fun togglePlayPause()
  }
}
