/*
 * Maps a MeditationType to the MeditationItem to play for it.
 */
package com.albebex.om

interface IMeditationRetriever {
  fun getMeditation(type: MeditationType): MeditationItem
}
