/*
 * Shows a list of purchases, each a name and price pair, as rows inflated into a container; the
 * view starts hidden. displayPurchases clears the container and adds one row per pair, with the
 * price formatted as US currency. It runs in init, while the list is still empty.
 */
package com.dranovan.classifieds.feature.pal

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dranovan.classifieds.R
import java.text.Format
import java.text.NumberFormat
import java.util.Locale

class PurchasesView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private val purchasesList: LinearLayout

    /**
     * Each pair holds a display name and a price amount.
     */
    var purchases: ArrayList<Pair<String, Double>> = arrayListOf()

    init {
        inflate(context, R.layout.view_purchases, this)
        purchasesList = findViewById(R.id.assets_list)
        this.isVisible = false
        displayPurchases()
    }

    private fun displayPurchases() {
        purchasesList.removeAllViews()
        // For example, 1234.5 is formatted as $1,234.50.
        val formatter: Format = NumberFormat.getCurrencyInstance(Locale.US)

        purchases.forEach { asset ->
            val assetView = inflate(context, R.layout.view_purchase, null)
            val assetName: TextView = assetView.findViewById(R.id.asset_name)
            val assetPrice: TextView = assetView.findViewById(R.id.asset_price)
            assetName.text = asset.first
            assetPrice.text = formatter.format(asset.second)
            // Each row is inflated without a parent, so this call is what attaches it to the list.
            purchasesList.addView(assetView)
        }
    }
}
