/*
 * Sets a TextView's text with one substring marked, either as a tappable link that forwards to a
 * click listener or in bold. Both functions build a SpannableString, find the first match with
 * indexOf and span it exclusive at both ends. The text is set even when nothing matched.
 */
package com.dranovan.classifieds.helper

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

/** Shows [fullText] with its first [linkText] as a link that calls [listener] when tapped. */
fun TextView.setTextWithLinkSubString(fullText: String, linkText: String?, listener: View.OnClickListener) {
    val text = SpannableString(fullText)
    // A null or empty link text gives -1, so no span is set; start ≥ 0 also means linkText is not
    // null below. Example: "Read the terms" with "terms" spans 9 to 14.
    val start = if (linkText.isNullOrEmpty()) -1 else fullText.indexOf(linkText)
    if (start >= 0) {
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)
        }, start, start + linkText!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without a LinkMovementMethod the ClickableSpan gets no taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
    setText(text)
}

/** Shows [fullText] with its first [boldText] in bold. */
fun TextView.setTextWithBoldSubString(fullText: String, boldText: String) {
    val text = SpannableString(fullText)
    val start = fullText.indexOf(boldText)
    // An empty boldText matches at 0 and gives a zero-length span, so nothing turns bold.
    if (start >= 0) {
        text.setSpan(StyleSpan(Typeface.BOLD), start, start + boldText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setText(text)
}
