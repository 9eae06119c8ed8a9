/*
 * Builds PartnersViewModel twice around the same plain Application, first with the news package
 * absent and then with it installed through the shadow package manager. Only the first entry may
 * change: its title and link switch from the store listing to an app link.
 */
package com.dranovan.classifieds.feature.about

import android.app.Application
import android.content.pm.PackageInfo
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.about.viewmodels.PartnersViewModel
import context.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The partners list: its first link opens the news app when installed, else its store page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartnersViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun firstLinkFollowsWhetherTheNewsAppIsInstalled() {
        val absent = PartnersViewModel(ContextHolder(app)).items.value.items
        assertEquals(3, absent.size)
        assertEquals(R.string.partner_title_install_news_app, absent[0].title.resId)
        assertEquals("https://play.google.com/store/apps/details?id=com.dranovan.android&hl=en", absent[0].url)

        // Installs a bare PackageInfo carrying only the package name; the second view model sees
        // it, while the first was built before it existed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.dranovan.android" })
        val installed = PartnersViewModel(ContextHolder(app)).items.value.items
        assertEquals(R.string.partner_title_news_app, installed[0].title.resId)
        assertEquals("app://classifieds.example/home", installed[0].url)
        // The second and third entries stay equal either way.
        assertEquals(absent.drop(1), installed.drop(1))
    }
}
