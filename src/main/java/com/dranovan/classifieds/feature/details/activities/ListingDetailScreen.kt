package com.dranovan.classifieds.feature.details.activities

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The detail screen's bar: back, and the title, while [ListingDetailActivity.isVisible]. */
@Composable
fun ListingDetailScreen(activity: ListingDetailActivity) {
    if (!activity.isVisible.value) return
    Row(Modifier.padding(activity.contentPadding.value.dp.dp)) {
        TextButton(onClick = { activity.navigateBack() }) { Text("Back") }
        Text(activity.titleText.value, Modifier.padding(top = 12.dp), maxLines = activity.cardState.value.maxLines)
    }
}

/** The first page is already current, so the pager reports no selection of it: select it here. */
suspend fun loadInitialListing(activity: ListingDetailActivity) {
    activity.pagerAdapter?.onPageSelected(0)
}
