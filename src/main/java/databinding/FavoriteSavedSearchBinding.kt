/*
 * Binds the favorite_saved_search merge layout. Its views are inflated straight into the given
 * parent, and that parent becomes the binding's root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dranovan.classifieds.R

/** View binding of layout/favorite_saved_search (a merge layout: it inflates into its parent). */
class FavoriteSavedSearchBinding(private val rootView: ViewGroup, val count: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): FavoriteSavedSearchBinding {
            inflater.inflate(R.layout.favorite_saved_search, parent)
            // count is found by searching the parent after inflation, so parent must be the same
            // view the layout was inflated into.
            return FavoriteSavedSearchBinding(parent, parent.findViewById(R.id.count))
        }
    }
}
