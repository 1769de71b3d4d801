/*
 * Keeps push-notification settings in one singleton: fixed PushContent templates for each push
 * kind, per-PushType push and report times, and the times of quiz-push and resident-notification
 * button clicks, all stored in PrefStore. The three click times are read from PrefStore into
 * private fields once, when the object first initializes. After that, each setter writes both the
 * field and the store, so the getters answer from memory. Per-type push and report times are not
 * cached; every get or save goes straight to PrefStore with a key built from the type's name.
 * pickRandomQuiz chooses quiz JSON assets by app language, parses them through loadQuizzes and
 * returns one random entry.
 */
package app.push

import app.serialization.ParserProvider
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import kjv.bible.daily.data.Quiz
import kjv.bible.daily.pigeon.PigeonNotification
import kjv.bible.daily.verse.prayer.R
import storage.PrefStore
import kotlin.random.Random

/**
 * 推送设置
 */
object PushSettings {
    /**
     * Read once at object initialization with 0 as the "never recorded" default.
     * getLastQuizPushTime returns this field, and setLastQuizPushTime writes both the field and
     * the same key, so the two stay in step within one process and after a restart.
     */
    private var lastQuizPushTime = PrefStore.getInstance(Utils.getApp()).getLong("KEY_LAST_CLICK_QUIZ_PUSH_TIME", 0L)
    /**
     * Reads what saveLastPushTime stored for the same type; both methods build the key the same
     * way, so changing the format in only one of them loses the stored history. A type becomes
     * KEY_LAST_PUSH_TIME_ followed by its enum name, while null uses the shared
     * KEY_LAST_PUSH_TIME_LAST entry. Returns 0 when nothing was saved under that key.
     */
    fun getLastPushTime(type: PigeonNotification.PushType? = null): Long {
        val key = type?.name?.let { "KEY_LAST_PUSH_TIME_$it" }
            ?: "KEY_LAST_PUSH_TIME_LAST"
        return PrefStore.getInstance(Utils.getApp()).getLong(key, 0L)
    }

    /**
     * 获取最后一次上报推送的推送时间
     */
    fun getLastPushUpTime(messageType: PigeonNotification.PushType): Long {
        // The UP_TIME infix keeps report times apart from the push times that getLastPushTime
        // reads, so one type can have a push time and a report time stored independently. The key
        // must match the one in saveLastPushUpTime; 0 means none was saved.
        val key = "KEY_LAST_PUSH_TIME_UP_TIME_${messageType.name}"
        return PrefStore.getInstance(Utils.getApp()).getLong(key, 0L)
    }

    /**
     * Cached the same way as lastQuizPushTime: loaded once here, then kept in step with the store
     * only through setLastResidentDayBtnTime.
     */
    private var lastResidentDayBtnTime =
        PrefStore.getInstance(Utils.getApp()).getLong("KEY_LAST_CLICK_RESIDENT_DAY_BTN_TIME", 0L)

    /**
     * Same pattern for the Amen button: loaded once, and updated together with PrefStore by
     * setLastResidentAmenBtnTime.
     */
    private var lastResidentAmenBtnTime =
        PrefStore.getInstance(Utils.getApp()).getLong("KEY_LAST_CLICK_RESIDENT_AMEN_BTN_TIME", 0L)

