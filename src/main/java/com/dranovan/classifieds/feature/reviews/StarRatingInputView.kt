package com.dranovan.classifieds.feature.reviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.Constraints
import com.dranovan.classifieds.R
import com.dranovan.classifieds.view.FormFieldObservable

/**
 * A simple 5 star rating widget;
 * the star input widget supports unrated as a value
 */
class StarRatingInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), FormFieldObservable, View.OnClickListener {

    /** Told after each star tap. */
    interface OnValueChangedListener {
        fun onValueChanged(sender: StarRatingInputView)
    }

    private var star1: ImageView? = null
    private var star2: ImageView? = null
    private var star3: ImageView? = null
    private var star4: ImageView? = null
    private var star5: ImageView? = null
    /**
     * 0 means no star is selected. Only star clicks change it, always to a value from 1 to 5.
     */
    var rating: Int = 0
        private set
    /**
     * This is set by setValue and cleared only by a star click. It is independent of rating.
     */
    private var unrated: Boolean = false // A property to store the unrated status

    /**
     * Defines a callback that will be triggered when the value of the rating input view changes
     */
    var onValueChangedListener: OnValueChangedListener? = null

    init {

        // The stars sit in an inner horizontal row, so this layout's own orientation does not
        // change their order.
        val linearLayout = LinearLayout(context)
        val linearLayoutParams = LinearLayout.LayoutParams(
            Constraints.LayoutParams.WRAP_CONTENT,
            Constraints.LayoutParams.WRAP_CONTENT
        )
        linearLayout.layoutParams = linearLayoutParams
        linearLayout.orientation = HORIZONTAL

        val starLayoutParams = LinearLayout.LayoutParams(
            Constraints.LayoutParams.WRAP_CONTENT,
            Constraints.LayoutParams.WRAP_CONTENT
        )
        // Stars 2–5 get a 4dp left margin, which is 8px at density 2.0. The first star uses
        // separate params without a margin, so the row starts flush.
        starLayoutParams.setMargins(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4F,
                context.resources.displayMetrics
            ).toInt(),
            0,
            0,
            0
        )
        starLayoutParams.gravity = Gravity.CENTER_VERTICAL

        val firstStarLayoutParams = LinearLayout.LayoutParams(
            Constraints.LayoutParams.WRAP_CONTENT,
            Constraints.LayoutParams.WRAP_CONTENT
        )
        firstStarLayoutParams.gravity = Gravity.CENTER_VERTICAL
        star1 = getImageView()
        star2 = getImageView()
        star3 = getImageView()
        star4 = getImageView()
        star5 = getImageView()

        star1?.layoutParams = firstStarLayoutParams
        // Stars 2–5 share one params object.
        star2?.layoutParams = starLayoutParams
        star3?.layoutParams = starLayoutParams
        star4?.layoutParams = starLayoutParams
        star5?.layoutParams = starLayoutParams

        star1?.setOnClickListener(this)
        star2?.setOnClickListener(this)
        star3?.setOnClickListener(this)
        star4?.setOnClickListener(this)
        star5?.setOnClickListener(this)

        // The order of addView gives the left-to-right order, which matches ratings 1 to 5.
        linearLayout.addView(star1)
        linearLayout.addView(star2)
        linearLayout.addView(star3)
        linearLayout.addView(star4)
        linearLayout.addView(star5)

        this.addView(linearLayout)

        // The initial state has rating 0 and is not unrated, so all five stars show as unselected.
        updateStars()
    }

    private fun getImageView(): ImageView {
        val imageView = ImageView(context)
        // Each star is capped at 25dp, which is 75px at density 3.0, truncated by toInt. With
        // adjustViewBounds, the drawable keeps its aspect ratio within that box.
        val maxWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            25F,
            context.resources.displayMetrics
        ).toInt()
        imageView.maxWidth = maxWidth
        imageView.maxHeight = maxWidth
        imageView.adjustViewBounds = true
        return imageView
    }

    /**
     *  Empty while no star has been selected
     */
    override fun hasEmptyValue(): Boolean {
        // Only rating is checked, so an unrated widget with rating 0 still counts as empty.
        return this.rating == 0
    }

    override fun isVisible(): Boolean {
        return this.visibility == View.VISIBLE
    }

    fun setValue(value: String?, triggerValueChangedEvent: Boolean) {
        // Every call switches to the unrated display whatever the arguments are. The rating is
        // kept.
        unrated = true
        this.updateStars()
    }

    fun isUnrated(): Boolean {
        return unrated
    }

    override fun setValueChanged(valueChanged: Boolean) {
    }

    // The form's required-field checks: the label beside the stars shows the error, so the stars
    // keep none; clear goes back to no star selected.
    override fun hasError(): Boolean = false

    override fun setError(hasError: Boolean, errorMsg: String?) {
    }

    override fun hasValueChanged(): Boolean = rating != 0

    override fun clear() {
        rating = 0
        unrated = false
        updateStars()
    }

    /**
     * A click on any other view leaves the rating unchanged but still redraws and notifies the
     * listener.
     */
    override fun onClick(v: View) {
        if (v === star1) {
            rating = 1
            unrated = false // Reset the unrated flag when a star is clicked
        } else if (v === star2) {
            rating = 2
            unrated = false // Reset the unrated flag when a star is clicked
        } else if (v === star3) {
            rating = 3
            unrated = false // Reset the unrated flag when a star is clicked
        } else if (v === star4) {
            rating = 4
            unrated = false // Reset the unrated flag when a star is clicked
        } else if (v === star5) {
            rating = 5
            unrated = false // Reset the unrated flag when a star is clicked
        }
        updateStars()
        // The listener fires after the redraw, on every star click, even when the rating is the
        // same.
        onValueChangedListener?.onValueChanged(this)
    }

    fun updateStars() {
        val fullStar = context.getDrawable(R.drawable.ic_ksl_60_star)
        val yellowStar = context.getDrawable(2131231554)
        // Set all stars to the unselected drawable initially
        star1?.setImageDrawable(fullStar)
        star2?.setImageDrawable(fullStar)
        star3?.setImageDrawable(fullStar)
        star4?.setImageDrawable(fullStar)
        star5?.setImageDrawable(fullStar)

        // Unrated takes precedence: with rating 3 and unrated set, all five stars show the unrated
        // drawable.
        if (unrated) {
            // Show the unrated drawable on every star
            val drawableStar = context.getDrawable(R.drawable.ic_ksl_60_star_unrated)
            star1?.setImageDrawable(drawableStar)
            star2?.setImageDrawable(drawableStar)
            star3?.setImageDrawable(drawableStar)
            star4?.setImageDrawable(drawableStar)
            star5?.setImageDrawable(drawableStar)
        } else {
            // Show selected stars up to the current rating
            star1?.setImageDrawable(if (rating >= 1) yellowStar else fullStar)
            star2?.setImageDrawable(if (rating >= 2) yellowStar else fullStar)
            star3?.setImageDrawable(if (rating >= 3) yellowStar else fullStar)
            star4?.setImageDrawable(if (rating >= 4) yellowStar else fullStar)
            star5?.setImageDrawable(if (rating >= 5) yellowStar else fullStar)
        }
    }
}
