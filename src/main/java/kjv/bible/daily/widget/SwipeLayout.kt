/*
 * A container whose children can be dragged upward only and dismissed. ViewDragHelper gets the
 * touch stream from onInterceptTouchEvent and onTouchEvent, and DragCallback limits the movement.
 * On release, settleView animates the child above the top edge or back to 0, with computeScroll
 * driving each frame. When a child's top reaches exactly minus its height, callback's onClose
 * fires.
 */
package kjv.bible.daily.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import kotlin.math.min

class SwipeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dragCallback = DragCallback()

    private val dragHelper = ViewDragHelper.create(this, dragCallback)

    interface CloseListener {
        fun onClose()
    }

    var callback: CloseListener? = null

    // Released while moving up: slide out above the top, otherwise snap back.
    private fun settleView(view: View, xvel: Float, yvel: Float) {
        // Any upward velocity dismisses: yvel -500 settles at top = -height, while zero or
        // downward velocity returns to top 0.
        if (yvel < 0) {
            dragHelper.settleCapturedViewAt(view.left, -view.height)
        } else {
            dragHelper.settleCapturedViewAt(view.left, 0)
        }
        invalidate()
    }

    override fun computeScroll() {
        super.computeScroll()
        // Keeps redrawing until the settle animation started in settleView finishes.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }


    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onInterceptTouchEvent(event)
        return dragHelper.shouldInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return true
        dragHelper.processTouchEvent(event)
        // Returning true keeps this view receiving the rest of the gesture for the helper.
        return true
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        /**
         * Any child under the pointer can be captured.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return true
        }

        // Only allow dragging upwards.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // A proposed top of 40 becomes 0 and -120 stays -120, so the child never moves below
            // its start.
            return min(0, top)
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return child.width
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return child.height
        }

        override fun onViewPositionChanged(
            changedView: View, left: Int, top: Int, dx: Int, dy: Int
        ) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)
            // Reached when the child is fully hidden, the position the upward settle targets.
            if (top == -changedView.height) {
                callback?.onClose()
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            settleView(releasedChild, xvel, yvel)
        }
    }
}
