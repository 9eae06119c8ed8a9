package com.dranovan.classifieds.widget

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.ui.views.PaginationScrollDots
import java.lang.ref.WeakReference

/**
 * The pages of a listing's photo carousel: each photo, then the video when there is one. With
 * more than one item the pager wraps around: page 0 repeats the last item and the page after the
 * last repeats the first, and on reaching either the pager jumps to the real page. So an item's
 * page is its index + 1 ([getPosition]), and [getItemPosition] turns a page back into the item.
 */
open class PhotoPagerAdapter(
    protected val context: Context,
    photos: List<out Photo>?,
    protected var video: String?,
    protected var videoImageUrl: String?,
    private val clickListener: OnPhotoPagerItemClickListener?
) : PagerAdapter(), ViewPager.OnPageChangeListener {

    protected var photos: List<Photo> = photos?.toList() ?: emptyList()
    private var paginationDots: PaginationScrollDots? = null
    private var viewPager: WeakReference<ViewPager?>? = null

    /** Photos plus the video. */
    val itemCount: Int
        get() = photos.size + if (video.isNullOrEmpty()) 0 else 1

    private val wraps: Boolean
        get() = itemCount > 1

    fun setListing(listing: Listing?) {
        photos = listing?.photos?.toList() ?: emptyList()
        video = listing?.video
        notifyDataSetChanged()
    }

    fun setPaginationDots(dots: PaginationScrollDots?) {
        paginationDots = dots
    }

    fun setViewPager(pager: WeakReference<ViewPager?>) {
        viewPager = pager
    }

    override fun getCount(): Int = if (wraps) itemCount + 2 else itemCount

    /** The item shown on a pager page. */
    fun getItemPosition(position: Int): Int {
        if (!wraps) return position
        return ((position - 1) % itemCount + itemCount) % itemCount
    }

    /** The pager page of an item. */
    fun getPosition(itemPosition: Int): Int = if (wraps) itemPosition + 1 else itemPosition

    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemPosition = getItemPosition(position)
        val image = SimpleDraweeView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        val url = if (itemPosition < photos.size) ListingHelper.getCarouselImageUrl(photos[itemPosition]) else videoImageUrl
        if (!url.isNullOrEmpty()) {
            image.setImageURI(Uri.parse(url))
        }
        image.setOnClickListener { clickListener?.onItemClicked(it, itemPosition) }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        paginationDots?.updatePagination(itemCount, getItemPosition(position))
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Once the pager rests on a repeated page, it moves to the real one without animation.
        val pager = viewPager?.get() ?: return
        if (state == ViewPager.SCROLL_STATE_IDLE && wraps) {
            val current = pager.currentItem
            if (current == 0 || current == count - 1) {
                pager.setCurrentItem(getPosition(getItemPosition(current)), false)
            }
        }
    }
}
