/*
 * Keeps references to the root and seven required children of one inflated layout with a
 * RelativeLayout root. inflate creates the root, attaches it to a parent when asked and passes it
 * to bind; bind resolves the children by ID in a fixed order and builds the binding from them. If
 * any child is absent, bind throws a NullPointerException with that ID's resource name instead of
 * returning a partial binding, and a root of another type fails the cast.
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

public final class PermissionPanelBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final LinearLayout closeLayout;

    @NonNull
    public final LinearLayout itemsLayout;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final LinearLayoutCompat buttonLayout;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView settingsButton;

    public PermissionPanelBinding(@NonNull RelativeLayout root, @NonNull LinearLayout closeLayout,
            @NonNull TextView settingsButton, @NonNull TextView subtitleText,
            @NonNull LinearLayout itemsLayout, @NonNull TextView footerText,
            @NonNull TextView noteText, @NonNull LinearLayoutCompat buttonLayout) {
        this.root = root;
        this.closeLayout = closeLayout;
        this.settingsButton = settingsButton;
        this.subtitleText = subtitleText;
        this.itemsLayout = itemsLayout;
        this.footerText = footerText;
        this.noteText = noteText;
        this.buttonLayout = buttonLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the root comes back detached and without layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is not told to attach, since it would then return the parent rather than
        // the new root; the parent is still passed so the root's layout params are built from it.
        View root = inflater.inflate(R.layout.f, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionPanelBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before every lookup, so after a break it identifies the first child that
        // was missing.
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
            TextView footerText = rootView.findViewById(id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.n;
            TextView noteText = rootView.findViewById(id);
            if (noteText == null) {
                break missingId;
            }

            id = R.id.w;
            // The view under this ID must be a LinearLayoutCompat or a subclass, or the assignment
            // throws a ClassCastException.
            LinearLayoutCompat buttonLayout = rootView.findViewById(id);
            if (buttonLayout == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, which differs from the field declarations;
            // footerText and noteText are both TextViews, so swapping them would compile yet bind
            // the wrong views.
            return new PermissionPanelBinding((RelativeLayout) rootView, closeLayout, settingsButton,
                    subtitleText, itemsLayout, footerText, noteText, buttonLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
