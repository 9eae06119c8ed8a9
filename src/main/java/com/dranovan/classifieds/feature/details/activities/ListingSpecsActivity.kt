/*
 * Displays a spec table with a heading, built from intent extras on first launch or from saved
 * state after recreation. onSaveInstanceState writes the same four values under the keys that
 * onCreate reads back. Clicking a spec row collects the current listing's photos whose tags
 * contain the row name. It hands them through AppDataImpl.photoGalleryList to
 * PhotoGalleryActivity. Dependencies are injected once, when the context becomes available.
 */
package com.dranovan.classifieds.feature.details.activities

import di.ActivityComponent
import startup.AppComponentImpl as AppComponent
import com.dranovan.classifieds.model.Vertical
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.contextaware.OnContextAvailableListener
import appdata.AppDataImpl
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.gallery.PhotoGalleryActivity
import com.dranovan.classifieds.ui.views.SpecTableView
import java.io.Serializable
import com.dranovan.classifieds.model.Listing
import mf.SpecRow
import base.BaseActivity
import com.dranovan.classifieds.view.SpecTableConfig
import vk.SpecTableListener
import com.dranovan.classifieds.model.Photo

class ListingSpecsActivity : BaseActivity(), SpecTableListener {
    /**
     * The specifications row data to be artfully injected into the Specs
     * table layout.
     */
    @JvmField
    var specifications: ArrayList<SpecRow>? = null

    /**
     * The configuration associated with the spec rows.
     */
    @JvmField
    var specConfig: SpecTableConfig? = null

    /**
     * The heading text to display at top of this page.
     */
    @JvmField
    var headingText: String? = null

    /**
     * Custom view object.
     */
    @JvmField
    var specTable: SpecTableView? = null

    /**
     * Set once the dependencies have been injected.
     */
    @JvmField
    var injected: Boolean = false

    init {
        addOnContextAvailableListener(object : OnContextAvailableListener {
            override fun onContextAvailable(context: Context) {
                injectDependencies()
            }
        })
    }

    override val layoutResId: Int = 2131558456

    override val layoutId: Int
        get() = layoutResId

    /**
     * Called from the context-available listener during super.onCreate, before onCreate's body
     * runs. The flag stops a second call from fetching the providers again.
     */
    override fun injectDependencies() {
        if (injected) return
        injected = true
        val appComponent: AppComponent =
            (generatedComponent() as ActivityComponent).appComponent
        appConfigStore = appComponent.appConfigStoreProvider.get()
        sessionStore = appComponent.sessionStoreProvider.get()
        httpEventBus = appComponent.httpEventBus()
        featureFlags = appComponent.featureFlagsProvider.get()
        appData = appComponent.appDataProvider.get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        displayHomeAsUp = true
        var storedData: Serializable?
        if (savedInstanceState != null) {
            // A missing key gives null. A value of a different type makes the cast throw
            // ClassCastException.
            storedData = savedInstanceState.getSerializable("mSpecifications")
            specifications = storedData as ArrayList<SpecRow>?

            storedData = savedInstanceState.getSerializable("mSpecConfig")
            specConfig = storedData as SpecTableConfig?

            val orindal: Int =
                savedInstanceState.getInt("mVertical", 1)
            // The saved int is used as an ordinal index into Vertical.values(), so it must lie
            // within that array's range.
            setVertical(Vertical.values()[orindal])

            headingText = savedInstanceState.getString("mHeadingText")
        } else {
            // The intent extras have the same shape as the saved state: a serializable row list, a
            // serializable config, a vertical ordinal and a heading string.
            storedData = intent.getSerializableExtra("EXTRA_SPECIFICATIONS")
            specifications = storedData as ArrayList<SpecRow>?

            storedData = intent.getSerializableExtra("EXTRA_SPECIFICATIONS_CONFIG")
            specConfig = storedData as SpecTableConfig?

            val ordinal: Int = intent.getIntExtra("EXTRA_VERTICAL", 0)
            setVertical(Vertical.values()[ordinal])

            headingText = intent.getStringExtra("EXTRA_HEADING_TEXT")
        }

        setToolbarTitle(headingText)
        specTable = findViewById<View>(R.id.specTable) as SpecTableView
        // The config is applied only when present. Otherwise the table keeps whatever config it
        // already had.
        val config = specConfig
        if (config != null) {
            specTable!!.config = config
        }

        // Items must be assigned before addRows builds the rows. The click listener is attached
        // last, after the rows exist.
        specTable!!.items = specifications
        specTable!!.addRows()
        specTable!!.listener = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("mSpecifications", specifications)
        outState.putSerializable("mSpecConfig", specConfig)
        outState.putInt("mVertical", vertical.ordinal)
        outState.putString("mHeadingText", headingText)
    }

    /**
     * Handles the users press on a specific spec name.
     * @param specRow   the clicked specification.
     */
    override fun onSpecClick(specRow: SpecRow?) {
        // A null row, a row without a name, no current listing, or no photo list ends the click
        // silently.
        if (specRow == null) return

        val name: String? = specRow.name
        if (name == null) return

        // Look for and match any photos to clicked spec row
        val listing: Listing? = (requireAppData() as AppDataImpl).listing
        if (listing == null) return

        val photos = listing.photos
        if (photos == null) return

        val results = ArrayList<Photo>()
        // A photo is kept when its tags contain the row name. Photos with null tags are skipped,
        // and an empty result still opens the gallery.
        for (photo in photos) {
            val photoTags = photo.getTags()
            if (photoTags != null && photoTags.contains(name)) {
                results.add(photo)
            }
        }

        // Open a new view to display matching photos.
        val intent = Intent(this, PhotoGalleryActivity::class.java)
        (requireAppData() as AppDataImpl).photoGalleryList = results
        intent.putExtra("EXTRA_CATEGORY_NAME", categoryName)
        intent.putExtra("EXTRA_SUB_CATEGORY_NAME", subCategoryName)
        intent.putExtra("EXTRA_ANALYTICS_DATA", getAnalyticsData())
        intent.putExtra("EXTRA_LISTING_ID", currentListingId)
        intent.putExtra("EXTRA_START_INDEX", 0)
        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        startActivity(intent)
    }
}
