/*
 * A FavoriteAdView variant for saved searches that shows a counter. setCount, increment and
 * decrement change count and rewrite the count label, while the color setters restyle only that
 * label.
 */
package com.dranovan.classifieds.ui.views

import databinding.FavoriteSavedSearchBinding
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import com.dranovan.classifieds.R
import com.dranovan.classifieds.view.FavoriteAdView

class FavoriteSavedSearchView: FavoriteAdView {
    private var count = 0
    /**
     * Inflated into this view on first access rather than in the constructor.
     */
    private val binding: FavoriteSavedSearchBinding by lazy {
        FavoriteSavedSearchBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initView(context)
    }

    fun setTextColor(@ColorInt color: Int) {
        binding.count.setTextColor(color)
    }

    fun setCount(c: Int) {
        count = c
        binding.count.text = "$count"
    }

    fun decrement() {
        // decrement stops at zero, so at 0 both the count and the label stay unchanged; setCount
        // itself accepts any value.
        if (count > 0) {
            count--
            binding.count.text = "$count"
        }
    }

    fun increment() {
        count++
        binding.count.text = "$count"
    }

    override fun setBackgroundColor(@ColorInt color: Int) {
        binding.count.setBackgroundColor(color)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_card_favorite_search
    }

    override fun getFilledFavoriteIconRes(): Int {
        return R.drawable.ic_saved_searches
    }

    override fun getOutlinedFavoriteIconRes(): Int {
        return R.drawable.ic_saved_searches_outlined
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
