/*
 * Marks how an activity opened from a push was launched.
 */
package app.push2

enum class PushHostType {


    //系统普通动作启动的activity
    SYS_COMMON,


    SYS_FOREGROUND,


    //  主Activity
    ACTIVITY,
}
