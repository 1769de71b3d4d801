package common

import androidx.annotation.DrawableRes
import kjv.bible.daily.verse.prayer.R

/** The mood the user picked on the Dart side, shown on the resident notification. */
enum class Mood(@DrawableRes val iconRes: Int) {
    /**
     * Each constant needs a drawable for the notification icon.
     */
    HAPPY(R.drawable.mood_happy),
    PEACEFUL(R.drawable.mood_peaceful),
    SAD(R.drawable.mood_sad),
    ANXIOUS(R.drawable.mood_anxious),
}
