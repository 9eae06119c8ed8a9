/*
 * Builds the feed in code as a scroll view around a vertical layout and keeps that layout to
 * refill. Each fill resolves the home groups and turns each group item into a section with a bold
 * header and a loading line. It then starts every section's load at once and fills the bodies as
 * the loads are awaited in order. All loads run on the view lifecycle's scope, so they are
 * cancelled with the view.
 */
package home

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import navigator.ListingNavigator
import preferences.UserPreferencesDao
import user.UserData
import javax.inject.Inject

/**
 * The home feed: one section per entry of the member's home groups (as customised, or the default
 * groups when signed out or never customised), each filled with its listings from the back end.
 * A listing opens in the detail screen.
 */
class HomeFragment : Fragment() {
    @Inject
    lateinit var userData: UserData

    @Inject
    lateinit var userPreferencesDao: UserPreferencesDao

    private var sectionsLayout: LinearLayout? = null

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Injection happens at attach, so userData and userPreferencesDao are set before onStart
        // reads them.
        MembersInjection.inject(this, MembersInjection.appComponent(requireActivity().application), Fragment::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context).apply {
            id = R.id.home_sections
            orientation = LinearLayout.VERTICAL
            val padding = dp(16)
            setPadding(padding, padding, padding, padding)
        }
        sectionsLayout = layout
        return ScrollView(inflater.context).apply { addView(layout) }
    }

    override fun onStart() {
        super.onStart()
        // Reloaded on every start, so changes made in customise home show on return.
        viewLifecycleOwner.lifecycleScope.launch { showSections() }
    }

    override fun onDestroyView() {
        // Dropping the reference lets the destroyed view be freed; showSections returns early
        // while it is null.
        sectionsLayout = null
        super.onDestroyView()
    }

    private suspend fun homeGroups(): List<CustomizeHomeGroup> {
        // Signed out gives the defaults; signed in with no stored preferences, or with an empty
        // group list, also gives the defaults.
        if (!userData.loginStatus) return UserPreferences.defaultHomeGroups()
        return userPreferencesDao.getUserPreferences()?.homeGroups?.takeIf { it.isNotEmpty() }
            ?: UserPreferences.defaultHomeGroups()
    }

    private suspend fun showSections() {
        val layout = sectionsLayout ?: return
        val memberId = userData.profile.value?.userId
        // One section per group item. For example, a "favorites" group holding a cars item and a
        // homes item gives two sections; items whose vertical resolves to Undefined are dropped.
        val sections = homeGroups().flatMap { group ->
            group.items.map { item -> Triple(group.type, Vertical.from(item.vertical), item.id) }
        }.filter { it.second != Vertical.Undefined }
        // Cleared first so that a second start does not stack a new set of sections under the old
        // one.
        layout.removeAllViews()
        // Every header and placeholder is added before any load is awaited, so all sections appear
        // at once and their loads run side by side.
        val bodies = sections.map { (type, vertical, id) ->
            val loader = HomeSectionLoader(type, vertical, id, memberId)
            val title = header(sectionTitle(requireContext(), type, vertical)).also { layout.addView(it) }
            val body = LinearLayout(layout.context).apply { orientation = LinearLayout.VERTICAL }
            body.addView(text(getString(R.string.wait_loading)))
            layout.addView(body)
            // A saved-search name, when the loader has one, replaces the header title; the
            // section's listings are what the async returns.
            body to viewLifecycleOwner.lifecycleScope.async { loader.savedSearchName()?.let { title.text = it }; loader.load() }
        }
        // Results are awaited in section order, so a later section that finishes early is drawn
        // only after every earlier one.
        for ((body, listings) in bodies) {
            val loaded = listings.await()
            body.removeAllViews()
            // An empty result shows the empty-section message instead of rows.
            if (loaded.isEmpty()) body.addView(text(getString(R.string.home_section_empty)))
            loaded.forEach { listing -> body.addView(listingRow(listing)) }
        }
    }

    /**
     * A listing with no detail title gets a blank row that can still be tapped.
     */
    private fun listingRow(listing: Listing): TextView = text(listing.listingDetailTitle ?: "").apply {
        setOnClickListener { ListingNavigator.openListing(requireActivity(), this@HomeFragment, listing, "home", -1) }
    }

    private fun header(title: String) = TextView(requireContext()).apply {
        text = title
        setTypeface(typeface, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setPadding(0, dp(16), 0, dp(4))
    }

    private fun text(value: String) = TextView(requireContext()).apply {
        text = value
        setPadding(0, dp(4), 0, dp(4))
    }

    /**
     * Converts dp to pixels and truncates: 16 at density 2.0 gives 32, and 5 at density 1.5 gives
     * 7.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    companion object {
        // Six verticals have names here; any other falls back to the app name.
        private val VERTICAL_NAMES = mapOf(
            Vertical.General to R.string.vertical_general,
            Vertical.Cars to R.string.vertical_cars,
            Vertical.Homes to R.string.vertical_homes,
            Vertical.RentalHomes to R.string.vertical_rentals,
            Vertical.Communities to R.string.vertical_communities,
            Vertical.Jobs to R.string.vertical_jobs,
        )

        // used by feature/customize/additems/CustomizeAddItemsAdapter.kt
        /** A section's title as home shows it ("Favorite Cars"). */
        fun sectionTitle(context: android.content.Context, type: String, vertical: Vertical): String {
            // For example, Cars with "favorites" formats the favourites string with the cars name,
            // while an unknown type returns the vertical name alone.
            val name = context.getString(VERTICAL_NAMES[vertical] ?: R.string.app_name)
            return when (type) {
                "featured" -> context.getString(R.string.home_section_featured, name)
                "favorites" -> context.getString(R.string.home_section_favorites, name)
                "myListings" -> context.getString(R.string.home_section_my_listings, name)
                "savedSearch" -> context.getString(R.string.home_section_saved_search, name)
                else -> name
            }
        }
    }
}
