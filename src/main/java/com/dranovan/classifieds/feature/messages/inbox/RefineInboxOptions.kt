/*
 * Builds the inbox refine screen's type and sort choices as SelectValue lists. Labels come from
 * the given context's string resources. Each choice's value and key are the enum constant's name.
 */
package com.dranovan.classifieds.feature.messages.inbox

import android.content.Context
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import model.SortOrder

// The inbox refine screen's choices: each value is the enum constant's name, shown under its label.
private fun option(name: String, label: String) = SelectValue.build(name, name, null, label)

/**
 * Five verticals, in this fixed order. For example, Vertical.Cars gives the value "Cars" under the
 * R.string.cars label.
 */
fun getTypeOptions(context: Context): List<SelectValue> = listOf(
    Vertical.General to R.string.classifieds, Vertical.Cars to R.string.cars, Vertical.Homes to R.string.homes,
    Vertical.Jobs to R.string.jobs, Vertical.Services to R.string.services,
).map { (vertical, label) -> option(vertical.name, context.getString(label)) }

/**
 * Newest comes first, then oldest.
 */
fun getSortOptions(context: Context): List<SelectValue> = listOf(
    option(SortOrder.NEWEST.name, context.getString(R.string.inbox_sort_newest)),
    option(SortOrder.OLDEST.name, context.getString(R.string.inbox_sort_oldest)),
)
