/*
 * Holds the filter values of a converted search, split into grouped, int, float, string and range
 * lists, and applies them onto an existing list of filter groups. toFilterGroups walks every group
 * and every filter, and looks up a value for the filter's key according to its type. When no
 * lookup yields a value, the filter keeps its current selection, so the output mirrors the input's
 * groups and order.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

import filters.BooleanFilter
import filters.BoundedRangeFilter
import filters.FilterGroup
import filters.FilterType
import filters.IntListFilter
import filters.IntOptionFilter
import filters.OptionFilter
import filters.RangeFilter
import filters.RangeOptionFilter
import filters.StringFilterAttribute
import filters.StringListFilter
import filters.StringOptionFilter

import gk.b_2

import kotlin.math.roundToInt

import mapping.findGroupedIntValues
import mapping.findGroupedStringValues
import mapping.findIntValues
import mapping.findRangeMin
import mapping.findStringValues

@Keep
data class ConvertSearchUriData(
            @b_2(value = "GroupedFilter") val groupedFilter: List<GroupedFilters>,
            @b_2(value = "IntFilters") val intFilters: List<IntFilters>,
            @b_2(value = "FloatFilters") val floatFilters: List<FloatFilters>,
            @b_2(value = "StringFilters") val stringFilters: List<StringFilters>,
            @b_2(value = "RangeFilters") val rangeFilters: List<RangeFilters>) {
    fun toFilterGroups(currentFilters: List<FilterGroup>?): List<FilterGroup>  {
        // A null input gives an empty list, not default groups.
        currentFilters ?: return emptyList()
        // The type switch and the nested attribute switch are used as expressions, so any new
        // FilterType or StringFilterAttribute value needs a branch here before this compiles.
        return currentFilters.map { group ->
            group.copy(
                filters = group.filters.map { filter ->
                    when(filter.type) {
                        // Each branch casts to the class its attribute implies, and a mismatched
                        // class throws ClassCastException.
                        FilterType.STRING_FILTER -> when ((filter as OptionFilter).attribute) {
                            // Fallback order is grouped string values, then plain string filters,
                            // then the existing selection. For example, with no grouped match but
                            // a stringFilters match, the stringFilters result is used.
                            StringFilterAttribute.USER_INPUT -> {
                                filter as StringOptionFilter
                                filter.copy(
                                    selectedValues = findGroupedStringValues(filter.key, groupedFilter, filter.options)
                                        ?: findStringValues(filter.key, stringFilters, filter.options)
                                        ?: filter.selectedValues
                                )
                            }
                            // copy() with no arguments returns an equal new instance, so range
                            // options pass through unchanged.
                            StringFilterAttribute.RANGE -> (filter as RangeOptionFilter).copy()
                            // The grouped attribute is backed by int options, so the same fallback
                            // chain runs with the int lookups.
                            StringFilterAttribute.GROUPED -> {
                                filter as IntOptionFilter
                                filter.copy(
                                    selectedValues = findGroupedIntValues(filter.key, groupedFilter, filter.options)
                                        ?: findIntValues(filter.key, intFilters, filter.options)
                                        ?: filter.selectedValues
                                )
                            }
                        }
                        // Boolean filters are not read from the converted search and keep their
                        // values.
                        FilterType.BOOLEAN_FILTER -> (filter as BooleanFilter).copy()
                        // Only findRangeMin's result for the key is applied, and the old value is
                        // kept when it yields null.
                        FilterType.RANGE_FILTER -> {
                            filter as RangeFilter
                            filter.copy(
                                value = findRangeMin(filter.key, rangeFilters) ?: filter.value
                            )
                        }
                        // min and max are resolved separately, so either can keep its old value
                        // while the other changes. roundToInt rounds to the nearest int with ties
                        // going up, so an lte of 12.5 gives 13 and 12.4 gives 12.
                        FilterType.FLOAT_RANGE_FILTER -> {
                            filter as BoundedRangeFilter
                            filter.copy(
                                min = findRangeMin(filter.key, rangeFilters) ?: filter.min,
                                // upper bound comes from the matching range's "lte", rounded to an int
                                max = rangeFilters.firstOrNull { it.field == filter.key }?.lte?.roundToInt()
                                    ?: filter.max
                            )
                        }
                        // Compound filters are returned as the same instance, not a copy.
                        FilterType.COMPOUND_FILTER -> filter
                        FilterType.GROUPED_FILTER -> {
                            filter as IntListFilter
                            filter.copy(
                                selectedValues = findGroupedIntValues(filter.key, groupedFilter, filter.options)
                                    ?: findIntValues(filter.key, intFilters, filter.options)
                                    ?: filter.selectedValues
                            )
                        }
                        // Same fallback as the user-input string case, applied to list-style
                        // string filters.
                        FilterType.STRING_FILTER_V2 -> {
                            filter as StringListFilter
                            filter.copy(
                                selectedValues = findGroupedStringValues(filter.key, groupedFilter, filter.options)
                                    ?: findStringValues(filter.key, stringFilters, filter.options)
                                    ?: filter.selectedValues
                            )
                        }
                    }
                }
            )
        }
    }
}
