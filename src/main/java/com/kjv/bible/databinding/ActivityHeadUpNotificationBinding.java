/*
 * Binds the activity_head_up_notification layout. inflate builds its FrameLayout root with no
 * parent and finds the background view and the SwipeLayout by id. getRoot returns that frame for
 * the caller to attach.
 */
package com.kjv.bible.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import kjv.bible.daily.widget.SwipeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import kjv.bible.daily.verse.prayer.R;

public final class ActivityHeadUpNotificationBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View bgView;

    @NonNull
    public final SwipeLayout swLayout;

    private ActivityHeadUpNotificationBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        bgView = rootView.findViewById(R.id.bg_view);
        swLayout = rootView.findViewById(R.id.sw_layout);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHeadUpNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast needs the layout's root to be a FrameLayout. Because there is no parent, the
        // root's XML layout params are dropped, so the caller's attachment supplies them.
        return new ActivityHeadUpNotificationBinding((FrameLayout) inflater.inflate(R.layout.activity_head_up_notification, null, false));
    }
}
