/*
 * Builds the tab bar and details section of a listing screen and fills them from one listing.
 * setupForListing stores the listing and makes this view the click handler for all four tabs. It
 * then relabels or hides tabs for the listing's vertical and fills the description, extra info,
 * spec rows and job chips. Clicks on tabs 1 to 3 reach the Listener as section keys, which
 * getSectionNameForKey turns back into titles. Every visibility change ends in updateTabWeights,
 * so the bar's weightSum matches the number of tabs that are not GONE.
 */
package com.dranovan.classifieds.feature.details

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import com.google.android.flexbox.FlexboxLayoutManager
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.SpecTableView
import Ge.AppConfigStore
import formatting.ListingFormatter
import holders.DetailsHolder
import java.util.Locale
import links.LinkSpan
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import models.SpecRow
import repository.ListingRepository
import com.dranovan.classifieds.view.SpecTableConfig
import com.dranovan.classifieds.model.Vertical

/**
 * The details tab has no branch in onClick, so clicking it is ignored; only the other three tabs
 * report to the listener.
 */
class ListingDetailTabs(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {

    /** Hears a tab whose section this view doesn't show itself, by its section key. */
    interface Listener {
        fun onUnhandledTabClicked(sectionName: String)
    }

    /**
     * The order is fixed by init: 0 details, 1 extra, 2 more ads, 3 coupons. Other methods index
     * by these positions, so the order must not change.
     */
    private val tabButtons = ArrayList<Button>()

    private var listener: Listener? = null

    /**
     * These views are found once in init and are typed nullable, but later code dereferences most
     * of them with !!, so the inflated layout must contain each id.
     */
    private val container: ViewGroup?
    private val descriptionLabel: TextView?
    private val extraInfoView: View?
    private val extraInfoText: TextView?
    private val descriptionText: TextView?

    private val tabBar: LinearLayout?
    private val specsContainer: LinearLayout?

    private var moreAdsHidden: Boolean = true

    var analytics: AppConfigStore? = null

    /**
     * Null until setupForListing runs. Tab click listeners are only attached there, after this
     * field is set, so onClick's !! cannot see null from these buttons.
     */
    private var listing: Listing? = null
    /**
     * Created on the first job listing and then reused, so later calls replace the header and
     * chips it tracks.
     */
    private var detailsHolder: DetailsHolder? = null

    init {
        // Passing this as the root attaches the inflated views as children of this layout; the
        // returned view is this one.
        val item = LayoutInflater.from(context).inflate(R.layout.view_detail_tabs, this)

        //Listing Details
        tabButtons.add(item.findViewById<View>(R.id.details_tab_details) as Button)
        tabButtons.add(item.findViewById<View>(R.id.details_tab_extra) as Button)
        tabButtons.add(item.findViewById<View>(R.id.details_tab_more_ads) as Button)
        tabButtons.add(item.findViewById<View>(R.id.details_tab_coupons) as Button)
        container = item.findViewById(R.id.details_section_details_container)
        descriptionLabel = item.findViewById(R.id.details_description_label)
        extraInfoView = item.findViewById(R.id.details_extra_info_container)
        extraInfoText = item.findViewById(R.id.details_extra_info_text)
        descriptionText = item.findViewById(R.id.details_description_text)
        tabBar = item.findViewById(R.id.details_footer_tab)

        // The view is cast to LinearLayout, and spec tables and dividers are added straight into
        // it.
        specsContainer = item.findViewById(R.id.specs_recycle_view)
    }

    /**
     * An index at or past the tab count is ignored, but the weights are still recomputed. GONE
     * removes the tab from the weight count, so the remaining tabs share the bar.
     */
    fun setTabHidden(tabIndex: Int, hide: Boolean) {
        if (tabButtons.size > tabIndex) {
            val tab = tabButtons[tabIndex]
            tab.visibility = if (hide) View.GONE else View.VISIBLE
        }
        updateTabWeights()
    }

    /** Like [setTabHidden], but the hidden tab keeps its place in the bar. */
    fun setTabInvisible(tabIndex: Int, invisible: Boolean) {
        if (tabButtons.size > tabIndex) {
            // INVISIBLE tabs still count in updateTabWeights, so the bar keeps a slot and the
            // other tabs keep their width.
            tabButtons[tabIndex].visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        }
        updateTabWeights()
    }

    /**
     * Only three keys have an effect; any other key just recomputes the weights. The effects
     * depend on call order: coupons reads tab 1's state at the time of the call, and a later
     * SECTION_REVIEWS change does not revisit it.
     */
    fun updateSectionVisibility(itemId: String, hide: Boolean) {
        val l = listing
        // This also runs when no listing has been set yet. Services listings ignore
        // SECTION_MORE_ADS because setupForListing already removes that tab for them.
        if (l == null || l.vertical != Vertical.Services) {
            if ("SECTION_MORE_ADS" == itemId) {
                // Remembered so a later setupForListing for Automotive, Listings, Jobs or Rentals
                // turns tab 2 GONE. Here the tab only becomes INVISIBLE.
                moreAdsHidden = hide
                tabButtons[2].visibility = if (hide) View.INVISIBLE else View.VISIBLE
            }
        }
        if ("SECTION_REVIEWS" == itemId) {
            tabButtons[1].visibility = if (hide) View.GONE else View.VISIBLE
        }
        if ("SECTION_COUPONS" == itemId) {
            // If the extra tab is visible, a hidden coupons tab becomes GONE. If the extra tab is
            // already GONE, coupons becomes INVISIBLE so the bar keeps a placeholder slot.
            val veh = if (tabButtons[1].visibility != View.GONE) View.GONE else View.INVISIBLE
            tabButtons[3].visibility = if (hide) veh else View.VISIBLE
        }
        updateTabWeights()
    }

    /**
     * Counts visible and INVISIBLE tabs alike. For example, tabs 0 and 2 VISIBLE, 1 GONE and 3
     * INVISIBLE give 3, so weightSum is 3.0.
     */
    private fun updateTabWeights() {
        val count = (if (tabButtons[0].visibility != View.GONE) 1 else 0) +
                (if (tabButtons[1].visibility != View.GONE) 1 else 0) +
                (if (tabButtons[2].visibility != View.GONE) 1 else 0) +
                (if (tabButtons[3].visibility != View.GONE) 1 else 0)
        // Throws if the layout has no tab bar view.
        tabBar!!.weightSum = count.toFloat()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Only acts when a listener is set. The section key depends on both the tab and the vertical;
     * for example, the extra tab on a Communities listing sends SECTION_FLOOR_PLANS.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.details_tab_extra -> if (listener != null) {
                when (listing!!.vertical) {
                    Vertical.Reviews -> listener!!.onUnhandledTabClicked("SECTION_REVIEWS")
                    Vertical.Communities -> listener!!.onUnhandledTabClicked("SECTION_FLOOR_PLANS")
                    Vertical.Manufactured -> listener!!.onUnhandledTabClicked("SECTION_PROPERTY_AMENITIES")
                    else -> listener!!.onUnhandledTabClicked("SECTION_SPECIFICATIONS")
                }
            }
            R.id.details_tab_more_ads -> if (listener != null) {
                when (listing!!.vertical) {
                    Vertical.Reviews -> listener!!.onUnhandledTabClicked("SECTION_WRITE_REVIEW")
                    Vertical.Communities -> listener!!.onUnhandledTabClicked("SECTION_MOVE_IN_READY")
                    Vertical.Manufactured -> listener!!.onUnhandledTabClicked("SECTION_COMMUNITY_AMENITIES")
                    else -> listener!!.onUnhandledTabClicked("SECTION_MORE_ADS")
                }
            }
            // Only Services sends SECTION_COUPONS; every other vertical, Reviews included, reports
            // the coupons tab as SECTION_MORE_ADS.
            R.id.details_tab_coupons -> if (listener != null) {
                if (listing!!.vertical == Vertical.Services) {
                    listener!!.onUnhandledTabClicked("SECTION_COUPONS")
                } else {
                    listener!!.onUnhandledTabClicked("SECTION_MORE_ADS")
                }
            }
        }
    }

    /**
     * A null listing returns at once and leaves the earlier state untouched. Tabs are only hidden
     * here, never set back to VISIBLE, apart from tab 2 for community listings. Reusing the view
     * for another vertical therefore keeps tabs hidden by an earlier call.
     */
    fun setupForListing(listing: Listing?) {
        if (listing == null) {
            return
        }
        this.listing = listing
        val detailsTab = tabButtons[0]
        val extraTab = tabButtons[1]
        val moreAdsTab = tabButtons[2]
        val couponsTab = tabButtons[3]

        detailsTab.setOnClickListener(this)
        extraTab.setOnClickListener(this)
        moreAdsTab.setOnClickListener(this)
        couponsTab.setOnClickListener(this)

        when (listing.vertical) {
            Vertical.Automotive -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.visibility = View.GONE
                moreAdsTab.text = context.getString(R.string.details_tab_more_ads)
                couponsTab.visibility = View.GONE
                // moreAdsHidden starts true, so tab 2 is GONE here unless
                // updateSectionVisibility("SECTION_MORE_ADS", false) ran before this call.
                if (moreAdsHidden) {
                    tabButtons[2].visibility = View.GONE
                }
            }
            Vertical.Listings -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.text = context.getString(R.string.details_tab_list_options)
                moreAdsTab.text = context.getString(R.string.details_tab_more_ads)
                couponsTab.visibility = View.GONE
                if (moreAdsHidden) {
                    tabButtons[2].visibility = View.GONE
                }
            }
            Vertical.Jobs -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.text = context.getString(R.string.details_tab_about)
                moreAdsTab.text = context.getString(R.string.details_tab_more_ads)
                couponsTab.visibility = View.GONE
                if (moreAdsHidden) {
                    tabButtons[2].visibility = View.GONE
                }
            }
            Vertical.Rentals -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.text = context.getString(R.string.details_tab_list_options)
                moreAdsTab.text = context.getString(R.string.details_tab_rent_info)
                couponsTab.visibility = View.GONE
                if (moreAdsHidden) {
                    tabButtons[2].visibility = View.GONE
                }
            }
            // Reviews relabels all four tabs and leaves their visibility as it was.
            Vertical.Reviews -> {
                detailsTab.text = context.getString(R.string.details_tab_title)
                extraTab.text = context.getString(R.string.details_tab_rating)
                moreAdsTab.text = context.getString(R.string.details_tab_write_a_review)
                couponsTab.text = context.getString(R.string.details_tab_nearby_businesses)
            }
            Vertical.Communities -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.text = context.getString(R.string.details_tab_floor_plans)
                moreAdsTab.text = context.getString(R.string.details_tab_move_in_ready)
                couponsTab.visibility = View.GONE
            }
            Vertical.Manufactured -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.text = context.getString(R.string.details_tab_property_amenities)
                moreAdsTab.text = context.getString(R.string.details_tab_community_amenities)
                couponsTab.visibility = View.GONE
            }
            Vertical.Services -> {
                detailsTab.text = context.getString(R.string.details_tab_details)
                extraTab.text = context.getString(R.string.details_tab_about)
                moreAdsTab.visibility = View.GONE
                couponsTab.visibility = View.GONE
            }
            // General changes neither labels nor visibility, so the layout's defaults stay in
            // place.
            Vertical.General -> {
                // the general vertical keeps the default tabs
            }
            else -> {}
        }
        updateTabWeights()

        // this.listing was just assigned a non-null value, so this block always runs.
        if (this.listing != null) {
            // Plain literals, not string resources, so these labels are not localized.
            this.descriptionLabel!!.text = if (listing.vertical == Vertical.Jobs) "Job Description" else "Description"

            // for general vertical, show the extra fields
            if (listing.vertical == Vertical.General) {
                // Assumes every General listing is a GeneralListing; any other type throws
                // ClassCastException here.
                val general = listing as GeneralListing
                val extra = general.extraName
                if (extra != null) {
                    val desc = extra
                    // An empty or null name leaves the extra info view as it was; it is only ever
                    // made visible here, never hidden again.
                    if (!TextUtils.isEmpty(desc)) {
                        this.extraInfoView!!.visibility = View.VISIBLE
                        this.extraInfoText!!.text = desc
                    }
                }

                val specList = general.specifications
                if (null != specList){
                    // Once the list is non-empty the container is shown, even if every value was
                    // empty and no rows were added.
                    if (specList.size != 0) {
                        // Clears the rows of an earlier call so repeated setup does not duplicate
                        // them.
                        specsContainer?.removeAllViews()

                        // Each spec with a non-empty value gets its own single-row table followed
                        // by a divider. For example, three specs with one empty value add four
                        // child views.
                        for (spec in specList) {
                            val value = spec.value
                            if (!value.isNullOrEmpty()) {
                                // Create a new SpecTableView for this specification
                                val specTableConfig = SpecTableConfig.create()
                                specTableConfig.expanded = true
                                val specTableView = SpecTableView(context, specTableConfig)

                                // Populate the SpecRow with the label and value and add it
                                val label = spec.key
                                specTableView.addRow(SpecRow(label, value, false, false, null))

                                // Set a new LayoutParams for this SpecTableView
                                val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                specTableView.layoutParams = params

                                // Add the SpecTableView to the specs container
                                specsContainer?.addView(specTableView)

                                // Create and add a divider view
                                val dividerView = View(context).apply {
                                    setBackgroundColor(context.getColor(R.color.searchBackground))

                                    // A view's context is never null, so let always runs. One dp
                                    // is converted to pixels and truncated, so a density of 2.75
                                    // gives 2 px.
                                    val height = (context?.let {
                                        TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 1f, it.resources.displayMetrics
                                        )
                                    } ?: 1f).toInt()

                                    // Create LayoutParams to set the height for the divider
                                    val dividerParams = RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        height
                                    )
                                    layoutParams = dividerParams
                                }
                                specsContainer?.addView(dividerView)
                            }
                        }
                        // Make the layout containing all SpecTableViews visible
                        specsContainer?.visibility = View.VISIBLE

                    } else {
                        // An empty list hides the container, but rows from an earlier call are not
                        // removed.
                        specsContainer?.visibility = View.GONE
                    }
                } else {
                    specsContainer?.visibility = View.GONE
                }

            }

            // Services passes the description to the repository as a plain string, which drops any
            // spans. Every other vertical sets it as spannable text.
            when (listing.vertical) {
                Vertical.Services -> {
                    val repo = ListingRepository.getInstance(context)
                    repo.bindDescription(
                        descriptionText!!,
                        ListingFormatter.formatDescription(context, listing).toString()
                    )
                }
                else -> {
                    descriptionText!!.setText(
                        ListingFormatter.formatDescription(context, listing),
                        TextView.BufferType.SPANNABLE
                    )
                    val descSpan = descriptionText.text
                    // Links are rewritten only when the description contains this word, in any
                    // letter case; otherwise the formatted text stays as set.
                    if (descSpan.contains("outdoorsy", true)) {
                        // turn web links in the description into clickable LinkSpans
                        val words = descriptionText.text.toString().split("\\s+".toRegex()).toTypedArray()
                        val pattern = Patterns.WEB_URL
                        for (i in words.indices) {
                            // Each word is HTML-escaped first, so Html.fromHtml treats the text
                            // literally; for example, "<b>" becomes "&lt;b&gt;".
                            words[i] = TextUtils.htmlEncode(words[i])
                            // wrap URLs that carry a scheme in an anchor tag
                            if (pattern.matcher(words[i]).find()) {
                                if (words[i].lowercase(Locale.getDefault())
                                        .contains("http://", false) ||
                                    words[i].lowercase(Locale.getDefault())
                                        .contains("https://", false)
                                ) {
                                    // The whole word becomes the href, including any trailing
                                    // punctuation attached to it.
                                    words[i] = ("<a href=\"" + words[i] + "\">"
                                            + words[i] + "</a>")
                                }
                            }
                        }
// new string with formatted HTML
                        val stringAnnotation = Html.fromHtml(words.joinToString(" "))
                        // Copied into a builder so the spans produced by fromHtml can be swapped.
                        val linkedString = SpannableStringBuilder(stringAnnotation)

                        val urls: Array<URLSpan?> = linkedString.getSpans(
                            0, stringAnnotation.length,
                            URLSpan::class.java
                        )

                        // Each URLSpan is replaced by a LinkSpan over the same range with the same
                        // flags, so a tap goes to LinkSpan with this view, the listing and the
                        // URL.
                        for (span in urls) {
                            val start = linkedString.getSpanStart(span)
                            val end = linkedString.getSpanEnd(span)
                            val flags = linkedString.getSpanFlags(span)
                            // use the custom span instead of the original URLSpan
                            val linkSpan: LinkSpan =
                                LinkSpan(this, listing, span?.url)
                            linkedString.setSpan(linkSpan, start, end, flags)
                            // remove the original URLSpan
                            linkedString.removeSpan(span)
                        }
// Sets the text
                        descriptionText.setText(linkedString)
                        // Without this movement method the clickable spans would not receive taps.
                        descriptionText.movementMethod = LinkMovementMethod.getInstance()
                    }

                }
            }

            // Job listings get a bold header and a wrapping list of chips, appended to the end of
            // the details container.
            if (listing is JobListing) {
                if (this.detailsHolder == null) {
                    this.detailsHolder = DetailsHolder()
                }
                this.detailsHolder!!.context = context
                this.detailsHolder!!.container = container
                this.detailsHolder!!.listing = listing

                if (listing.specifications != null) {
                    val specList = listing.specifications
                    // specList is non-null here, so the block runs only for a non-empty list. An
                    // empty list leaves any earlier header and chips in place.
                    if (specList == null || specList.size != 0) {
                        // The old chips and header are detached before new ones are built, so
                        // repeated calls do not stack copies in the container.
                        val chipsParent = detailsHolder!!.chips?.parent as ViewGroup?
                        chipsParent?.removeView(detailsHolder!!.chips)
                        val headerParent = detailsHolder!!.header?.parent as ViewGroup?
                        headerParent?.removeView(detailsHolder!!.header)

                        this.detailsHolder!!.header = TextView(this.detailsHolder!!.context)
                        this.detailsHolder!!.header?.text = detailsHolder!!.context?.getString(R.string.details_spec_title)
                        this.detailsHolder!!.header?.layoutParams = LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        this.detailsHolder!!.header?.setTextAppearance(this.detailsHolder!!.context,  R.style.TextAppearance_KSL_SubTitle_Default)
                        this.detailsHolder!!.header?.setTypeface(null, Typeface.BOLD)
                        this.detailsHolder!!.container?.addView(this.detailsHolder!!.header)
                        this.detailsHolder!!.chips = RecyclerView(this.detailsHolder!!.context!!)
                        // The adapter receives the holder, whose listing was set just above.
                        this.detailsHolder!!.chips?.adapter = DetailsHolder.ChipsAdapter(this.detailsHolder!!)
                        // Row direction with wrapping lets the chips flow onto new lines when they
                        // do not fit one row.
                        val layoutManager = FlexboxLayoutManager(this.detailsHolder!!.context, FlexDirection.ROW)
                        layoutManager.justifyContent = JustifyContent.FLEX_START
                        layoutManager.flexWrap = FlexWrap.WRAP
                        this.detailsHolder!!.chips?.layoutManager = layoutManager
                        this.detailsHolder!!.chips?.layoutParams = LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                        )
                        this.detailsHolder!!.container?.addView(this.detailsHolder!!.chips)
                    }
                }
            }

            // Tab 2 is shown only when move-in-ready units exist; otherwise it is INVISIBLE and
            // keeps its slot. This overrides any earlier visibility of that tab.
            if (listing is CommunityListing) {
                val hasMoreAds = listing.hasMoveInReady()

                if (tabButtons.size > 2) {
                    tabButtons[2].visibility = if (!hasMoreAds) View.INVISIBLE else View.VISIBLE
                }
                updateTabWeights()
            }
        }
        // Marks only the details tab; selection on the other tabs is never cleared here.
        tabButtons[0].isSelected = true
    }

    companion object {
        /**
         * The position of the details tab in tabButtons, the tab setupForListing selects.
         */
        const val DEFAULT_INDEX: Int = 0

        /** The title of a section, as its tab names it (screens opened from a tab show it). */
        @JvmStatic
        fun getSectionNameForKey(context: Context?, sectionKey: String, vertical: Vertical): String? {
            // An unknown key returns null before any resource lookup, and a null context also
            // yields null. For example, SECTION_SPECIFICATIONS with Jobs or Services gives the
            // "about" label. Every key sent by onClick has an entry here.
            val res = when (sectionKey) {
                "SECTION_MORE_ADS" -> R.string.details_tab_more_ads
                "SECTION_SPECIFICATIONS" ->
                    if (vertical == Vertical.Jobs || vertical == Vertical.Services) R.string.details_tab_about
                    else R.string.details_tab_specifications
                "SECTION_INTERESTED_IN" -> R.string.details_tab_interested_in
                "SECTION_MOVE_IN_READY" -> R.string.details_tab_move_in_ready
                "SECTION_FLOOR_PLANS" -> R.string.details_tab_floor_plans
                "SECTION_REVIEWS" -> R.string.details_tab_rating
                "SECTION_WRITE_REVIEW" -> R.string.details_tab_write_a_review
                "SECTION_COUPONS" -> R.string.details_tab_coupons
                "SECTION_BUSINESS_DETAILS" -> R.string.details_tab_business_details
                "SECTION_PROPERTY_AMENITIES" -> R.string.details_tab_property_amenities
                "SECTION_COMMUNITY_AMENITIES" -> R.string.details_tab_community_amenities
                else -> return null
            }
            return context?.getString(res)
        }
    }
}
