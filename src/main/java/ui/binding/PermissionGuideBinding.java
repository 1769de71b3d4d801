/*
 * Gives typed access to the views of one inflated layout whose root is a RelativeLayout. inflate
 * creates the root and may attach it to a parent before bind resolves five children by ID,
 * including a Lottie animation view. bind either returns a complete binding or throws a
 * NullPointerException that names the resource of the first child it could not find. A root of
 * another type fails the cast when the binding is built.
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

public final class PermissionGuideBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final TextView buttonText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView settingsButton;

    public PermissionGuideBinding(@NonNull RelativeLayout root, @NonNull TextView settingsButton,
            @NonNull LottieAnimationView animation, @NonNull TextView subtitleText,
            @NonNull TextView descriptionText, @NonNull TextView buttonText) {
        this.root = root;
        this.settingsButton = settingsButton;
        this.animation = animation;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.buttonText = buttonText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionGuideBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root stays detached and its layout params are not
        // taken from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand below rather than by the inflater, which would otherwise
        // return the parent instead of the new root that bind needs.
        View root = inflater.inflate(R.layout.a, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionGuideBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets every failed lookup share one error path; id is set before each
        // findViewById, so it still identifies the missing child after the break.
        missingId: {
            id = R.id.d;
            TextView settingsButton = rootView.findViewById(id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.k;
            LottieAnimationView animation = rootView.findViewById(id);
            if (animation == null) {
                break missingId;
            }

            id = R.id.s;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.t;
            TextView descriptionText = rootView.findViewById(id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.u;
            TextView buttonText = rootView.findViewById(id);
            if (buttonText == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, which differs from the field order; the
            // TextViews share a type, so swapping two of them would compile yet bind the wrong
            // views.
            return new PermissionGuideBinding((RelativeLayout) rootView, settingsButton, animation,
                    subtitleText, descriptionText, buttonText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
