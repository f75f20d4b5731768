/*
 * Lists the two meditation kinds, each of which MeditationRetriever maps to one fixed item.
 */
package com.albebex.om

enum class MeditationType {
    GUIDED, UNGUIDED
}
