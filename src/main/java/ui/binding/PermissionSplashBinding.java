/*
 * Wraps one inflated layout whose root is a FrameLayout, with a Lottie animation view and two
 * TextViews as required children. inflate creates the root, optionally adds it to a parent and
 * hands it to bind, which resolves the children by ID. contentFrame is not looked up: it is the
 * root itself, so both fields refer to the same view. A missing child makes bind throw a
 * NullPointerException naming its resource.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import kjv.bible.daily.permissions.autostart.R;

public final class PermissionSplashBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView cancelButton;

    public PermissionSplashBinding(@NonNull FrameLayout root, @NonNull FrameLayout contentFrame,
            @NonNull LottieAnimationView animation, @NonNull TextView cancelButton,
            @NonNull TextView confirmButton) {
        this.root = root;
        this.contentFrame = contentFrame;
        this.animation = animation;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionSplashBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root stays detached and takes no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionSplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand, because an inflater asked to attach would return the parent,
        // not the root that bind expects.
        View root = inflater.inflate(R.layout.g, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionSplashBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast from the root itself rather than found by ID, so it cannot be missing, but a
            // root that is not a FrameLayout throws a ClassCastException here.
            FrameLayout contentFrame = (FrameLayout) rootView;

            // From here each lookup sets id first, so a break leaves it naming the missing child
            // for the error message.
            id = R.id.k;
            LottieAnimationView animation = rootView.findViewById(id);
            if (animation == null) {
                break missingId;
            }

            id = R.id.r;
            TextView cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.v;
            TextView confirmButton = rootView.findViewById(id);
            if (confirmButton == null) {
                break missingId;
            }

            return new PermissionSplashBinding((FrameLayout) rootView, contentFrame, animation,
                    cancelButton, confirmButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
