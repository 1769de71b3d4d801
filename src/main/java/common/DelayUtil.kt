package common

import java.util.concurrent.TimeUnit

/** The time units the push rules and the head-up screen count in. */
object DelayUtil {
    fun dayMillis(): Long = TimeUnit.DAYS.toMillis(1)

    fun getHourMillis(): Long = TimeUnit.HOURS.toMillis(1)

    fun getMinuteMillis(): Long = TimeUnit.MINUTES.toMillis(1)

    /** Spacing unit of the quiz push. */
    fun getDelay(): Long = getHourMillis()

    /** Display unit of the head-up screen, which closes itself after two of them. */
    fun delayMillis(): Long = TimeUnit.SECONDS.toMillis(5)
}
