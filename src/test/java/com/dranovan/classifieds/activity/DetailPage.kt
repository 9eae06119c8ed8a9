package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryPage
import com.dranovan.classifieds.feature.categories.ServiceCategoryListActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.feature.search.SearchSteps
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity
import com.dranovan.classifieds.fragment.ListingDetailServiceFragment
import com.dranovan.classifieds.view.SectionButtonView
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Steps of the detail-page tests: open a listing as a result row does and follow what it opens. */
object DetailPage {

    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun clickable(view: View?): View? = when {
        view == null -> null
        view.hasOnClickListeners() -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it)) }
        else -> null
    }

    /** The texts and icons under [root] shown on the screen's edge or past it, or (texts) cut at the bottom or on more lines than [lines]. */
    fun unreadable(root: View, lines: Int = 1): List<String> {
        fun shown(view: View): List<View> = if (!view.isShown) emptyList() else if (view is ViewGroup) (0 until view.childCount).flatMap { shown(view.getChildAt(it)) } else listOf(view)
        return shown(root).filter { view ->
            val left = IntArray(2).also { view.getLocationOnScreen(it) }[0]
            left <= 0 || left + view.width >= view.rootView.width || view is TextView && view.layout != null &&
                (view.layout.lineCount > lines || view.layout.height > view.height - view.totalPaddingTop - view.totalPaddingBottom)
        }.map { (it as? TextView)?.text?.toString() ?: it.javaClass.simpleName }
    }

    /** The message of the alert dialog shown last, if any. */
    fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Opens [listing]'s detail page as a result row does, waits for a text holding [shown], then taps what [tap] finds; [screen] must be what it starts. */
    fun <T : FragmentActivity> open(listing: Listing, shown: String, tap: (Activity) -> View?, screen: Class<T>): T {
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, listing, null, 0)
        return follow(shadowOf(results).nextStartedActivity, shown, tap, screen)
    }

    private fun <T : FragmentActivity> follow(page: Intent, shown: String, tap: (Activity) -> View?, screen: Class<T>): T {
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, page).setup().get()
        until { texts(detail.window.decorView).any { shown in it } && tap(detail) != null }
        tap(detail)!!.performClick()
        until { shadowOf(detail).peekNextStartedActivity() != null }
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(screen.name, next.component?.className)
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    // used by feature/details/{BusinessDetails,Reviews}ActivityTest
    /**
     * From the app's start to Pine Valley Plumbing's page (the signed-in member's drawer, Services, Plumbing, its row),
     * then taps the page's section button [button]; [screen] must be what it starts.
     */
    fun <T : FragmentActivity> fromServices(button: String, screen: Class<T>): T {
        SavedScreens.signIn()
        val categories = CategoryPage.open(ServiceCategoryListActivity::class.java, SavedScreens.fromDrawer(R.id.menu_button_services))
        val results = CategoryPage.open(ServiceResultsActivity::class.java, CategoryPage.tap(categories, "Plumbing"))
        until { "Pine Valley Plumbing" in texts(results.findViewById(R.id.list)) }
        SearchSteps.tapRow(results.findViewById(R.id.list), "Pine Valley Plumbing")
        return follow(SavedScreens.started(results, ListingDetailActivity::class.java)!!, "Pine Valley Plumbing", { detail ->
            ArrayList<View>().also { detail.window.decorView.findViewsWithText(it, button, View.FIND_VIEWS_WITH_TEXT) }
                .firstOrNull { it is SectionButtonView }
        }, screen)
    }

    // used by feature/reviews/WriteReviewActivityTest
    /**
     * Opens a services listing's [section] (SECTION_WRITE_REVIEW) through its page's own handler,
     * ListingDetailServiceFragment.onUnhandledTabClicked: no control of a services listing's page sends it (its tabs
     * send it for the Reviews layout only, which no listing carries; its section buttons are business details, reviews, coupons).
     */
    fun <T : FragmentActivity> openSection(listing: Listing, shown: String, section: String, screen: Class<T>): T =
        open(listing, shown, { detail ->
            (detail as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ListingDetailServiceFragment>()
                .firstOrNull { it.isResumed }?.let { page -> View(detail).apply { setOnClickListener { page.onUnhandledTabClicked(section) } } }
        }, screen)
}
