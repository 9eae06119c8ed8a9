/*
 * Shows one listing in Compose inside a fragment. The fragment reads the listing id and vertical
 * from its arguments and sets the vertical on the repository. It turns the repository's listing
 * and favorite flows into view model events, then sends ListingSelected. Page draws from the view
 * model's state and the repository's error flow. It shows a spinner or an error until a listing
 * arrives, then photos, text and buttons. Buttons and photo swipes go back to the view model as
 * events.
 */
package detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.feature.details.viewmodels.ListingDetailFragmentViewModel
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.facebook.drawee.view.SimpleDraweeView
import di.ComponentViewModelFactory
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import repository.ListingDetailRepository
import user.UserData

/**
 * The compose detail page of one listing (arguments EXTRA_LISTING_ID, EXTRA_VERTICAL): photos to
 * swipe, title, price, description, and call, e-mail and save buttons.
 */
class ListingDetailFragment : Fragment() {
    /**
     * Needs an attached activity, so it can only be read between attach and detach.
     */
    private val component get() = MembersInjection.appComponent(requireActivity().application)
    /**
     * The factory builds the view model from the app graph, and the model is scoped to this
     * fragment.
     */
    private val viewModel: ListingDetailFragmentViewModel by viewModels { ComponentViewModelFactory(component) }
    /**
     * Each read calls MembersInjection.provide again.
     */
    private val repository get() = MembersInjection.provide(component, ListingDetailRepository::class.java)

    /**
     * The whole UI is composed here; the data wiring is done in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { MaterialTheme { Page() } } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a listing id nothing is collected or requested.
        val listingId = arguments?.getString("EXTRA_LISTING_ID") ?: return
        // Keeps one repository object, so the vertical setting and both collectors use the same
        // one.
        val repository = repository
        // EXTRA_VERTICAL is an index into Vertical.entries. A missing argument gives -1, and -1 or
        // any out-of-range index falls back to General.
        repository.vertical = Vertical.entries.getOrElse(arguments?.getInt("EXTRA_VERTICAL", -1) ?: -1) { Vertical.General }
        viewLifecycleOwner.lifecycleScope.launch {
            // The status goes first: the view model takes the listing only once it has one.
            repository.listing.filterNotNull().collect { listing ->
                if (listing.id != listingId) return@collect
                viewModel.handleEvent(StatusLoaded(listing.isFavorite, listing.isFavorite))
                viewModel.handleEvent(InfoUpdated(listing))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Every non-null favorite change becomes a StatusLoaded that uses the same value for
            // both flags.
            repository.favoriteChanges.filterNotNull().collect { viewModel.handleEvent(StatusLoaded(it, it)) }
        }
        // Sent after both collectors have been launched.
        viewModel.handleEvent(ListingSelected(listingId))
    }

    /**
     * Reads true only when a profile is present and its isLoggedIn is true; a null profile reads
     * false.
     */
    private val signedIn get() = MembersInjection.provide(component, UserData::class.java).profile.value?.isLoggedIn == true

    @Composable
    private fun Page() {
        val state by viewModel.stateFlow.collectAsState()
        val error by repository.error.collectAsState()
        val listing = state.info
        // With no listing yet, a non-null error shows its text and null shows a spinner. An empty
        // error string shows the default not-loaded text.
        if (listing == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (error != null) Text(error!!.ifEmpty { stringResource(R.string.listing_detail_not_loaded) })
                else CircularProgressIndicator()
            }
            return
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Photos(listing)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(listing.listingDetailTitle.orEmpty(), style = MaterialTheme.typography.titleLarge)
                listing.price?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                listing.formattedCityState?.let { Text(it) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The URL of the photo at the current index, or null when there are no photos
                    // or the index is past the end. It goes with each button's event.
                    val image = listing.photos?.getOrNull(state.currentImageIndex)?.url
                    if (!listing.phone.isNullOrEmpty()) Button(onClick = {
                        viewModel.handleEvent(CallClicked("call", listing.id, image))
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listing.phone)))
                    }) { Text(stringResource(R.string.listing_detail_call)) }
                    Button(onClick = {
                        viewModel.handleEvent(MessageClicked("email", listing.id, image))
                        ListingHelper.handleEmailAction(requireActivity(), listing.vertical, listing, null, "detail", true, -1)
                    }) { Text(stringResource(R.string.listing_detail_email)) }
                    // FavoriteClicked is always reported. The save or unsave request only goes out
                    // when signed in; otherwise the login screen opens.
                    OutlinedButton(onClick = {
                        viewModel.handleEvent(FavoriteClicked(if (state.isFavorite) "unfavorite" else "favorite", listing.id, image))
                        if (signedIn) viewModel.handleEvent(UserActionRequested(listing.id, if (state.isFavorite) "unfavorite" else "favorite"))
                        else startActivity(Intent(requireContext(), com.dranovan.classifieds.feature.login.LoginActivity::class.java))
                    }) { Text(stringResource(if (state.isFavorite) R.string.listing_detail_saved else R.string.listing_detail_save)) }
                }
                Text(listing.description.orEmpty())
            }
        }
    }

    @Composable
    private fun Photos(listing: Listing) {
        // Photos without a URL are dropped, so pager pages count only photos that have URLs.
        val urls = listing.photos?.mapNotNull { it.url }.orEmpty()
        // With no URLs, neither the pager nor the photo count is shown.
        if (urls.isEmpty()) return
        val pager = rememberPagerState { urls.size }
        // Runs when first composed and again on each page change, so the first page is reported
        // too.
        LaunchedEffect(pager.currentPage) {
            viewModel.handleEvent(HeroImageSwiped(pager.currentPage, urls[pager.currentPage], listing.id))
        }
        HorizontalPager(pager, Modifier.fillMaxWidth().height(240.dp)) { page ->
            AndroidView({ SimpleDraweeView(it) }, Modifier.fillMaxSize()) { it.setImageURI(urls[page]) }
        }
        // Shows a one-based position; page 0 of 3 URLs is formatted with 1 and 3.
        Text(stringResource(R.string.listing_detail_photo_count, pager.currentPage + 1, urls.size), Modifier.padding(horizontal = 16.dp))
    }
}
