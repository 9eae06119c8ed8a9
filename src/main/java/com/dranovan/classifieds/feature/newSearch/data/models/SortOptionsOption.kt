/*
 * Stores one sort choice and turns it into a RealmFilterOption tied to a vertical and a name.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import filters.RealmFilterOption
import filters.RealmFilterOptionData
import com.dranovan.classifieds.model.Vertical

import androidx.annotation.Keep

@Keep
data class SortOptionsOption(
    val label: String,
    val value: String,
    val slug: String
) {
    fun toRealmFilterOption(vertical: Vertical, name: String) = RealmFilterOption().apply {
        data = RealmFilterOptionData().apply {
            // The property id uses the vertical's string form and the value, while the id below
            // uses vertical.name and the label.
            propertyId = "${vertical}_${this@SortOptionsOption.value}_${name}__"
            optionValue = this@SortOptionsOption.value
        }
        id = "${vertical.name}_${this@SortOptionsOption.label}_${name}__"
        // This must be qualified with this@SortOptionsOption because inside apply a bare label
        // means the RealmFilterOption's own field.
        this.label = this@SortOptionsOption.label
        slug = this@SortOptionsOption.slug
        this.vertical = vertical.name
    }
}
