/*
 * Builds the Realm filter group that shows a vertical's sort choices as one expanded group holding
 * a single select item labelled Sort.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import Ji.RealmFilterDisplayItem
import Ji.RealmFilterGroup
import filters.RealmFilterOption

import com.dranovan.classifieds.model.Vertical

import androidx.annotation.Keep

import io.realm.RealmList

@Keep
data class SortOptionsData(val field: String, val slug: String, val options: List<SortOptionsOption>) {
    fun toRealmFilterGroup(vertical: Vertical): RealmFilterGroup {
        return RealmFilterGroup().apply {
            // The group and the item share the name of the vertical plus "_Sort", so a vertical
            // named CARS gives CARS_Sort.
            name = vertical.name.plus("_Sort")
            label = "Sort"
            isExpanded = true
            filters = RealmList<RealmFilterDisplayItem>().apply {
                add(RealmFilterDisplayItem().apply {
                    name = vertical.name.plus("_Sort")
                    this.field = this@SortOptionsData.field
                    title = "Sort"
                    type = "SELECT"
                    componentName = "SortFilter"
                    options = RealmList<RealmFilterOption>().apply {
                        this@SortOptionsData.options.forEach {
                            // Each option is converted with this object's field, so every option
                            // carries the same field as the item.
                            add(it.toRealmFilterOption(vertical, this@SortOptionsData.field))
                        }
                    }
                    this.verticalName = vertical.name
                    // Only the first option becomes the default; with no options the default list
                    // stays empty.
                    defaultOptions = RealmList<RealmFilterOption>().apply {
                        this@SortOptionsData.options.firstOrNull()
                            ?.let { add(it.toRealmFilterOption(vertical, this@SortOptionsData.field)) }
                    }
                })
            }
            // The vertical name is set on both the item and the group.
            this.verticalName = vertical.name
        }
    }
}
