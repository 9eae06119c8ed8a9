/*
 * Shows a row of five star images followed by a ratings count in parentheses, built once in init
 * inside an inner horizontal layout. updateStars, reached directly or through either setRating,
 * first resets every star to the empty drawable and then marks each one full or half from the
 * rating. srpStyle chooses which empty and half drawables are used, so it must be set before that
 * call to take effect. setHideNumRatings only toggles whether the count is visible.
 */
package com.dranovan.classifieds.feature.reviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R

class StarRatingsView(private val context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val star1: ImageView?
    private val star2: ImageView?
    private val star3: ImageView?
    private val star4: ImageView?
    private val star5: ImageView?
    private val numRatingsView: TextView?

    var srpStyle: Boolean = false

    init {
        // All children go into this inner horizontal row, which is the only child of this view, so
        // the stars stay side by side whatever orientation this view has.
        val horizontalLayout = LinearLayout(context)
        val linearParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        horizontalLayout.layoutParams = linearParams
        horizontalLayout.orientation = HORIZONTAL
        star1 = getImageView()
        star2 = getImageView()
        star3 = getImageView()
        star4 = getImageView()
        star5 = getImageView()
        numRatingsView = TextView(context)
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // This is 4dp converted to pixels for the current density. One params object gives stars
        // two to five and the count this left gap, while the first star gets separate params with
        // no margin.
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            context.resources.displayMetrics
        ).toInt()
        layoutParams.setMargins(margin, 0, 0, 0)
        layoutParams.gravity = Gravity.CENTER_VERTICAL

        val paramsNoMargins = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsNoMargins.gravity = Gravity.CENTER_VERTICAL
        star1?.layoutParams = paramsNoMargins
        star2?.layoutParams = layoutParams
        star3?.layoutParams = layoutParams
        star4?.layoutParams = layoutParams
        star5?.layoutParams = layoutParams
        numRatingsView?.layoutParams = layoutParams
        horizontalLayout.addView(star1)
        horizontalLayout.addView(star2)
        horizontalLayout.addView(star3)
        horizontalLayout.addView(star4)
        horizontalLayout.addView(star5)
        horizontalLayout.addView(numRatingsView)
        addView(horizontalLayout)
    }

    /**
     * Each star is capped at 17dp, in pixels, in both width and height. adjustViewBounds keeps the
     * drawable's aspect ratio within that cap.
     */
    private fun getImageView(): ImageView {
        val defaultMargin =
            context?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    17f,
                    it.resources.displayMetrics
                )
            } ?: 17f
        val imageSize = defaultMargin.toInt()
        val imageView = ImageView(context)
        imageView.maxWidth = imageSize
        imageView.maxHeight = imageSize
        imageView.adjustViewBounds = true
        return imageView
    }

    fun updateStars(rating: Double, ratingsCount: Int) {
        val star_empty = if (srpStyle) R.drawable.ic_star_big else R.drawable.ic_star_tiny
        val star_half = if (srpStyle) R.drawable.ic_star_half_filled else R.drawable.ic_star_half
        val empty = context.getDrawable(star_empty)
        val half_full = context.getDrawable(star_half)
        val star_full = context.getDrawable(R.drawable.ic_star_full)
        // Every star is reset first, so a lower rating set after a higher one leaves no stale full
        // stars. After that, star n is half when the rating lies in [n-0.5, n) and full at n or
        // above, with no rounding. For example, 3.7 gives stars one to three full, star four half
        // and star five empty, while 3.4 leaves star four empty. Any rating below 0.5 shows all
        // stars empty, and any value of 5.0 or more shows all of them full.
        star1?.setImageDrawable(empty)
        star2?.setImageDrawable(empty)
        star3?.setImageDrawable(empty)
        star4?.setImageDrawable(empty)
        star5?.setImageDrawable(empty)
        // half star scenarios
        if (rating >= 0.5 && rating < 1.0) {
            star1?.setImageDrawable(half_full)
        } else if (rating >= 1.0) {
            star1?.setImageDrawable(star_full)
        }
        if (rating >= 1.5 && rating < 2.0) {
            star2?.setImageDrawable(half_full)
        } else if (rating >= 2.0) {
            star2?.setImageDrawable(star_full)
        }
        if (rating >= 2.5 && rating < 3.0) {
            star3?.setImageDrawable(half_full)
        } else if (rating >= 3.0) {
            star3?.setImageDrawable(star_full)
        }
        if (rating >= 3.5 && rating < 4.0) {
            star4?.setImageDrawable(half_full)
        } else if (rating >= 4.0) {
            star4?.setImageDrawable(star_full)
        }
        if (rating >= 4.5 && rating < 5.0) {
            star5?.setImageDrawable(half_full)
        } else if (rating >= 5.0) {
            star5?.setImageDrawable(star_full)
        }
        // update num available ratings which is set to TextView in a wrap_content LinearLayout
        numRatingsView?.text = "($ratingsCount)"
        // The colour is read from resources on every update, and the count text is written even
        // when hidden.
        numRatingsView?.setTextColor(context.getColor(R.color.ratingsTextColor))
    }

    fun setHideNumRatings(hide: Boolean) {
        numRatingsView?.visibility = if (hide) GONE else VISIBLE
    }

    /**
     * The count is always shown as written, so this overload displays (0) unless
     * setHideNumRatings(true) has hidden it.
     */
    fun setRating(rating: Double) {
        updateStars(rating, ratingsCount = 0)
    }

    /** The rating with the number of ratings it comes from. */
    fun setRating(rating: Double, ratingsCount: Int) {
        updateStars(rating, ratingsCount)
    }
}
