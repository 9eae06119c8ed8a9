/*
 * Builds a fixed list of three partner links once, when the view model is created, and publishes
 * it through a read-only StateFlow. The first link depends on whether a given package is
 * installed: it is an in-app address if the package is installed, and a store listing if it is
 * not. The list is never rebuilt, so installing that app later changes nothing until a new view
 * model is made.
 */
package com.dranovan.classifieds.feature.about.viewmodels

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModel
import com.dranovan.classifieds.R
import context.ContextHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import partnersdata.ItemsState
import partnersdata.PartnerLink
import text.MessageState

class PartnersViewModel(
    holder: ContextHolder
) : ViewModel() {

    /**
     * The mutable source; items below exposes the same flow read-only.
     */
    val itemsFlow = MutableStateFlow(ItemsState(emptyList()))
    val items: StateFlow<ItemsState> = itemsFlow

    init {
        // Non-null when the companion news app is installed
        val packageInfo: PackageInfo? = try {
            with(holder.context) {
                // Android 13 (TIRAMISU) added the PackageInfoFlags overload; older versions take a
                // plain int flags value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo("com.dranovan.android", PackageManager.PackageInfoFlags.of(0))
                } else {
                    packageManager.getPackageInfo("com.dranovan.android", 0)
                }
            }
        } catch (e: Exception) {
            // getPackageInfo throws NameNotFoundException when the package is absent. That
            // exception, like any other here, becomes null, which selects the store link.
            null
        }
        val partners = listOf(
            if (packageInfo != null) {
                PartnerLink(MessageState(R.string.partner_title_news_app), "app://classifieds.example/home")
            } else {
                PartnerLink(
                    MessageState(R.string.partner_title_install_news_app),
                    "https://play.google.com/store/apps/details?id=com.dranovan.android&hl=en"
                )
            },
            PartnerLink(MessageState(R.string.partner_title_the_memories), "https://www.thememories.com"),
            PartnerLink(MessageState(R.string.partner_title_destino_utah), "https://www.utah.com")
        )

        // copy replaces only items, leaving any other fields of the current state as they were.
        itemsFlow.value = itemsFlow.value.copy(items = partners)
    }
}
