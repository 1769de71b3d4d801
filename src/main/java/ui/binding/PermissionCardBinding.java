/*
 * Holds direct references to the child views of one inflated layout, so callers need no lookups of
 * their own. inflate loads the layout, optionally adds it to a parent and hands the root to bind;
 * bind finds each required child by ID and passes them with the root to the constructor. A missing
 * child stops binding with a NullPointerException naming that ID's resource, and a root that is
 * not a RelativeLayout fails the cast in bind.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import kjv.bible.daily.permissions.autostart.R;

public final class PermissionCardBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final AppCompatImageView actionIcon;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final TextView titleText;

    public PermissionCardBinding(@NonNull RelativeLayout root, @NonNull TextView titleText,
            @NonNull AppCompatImageView icon, @NonNull LinearLayout contentLayout,
            @NonNull AppCompatImageView actionIcon, @NonNull TextView actionText) {
        this.root = root;
        this.titleText = titleText;
        this.icon = icon;
        this.contentLayout = contentLayout;
        this.actionIcon = actionIcon;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PermissionCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, because it would then return the parent rather
        // than the new root; passing the parent still lets it build the root's layout params, and
        // the root is added by hand below.
        View root = inflater.inflate(R.layout.d, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionCardBinding bind(@NonNull View rootView) {
        int id;
        // Children are looked up in a fixed order, and id always holds the last ID tried, so after
        // a break it names the first child that was missing.
        missingId: {
            id = R.id.f;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.g;
            AppCompatImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.h;
            LinearLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.l;
            AppCompatImageView actionIcon = rootView.findViewById(id);
            if (actionIcon == null) {
                break missingId;
            }

            id = R.id.n;
            TextView actionText = rootView.findViewById(id);
            if (actionText == null) {
                break missingId;
            }

            return new PermissionCardBinding((RelativeLayout) rootView, titleText, icon,
                    contentLayout, actionIcon, actionText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
