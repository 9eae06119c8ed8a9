/*
 * Lists coupons through a BaseAdapter. Each recycled list_item_coupon row is filled with the
 * coupon's name, details, redeem code and expiry, and its share button is wired up.
 */
package couponlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.coupons.data.models.Coupon

/** The coupons list of the coupons screen (list_item_coupon rows); a row's share button shares the coupon from [activity]. */
class CouponsAdapter(private val context: Context, private val activity: Activity) : BaseAdapter() {
    /**
     * Assigning a new list redraws the list view through notifyDataSetChanged.
     */
    var coupons: List<Coupon> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = coupons.size
    override fun getItem(position: Int): Coupon = coupons[position]
    /**
     * Ids are just positions, so they do not stay stable when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_coupon, parent, false)
        val coupon = getItem(position)
        view.findViewById<TextView>(R.id.title).text = coupon.name
        view.findViewById<TextView>(R.id.description).text = coupon.details
        view.findViewById<TextView>(R.id.redeem).apply {
            // The redeem line is hidden when the code is empty, but its text is still set.
            visibility = if (coupon.code.isEmpty()) View.GONE else View.VISIBLE
            text = context.getString(R.string.to_redeem) + " " + coupon.code
        }
        val expiration = coupon.formattedExpiration
        // An empty formatted expiration is shown as never expiring.
        view.findViewById<TextView>(R.id.expires).text = if (expiration.isEmpty()) "Expires: Never" else "Expires $expiration"
        view.findViewById<View>(R.id.share_button).setOnClickListener {
            // Only the coupon name is shared, as plain text, through the system chooser.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, coupon.name)
            activity.startActivity(Intent.createChooser(send, "Share Listing"))
        }
        return view
    }
}
