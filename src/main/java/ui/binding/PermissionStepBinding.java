/*
 * Gives typed access to one inflated layout whose root is a LinearLayout, with three required
 * TextViews and an image view as children. inflate creates the root, attaches it when asked and
 * passes it to bind; bind looks up the children by ID in a fixed order and builds the binding. The
 * first missing child makes bind throw a NullPointerException with that ID's resource name, and a
 * root that is not a LinearLayout fails the cast.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import kjv.bible.daily.permissions.autostart.R;

public final class PermissionStepBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final TextView stepText;

    @NonNull
    public final TextView settingsButton;

    public PermissionStepBinding(@NonNull LinearLayout root, @NonNull TextView settingsButton,
            @NonNull AppCompatImageView icon, @NonNull TextView stepText,
            @NonNull TextView actionText) {
        this.root = root;
        this.settingsButton = settingsButton;
        this.icon = icon;
        this.stepText = stepText;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionStepBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root comes back detached and without layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionStepBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, since it would then return the parent; the parent is still
        // passed so the root's layout params come from it.
        View root = inflater.inflate(R.layout.b, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionStepBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives all failed lookups one exit, and id keeps the ID of the first
        // missing child for the message below.
        missingId: {
            id = R.id.d;
            TextView settingsButton = rootView.findViewById(id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.i;
            AppCompatImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.q;
            TextView stepText = rootView.findViewById(id);
            if (stepText == null) {
                break missingId;
            }

            id = R.id.s;
            TextView actionText = rootView.findViewById(id);
            if (actionText == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, not the field order; the three TextViews
            // share a type, so swapping any two would compile yet bind the wrong views.
            return new PermissionStepBinding((LinearLayout) rootView, settingsButton, icon, stepText,
                    actionText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
