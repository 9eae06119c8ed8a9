/*
 * Shows one full-width button row and passes both its binding and its clicks to the
 * CustomizeHomeView given to the adapter.
 */
package com.dranovan.classifieds.feature.customize.homegroups

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import customize.CustomizeHomeView

/** The customise-home list: its first row holds the button that adds sections (CustomizeHomeView.onActionButonClicked). */
class CustomizeHomeAdapter(private val view: CustomizeHomeView) : RecyclerView.Adapter<CustomizeHomeAdapter.ActionHolder>() {

    class ActionHolder(val button: Button) : RecyclerView.ViewHolder(button)

    /**
     * The count is fixed at one, so the button is always at position 0.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionHolder {
        val button = Button(parent.context).apply {
            id = R.id.actionButton
            setText(R.string.customize_add_items)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ActionHolder(button)
    }

    override fun onBindViewHolder(holder: ActionHolder, position: Int) {
        holder.button.setOnClickListener { view.onActionButonClicked(it) }
        // The view gets the button on every bind, after its click listener is in place.
        view.onActionButonViewBound(holder.button)
    }
}
