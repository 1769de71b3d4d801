/*
 * Binds one permission menu item's layout. inflate creates the view tree, and bind finds its eight
 * required children by id in a fixed order under a ConstraintLayout root. The first child not
 * found makes bind throw a NullPointerException naming that id, so a returned binding always has
 * every field set.
 */
package app.settings.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kjv.bible.daily.verse.prayer.R;

/**
 * 設定頁 permission menu item。
 */
public final class SettingsPermissionMenuBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView actionSwitch;

    /**
     * Bound to the view with id barrier3.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final LinearLayout checkState;

    @NonNull
    public final TextView desc;

    @NonNull
    public final View line;

    /**
     * Bound to the view with id ll_icon.
     */
    @NonNull
    public final LinearLayout iconLayout;

    @NonNull
    public final AppCompatImageView menuIcon;

    @NonNull
    public final TextView name;

    /**
     * Takes views that were already found; bind is the path that checks each one is present before
     * calling this.
     */
    public SettingsPermissionMenuBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView actionSwitch,
            @NonNull Barrier barrier,
            @NonNull LinearLayout checkState,
            @NonNull TextView desc,
            @NonNull View line,
            @NonNull LinearLayout iconLayout,
            @NonNull AppCompatImageView menuIcon,
            @NonNull TextView name) {
        this.rootView = rootView;
        this.actionSwitch = actionSwitch;
        this.barrier = barrier;
        this.checkState = checkState;
        this.desc = desc;
        this.line = line;
        this.iconLayout = iconLayout;
        this.menuIcon = menuIcon;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsPermissionMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsPermissionMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the item's root, not the parent, is returned and
        // handed to bind.
        View root = inflater.inflate(R.layout.item_settings_permission_menu, parent, false);
        // Attaching by hand needs a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsPermissionMenuBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. Every null result breaks out with it still set,
        // and that id is what the error message reports.
        int id;
        missingId: {
            // Lookups run in field order and only the first missing view is reported. For example,
            // if both desc and name are absent, the message names desc.
            id = R.id.action_switch;
            TextView actionSwitch = ViewBindings.findChildViewById(rootView, id);
            if (actionSwitch != null) {
                id = R.id.barrier3;
                Barrier barrier = ViewBindings.findChildViewById(rootView, id);
                if (barrier != null) {
                    id = R.id.check_state;
                    LinearLayout checkState = ViewBindings.findChildViewById(rootView, id);
                    if (checkState != null) {
                        id = R.id.desc;
                        TextView desc = ViewBindings.findChildViewById(rootView, id);
                        if (desc != null) {
                            id = R.id.line;
                            View line = ViewBindings.findChildViewById(rootView, id);
                            if (line != null) {
                                id = R.id.ll_icon;
                                LinearLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
                                if (iconLayout != null) {
                                    id = R.id.menu_icon;
                                    AppCompatImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (menuIcon != null) {
                                        id = R.id.name;
                                        TextView name = ViewBindings.findChildViewById(rootView, id);
                                        if (name != null) {
                                            // The root is cast to ConstraintLayout, so any other
                                            // root type fails here with a ClassCastException.
                                            return new SettingsPermissionMenuBinding(
                                                    (ConstraintLayout) rootView, actionSwitch, barrier,
                                                    checkState, desc, line, iconLayout, menuIcon, name);
                                        }
                                        // Reached when only the name lookup fails; id is still
                                        // R.id.name.
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                // Reached when the barrier lookup fails; id is still R.id.barrier3 for the
                // message.
                break missingId;
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message. It
        // throws if the id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
