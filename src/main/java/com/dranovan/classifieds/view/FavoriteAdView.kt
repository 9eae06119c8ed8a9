package com.dranovan.classifieds.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Listing

/**
 * The heart on a listing: tapping it asks the listener to add the listing to the favorites or
 * remove it; while that runs the view shows a spinner. Each kind gives its layout and icons; the
 * layout holds the icon (R.id.favorite_ad_icon) and may hold a spinner (R.id.favorite_ad_progress)
 * and a count (R.id.favorite_ad_count).
 */
abstract class FavoriteAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface FavoriteAdViewListener {
        fun onListingFavoriteAddClicked(favoriteAdView: FavoriteAdView, listing: Listing)

        fun onListingFavoriteRemoveClicked(favoriteAdView: FavoriteAdView, listing: Listing)
    }

    private var listing: Listing? = null
    private var listener: FavoriteAdViewListener? = null
    private val icon: ImageView?
    private val progress: View?
    private val countText: TextView?

    init {
        View.inflate(context, getLayoutRes(), this)
        icon = findViewById(R.id.favorite_ad_icon)
        progress = findViewById(R.id.favorite_ad_progress)
        countText = findViewById(R.id.favorite_ad_count)
        isClickable = true
        updateIcon()
    }

    // a tap reaches the listener also where a screen sets the view's click listener (the detail page's fragment does)
    override fun performClick(): Boolean {
        onFavoriteClicked()
        return super.performClick()
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    @DrawableRes
    abstract fun getFilledFavoriteIconRes(): Int

    @DrawableRes
    abstract fun getOutlinedFavoriteIconRes(): Int

    var isFavorited: Boolean = false
        set(value) {
            field = value
            updateIcon()
        }

    /** While a request runs: the spinner instead of the icon, and taps ignored. */
    var isLoading: Boolean = false
        @JvmName("setLoadingState")
        set(value) {
            field = value
            progress?.visibility = if (value) View.VISIBLE else View.GONE
            icon?.visibility = if (value && progress != null) View.INVISIBLE else View.VISIBLE
        }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    /** Sets the state; [animate] pops the icon, and [listener] hears the end of that animation. */
    fun setFavorited(favorited: Boolean, animate: Boolean = false, listener: Animator.AnimatorListener? = null) {
        isFavorited = favorited
        if (animate) {
            icon?.run {
                scaleX = 1.3f
                scaleY = 1.3f
                animate().scaleX(1f).scaleY(1f).setListener(listener).start()
            }
        }
    }

    /** Binds the view to a listing; taps go to the listener. */
    fun init(listing: Listing, listener: FavoriteAdViewListener?) {
        this.listing = listing
        this.listener = listener
    }

    /** Shows how many users saved the listing; none hides the count. */
    fun updateFavoriteCount(count: Int) {
        countText?.visibility = if (count > 0) View.VISIBLE else View.GONE
        countText?.text = count.toString()
    }

    private fun updateIcon() {
        icon?.setImageResource(if (isFavorited) getFilledFavoriteIconRes() else getOutlinedFavoriteIconRes())
    }

    private fun onFavoriteClicked() {
        val currentListing = listing ?: return
        if (isLoading) return
        if (isFavorited) {
            listener?.onListingFavoriteRemoveClicked(this, currentListing)
        } else {
            listener?.onListingFavoriteAddClicked(this, currentListing)
        }
    }

    // used by ui/views/FavoriteSavedSearchView: the layout is inflated in init; this shows the icon again once the subclass stands
    protected fun initView(context: Context) {
        updateIcon()
    }
}
