/*
 * Wraps one inflated layout with a RelativeLayout root and three required children: two TextViews
 * and a Lottie animation view. inflate creates the root, attaches it when asked and passes it to
 * bind, which looks up each child by ID and builds the binding. A missing child ends binding with
 * a NullPointerException carrying that ID's resource name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import kjv.bible.daily.permissions.autostart.R;

public final class PermissionHintBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView closeButton;

    public PermissionHintBinding(@NonNull RelativeLayout root, @NonNull TextView closeButton,
            @NonNull TextView hintText, @NonNull LottieAnimationView animation) {
        this.root = root;
        this.closeButton = closeButton;
        this.hintText = hintText;
        this.animation = animation;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionHintBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root is returned detached and without layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionHintBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, because it would then return the parent; the parent is
        // still passed so the root's layout params are built from it.
        View root = inflater.inflate(R.layout.c, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionHintBinding bind(@NonNull View rootView) {
        int id;
        // On any failed lookup the break skips construction, and id still holds that child's ID
        // for the error message.
        missingId: {
            id = R.id.d;
            TextView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.f;
            TextView hintText = rootView.findViewById(id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.k;
            LottieAnimationView animation = rootView.findViewById(id);
            if (animation == null) {
                break missingId;
            }

            return new PermissionHintBinding((RelativeLayout) rootView, closeButton, hintText,
                    animation);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
