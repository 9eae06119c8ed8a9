/*
 * Shows the home feed in Compose. Each time the fragment starts, it picks the home groups and
 * loads the listings of every group item, one item after another. It then stores the results in a
 * Compose state. Feed redraws from that state: a loading line until the state is set, then a
 * heading, an optional empty note and tappable titles for each section. A tapped title opens its
 * listing through ListingNavigator.
 */
package composehome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical
import home.HomeSectionLoader
import kotlinx.coroutines.launch
import navigator.ListingNavigator
import preferences.UserPreferencesDao
import user.UserData
import javax.inject.Inject

/** The home feed drawn with Compose (AppConfig.isComposeHomeEnabled): the member's home sections and their listings. */
class ComposeHomeFragment : Fragment() {
    @Inject
    lateinit var userData: UserData

    @Inject
    lateinit var userPreferencesDao: UserPreferencesDao

    private class Section(val type: String, val vertical: Vertical, val listings: List<Listing>)

    /**
     * Null means the sections are not loaded yet. Because this is Compose state, setting it in
     * onStart makes Feed recompose.
     */
    private val sections = mutableStateOf<List<Section>?>(null)

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        /**
         * onAttach runs before onStart, so userData and userPreferencesDao are injected before
         * onStart reads them.
         */
        MembersInjection.inject(this, MembersInjection.appComponent(requireActivity().application), Fragment::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply { setContent { MaterialTheme { Feed() } } }

    override fun onStart() {
        super.onStart()
        // The load is launched on the view lifecycle scope, so it is cancelled along with the
        // view. It runs again on every start, replacing the previous sections.
        viewLifecycleOwner.lifecycleScope.launch {
            // The stored groups are used only when the member is signed in and the stored list is
            // non-empty. A signed-out user, a missing preferences record or an empty list all fall
            // back to the defaults.
            val groups = (if (userData.loginStatus) userPreferencesDao.getUserPreferences()?.homeGroups?.takeIf { it.isNotEmpty() } else null)
                ?: UserPreferences.defaultHomeGroups()
            val memberId = userData.profile.value?.userId
            // Every item of every group becomes its own Section. For example, a group of type T
            // with items A and B gives the sections (T, A) and (T, B), loaded in that order.
            sections.value = groups.flatMap { group ->
                group.items.map { item -> group.type to item }
            }.map { (type, item) ->
                val vertical = Vertical.from(item.vertical)
                Section(type, vertical, HomeSectionLoader(type, vertical, item.id, memberId).load())
            }
        }
    }

    @Composable
    private fun Feed() {
        val loaded = sections.value
        LazyColumn(modifier = Modifier.padding(16.dp)) {
            if (loaded == null) {
                item { Text(stringResource(R.string.wait_loading)) }
                // This returns only from the LazyColumn builder, so the loading line is the only
                // entry added.
                return@LazyColumn
            }
            loaded.forEach { section ->
                item { Text("${section.type} · ${section.vertical.name}", style = MaterialTheme.typography.titleMedium) }
                if (section.listings.isEmpty()) item { Text(stringResource(R.string.home_section_empty)) }
                items(section.listings) { listing ->
                    Text(listing.listingDetailTitle ?: "", modifier = Modifier.padding(vertical = 4.dp).clickable {
                        ListingNavigator.openListing(requireActivity(), this@ComposeHomeFragment, listing, "home", -1)
                    })
                }
            }
        }
    }
}
