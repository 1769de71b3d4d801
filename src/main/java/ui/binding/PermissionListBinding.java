/*
 * Gives typed access to seven required children of one inflated layout with a RelativeLayout root,
 * among them two LinearLayouts and a LinearLayoutCompat. inflate builds the root and may add it to
 * a parent before bind resolves each child by ID in a fixed order. The first child that cannot be
 * found ends binding with a NullPointerException naming its resource, and the root must be a
 * RelativeLayout or the cast in bind fails. The constructor only stores what bind found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import kjv.bible.daily.permissions.autostart.R;

public final class PermissionListBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final LinearLayout closeLayout;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final LinearLayout itemsLayout;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LinearLayoutCompat buttonLayout;

    @NonNull
    public final TextView settingsButton;

    public PermissionListBinding(@NonNull RelativeLayout root, @NonNull LinearLayout closeLayout,
            @NonNull TextView settingsButton, @NonNull TextView subtitleText,
            @NonNull LinearLayout itemsLayout, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull LinearLayoutCompat buttonLayout) {
        this.root = root;
        this.closeLayout = closeLayout;
        this.settingsButton = settingsButton;
        this.subtitleText = subtitleText;
        this.itemsLayout = itemsLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.buttonLayout = buttonLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionListBinding inflate(@NonNull LayoutInflater inflater) {
        // Called without a parent, so the root is returned detached and gets no layout params from
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the code below, because an inflater asked to attach returns the
        // parent instead of the new root; passing the parent still supplies its layout params.
        View root = inflater.inflate(R.layout.e, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionListBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break out of this block leaves id naming the first
        // missing child for the message below.
        missingId: {
            id = R.id.b;
            LinearLayout closeLayout = rootView.findViewById(id);
            if (closeLayout == null) {
                break missingId;
            }

            id = R.id.c;
            TextView settingsButton = rootView.findViewById(id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.e;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.j;
            LinearLayout itemsLayout = rootView.findViewById(id);
            if (itemsLayout == null) {
                break missingId;
            }

            id = R.id.m;
            TextView firstText = rootView.findViewById(id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.n;
            TextView secondText = rootView.findViewById(id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.w;
            // Declared as LinearLayoutCompat, so the view under this ID must be that class or a
            // subclass, or the assignment throws a ClassCastException.
            LinearLayoutCompat buttonLayout = rootView.findViewById(id);
            if (buttonLayout == null) {
                break missingId;
            }

            // Argument order must match the constructor, not the field declarations; firstText and
            // secondText are both TextViews, so swapping them would compile yet bind the wrong
            // views.
            return new PermissionListBinding((RelativeLayout) rootView, closeLayout, settingsButton,
                    subtitleText, itemsLayout, firstText, secondText, buttonLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
