/*
 * Shows the view model's partner links as a plain list built in code, one text row per link, and a
 * tapped row opens its link through a view intent. The view model is built with the application
 * context wrapped in ContextHolder. A coroutine tied to the view's lifecycle collects the items
 * while the view is at least started. On each emission it replaces the adapter's titles and the
 * list the click handler reads, together, so row n always maps to link n.
 */
package partnersfeature

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dranovan.classifieds.feature.about.viewmodels.PartnersViewModel
import context.ContextHolder
import kotlinx.coroutines.launch
import partnersdata.PartnerLink

/** Lists the partner links of [PartnersViewModel]; a tap opens the link. */
class PartnersFragment : Fragment() {

    /**
     * A factory is needed because the view model's constructor takes a ContextHolder.
     */
    private val viewModel: PartnersViewModel by viewModels {
        viewModelFactory { initializer { PartnersViewModel(ContextHolder(requireContext().applicationContext)) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        val listView = ListView(requireContext())
        listView.adapter = adapter
        // Starts empty along with the adapter, so there are no rows to tap before the first
        // emission. After that it holds the same list the rows were built from.
        var links: List<PartnerLink> = emptyList()
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(links[position].url)))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and starts again on the next
            // start, so each restart receives the current items again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.items.collect { state ->
                    links = state.items
                    adapter.clear()
                    // Each title becomes text through the fragment's context. The fragment is
                    // attached while this collector runs.
                    adapter.addAll(state.items.map { it.title.asString(requireContext()) })
                }
            }
        }
        return listView
    }
}
