/*
 * Narrows the base option list to values at or above a chosen minimum, or at or below a chosen
 * maximum, by turning each option label into a number with parseRangeValue. The bounds come from
 * intent extras, and the filtering runs after the base loadFieldOptions has filled the adapter.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.os.Bundle

import options.ApplyResult

class FieldValueRangeSelectActivity() : FieldValueSelectActivity() {
    private var minValue: String? = null
    private var maxValue: String? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so both bounds are set by the time base setup runs.
        minValue = intent.getStringExtra("EXTRA_JOB_MIN_VALUE_SELECTED")
        maxValue = intent.getStringExtra("EXTRA_JOB_MAX_VALUE_SELECTED")
        super.onCreate(savedInstanceState)
    }

    override suspend fun loadFieldOptions() {
        super.loadFieldOptions()

        // Filter by min, max.
        val removeItems = ArrayList<ApplyResult>()
        // Only one bound is applied: the minimum when present, otherwise the maximum.
        if (minValue != null) {
            val parsedMinValue: Int = parseRangeValue(minValue!!)
            for (i in adapter!!.filteredItems.indices) {
                val stringValue: String = adapter!!.getItem(i).name
                val parsedValue = parseRangeValue(stringValue)
                if (parsedValue < parsedMinValue) {
                    removeItems.add(adapter!!.getItem(i))
                }
            }
        } else if (maxValue != null) {
            val parsedMaxValue: Int = parseRangeValue(maxValue!!)
            for (i in adapter!!.filteredItems.indices) {
                val stringValue: String = adapter!!.getItem(i).name
                val parsedValue = parseRangeValue(stringValue)
                if (parsedValue > parsedMaxValue) {
                    removeItems.add(adapter!!.getItem(i))
                }
            }
        }
        for (rem in removeItems) {
            adapter!!.originalItems.remove(rem)
            adapter!!.filteredItems.remove(rem)
        }
        adapter!!.notifyDataSetChanged()
    }

    companion object {
        /**
         * Strips markers, commas, the dollar sign and month words, then parses; a label that still
         * fails to parse gives 0. A "<" label is lowered by one and a ">" or "Over " label raised
         * by one, so "<$1,000" gives 999 and "Over 5 Months" gives 6.
         */
        fun parseRangeValue(stringValue: String): Int {
            var stringParsed = stringValue
            var parsedValue = 0
            val isMinRange = stringValue.contains("<")
            var isMaxRange = stringValue.contains(">")
            if (!isMaxRange) {
                isMaxRange = stringValue.contains("Over ")
            }
            stringParsed = stringParsed.replace("<", "")
            stringParsed = stringParsed.replace(">", "")
            stringParsed = stringParsed.replace(",", "")
            stringParsed = stringParsed.replace("$", "")
            stringParsed = stringParsed.replace("Over ", "")
            // "+ Months" must be removed before " Months", and " Month" last. Otherwise "12+
            // Months" would become "12+" and "5 Months" would become "5s", and both would fail to
            // parse.
            stringParsed = stringParsed.replace("+ Months", "")
            stringParsed = stringParsed.replace(" Months", "")
            stringParsed = stringParsed.replace(" Month", "")
            try {
                parsedValue = stringParsed.toInt()
            } catch (e: Exception) {
            }
            if (isMinRange) {
                parsedValue--
            } else if (isMaxRange) {
                parsedValue++
            }
            return parsedValue
        }
    }
}
