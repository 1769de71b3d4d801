/*
 * Callback interface reporting that a presentation has finished and delivering its result.
 */
package app.presentation;

import androidx.annotation.NonNull;

/**
 * 播放展示监听接口
 */
public interface PresentationListener {

    void onFinished();

    void onResult(@NonNull PresentationResult event);
}
