/*
 * A Compose screen collects the view model's state and draws rows from whichever state subclass
 * arrives, sending each tap back as a SellerProfileIntent. One-off states such as a selected
 * listing are acted on in an effect and then cleared with Dismiss, so the view model decides every
 * change and the screen only reflects it. The view model comes from a factory built on the app
 * component.
 */
package gj

import Ji.ListingItem
import Ji.ListingItemType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import base.MembersInjection
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.profile.SellerProfileViewModel
import di.ComponentViewModelFactory
import navigator.ListingNavigator

/**
 * The seller's listings (SellerProfileViewModel): its status label, a row per listing (tap opens
 * it, Follow follows it), loading rows while a page comes, and More for the next page.
 */
open class SellerProfileComposeFragment : Fragment() {
    val viewModel: SellerProfileViewModel by viewModels()

    /**
     * viewModels() reads this factory, so the view model is created through the app component; it
     * needs the fragment attached, since it calls requireActivity.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        cj.composeView(requireContext()) { SellerProfileScreen() }

    @Composable
    fun SellerProfileScreen() {
        val state by viewModel.uiStateFlow.collectAsState()
        // Keyed on the state, so this runs on each new state. For a selection it opens the listing
        // and then sends Dismiss to consume it, so the same selection is not opened twice. An
        // index of -1 or one past the list opens nothing, but Dismiss is still sent.
        LaunchedEffect(state) {
            val selected = state as? ListingSelectedState ?: return@LaunchedEffect
            selected.items.getOrNull(selected.selectedIndex)?.card?.listing?.let {
                ListingNavigator.openListing(requireActivity(), this@SellerProfileComposeFragment, it, "seller profile", -1)
            }
            viewModel.onIntent(SellerProfileIntent.Dismiss)
        }
        LazyColumn(Modifier.fillMaxWidth()) {
            // The login prompt is the first row; Cancel sends Dismiss, and Log In only starts the
            // login screen.
            if (state is LoginRequiredState) item {
                Row(Modifier.padding(16.dp)) {
                    Text("Log in to follow listings", Modifier.weight(1f))
                    TextButton(onClick = { startActivity(android.content.Intent(requireContext(), LoginActivity::class.java)) }) { Text("Log In") }
                    TextButton(onClick = { viewModel.onIntent(SellerProfileIntent.Dismiss) }) { Text("Cancel") }
                }
            }
            state.statusLabel?.let { label -> item { Text(label, Modifier.padding(16.dp)) } }
            // The empty message appears only for ListingsState; an initial or loading state with
            // no items shows no row for it.
            if (state is ListingsState && state.items.isEmpty()) item { Text("No listings", Modifier.padding(16.dp)) }
            itemsIndexed(state.items) { _, item -> ListingRow(item, state.isFollowEnabled) }
            // More is hidden while a page is loading, so it cannot request the same page twice.
            if (state.pageInfo?.hasNextPage == true && state !is PageLoadingState) {
                item { TextButton(onClick = { viewModel.onIntent(SellerProfileIntent.NextPage) }) { Text("More") } }
            }
        }
    }

    @Composable
    private fun ListingRow(item: ListingItem, followEnabled: Boolean) {
        val card = item.card
        // Placeholder items, and any item without a card, draw a loading line instead of a
        // tappable row.
        if (item.type == ListingItemType.LOADING || card == null) {
            Text("Loading…", Modifier.padding(16.dp))
            return
        }
        Row(Modifier.fillMaxWidth().clickable { viewModel.onIntent(SellerProfileIntent.ListingClicked(item)) }.padding(16.dp)) {
            Column(Modifier.weight(1f)) {
                Text(card.title)
                Text(card.price)
            }
            if (followEnabled) {
                // The card id is sent as both the item number and the id, with the vertical's name
                // as the type and the opposite of the current follow flag. The label changes only
                // when the view model emits a state with the card updated.
                TextButton(onClick = {
                    viewModel.onIntent(SellerProfileIntent.FollowToggled(card.id, viewModel.vertical.name, card.id, !card.isFollowed))
                }) { Text(if (card.isFollowed) "Following" else "Follow") }
            }
        }
    }
}

/** The seller profile of the verticals without the Compose one: the same list. */
class SellerProfileFragment : SellerProfileComposeFragment()