    /**
     * Day template with five alternative body strings in contentIds; the other fields are single
     * string resources and asset paths under flutter_assets. These asset paths are plain strings,
     * so a renamed image fails only at the point where the path is used.
     */
    val dayPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_day1,
            R.string.push_txt_day2,
            R.string.push_txt_day3,
            R.string.push_txt_day4,
            R.string.push_txt_day5
        ),
        textRes = R.string.new_txt_connect,
        titleRes = R.string.pusht_txt_titleday,
        btnTextRes = R.string.today_btn_amen,
        imgPath = "flutter_assets/images/home_background1.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * Night counterpart of dayPush with the same button text and icon but a different background
     * image and its own five body strings.
     */
    val nightPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_night1,
            R.string.push_txt_night2,
            R.string.push_txt_night3,
            R.string.push_txt_night4,
            R.string.push_txt_night5
        ),
        textRes = R.string.me_txt_talktogod,
        titleRes = R.string.pusht_txt_titlenight,
        btnTextRes = R.string.today_btn_amen,
        imgPath = "flutter_assets/images/home_background2.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * Study template with four body strings; it uses push_btn_start, while planPush and quizPush
     * use common_btn_start.
     */
    val studyPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_study1,
            R.string.push_txt_study2,
            R.string.push_txt_study3,
            R.string.push_txt_study4,
        ),
        textRes = R.string.push_txt_shortstudy,
        titleRes = R.string.push_txt_titlestudy,
        btnTextRes = R.string.push_btn_start,
        imgPath = "flutter_assets/images/study_plan.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * Plan template with six body strings drawn from two resource naming patterns; list order is
     * the only order the entries have.
     */
    val planPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_plan,
            R.string.push_txt_plan2,
            R.string.push_txt_plan3,
            R.string.push_plan1,
            R.string.push_plan2,
            R.string.push_plan3
        ),
        textRes = R.string.push_txt_shortplan,
        titleRes = R.string.pusht_txt_titleplan,
        btnTextRes = R.string.common_btn_start,
        imgPath = "flutter_assets/images/home_background4.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * Daily-verse template with 253 body strings numbered consecutively from 1. A new verse text
     * needs a new resource entry appended here, because nothing enumerates the resources
     * automatically.
     */
    val bibleWordPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_bibleword_1,
            R.string.push_txt_bibleword_2,
            R.string.push_txt_bibleword_3,
            R.string.push_txt_bibleword_4,
            R.string.push_txt_bibleword_5,
            R.string.push_txt_bibleword_6,
            R.string.push_txt_bibleword_7,
            R.string.push_txt_bibleword_8,
            R.string.push_txt_bibleword_9,
            R.string.push_txt_bibleword_10,
            R.string.push_txt_bibleword_11,
            R.string.push_txt_bibleword_12,
            R.string.push_txt_bibleword_13,
            R.string.push_txt_bibleword_14,
            R.string.push_txt_bibleword_15,
            R.string.push_txt_bibleword_16,
            R.string.push_txt_bibleword_17,
            R.string.push_txt_bibleword_18,
            R.string.push_txt_bibleword_19,
            R.string.push_txt_bibleword_20,
            R.string.push_txt_bibleword_21,
            R.string.push_txt_bibleword_22,
            R.string.push_txt_bibleword_23,
            R.string.push_txt_bibleword_24,
            R.string.push_txt_bibleword_25,
            R.string.push_txt_bibleword_26,
            R.string.push_txt_bibleword_27,
            R.string.push_txt_bibleword_28,
            R.string.push_txt_bibleword_29,
            R.string.push_txt_bibleword_30,
            R.string.push_txt_bibleword_31,
            R.string.push_txt_bibleword_32,
            R.string.push_txt_bibleword_33,
            R.string.push_txt_bibleword_34,
            R.string.push_txt_bibleword_35,
            R.string.push_txt_bibleword_36,
            R.string.push_txt_bibleword_37,
            R.string.push_txt_bibleword_38,
            R.string.push_txt_bibleword_39,
            R.string.push_txt_bibleword_40,
            R.string.push_txt_bibleword_41,
            R.string.push_txt_bibleword_42,
            R.string.push_txt_bibleword_43,
            R.string.push_txt_bibleword_44,
            R.string.push_txt_bibleword_45,
            R.string.push_txt_bibleword_46,
            R.string.push_txt_bibleword_47,
            R.string.push_txt_bibleword_48,
            R.string.push_txt_bibleword_49,
            R.string.push_txt_bibleword_50,
            R.string.push_txt_bibleword_51,
            R.string.push_txt_bibleword_52,
            R.string.push_txt_bibleword_53,
            R.string.push_txt_bibleword_54,
            R.string.push_txt_bibleword_55,
            R.string.push_txt_bibleword_56,
            R.string.push_txt_bibleword_57,
            R.string.push_txt_bibleword_58,
            R.string.push_txt_bibleword_59,
            R.string.push_txt_bibleword_60,
            R.string.push_txt_bibleword_61,
            R.string.push_txt_bibleword_62,
            R.string.push_txt_bibleword_63,
            R.string.push_txt_bibleword_64,
            R.string.push_txt_bibleword_65,
            R.string.push_txt_bibleword_66,
            R.string.push_txt_bibleword_67,
            R.string.push_txt_bibleword_68,
            R.string.push_txt_bibleword_69,
            R.string.push_txt_bibleword_70,
            R.string.push_txt_bibleword_71,
            R.string.push_txt_bibleword_72,
            R.string.push_txt_bibleword_73,
            R.string.push_txt_bibleword_74,
            R.string.push_txt_bibleword_75,
            R.string.push_txt_bibleword_76,
            R.string.push_txt_bibleword_77,
            R.string.push_txt_bibleword_78,
            R.string.push_txt_bibleword_79,
            R.string.push_txt_bibleword_80,
            R.string.push_txt_bibleword_81,
            R.string.push_txt_bibleword_82,
            R.string.push_txt_bibleword_83,
            R.string.push_txt_bibleword_84,
            R.string.push_txt_bibleword_85,
            R.string.push_txt_bibleword_86,
            R.string.push_txt_bibleword_87,
            R.string.push_txt_bibleword_88,
            R.string.push_txt_bibleword_89,
            R.string.push_txt_bibleword_90,
            R.string.push_txt_bibleword_91,
            R.string.push_txt_bibleword_92,
            R.string.push_txt_bibleword_93,
            R.string.push_txt_bibleword_94,
            R.string.push_txt_bibleword_95,
            R.string.push_txt_bibleword_96,
            R.string.push_txt_bibleword_97,
            R.string.push_txt_bibleword_98,
            R.string.push_txt_bibleword_99,
            R.string.push_txt_bibleword_100,
            R.string.push_txt_bibleword_101,
            R.string.push_txt_bibleword_102,
            R.string.push_txt_bibleword_103,
            R.string.push_txt_bibleword_104,
            R.string.push_txt_bibleword_105,
            R.string.push_txt_bibleword_106,
            R.string.push_txt_bibleword_107,
            R.string.push_txt_bibleword_108,
            R.string.push_txt_bibleword_109,
            R.string.push_txt_bibleword_110,
            R.string.push_txt_bibleword_111,
            R.string.push_txt_bibleword_112,
            R.string.push_txt_bibleword_113,
            R.string.push_txt_bibleword_114,
            R.string.push_txt_bibleword_115,
            R.string.push_txt_bibleword_116,
            R.string.push_txt_bibleword_117,
            R.string.push_txt_bibleword_118,
            R.string.push_txt_bibleword_119,
            R.string.push_txt_bibleword_120,
            R.string.push_txt_bibleword_121,
            R.string.push_txt_bibleword_122,
            R.string.push_txt_bibleword_123,
            R.string.push_txt_bibleword_124,
            R.string.push_txt_bibleword_125,
            R.string.push_txt_bibleword_126,
            R.string.push_txt_bibleword_127,
            R.string.push_txt_bibleword_128,
            R.string.push_txt_bibleword_129,
            R.string.push_txt_bibleword_130,
            R.string.push_txt_bibleword_131,
            R.string.push_txt_bibleword_132,
            R.string.push_txt_bibleword_133,
            R.string.push_txt_bibleword_134,
            R.string.push_txt_bibleword_135,
            R.string.push_txt_bibleword_136,
            R.string.push_txt_bibleword_137,
            R.string.push_txt_bibleword_138,
            R.string.push_txt_bibleword_139,
            R.string.push_txt_bibleword_140,
            R.string.push_txt_bibleword_141,
            R.string.push_txt_bibleword_142,
            R.string.push_txt_bibleword_143,
            R.string.push_txt_bibleword_144,
            R.string.push_txt_bibleword_145,
            R.string.push_txt_bibleword_146,
            R.string.push_txt_bibleword_147,
            R.string.push_txt_bibleword_148,
            R.string.push_txt_bibleword_149,
            R.string.push_txt_bibleword_150,
            R.string.push_txt_bibleword_151,
            R.string.push_txt_bibleword_152,
            R.string.push_txt_bibleword_153,
            R.string.push_txt_bibleword_154,
            R.string.push_txt_bibleword_155,
            R.string.push_txt_bibleword_156,
            R.string.push_txt_bibleword_157,
            R.string.push_txt_bibleword_158,
            R.string.push_txt_bibleword_159,
            R.string.push_txt_bibleword_160,
            R.string.push_txt_bibleword_161,
            R.string.push_txt_bibleword_162,
            R.string.push_txt_bibleword_163,
            R.string.push_txt_bibleword_164,
            R.string.push_txt_bibleword_165,
            R.string.push_txt_bibleword_166,
            R.string.push_txt_bibleword_167,
            R.string.push_txt_bibleword_168,
            R.string.push_txt_bibleword_169,
            R.string.push_txt_bibleword_170,
            R.string.push_txt_bibleword_171,
            R.string.push_txt_bibleword_172,
            R.string.push_txt_bibleword_173,
            R.string.push_txt_bibleword_174,
            R.string.push_txt_bibleword_175,
            R.string.push_txt_bibleword_176,
            R.string.push_txt_bibleword_177,
            R.string.push_txt_bibleword_178,
            R.string.push_txt_bibleword_179,
            R.string.push_txt_bibleword_180,
            R.string.push_txt_bibleword_181,
            R.string.push_txt_bibleword_182,
            R.string.push_txt_bibleword_183,
            R.string.push_txt_bibleword_184,
            R.string.push_txt_bibleword_185,
            R.string.push_txt_bibleword_186,
            R.string.push_txt_bibleword_187,
            R.string.push_txt_bibleword_188,
            R.string.push_txt_bibleword_189,
            R.string.push_txt_bibleword_190,
            R.string.push_txt_bibleword_191,
            R.string.push_txt_bibleword_192,
            R.string.push_txt_bibleword_193,
            R.string.push_txt_bibleword_194,
            R.string.push_txt_bibleword_195,
            R.string.push_txt_bibleword_196,
            R.string.push_txt_bibleword_197,
            R.string.push_txt_bibleword_198,
            R.string.push_txt_bibleword_199,
            R.string.push_txt_bibleword_200,
            R.string.push_txt_bibleword_201,
            R.string.push_txt_bibleword_202,
            R.string.push_txt_bibleword_203,
            R.string.push_txt_bibleword_204,
            R.string.push_txt_bibleword_205,
            R.string.push_txt_bibleword_206,
            R.string.push_txt_bibleword_207,
            R.string.push_txt_bibleword_208,
            R.string.push_txt_bibleword_209,
            R.string.push_txt_bibleword_210,
            R.string.push_txt_bibleword_211,
            R.string.push_txt_bibleword_212,
            R.string.push_txt_bibleword_213,
            R.string.push_txt_bibleword_214,
            R.string.push_txt_bibleword_215,
            R.string.push_txt_bibleword_216,
            R.string.push_txt_bibleword_217,
            R.string.push_txt_bibleword_218,
            R.string.push_txt_bibleword_219,
            R.string.push_txt_bibleword_220,
            R.string.push_txt_bibleword_221,
            R.string.push_txt_bibleword_222,
            R.string.push_txt_bibleword_223,
            R.string.push_txt_bibleword_224,
            R.string.push_txt_bibleword_225,
            R.string.push_txt_bibleword_226,
            R.string.push_txt_bibleword_227,
            R.string.push_txt_bibleword_228,
            R.string.push_txt_bibleword_229,
            R.string.push_txt_bibleword_230,
            R.string.push_txt_bibleword_231,
            R.string.push_txt_bibleword_232,
            R.string.push_txt_bibleword_233,
            R.string.push_txt_bibleword_234,
            R.string.push_txt_bibleword_235,
            R.string.push_txt_bibleword_236,
            R.string.push_txt_bibleword_237,
            R.string.push_txt_bibleword_238,
            R.string.push_txt_bibleword_239,
            R.string.push_txt_bibleword_240,
            R.string.push_txt_bibleword_241,
            R.string.push_txt_bibleword_242,
            R.string.push_txt_bibleword_243,
            R.string.push_txt_bibleword_244,
            R.string.push_txt_bibleword_245,
            R.string.push_txt_bibleword_246,
            R.string.push_txt_bibleword_247,
            R.string.push_txt_bibleword_248,
            R.string.push_txt_bibleword_249,
            R.string.push_txt_bibleword_250,
            R.string.push_txt_bibleword_251,
            R.string.push_txt_bibleword_252,
            R.string.push_txt_bibleword_253,
        ),
        textRes = R.string.push_txt_dailyverse,
        titleRes = R.string.push_txt_dailyverse1,
        btnTextRes = R.string.me_txt_pray,
        imgPath = "flutter_assets/images/home_background1.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * The only template with an empty contentIds, so a picker that uses random() on this list
     * would throw, whereas randomOrNull would give null. It reuses planPush's textRes and
     * background image.
     */
    val quizPush = PushContent(
        contentIds = emptyList(),
        textRes = R.string.push_txt_shortplan,
        titleRes = R.string.push_txt_quiz,
        btnTextRes = R.string.common_btn_start,
        imgPath = "flutter_assets/images/home_background4.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * Single-entry template; it shares textRes and titleRes with nightPrayPush and differs only in
     * body text and button.
     */
    val morningPrayPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_morningpray,
        ),
        textRes = R.string.push_txt_shortmorningpray,
        titleRes = R.string.push_txt_praytitle,
        btnTextRes = R.string.pray_txt_happy,
        imgPath = "flutter_assets/images/home_background4.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * Evening counterpart of morningPrayPush that keeps the same short text and title but uses its
     * own body string and button text.
     */
    val nightPrayPush = PushContent(
        contentIds = listOf(
            R.string.push_txt_nightpray
        ),
        textRes = R.string.push_txt_shortmorningpray,
        titleRes = R.string.push_txt_praytitle,
        btnTextRes = R.string.pray_txt_faith,
        imgPath = "flutter_assets/images/home_background4.jpg",
        notificationIconPath = "flutter_assets/images/application_icon.png"
    )

    /**
     * 记录最后一次推送时间
     */
    fun saveLastPushTime(time: Long, type: PigeonNotification.PushType? = null) {
        // The key is built exactly as in getLastPushTime. Saving with a type and saving without
        // one update two different entries, so the shared LAST entry changes only on null-type
        // calls.
        val key = type?.name?.let { "KEY_LAST_PUSH_TIME_$it" }
            ?: "KEY_LAST_PUSH_TIME_LAST"
        PrefStore.getInstance(Utils.getApp()).putLong(key, time)
    }

    /**
     * 记录最后一次上报推送的推送时间
     */
    fun saveLastPushUpTime(time: Long, messageType: PigeonNotification.PushType) {
        // Pairs with getLastPushUpTime and overwrites any earlier report time for this type; the
        // stored value is not compared with the one it replaces.
        val key = "KEY_LAST_PUSH_TIME_UP_TIME_${messageType.name}"
        PrefStore.getInstance(Utils.getApp()).putLong(key, time)
    }

    /**
     * 记录最后一次点击测验推送的时间
     */
    fun setLastQuizPushTime(time: Long) {
        // The field is set before the store write so getLastQuizPushTime returns the new value at
        // once. The store write keeps it across restarts, because the field is reloaded from this
        // same key when the object initializes.
        lastQuizPushTime = time
        PrefStore.getInstance(Utils.getApp()).putLong("KEY_LAST_CLICK_QUIZ_PUSH_TIME", time)
    }


    /**
     * Amen-button version of setLastResidentDayBtnTime: the field and the store are updated
     * together, and getLastResidentAmenBtnTime returns the field.
     */
    fun setLastResidentAmenBtnTime(time: Long) {
        lastResidentAmenBtnTime = time
        PrefStore.getInstance(Utils.getApp())
            .putLong("KEY_LAST_CLICK_RESIDENT_AMEN_BTN_TIME", time)
    }

    /**
     * 记录最后一次点击常驻通知日间按钮的时间
     */
    fun setLastResidentDayBtnTime(time: Long) {
        // Keeps the cached field and the stored key in step; the key string has to match the one
        // used to initialize lastResidentDayBtnTime.
        lastResidentDayBtnTime = time
        PrefStore.getInstance(Utils.getApp())
            .putLong("KEY_LAST_CLICK_RESIDENT_DAY_BTN_TIME", time)
    }

    /**
     * 读取 assets 中的题目 JSON，失败时返回 null
     */
    fun loadQuizzes(path: String): List<Quiz>? {
        // Every Exception from reading the asset or parsing it is caught here. A missing file and
        // malformed JSON therefore both come back as null, and pickRandomQuiz skips that source
        // instead of failing.
        return try {
            val data: String = ResourceUtils.readAssets2String(path)
            // QuizListType().type carries the full generic type List<Quiz>, which erasure would
            // otherwise drop, so the parser can build Quiz elements.
            ParserProvider.get().fromJson(data, QuizListType().type)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns null only when every selected file fails to load or contains no quizzes. Otherwise
     * it returns one quiz chosen uniformly from all loaded entries.
     */
    fun pickRandomQuiz(): Quiz? {
        // The app context language is used here, not the system locale, so the quiz source follows
        // the language set inside the app.
        val locale = LanguageUtils.getAppContextLanguage()
        val quizzes: MutableList<Quiz> = mutableListOf()
        // This is an exact tag match: "pt-BR" loads the Portuguese file only, while "pt", "pt-PT"
        // or any other tag goes to the else branch and loads the two English files.
        if (locale.toLanguageTag() == "pt-BR") {
            loadQuizzes("flutter_assets/assets/quiz_pt_origin.json")?.let {
                quizzes.addAll(it)
            }
        } else {
            // The two lists are concatenated. A quiz that appears in both files is counted twice
            // and is twice as likely to be picked; load order has no effect on the odds.
            loadQuizzes("flutter_assets/assets/quiz_attract.json")?.let {
                quizzes.addAll(it)
            }
            loadQuizzes("flutter_assets/assets/quiz_en_origin.json")?.let {
                quizzes.addAll(it)
            }
        }
        // Gson leaves aCorrect false (it skips the constructor's default), so the right option is drawn here
        return quizzes.randomOrNull()?.copy(aCorrect = Random.nextDouble() > 0.5)
    }

    /**
     * Wall-clock milliseconds from System.currentTimeMillis, so the value can jump backwards or
     * forwards when the device clock is changed.
     */
    fun getNowTime(): Long = System.currentTimeMillis()

    /**
     * 获取最后一次点击测验推送的时间
     */
    fun getLastQuizPushTime(): Long = lastQuizPushTime

    /**
     * 获取最后一次点击常驻通知 Amen 按钮的时间
     */
    fun getLastResidentAmenBtnTime(): Long = lastResidentAmenBtnTime

    /**
     * 获取最后一次点击常驻通知日间按钮的时间
     */
    fun getLastResidentDayBtnTime(): Long = lastResidentDayBtnTime

    /**
     * An empty TypeToken subclass whose only job is to capture List<Quiz> for loadQuizzes; it is
     * created fresh on each call.
     */
    class QuizListType : TypeToken<List<Quiz>>()
}
