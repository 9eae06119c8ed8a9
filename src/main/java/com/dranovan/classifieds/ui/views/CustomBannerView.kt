/*
 * Renders a server-described banner inside a card: assigning banner restyles the card, the
 * message, the close button and a list of styled link entries in one pass through updateUi. The
 * constructor inflates the layout and caches the four child views that updateUi later writes to.
 * Colors arrive as strings and each is parsed on its own, so one bad value leaves the rest of the
 * banner applied. The close listener is read when the click happens, but the link listener is
 * handed to each LinkSpan while the text is built, so it has to be set before banner.
 */
package com.dranovan.classifieds.ui.views

import banners.Banner
import spans.LinkSpan
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.dranovan.classifieds.R
import widgets.OnBannerCloseClickListener
import widgets.OnBannerLinkClickListener

class CustomBannerView : LinearLayout {

    private val cardView: MaterialCardView
    private val messageView: TextView
    private val linksView: TextView
    private val contentLayout: LinearLayout
    var onCustomBannerLinkClickListener: OnBannerLinkClickListener? = null
    var onCustomBannerCloseClickListener: OnBannerCloseClickListener? = null

    /**
     * Setting null stores null, but updateUi then does nothing, so the previous banner's content
     * stays on screen.
     */
    var banner: Banner? = null
        set(value) {
            field = value
            updateUi(value)
        }

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs, NO_FLAGS) {
        orientation = LinearLayout.VERTICAL
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_custom_banner, this, true)
        cardView = findViewById(R.id.card_view)
        messageView = findViewById(R.id.message)
        linksView = findViewById(R.id.links)
        contentLayout = findViewById(R.id.content_layout)
    }

    override fun onDetachedFromWindow() {
        // Only the link listener is dropped here; the close listener stays set.
        onCustomBannerLinkClickListener = null
        super.onDetachedFromWindow()
    }

    private fun updateUi(banner: Banner?) {
        banner?.let { bnr ->
            val hasMessage = !bnr.message.isNullOrEmpty()
            // Hidden when the message is null or empty; an empty but non-null message still has
            // its text replaced.
            messageView.visibility = if (hasMessage) View.VISIBLE else View.GONE
            bnr.message?.let {
                messageView.text = Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
            }

            val textColorString = bnr.textColor
            textColorString?.let {
                try {
                    // Color.parseColor throws on an unrecognised color string; the empty catch
                    // leaves the previous color in place.
                    messageView.setTextColor(Color.parseColor(it))
                } catch (e: Exception) {}
            }

            cardView.let { card ->
                val strokeString = bnr.strokeColor
                strokeString?.let {
                    try {
                        card.setStrokeColor(Color.parseColor(it))
                        // 1.2dp is converted to pixels and truncated by toInt, so 2.4px at density
                        // 2.0 becomes 2px. This runs after parseColor in the same try, so a stroke
                        // color that cannot be parsed sets neither the color nor the width.
                        card.strokeWidth = (if (context != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2F, context.resources.displayMetrics) else 1.2F).toInt()
                    } catch (e: Exception) {}
                }

                val backgroundColor = bnr.backgroundColor
                backgroundColor?.let {
                    try {
                        card.setCardBackgroundColor(Color.parseColor(it))
                    } catch (e: Exception) {}
                }

                // Radius is in pixels, not dp.
                card.radius = if (bnr.roundedCorners) 5F else 0F

                // When hasCloseButton is false, neither the close button nor the padding is
                // touched, so both keep whatever an earlier banner set.
                if (bnr.hasCloseButton) {
                    val closeButton = card.findViewById<ImageView>(R.id.close_button)
                    if (closeButton != null) {
                        closeButton.visibility = if (bnr.showCloseButton) View.VISIBLE else View.GONE

                        textColorString?.let {
                            try {
                                closeButton.setColorFilter(Color.parseColor(it))
                            } catch (e: Exception) {}
                        }

                        closeButton.setOnClickListener {
                            // Captures this call's banner, so a later banner without a close
                            // button leaves this listener and its old banner on the button.
                            onCustomBannerCloseClickListener?.onClick(bnr)
                        }
                    }

                    // Adjust padding for close button
                    contentLayout.setPadding(20, 20, 0, 20)
                }
            }

            // With null contents the links view keeps its previous text.
            if (bnr.contents != null) {
                val bannerLinkHelper = SpannableStringBuilder()
                bnr.contents?.let { helperList ->
                    for ((index, helper) in helperList.withIndex()) {
                        val isLast = index == helperList.size - 1
                        var content = helper.text ?: ""

                        if (!helper.linkText.isNullOrEmpty()) {
                            // Each entry's <link> placeholder is replaced by its linkText before
                            // HTML conversion; toString then drops any HTML styling and keeps only
                            // the plain characters.
                            content = content.replace("<link>", helper.linkText!!)
                        }

                        val text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString()

                        val styledText = SpannableString(if (isLast) text else "$text\n\n")

                        if (!isLast) {
                            // Entries other than the last end in two newlines, and the second is
                            // shrunk to 40% so the gap between entries is smaller than a full
                            // blank line.
                            styledText.setSpan(RelativeSizeSpan(.4F), text.length + 1, text.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // textEnd reaches through the first newline so paragraph spans cover the
                        // whole line. For "Hi" that is not last, styledText is "Hi\n\n", the size
                        // span covers index 3 and textEnd is 3.
                        val textEnd = text.length + if (!isLast) 1 else 0

                        when (helper.type) {
                            "bullet" -> {
                                // Only type "bullet" gets paragraph layout, a 32px indent plus a
                                // bullet with a 16px gap; any other type stays a plain paragraph.
                                styledText.setSpan(LeadingMarginSpan.Standard(32), 0, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                styledText.setSpan(BulletSpan(16), 0, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }

                        if (!helper.color.isNullOrEmpty()) {
                            try {
                                styledText.setSpan(ForegroundColorSpan(Color.parseColor(helper.color)), 0, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            } catch (e: Exception) {}
                        }

                        if (!helper.linkText.isNullOrEmpty() && !helper.linkUrl.isNullOrEmpty()) {
                            val linkSpan = LinkSpan(bnr, helper, onCustomBannerLinkClickListener)

                            // Only the first occurrence of linkText is linked; if HTML conversion
                            // changed it so it no longer appears, the entry gets no link.
                            text.indexOf(helper.linkText!!).let {
                                if (it >= 0) {
                                    styledText.setSpan(linkSpan, it, it + helper.linkText!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                        }

                        bannerLinkHelper.append(styledText)
                    }
                }

                // LinkMovementMethod lets taps on the spans in linksView reach them.
                linksView.movementMethod = LinkMovementMethod.getInstance()
                linksView.text = bannerLinkHelper
            }
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
