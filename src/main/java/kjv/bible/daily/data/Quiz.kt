/*
 * Parcelable quiz question holding its title, the right answer, and all answer options. Each new
 * instance randomly picks aCorrect. A wrong answer is chosen lazily on first request and cached in
 * errorAnswer. Both values are written to the parcel, so a quiz passed between screens keeps the
 * same choices.
 */
package kjv.bible.daily.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.random.Random

data class Quiz(
    val quizId: String,
    val quizTitle: String,
    val rightAnswer: String,
    val quizAnswer: List<String>,
    val aCorrect: Boolean = Random.nextDouble() > 0.5,
    private var errorAnswer: String? = null
) : Parcelable {

    /**
     * The read order must match writeToParcel exactly. The first four fields are non-null
     * asserted, so a parcel holding nulls there throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readInt() != 0,
        parcel.readString(),
    ) {

    }

    /**
     * On first call, or while the cached value is blank, this picks a random option that is not
     * rightAnswer. For example, with options [A, B, C] and right answer B, it returns A or C. If
     * every option equals the right answer, the result is "", which stays blank and is picked
     * again next call.
     */
    fun getErrorAnswer(): String {
        if (errorAnswer.isNullOrBlank()) {
            //select error answer
            errorAnswer = quizAnswer.filter { it != rightAnswer }.randomOrNull() ?: ""
        }
        return errorAnswer!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(quizId)
        parcel.writeString(quizTitle)
        parcel.writeString(rightAnswer)
        parcel.writeStringList(quizAnswer)
        parcel.writeInt(if (aCorrect) 1 else 0)
        parcel.writeString(errorAnswer)
    }

    companion object CREATOR : Parcelable.Creator<Quiz> {
        override fun createFromParcel(parcel: Parcel): Quiz {
            return Quiz(parcel)
        }

        override fun newArray(size: Int): Array<Quiz?> {
            return arrayOfNulls(size)
        }
    }
}
