/*
 * Binds the item_head_up_plan layout. inflate builds its LinearLayout root with no parent, then
 * looks up by id the icon, title, close button, content, and two option rows with their texts.
 * Callers attach getRoot() to a container themselves.
 */
package app.settings.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import kjv.bible.daily.verse.prayer.R;

public final class PlanItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivAppIcon;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final LinearLayout layoutOptionA;

    @NonNull
    public final TextView tvOptionA;

    @NonNull
    public final LinearLayout layoutOptionB;

    @NonNull
    public final TextView tvOptionB;

    private PlanItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches the root's view tree, and an id that is missing from the layout
        // gives null.
        ivAppIcon = rootView.findViewById(R.id.iv_app_icon);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivClose = rootView.findViewById(R.id.iv_close);
        tvContent = rootView.findViewById(R.id.tv_content);
        layoutOptionA = rootView.findViewById(R.id.layout_option_a);
        tvOptionA = rootView.findViewById(R.id.tv_option_a);
        layoutOptionB = rootView.findViewById(R.id.layout_option_b);
        tvOptionB = rootView.findViewById(R.id.tv_option_b);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlanItemBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast holds only while the layout's root is a LinearLayout. With no parent, the
        // root's XML layout params are not kept, so the container it joins supplies them.
        return new PlanItemBinding((LinearLayout) inflater.inflate(R.layout.item_head_up_plan, null, false));
    }
}
