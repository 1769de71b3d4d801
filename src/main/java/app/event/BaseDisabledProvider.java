/*
 * Base event type that switches off retry and result handling. Most overrides are final and either
 * empty or return fixed values, so subclasses cannot turn these steps back on. Failure handling
 * and the base URL are final but still delegate to BaseEvent. isSupported stays overridable and
 * defaults to true.
 */
package app.event;

import android.content.Context;

import app.analysis.BaseEvent;

/**
 * 禁用发送、记录与重试的事件基类
 */
public abstract class BaseDisabledProvider extends BaseEvent {

    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public final boolean isUserIdEmpty(Context applicationContext) {
        return false;
    }

    @Override
    public final boolean shouldRetry() {
        return false;
    }

    @Override
    public final void onSuccess(Context context) {

    }

    @Override
    public final void onFailed(Context context, String errorMsg, boolean networkError) {
        super.onFailed(context, errorMsg, networkError);
    }

    @Override
    public final String getBaseUrl(Context context) {
        return super.getBaseUrl(context);
    }

    @Override
    public final void recordResult(Context context, String result) {

    }

    @Override
    public final void scheduleRetry(Context context, boolean networkError) {

    }

    /**
     * A delay of -1 goes with shouldRetry returning false, so no retry is ever timed.
     */
    @Override
    public final int retryDelay(int retryCount) {
        return -1;
    }
}
