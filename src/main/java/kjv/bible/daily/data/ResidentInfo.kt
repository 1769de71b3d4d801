/*
 * Immutable record of install day, today's click flags, current mood and amen count.
 */
package kjv.bible.daily.data

import common.Mood

data class ResidentInfo(
    val installDay: Int,
    val isTodayClickedDay: Boolean,
    val curMood: Mood?,
    val curMoodText: String?,
    val amenCount: Int,
    val isTodayClickedAmend: Boolean
) {

}
