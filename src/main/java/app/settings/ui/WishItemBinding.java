/*
 * Binds the item_head_up_wish layout. inflate builds a LinearLayout root with no parent, then
 * looks up by id the icon, title, close button, content, image, and the button's icon and text.
 * Callers add getRoot() to a container themselves.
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

public final class WishItemBinding implements ViewBinding {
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
    public final ImageView ivImage;

    @NonNull
    public final ImageView ivBtnIcon;

    @NonNull
    public final TextView tvBtn;

    private WishItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        ivAppIcon = rootView.findViewById(R.id.iv_app_icon);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivClose = rootView.findViewById(R.id.iv_close);
        tvContent = rootView.findViewById(R.id.tv_content);
        // The image and button views set this item apart from the plan item, which has two option
        // rows instead.
        ivImage = rootView.findViewById(R.id.iv_image);
        ivBtnIcon = rootView.findViewById(R.id.iv_btn_icon);
        tvBtn = rootView.findViewById(R.id.tv_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WishItemBinding inflate(@NonNull LayoutInflater inflater) {
        // A root of any other type makes this cast throw a ClassCastException.
        return new WishItemBinding((LinearLayout) inflater.inflate(R.layout.item_head_up_wish, null, false));
    }
}
