/*
 * A settings row that shows a permission's name, description and icon from XML attributes, plus
 * either a check mark or an action switch. Construction inflates the binding and applies the
 * attributes. setCheckedState picks which control shows, and setItemClickListener routes clicks on
 * the switch, the check mark and the whole row to one callback, flagging only switch clicks.
 */
package kjv.bible.daily.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.kjv.bible.R as BibleR
import app.settings.ui.SettingsPermissionMenuBinding
import kjv.bible.daily.verse.prayer.R

class PermissionMenuItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Must run at construction because binding is lateinit and first assigned in applyAttributes,
     * so setItemClickListener or setCheckedState would throw before it.
     */
    init {
        applyAttributes(attrs)
    }

    private lateinit var binding: SettingsPermissionMenuBinding

    /**
     * 点击监听
     * isSwitchClick: true, 点击的是动作开关， false 点击其他的，状态图标、整行等
     */
    fun setItemClickListener(onClickLister: (view: View, isSwitchClick:Boolean) -> Unit) {
        binding.actionSwitch.setOnClickListener { onClickLister(it, true) }
        binding.checkState.setOnClickListener { onClickLister(it, false) }
        binding.root.setOnClickListener { onClickLister(it, false) }
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // attachToRoot is true, so the inflated views become children of this ConstraintLayout.
        binding = SettingsPermissionMenuBinding.inflate(LayoutInflater.from(context), this, true)
        context.obtainStyledAttributes(attrs, BibleR.styleable.PermissionMenuItemView).apply {
            try {
                // 身份
                binding.name.text = getString(BibleR.styleable.PermissionMenuItemView_pmitemName)
                // 描述
                binding.desc.text = getString(BibleR.styleable.PermissionMenuItemView_pmitemDes)
                // 是否选中
                setCheckedState(getBoolean(BibleR.styleable.PermissionMenuItemView_checkedState, false))
                // icon
                val iconRes = getResourceId(BibleR.styleable.PermissionMenuItemView_iconSrc, 0)
                // An id of 0 means the attribute is absent, so the layout's own image and
                // background stay.
                if (iconRes != 0) {
                    binding.menuIcon.setImageResource(iconRes)
                }
                // icon 背景
                val iconBg = getResourceId(BibleR.styleable.PermissionMenuItemView_iconBg, 0)
                if (iconBg != 0) {
                    binding.iconLayout.setBackgroundResource(iconBg)
                }
                // icon 色调
                val iconTint = getColor(
                    BibleR.styleable.PermissionMenuItemView_iconColor,
                    ContextCompat.getColor(context, R.color.prems_i1)
                )
                // The tint is always applied, defaulting to prems_i1 when iconColor is unset.
                binding.menuIcon.setColorFilter(iconTint)
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                recycle()
            }
        }
    }

    /**
     * Exactly one control is visible: checked shows the check mark, unchecked shows the switch.
     */
    fun setCheckedState(isChecked: Boolean) {
        if (isChecked) {
            binding.checkState.visibility = View.VISIBLE
            binding.actionSwitch.visibility = View.GONE
        } else {
            binding.checkState.visibility = View.GONE
            binding.actionSwitch.visibility = View.VISIBLE
        }
    }
}
