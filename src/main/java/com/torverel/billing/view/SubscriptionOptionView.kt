package com.torverel.billing.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import com.torverel.billing.R
import app.billing.PlanItemBinding

/**
 * View for a recurring billing plan option.
 * This can be used in select options where a plan is selected
 */
class SubscriptionOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * Reading binding before inflateBinding has run throws. The first value read is kept even if
     * inflateBinding runs again.
     */
    private val bindingLazy = lazy { inflatedBinding!! }
    private var inflatedBinding: PlanItemBinding? = null

    private fun applyTitleMargin() {
        val titleTextView = binding.textTitle
        titleTextView.layoutParams = (titleTextView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = context.resources.getDimensionPixelSize(R.dimen.subscription_title_bottom_margin)
        }
    }

    private val binding get() = bindingLazy.value

    fun inflateBinding() {
        inflatedBinding = PlanItemBinding.inflate(LayoutInflater.from(context), this).apply {
            rowLayout.setBackgroundResource(R.drawable.subscription_option_background)
        }
    }

    private var checked = false

    /**
     * After XML inflation, the layout is inflated here. A view built in code must call
     * inflateBinding before any setter.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflateBinding()
    }

    /**
     * The background setters style the row layout instead of this frame, so they too need the
     * binding to be inflated.
     */
    override fun setBackground(background: Drawable?) {
        binding.rowLayout.background = background
    }

    override fun setBackgroundColor(color: Int) {
        binding.rowLayout.setBackgroundColor(color)
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        binding.rowLayout.setBackgroundDrawable(background)
    }

    override fun setBackgroundResource(resId: Int) {
        binding.rowLayout.setBackgroundResource(resId)
    }

    /**
     * Sets the badge text of this view
     */
    fun setBadgeText(badgeText: String) {
        binding.titleText.text = badgeText
        binding.titleText.visibility = VISIBLE
    }

    /**
     * Sets whether this option is checked
     */
    override fun setChecked(checked: Boolean) {
        // Kept in a field so that isChecked is answered without touching the binding.
        this.checked = checked
        binding.selectRadio.isChecked = checked
        binding.rowLayout.isSelected = checked
    }

    /**
     * Sets the crossed out price of a recurring billing plan
     */
    fun setCrossedOutPrice(crossedOutPrice: String) {
        binding.priceText.text = crossedOutPrice
        // The strike-through flag is added to the existing paint flags rather than replacing them.
        binding.priceText.paintFlags = binding.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        binding.priceText.visibility = VISIBLE
        // Showing either extra price line also sets the title's bottom margin.
        applyTitleMargin()
    }

    /**
     * Sets the recurring original price of this subscription option view
     */
    fun setOriginalPrice(originalPrice: String) {
        binding.periodText.text = originalPrice
        binding.periodText.visibility = VISIBLE
        applyTitleMargin()
    }

    /**
     * Sets the recurring price of this subscription option view
     */
    fun setPrice(price: String) {
        binding.badgeText.text = price
    }

    fun setStyle(applyStyle: PlanItemBinding.() -> Unit) {
        binding.applyStyle()
    }

    /**
     * Sets the title of this subscription option view
     */
    fun setTitle(title: String) {
        binding.textTitle.text = title
    }

    override fun isChecked() = checked

    override fun toggle() {
        // Goes through setChecked so that the radio and the row selection stay in step.
        isChecked = !checked
    }
}
