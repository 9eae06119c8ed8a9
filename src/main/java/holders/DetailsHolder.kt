package holders

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Listing

/**
 * What a detail page's spec chips are built from: the listing, the container they go into, their
 * header and the chip list.
 */
class DetailsHolder {
    var context: Context? = null
    var container: ViewGroup? = null
    var listing: Listing? = null
    var header: TextView? = null
    var chips: RecyclerView? = null

    /** One chip per specification of the holder's listing, its value. */
    class ChipsAdapter(private val holder: DetailsHolder) : RecyclerView.Adapter<ChipsAdapter.ChipViewHolder>() {

        class ChipViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

        private val values: List<String>
            get() = holder.listing?.specifications?.mapNotNull { it.value?.takeIf { v -> v.isNotEmpty() } } ?: emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
            val text = TextView(parent.context)
            val padding = (8 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(padding, padding / 2, padding, padding / 2)
            text.setBackgroundResource(R.drawable.bg_detail_chip)
            val params = com.google.android.flexbox.FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) // fields: the chips list lays out with Flexbox, whose items need its own params
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2)
            text.layoutParams = params
            return ChipViewHolder(text)
        }

        override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
            holder.text.text = values[position]
        }

        override fun getItemCount(): Int = values.size
    }
}
