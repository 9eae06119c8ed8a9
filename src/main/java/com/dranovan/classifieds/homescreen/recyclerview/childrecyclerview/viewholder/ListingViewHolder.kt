/*
 * Fills a listing card from a ListingItem. It sets the data-binding variable and the click
 * callback. It chooses price visibility, and it picks placeholder and failure drawables by
 * vertical. With an image URL it loads the picture through a Fresco controller; without one it
 * shows a text-only layout, or for placeholder items a blank image. The shimmer loading effect
 * follows item.loading when there is no URL, and is otherwise stopped by the controller listener
 * once the image finishes or fails. The image and text container visibilities are set on every
 * path because holders are reused, and badges are rebuilt last.
 */
package com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.viewholder

import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.image.ImageInfo
import com.dranovan.classifieds.R
import com.dranovan.classifieds.databinding.ViewHolderListingBinding
import com.dranovan.classifieds.homescreen.recyclerview.Item
import com.dranovan.classifieds.homescreen.recyclerview.ItemViewHolder
import com.dranovan.classifieds.homescreen.recyclerview.OnItemClickListener
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.ListingItem
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ListingBadgeView

class ListingViewHolder(val binding: ViewHolderListingBinding) :
    ItemViewHolder<ListingItem>(binding.root) {

    override fun bind(item: ListingItem, itemClickListener: OnItemClickListener) {
        binding.item = item
        // The safe cast passes null to the listener, rather than throwing, if the bound value is
        // not an Item; the value is read at click time, not at bind time.
        binding.root.setOnClickListener { view -> itemClickListener.onItemClicked(view, binding.item as? Item) }
        // Pushes the bound values into the views now, before the manual view changes below.
        binding.executePendingBindings()

        // price is only shown when there is both a price and an image
        binding.textPrice.visibility =
            if (!TextUtils.isEmpty(item.listing.price) && !TextUtils.isEmpty(item.listing.imageUrl)) View.VISIBLE else View.GONE

        // placeholder icon = vertical icon
        val placeholderIcon = when (item.listing.vertical) {
            Vertical.Homes, Vertical.RentalHomes, Vertical.Communities -> R.drawable.ic_house
            Vertical.Cars -> R.drawable.ic_car
            Vertical.Jobs -> R.drawable.ic_briefcase
            else -> R.drawable.ic_bike
        }
        // no image = vertical icon with background
        val noImageIcon = when (item.listing.vertical) {
            Vertical.Homes, Vertical.RentalHomes, Vertical.Communities -> R.drawable.noimage_home
            Vertical.Cars -> R.drawable.noimage_car1
            else -> R.drawable.noimage_bike
        }
        // init placeholder drawable
        val placeholderDrawable = ContextCompat.getDrawable(binding.root.context, placeholderIcon)
        // mutate gives this drawable its own state, separate from other drawables loaded from the
        // same resource.
        placeholderDrawable?.mutate()

        // set place holder image
        binding.image.hierarchy
            .setPlaceholderImage(
                placeholderDrawable,
                ScalingUtils.ScaleType.CENTER
            )
        // set error image
        binding.image.hierarchy
            .setFailureImage(noImageIcon, ScalingUtils.ScaleType.CENTER_CROP)

        // no image url
        if (TextUtils.isEmpty(item.listing.imageUrl)) {
            // A real listing without an image becomes a text-only card.
            if (!item.listing.isPlaceholder) {
                // show the text container instead of the image
                binding.image.visibility = View.GONE
                binding.textContainer.visibility = View.VISIBLE
                // The title takes the space a subtitle would use: 5 lines with no subtitle, 4 with
                // one.
                binding.textTitle.maxLines = if (TextUtils.isEmpty(item.listing.subtitle)) 5 else 4
            } else {
                // Clearing the controller and resetting the hierarchy drops any image from an
                // earlier bind of this recycled holder, leaving the placeholder drawable.
                binding.image.controller = null
                binding.image.hierarchy.reset()
                binding.image.visibility = View.VISIBLE
                binding.textContainer.visibility = View.GONE
            }
            // Only this no-URL path starts the shimmer; on the URL path the listener only stops
            // it.
            if (item.loading) {
                binding.shimmerContainer.showShimmer(true)
            } else {
                binding.shimmerContainer.hideShimmer()
            }
        } else {
            val controller =
                Fresco.newDraweeControllerBuilder()
                    .setUri(item.listing.imageUrl)
                    .setOldController(binding.image.controller)
                    .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                        override fun onFinalImageSet(
                            id: String?,
                            imageInfo: ImageInfo?,
                            animatable: Animatable?
                        ) {
                            super.onFinalImageSet(id, imageInfo, animatable)
                            // Ends the loading effect once the final image is shown.
                            binding.shimmerContainer.hideShimmer()
                        }

                        override fun onFailure(id: String?, throwable: Throwable?) {
                            super.onFailure(id, throwable)
                            // Also ends the loading effect when the load fails, so the shimmer
                            // stops either way.
                            binding.shimmerContainer.hideShimmer()
                        }
                    })
                    .build()

            binding.image.controller = controller
            binding.image.visibility = View.VISIBLE
            binding.textContainer.visibility = View.GONE
        }

        // show badges
        bindBadgesView(item)
    }

    /**
     * Show badge view
     * @param item ListingItem
     */
    private fun bindBadgesView(item: ListingItem){
        // The holder is reused, so badges from earlier binds would otherwise stack up.
        binding.badgesContainer.removeAllViews()

        val listing = item.listing
        val vertical = listing.vertical
        // 0 means no badge. Example: a favorites FloorPlans listing gets R.string.floorplan, while
        // a favorites Cars listing or a non-favorites listing stays 0.
        var text = 0
        if (listing.groupType == "favorites") {
            text = when (vertical) {
                Vertical.Communities -> R.string.community
                Vertical.FloorPlans -> R.string.floorplan
                else -> 0
            }
        }

        // Android resource ids are positive, so this separates a chosen string from the 0 default.
        if (text > 0) {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val context = binding.root.context

            // getDimension returns pixels as a float, and toInt truncates it for the bottom
            // margin.
            layoutParams.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.view_listing_badge_bottom_margin).toInt())
            val badge = ListingBadgeView(context)
            badge.setType(ListingBadgeView.Type.Secondary)
            badge.setText(context.getString(text))
            binding.badgesContainer.addView(badge, layoutParams)
            binding.badgesContainer.visibility = View.VISIBLE
        }
    }
}
