/*
 * Two message categories; IMPOTENT also makes BaseMessage report full-screen.
 */
package app.notification.message

enum class Category {
    IMPOTENT,
    KEEP_LIVE
}
