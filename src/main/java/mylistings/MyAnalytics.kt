/*
 * Holds the analytics types, actions and events, and the fragment that shows the loaded numbers.
 * The fragment collects AnalyticsState while its view is started and redraws two lines from it.
 * The totals line shows a loading text, an unavailable text or the vertical's counts, in that
 * order of checks. The listing line appears only when the state carries one listing's numbers.
 */
package mylistings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.mylistings.viewmodels.MyAnalyticsViewModel
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.launch

/** Views and favourites of the member's listings ([listings] of them), or of one listing (listings = 1). */
class ListingAnalytics(val listings: Int, val views: Int, val favorites: Int)

/** The analytics screen: the vertical's totals and, when opened for a listing, that listing's. */
data class AnalyticsState(
    val analytics: ListingAnalytics?,
    val isLoading: Boolean,
    val vertical: Vertical,
    val listingId: String?,
    val listing: ListingAnalytics?,
)

/**
 * What the analytics screen asks of its view model.
 */
sealed interface AnalyticsAction
/** Open the listing [listingId]. */
class AnalyticsLoad(val listingId: String) : AnalyticsAction
/** Show the analytics of the listing [listingId]. */
class AnalyticsLoadListing(val listingId: String) : AnalyticsAction
/**
 * Asks for the analytics to be loaded again.
 */
object AnalyticsRefresh : AnalyticsAction

/**
 * One-off things for the screen to do, apart from the state it draws.
 */
sealed interface AnalyticsEvent {
    /**
     * Carries the id of the listing to open.
     */
    class OpenListing(val listingId: String) : AnalyticsEvent
}

/** Shows the analytics the view model loads. */
class MyAnalyticsFragment : Fragment() {
    /**
     * Owned by this fragment but built with the activity's default factory; the activity must be a
     * ComponentActivity.
     */
    private val viewModel: MyAnalyticsViewModel by viewModels {
        (requireActivity() as ComponentActivity).defaultViewModelProviderFactory
    }
    /**
     * The vertical's totals.
     */
    private lateinit var totals: TextView
    /**
     * The one listing's numbers; hidden when the state has none.
     */
    private lateinit var listing: TextView

    /**
     * Both lines use 16 dp padding, e.g. 32 px at density 2.0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = (16 * resources.displayMetrics.density).toInt()
        totals = TextView(inflater.context).apply { textSize = 18f; setPadding(padding, padding, padding, padding) }
        listing = TextView(inflater.context).apply { textSize = 18f; setPadding(padding, padding, padding, padding) }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(totals)
            addView(listing)
        }
    }

    /**
     * States are rendered only while the view is started.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.stateAdapter.collect { render(it) }
            }
        }
    }

    /**
     * Loading is checked first, so totals still held from earlier give way to the loading text.
     */
    private fun render(state: AnalyticsState) {
        val all = state.analytics
        totals.text = when {
            state.isLoading -> getString(R.string.analytics_loading)
            all == null -> getString(R.string.analytics_unavailable)
            else -> getString(R.string.analytics_totals, all.listings, all.views, all.favorites)
        }
        val one = state.listing
        // GONE takes no space, so the totals line stands alone when there is no listing.
        listing.visibility = if (one == null) View.GONE else View.VISIBLE
        // The text is set only when there are numbers; a hidden line keeps its previous text.
        if (one != null) listing.text = getString(R.string.analytics_listing, one.views, one.favorites)
    }
}
