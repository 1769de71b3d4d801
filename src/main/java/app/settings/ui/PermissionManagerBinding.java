/*
 * Binds the permission manager screen's layout. inflate creates the view tree, and bind looks up
 * its two required menu items, the auto-start and notification entries, by id. A missing item
 * makes bind throw a NullPointerException naming its resource id, so a binding is only ever
 * returned with every field set.
 */
package app.settings.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kjv.bible.daily.verse.prayer.R;
import kjv.bible.daily.widget.PermissionMenuItemView;

public final class PermissionManagerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final PermissionMenuItemView autoStartItem;

    @NonNull
    public final PermissionMenuItemView notificationItem;

    public PermissionManagerBinding(@NonNull LinearLayout rootView,
            @NonNull PermissionMenuItemView autoStartItem,
            @NonNull PermissionMenuItemView notificationItem) {
        this.rootView = rootView;
        this.autoStartItem = autoStartItem;
        this.notificationItem = notificationItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionManagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the layout root, not the parent, is returned. It is
        // attached by hand below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_permission_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionManagerBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id being looked up, so after the break it names the first view not
        // found. For example, with the auto-start item present but no notification item, the
        // message names permission_notification.
        missingId: {
            id = R.id.permission_auto_start;
            PermissionMenuItemView autoStartItem = ViewBindings.findChildViewById(rootView, id);
            if (autoStartItem != null) {
                id = R.id.permission_notification;
                PermissionMenuItemView notificationItem = ViewBindings.findChildViewById(rootView, id);
                if (notificationItem != null) {
                    // The root is cast to LinearLayout, so a layout with any other root type fails
                    // here with a ClassCastException.
                    return new PermissionManagerBinding((LinearLayout) rootView, autoStartItem,
                            notificationItem);
                }
                break missingId;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
