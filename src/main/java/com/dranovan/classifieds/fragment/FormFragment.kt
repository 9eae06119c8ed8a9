/*
 * Provides the shared base for listing forms whose fields are edited on separate picker and editor
 * screens, and returns the results to the widget that was tapped. Each init helper attaches a
 * click listener that remembers the tapped button in an editing field and starts an activity with
 * a request code. onActivityResult then switches on that code and writes the returned extras back
 * into the remembered button. Photos go from the PhotoChooser camera or gallery, or from a
 * download of a remote photo, into AddImagesView and then through the crop screen. requiredFields
 * drives validation, scrolling and the missing-info alert, persistFields is saved to and loaded
 * from the state Bundle, and zip lookups are handed to three request handlers.
 */
package com.dranovan.classifieds.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.AppCropImageActivity
import com.dranovan.classifieds.feature.categories.CategoryListActivity
import com.dranovan.classifieds.feature.textedit.FieldEditTextActivity
import com.dranovan.classifieds.feature.textedit.FieldEditTitleDescriptionActivity
import com.dranovan.classifieds.activity.FieldTwoLevelSelectActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueRangeSelectActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.categories.GeneralParentCategoryListActivity
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.helper.DialogHelper
import com.dranovan.classifieds.helper.FileDownloader
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.LayoutTraverser
import com.dranovan.classifieds.helper.PhotoChooser
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.data.location.models.Location
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.ResultInterface
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.TreeNodeSelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.helper.ExpandFieldOptions
import com.dranovan.classifieds.model.helper.ExpandFieldOptionsBuilder
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.view.CustomRadioGroup
import com.dranovan.classifieds.view.ExpandButton
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.ui.views.ExpandTreeOptionButton
import com.dranovan.classifieds.view.FormFieldObservable
import com.dranovan.classifieds.view.FormFieldPersistable
import com.dranovan.classifieds.view.ProgressAlertDialog
import com.dranovan.classifieds.view.TextInputView
import com.dranovan.classifieds.view.interaction.ZipToCitiesAndStatesRequestHandler
import com.dranovan.classifieds.view.interaction.ZipToCityStateRequestHandler
import com.dranovan.classifieds.view.interaction.ZipToLocationsRequestHandler
import zg.SerializedPhoto

import java.io.Serializable

/**
 * Subclasses build the concrete form by calling the init helpers for their widgets. The fragment
 * is cast to ResultInterface when photos are added and to ApiRequester when a zip field is
 * registered, so either cast throws if the runtime class does not implement that interface.
 */
open class FormFragment : BaseFragment(), View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * differ from each other and from 4939, the code used by openCropImageActivity, or a result
     * would reach the wrong branch.
     */
    companion object {
        const val ACTIVITY_FIELD_SELECT = 1
        const val ACTIVITY_FIELD_TEXT = 2
        const val ACTIVITY_FIELD_TITLE_DESCRIPTION_TEXT = 4
        const val ACTIVITY_CHOOSE_FROM_CAMERA = 7
        const val ACTIVITY_CHOOSE_FROM_GALLERY = 8
        const val ACTIVITY_FIELD_TWO_LEVEL_SELECT = 6
        const val ACTIVITY_FIELD_GENERAL_SEARCH_CATEGORY = 11
    }

    /**
     * Set together with editingExpandOptionButton by the category and subcategory pair, so the
     * category result can fill the second button as well.
     */
    protected var editingExpandOptionButton2: ExpandOptionButton? = null
    /**
     * Set to true when downloadRemotePhotoForEdit starts a download.
     */
    protected var editRemotePhoto: Boolean = false
    /**
     * Index of the photo that was last sent to the crop screen. The crop result uses it to remove
     * that photo when the screen asks for a delete. It stays at -1 until the first crop is opened.
     */
    private var cropEditingIndex: Int = -1

    /**
     * The option button whose picker is open. Each click listener overwrites it, so a result
     * always goes to the button tapped last.
     */
    protected var editingExpandOptionButton: ExpandOptionButton? = null
    /**
     * Target of the ACTIVITY_FIELD_TWO_LEVEL_SELECT result.
     */
    protected var editingExpandTreeOptionButton: ExpandTreeOptionButton? = null
    /**
     * Target of single-text results. For the title and description editor it holds the title
     * button.
     */
    protected var editingExpandTextButton: ExpandTextButton? = null
    /**
     * Holds the description button when the title and description editor is open. The same result
     * also fills editingExpandTextButton.
     */
    protected var editingExpandTextButton2: ExpandTextButton? = null

    /**
     * Maps a Bundle key to a field that saves and restores its own value under that key.
     * Registering under an existing key replaces the earlier field.
     */
    protected var persistFields: HashMap<String, FormFieldPersistable> = HashMap(10)
    /**
     * Fields checked by validate in list order. scrollToFirstInvalidField considers only these
     * fields.
     */
    protected var requiredFields: ArrayList<FormFieldObservable> = ArrayList()

    /**
     * Set to true by every OK result from a field editor or a photo source, and kept across
     * recreation through the saved state.
     */
    open var isValuesChanged: Boolean = false

    /**
     * Assigned only when the add button of an AddImagesView is tapped, so it stays null until
     * then. The photo result branches and the image click listener read it.
     */
    protected var addImagesView: AddImagesView? = null

    /**
     * Created by showSubmitProgress. onStop clears it so the next submit builds a new dialog.
     */
    protected var submitProgress: ProgressAlertDialog? = null

    /**
     * Each handler keeps its own registered zip fields, and the matching on...Response method
     * feeds it responses.
     */
    private val zipToCityStateRequestHandler: ZipToCityStateRequestHandler = ZipToCityStateRequestHandler()
    private val zipToLocationsRequestHandler: ZipToLocationsRequestHandler = ZipToLocationsRequestHandler()
    private val zipToCitiesAndStatesHandler: ZipToCitiesAndStatesRequestHandler = ZipToCitiesAndStatesRequestHandler()
    /**
     * Created per remote-photo edit and reset to null when the download completes or fails. onStop
     * cancels it if it is still running.
     */
    protected var fileDownloader: FileDownloader? = null
    protected var fileDownloadProgressDialog: ProgressAlertDialog? = null

    /**
     * Writes the vertical, the changed flag, the photo list and every persisted field.
     * loadSavedInstanceState reads the same keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The vertical is stored by enum ordinal. A null vertical is skipped, and the restore then
        // falls back to General.
        if (mVertical != null) outState.putInt("mVertical", mVertical!!.ordinal)

        outState.putBoolean("mValuesChanged", isValuesChanged)
        addImagesView?.let {
            // The serialized photo list goes in as one Serializable value. The restore accepts it
            // only if it comes back as an ArrayList.
            outState.putSerializable("mAddImagesViewPhotos", it.getPhotosSerialized() as Serializable)
        }
        // Each field writes its value under its own map key. Null map entries are skipped.
        for(key in persistFields.keys) {
            val field = persistFields[key]
            if(field == null) continue
            field.saveValue(key, outState)
        }
    }

    /**
     * Stops any running download and closes open dialogs so they do not outlive the visible
     * fragment. Only submitProgress is reset to null here.
     */
    override fun onStop() {
        super.onStop()
        fileDownloader?.cancel()
        fileDownloadProgressDialog?.dismiss()
        submitProgress?.dismiss()
        submitProgress = null
    }

    /**
     * Mirrors onSaveInstanceState. Persisted fields must already be in persistFields, and
     * addImagesView must already be set, when this runs, or their saved values are not applied.
     */
    override open fun loadSavedInstanceState(savedInstanceState: Bundle?) {
        super.loadSavedInstanceState(savedInstanceState)
        if(savedInstanceState != null) {
            // A missing key gives the General ordinal, for example when mVertical was null at save
            // time.
            mVertical = Vertical.values()[savedInstanceState.getInt("mVertical", Vertical.General.ordinal)]

            // A missing key reads as false.
            isValuesChanged = savedInstanceState.getBoolean("mValuesChanged")

            val photos = savedInstanceState.getSerializable("mAddImagesViewPhotos")
            // Applies the photos only when the stored value is a list. The element type is not
            // checked by this cast.
            if (photos != null && photos is ArrayList<*>) {
                addImagesView?.setPhotosSerialized(photos as MutableList<SerializedPhoto>)
            }

            for(key in persistFields.keys) {
                val field = persistFields[key]
                // Loads only the keys present in the Bundle, so any other field keeps its current
                // value.
                if(savedInstanceState.containsKey(key) && field != null) field.loadValue(key, savedInstanceState)
            }
        }
    }

    /**
     * Every picker intent and category query takes its vertical from here, so a subclass can
     * override it to use a vertical other than mVertical.
     */
    open fun getVerticalForForm() : Vertical {
        return mVertical
    }

    /**
     * No view id is matched here: every click reaches the empty else branch, so subclasses that
     * use this fragment as a listener override it.
     */
    override fun onClick(v: View) {
        when(v.id) {
            else -> {}
        }
    }

    /**
     * Only RESULT_OK results change fields. A cancelled result skips straight to removing focus
     * and calling super. Each branch writes into the button that was remembered when its screen
     * was started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            var result: Any? = null
            when(requestCode) {
                ACTIVITY_FIELD_SELECT -> {
                    isValuesChanged = true
                    // Anything other than an ArrayList is passed on as null.
                    result = data?.getSerializableExtra("EXTRA_RESULT")
                    editingExpandOptionButton?.setSelectedValues(if (result is ArrayList<*>) result as ArrayList<SelectValue> else null)
                }
                ACTIVITY_FIELD_TEXT -> {
                    isValuesChanged = true
                    // A missing extra gives null text.
                    result = data?.getStringExtra("EXTRA_RESULT")
                    editingExpandTextButton?.setValueText(result)
                }
                ACTIVITY_FIELD_TWO_LEVEL_SELECT -> {
                    isValuesChanged = true
                    result = data?.getSerializableExtra("EXTRA_RESULT")
                    // Unchecked cast. A missing extra stays null.
                    editingExpandTreeOptionButton?.setSelectedNodes(result as ArrayList<TreeNodeSelectValue>?)
                }
                ACTIVITY_FIELD_TITLE_DESCRIPTION_TEXT -> {
                    isValuesChanged = true
                    // One result fills both buttons, because the title and description listeners
                    // always remember both of them together.
                    result = data?.getStringExtra("EXTRA_TITLE_RESULT")
                    editingExpandTextButton?.setValueText(result)
                    result = data?.getStringExtra("EXTRA_DESCRIPTION_RESULT")
                    editingExpandTextButton2?.setValueText(result)
                }
                ACTIVITY_FIELD_GENERAL_SEARCH_CATEGORY -> {
                    isValuesChanged = true
                    val parentValues = ArrayList<SelectValue>()
                    val subcatValues = ArrayList<SelectValue>()

                    // Both lookups use the vertical and ids in the returned extras. A category
                    // that is not found leaves its list empty, so its button receives an empty
                    // selection.
                    val parentCat = Category.queryParentCategory(DataStore.getRealm(), getVerticalForForm(), data?.getStringExtra("EXTRA_PARENT_CAT_ID"))
                    val childCategory = Category.queryChildCategory(
                        DataStore.getRealm(), getVerticalForForm(), data?.getStringExtra("EXTRA_PARENT_CAT_ID"), data?.getStringExtra("EXTRA_CAT_ID")
                    )

                    if (parentCat != null) parentValues.add(SelectValue.buildFrom(parentCat)!!)
                    if (childCategory != null) subcatValues.add(SelectValue.buildFrom(childCategory)!!)
                    // Parent category and subcategory results go to the pair set in
                    // initGeneralSearchCategorySubcategoryButton.
                    editingExpandOptionButton?.setSelectedValues(parentValues)
                    editingExpandOptionButton2?.setSelectedValues(subcatValues)
                }
                ACTIVITY_CHOOSE_FROM_CAMERA -> {
                    isValuesChanged = true
                    // The camera photo is appended to the view and then opened for cropping at the
                    // last index. For example, 3 existing photos become 4, so the index is 3 and
                    // the main-photo flag is false.
                    val photoFile = PhotoChooser.handleCameraResult(lifecycleActivity as Context, resultCode, data)
                    val photo = Photo()
                    photo.setFile(photoFile)
                    addImagesView?.addImageLocator(photo)

                    val uri = Uri.fromFile(photoFile)

                    // With no addImagesView the index falls back to 0.
                    openCropImageActivity(uri, addImagesView?.photos?.size == 1, addImagesView?.photos?.size?.minus(1) ?: 0)
                }
                ACTIVITY_CHOOSE_FROM_GALLERY -> {
                    isValuesChanged = true
                    // The gallery can return several files, and all of them are appended. The crop
                    // screen opens only when exactly one file came back. For example, 2 existing
                    // photos plus 1 new one gives crop index 2, and the main-photo flag is set
                    // only if that photo is now the only one.
                    val photos = PhotoChooser.handleGalleryResult(
                        lifecycleActivity as Context, resultCode, data
                    )
                    if(photos != null) {
                        for (photoFile in photos) {
                            val photo = Photo()
                            photo.setFile(photoFile)

                            addImagesView!!.addImageLocator(photo)
                        }

                        if (photos.size == 1) {
                            val first = photos[0]
                            val uri = Uri.fromFile(first)

                            openCropImageActivity(uri, addImagesView?.photos?.size == 1, addImagesView?.photos?.size?.minus(1) ?: 0)
                        }
                    }
                }
                // result of the crop screen started by openCropImageActivity
                4939 -> {
                    // The crop screen can return a delete flag, which removes the photo at
                    // cropEditingIndex. The adapter is reloaded either way, because the crop
                    // writes its output over the same file URI it read.
                    if(data != null && data.getBooleanExtra("EXTRA_RESULT_DELETE", false)) {
                        addImagesView?.removePhotoAtIndex(cropEditingIndex)
                    }

                    addImagesView?.reloadAdapter()
                }
            }
        }
        // Runs for every result, including cancelled ones.
        removeFocusFromFields()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Moves focus to the top_wrapper view so that no input field keeps focus. Nothing happens if
     * the layout has no top_wrapper or there is no view.
     */
    protected fun removeFocusFromFields() {
        val rootView = view
        rootView?.findViewById<View>(R.id.top_wrapper)?.requestFocus()
    }

    /**
     * viewId must refer to an AddImagesView, because the cast throws for any other type.
     */
    protected fun initAddImagesView(rootView: View, viewId: Int) {
        val view = rootView.findViewById<View?>(viewId) as AddImagesView
        val resultInterface = this as ResultInterface
        view.setOnAddButtonClickListener(View.OnClickListener {
            removeFocusFromFields()
            // Remembers this view before the chooser opens, so the camera and gallery results are
            // added to it.
            addImagesView = view
            // The Jobs vertical allows only one gallery image per pick. Every other vertical
            // allows several.
            PhotoChooser.openPhotoChooser(resultInterface,
                PhotoChooser.Builder(lifecycleActivity as Context)
                    .addCameraOption(ACTIVITY_CHOOSE_FROM_CAMERA)
                    .addGalleryOption(ACTIVITY_CHOOSE_FROM_GALLERY),
                if (mVertical == Vertical.Jobs) PhotoChooser.GalleryOption.SELECT_SINGLE else PhotoChooser.GalleryOption.SELECT_MULTIPLE
            )
        })
        view.setOnImageClickListener(View.OnClickListener { v ->
            val index = v.getTag(R.id.index) as Int
            if (index >= 0 && index < addImagesView!!.photos.size) {
                val photo = addImagesView!!.photos[index]
                // A local photo is cropped in place. A remote photo is first downloaded and
                // swapped for a local copy.
                if(photo.isLocal) {
                    val uri = Uri.fromFile(photo.getFile())

                    openCropImageActivity(uri, index == 0, index)
                } else {
                    val url = photo.url
                    downloadRemotePhotoForEdit(url, index)
                }
            }
        })
    }

    /**
     * Records the index for the crop result. The input and output URIs are the same, so the crop
     * overwrites the photo file. 4939 must match the crop branch in onActivityResult.
     */
    private fun openCropImageActivity(uri: Uri, isMainPhoto: Boolean, photoIndex: Int) {
        cropEditingIndex = photoIndex
        val cropIntent = Intent(lifecycleActivity as Context, AppCropImageActivity::class.java)
        cropIntent.putExtra("EXTRA_INPUT_URI", uri)
        cropIntent.putExtra("EXTRA_OUTPUT_URI", uri)
        cropIntent.putExtra("EXTRA_IS_MAIN_IMAGE", isMainPhoto)
        startActivityForResult(cropIntent, 4939)
    }

    /**
     * Shows a progress dialog and downloads the photo. On success it replaces the remote photo
     * with the local file at the same index and opens the crop screen for it. On failure it shows
     * an alert.
     */
    private fun downloadRemotePhotoForEdit(url: String, index: Int) {
        editRemotePhoto = true

        fileDownloader = FileDownloader(lifecycleActivity as Context, object : FileDownloader.FileDownloaderListener {
            override fun onDownloadCompleted(downloader: FileDownloader) {
                fileDownloadProgressDialog?.dismiss()
                fileDownloadProgressDialog = null

                // The completion callback reads the outer fileDownloader field, not its parameter,
                // so the field must still hold this downloader when the download finishes.
                if (fileDownloader?.getDestinationFile() != null) {
                    // Removing and then inserting at the same index keeps the photo order
                    // unchanged.
                    addImagesView?.removePhotoAtIndex(index)

                    val newPhoto = Photo()
                    newPhoto.setFile(fileDownloader?.getDestinationFile())
                    addImagesView?.addPhotoAtIndex(newPhoto, index)

                    val uri =  Uri.parse("file://" + fileDownloader?.getDestinationFileUri())
                    openCropImageActivity(uri, index == 0, index)
                } else {
                    DialogHelper.showAlert(lifecycleActivity as Context, "There was an issue loading this image, please try again.")
                }
                // Cleared so that a later onStop does not cancel a downloader that has already
                // finished.
                fileDownloader = null
            }

            override fun onDownloadFailed(fileDownloader: FileDownloader, errorMessage: String) {
                fileDownloadProgressDialog!!.dismiss()
                fileDownloadProgressDialog = null

                DialogHelper.showAlert(lifecycleActivity as Context,
                    "Error downloading",
                    "Could not download image for editing: " + errorMessage)
                this@FormFragment.fileDownloader = null
            }
        })

        // The dialog is shown before the download starts, and both listener callbacks dismiss it.
        fileDownloadProgressDialog = ProgressAlertDialog(requireActivity(), "Loading")
        fileDownloadProgressDialog!!.show()
        fileDownloader?.download(url)
    }

    /**
     * The picker gets the current selection, the full tree, the mutually exclusive groups and the
     * quantity flag. Its result comes back through ACTIVITY_FIELD_TWO_LEVEL_SELECT into
     * editingExpandTreeOptionButton.
     */
    protected fun initExpandTwoLevelSelectButton(
        rootView: View,
        viewId: Int,
        title: String?,
        valuesNested: ArrayList<TreeNodeSelectValue>,
        mutuallyExclusive: ArrayList<String>,
        requireQuantity: Boolean
    ) {
        // Throws if viewId does not refer to an ExpandTreeOptionButton.
        val optionButton = rootView.findViewById<View?>(viewId) as ExpandTreeOptionButton
        optionButton.setOnClickListener(View.OnClickListener {
            removeFocusFromFields()
            editingExpandTreeOptionButton = optionButton
            val subcatIntent = Intent(lifecycleActivity as Context, FieldTwoLevelSelectActivity::class.java)
            subcatIntent.putExtra("EXTRA_ACTIVITY_TITLE", title)
            subcatIntent.putExtra("EXTRA_INITIAL_VALUES", optionButton.selectedNodes)
            subcatIntent.putExtra("EXTRA_LIST_ITEMS", valuesNested)
            subcatIntent.putExtra("EXTRA_MUTUALLY_EXCLUSIVE_SELECTION_GROUPS", mutuallyExclusive)
            subcatIntent.putExtra("EXTRA_REQUIRE_QUANTITY", requireQuantity)
            startActivityForResult(subcatIntent, ACTIVITY_FIELD_TWO_LEVEL_SELECT)
        })
    }

    /**
     * Both buttons start a picker with the same request code and remember both buttons, so one
     * result always fills the category and the subcategory together.
     */
    protected fun initGeneralSearchCategorySubcategoryButton(rootView: View, categoryViewId: Int, subcategoryViewId: Int, filterDeprecated: Boolean, fallbackToKeyword: Boolean, viewAll: Boolean) {
        val btnParentCat = rootView.findViewById<View?>(categoryViewId) as ExpandOptionButton
        val btnSubcat = rootView.findViewById<View?>(subcategoryViewId) as ExpandOptionButton
        btnParentCat.setOnClickListener {
            // Reads the current selections at click time so the picker opens on them.
            val parentCatId = btnParentCat.getFirstSelectedValue()?.key
            val subcatId = btnSubcat.getFirstSelectedValue()?.key
            removeFocusFromFields()
            editingExpandOptionButton = btnParentCat
            editingExpandOptionButton2 = btnSubcat
            val parentCatIntent = Intent(lifecycleActivity as Context, GeneralParentCategoryListActivity::class.java)
            parentCatIntent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            parentCatIntent.putExtra("EXTRA_ACTIVITY_TITLE", resources.getString(R.string.category))
            parentCatIntent.putExtra("EXTRA_ONLY_VALUE_SELECTION", true)
            parentCatIntent.putExtra("EXTRA_SHOULD_DISPLAY_VIEW_ALL", viewAll)
            parentCatIntent.putExtra("EXTRA_HIDE_DEPRECATED", filterDeprecated)
            parentCatIntent.putExtra("EXTRA_SELECTED_PARENT_CAT_ID", parentCatId)
            parentCatIntent.putExtra("EXTRA_SELECTED_CAT_ID", subcatId)
            parentCatIntent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", fallbackToKeyword)
            parentCatIntent.putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false)
            startActivityForResult(parentCatIntent, ACTIVITY_FIELD_GENERAL_SEARCH_CATEGORY)
        }
        btnSubcat.setOnClickListener(View.OnClickListener {
            val parentCatId = btnParentCat.getFirstSelectedValue()?.key
            val subcatId = btnSubcat.getFirstSelectedValue()?.key
            removeFocusFromFields()
            editingExpandOptionButton = btnParentCat
            editingExpandOptionButton2 = btnSubcat

            // Without a selected parent, for example a null or empty key, the subcategory button
            // opens the parent-category list just like the category button. With a parent, it
            // opens CategoryListActivity limited to that parent.
            var subcatIntent = Intent(lifecycleActivity as Context, GeneralParentCategoryListActivity::class.java)
            subcatIntent.putExtra("EXTRA_ACTIVITY_TITLE", resources.getString(R.string.category))
            subcatIntent.putExtra("EXTRA_SELECTED_PARENT_CAT_ID", parentCatId)

            if (!TextUtils.isEmpty(parentCatId)) {
                subcatIntent = Intent(lifecycleActivity as Context, CategoryListActivity::class.java)
                subcatIntent.putExtra("EXTRA_ACTIVITY_TITLE", resources.getString(R.string.subcategory))
                subcatIntent.putExtra("EXTRA_PARENT_CAT_ID", parentCatId)
                subcatIntent.putExtra("EXTRA_CAT_ID", subcatId)
            }

            // These extras apply to whichever of the two list screens was chosen above.
            subcatIntent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            subcatIntent.putExtra("EXTRA_ONLY_VALUE_SELECTION", true)
            subcatIntent.putExtra("EXTRA_SHOULD_DISPLAY_VIEW_ALL", viewAll)
            subcatIntent.putExtra("EXTRA_HIDE_DEPRECATED", filterDeprecated)
            subcatIntent.putExtra("EXTRA_SELECTED_CAT_ID", subcatId)
            subcatIntent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", fallbackToKeyword)
            subcatIntent.putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false)
            startActivityForResult(subcatIntent, ACTIVITY_FIELD_GENERAL_SEARCH_CATEGORY)
        })
    }

    /**
     * The title and description are edited on one screen. Tapping either button sends both current
     * values and remembers both buttons as targets.
     */
    protected fun initExpandTitleDescriptionButton(rootView: View, titleViewId: Int, descriptionViewId: Int, optionName: String?) {
        val titleButton = rootView.findViewById<View?>(titleViewId) as ExpandTextButton
        val descriptionButton = rootView.findViewById<View?>(descriptionViewId) as ExpandTextButton

        titleButton.setOnClickListener(View.OnClickListener {
            removeFocusFromFields()
            editingExpandTextButton = titleButton
            editingExpandTextButton2 = descriptionButton
            val intent = Intent(lifecycleActivity as Context, FieldEditTitleDescriptionActivity::class.java)
            intent.putExtra("EXTRA_FIELD_NAME", optionName)
            intent.putExtra("EXTRA_TITLE_INITIAL_VALUE", titleButton.getValueText())
            intent.putExtra("EXTRA_DESCRIPTION_INITIAL_VALUE", descriptionButton.getValueText())
            // Only the General vertical asks the editor for character limits.
            if (getVerticalForForm() == Vertical.General) {
                intent.putExtra("EXTRA_DESCRIPTION_CHAR_LIMIT", true)
                intent.putExtra("EXTRA_TITLE_CHAR_LIMIT", true)
            }
            startActivityForResult(intent, ACTIVITY_FIELD_TITLE_DESCRIPTION_TEXT)
        })

        descriptionButton.setOnClickListener(View.OnClickListener {
            removeFocusFromFields()
            editingExpandTextButton = titleButton
            editingExpandTextButton2 = descriptionButton
            val intent = Intent(lifecycleActivity as Context, FieldEditTitleDescriptionActivity::class.java)
            intent.putExtra("EXTRA_FIELD_NAME", optionName)
            intent.putExtra("EXTRA_TITLE_INITIAL_VALUE", titleButton.getValueText())
            intent.putExtra("EXTRA_DESCRIPTION_INITIAL_VALUE", descriptionButton.getValueText())
            if (getVerticalForForm() == Vertical.General) {
                intent.putExtra("EXTRA_DESCRIPTION_CHAR_LIMIT", true)
                intent.putExtra("EXTRA_TITLE_CHAR_LIMIT", true)
            }
            startActivityForResult(intent, ACTIVITY_FIELD_TITLE_DESCRIPTION_TEXT)
        })
    }

    /**
     * The first four overloads build an ExpandFieldOptions and hand it to the options-based
     * overload. This one looks the button up null-tolerantly and leaves search at the builder
     * default.
     */
    protected fun initExpandOptionButton(rootView: View?, viewId: Int, title: String?, multiSelect: Boolean) {
        val button = rootView?.findViewById<View?>(viewId) as ExpandOptionButton?
        val options = ExpandFieldOptionsBuilder()
            .name(title)
            .multiSelect(multiSelect)
            .build()
        initExpandOptionButton(button, options)
    }

    /**
     * Like the view-id overload, but takes the button directly and turns search off.
     */
    protected fun initExpandOptionButton(button: ExpandOptionButton?, title: String?, multiSelect: Boolean) {
        val options = ExpandFieldOptionsBuilder()
            .name(title)
            .multiSelect(multiSelect)
            .search(false)
            .build()
        initExpandOptionButton(button, options)
    }

    /**
     * Adds a custom screen title and turns search off.
     */
    protected fun initExpandOptionButton(
        button: ExpandOptionButton,
        title: String?,
        customTitle: String?,
        multiSelect: Boolean
    ) {
        val options = ExpandFieldOptionsBuilder()
            .name(title)
            .title(customTitle)
            .multiSelect(multiSelect)
            .search(false)
            .build()
        initExpandOptionButton(button, options)
    }

    /**
     * Turns sorting after load off explicitly, and lets the caller choose whether search is shown.
     */
    protected fun initExpandOptionButton(button: ExpandOptionButton, title: String?, multiSelect: Boolean, allowSearch: Boolean) {
        val options = ExpandFieldOptionsBuilder()
            .name(title)
            .multiSelect(multiSelect)
            .search(allowSearch)
            .sortAfterLoad(false)
            .build()
        initExpandOptionButton(button, options)
    }

    /**
     * Builds its intent directly instead of using ExpandFieldOptions, so it sends no screen title,
     * search hint, match-all flag or display type.
     */
    protected fun initExpandOptionButton(button: ExpandOptionButton, title: String?, multiSelect: Boolean, allowSearch: Boolean, sortAfterLoad: Boolean) {
        button.setOnClickListener(View.OnClickListener { v ->
            removeFocusFromFields()
            // The button is resolved from the clicked view. If none is found, the click is ignored
            // and no picker opens.
            val optionButton = ExpandOptionButton.getExpandOptionButtonFromView(v) ?: return@OnClickListener
            editingExpandOptionButton = optionButton
            val intent = Intent(lifecycleActivity as Context, FieldValueSelectActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            intent.putExtra("EXTRA_FIELD_NAME", title)
            intent.putExtra("EXTRA_MULTI_SELECT", multiSelect)
            intent.putExtra("EXTRA_INITIAL_VALUES", optionButton.getSelectedValues())
            intent.putExtra("EXTRA_ALLOW_SEARCH", allowSearch)
            intent.putExtra("EXTRA_SORT_AFTER_LOAD", sortAfterLoad)
            startActivityForResult(intent, ACTIVITY_FIELD_SELECT)
        })
    }

    /**
     * Every field of ExpandFieldOptions becomes an extra, including the display type by its enum
     * ordinal.
     */
    protected fun initExpandOptionButton(button: ExpandOptionButton?, expandFieldOptions: ExpandFieldOptions) {
        button?.setOnClickListener(View.OnClickListener { v ->
            removeFocusFromFields()
            val optionButton = ExpandOptionButton.getExpandOptionButtonFromView(v) ?: return@OnClickListener
            editingExpandOptionButton = optionButton
            val intent = Intent(lifecycleActivity as Context, FieldValueSelectActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            intent.putExtra("EXTRA_FIELD_NAME", expandFieldOptions.name)
            intent.putExtra("EXTRA_ACTIVITY_TITLE", expandFieldOptions.title)
            intent.putExtra("EXTRA_MULTI_SELECT", expandFieldOptions.multiSelect)
            intent.putExtra("EXTRA_INITIAL_VALUES", optionButton.getSelectedValues())
            intent.putExtra("EXTRA_ALLOW_SEARCH", expandFieldOptions.search)
            intent.putExtra("EXTRA_SEARCH_ALL_TEXT", expandFieldOptions.searchMatchAll)
            intent.putExtra("EXTRA_SORT_AFTER_LOAD", expandFieldOptions.sortAfterLoad)
            intent.putExtra("EXTRA_SEARCH_HINT", expandFieldOptions.searchHint)
            intent.putExtra("EXTRA_DISPLAY_TYPE", expandFieldOptions.displayType.ordinal)
            startActivityForResult(intent, ACTIVITY_FIELD_SELECT)
        })
    }

    /**
     * Sends the list items themselves instead of a field name, so the picker shows exactly the
     * given options.
     */
    protected fun initExpandOptionButton(button: ExpandOptionButton?, options: ArrayList<SelectValue>, title: String?, multiSelect: Boolean) {
        button?.setOnClickListener(View.OnClickListener { v ->
            removeFocusFromFields()
            val optionButton = ExpandOptionButton.getExpandOptionButtonFromView(v) ?: return@OnClickListener
            editingExpandOptionButton = optionButton
            val intent = Intent(lifecycleActivity as Context, FieldValueSelectActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            intent.putExtra("EXTRA_LIST_ITEMS", options)
            intent.putExtra("EXTRA_ACTIVITY_TITLE", title)
            intent.putExtra("EXTRA_MULTI_SELECT", multiSelect)
            intent.putExtra("EXTRA_INITIAL_VALUES", optionButton.getSelectedValues())
            startActivityForResult(intent, ACTIVITY_FIELD_SELECT)
        })
    }

    /**
     * charLimit is passed through unchanged, and the default is 0.
     */
    protected fun initExpandTextButton(rootView: View, viewId: Int, charLimit: Int = 0) {
        val textButton = rootView.findViewById<View?>(viewId) as ExpandTextButton
        textButton.setOnClickListener(View.OnClickListener {
            removeFocusFromFields()
            editingExpandTextButton = textButton
            val intent = Intent(lifecycleActivity as Context, FieldEditTextActivity::class.java)
            intent.putExtra("EXTRA_FIELD_NAME", textButton.fieldName)
            intent.putExtra("EXTRA_INITIAL_VALUE", textButton.getValueText())
            intent.putExtra("EXTRA_CHAR_LIMIT", charLimit)
            startActivityForResult(intent, ACTIVITY_FIELD_TEXT)
        })
    }

    /**
     * A two-argument call resolves to this overload rather than the default-argument one, and both
     * paths send 0.
     */
    protected fun initExpandTextButton(rootView: View, viewId: Int) {
        initExpandTextButton(rootView, viewId, 0)
    }

    /**
     * Prefills name, email and phone from the current user. The state button is preselected only
     * if both the button and an option matching the user's state exist.
     */
    protected fun initContactFormFields(rootView: View, stateOptionValue: String?) {
        val textName = rootView.findViewById<View?>(R.id.edit_contact_name) as TextInputView?
        val textEmail = rootView.findViewById<View?>(R.id.edit_contact_email) as TextInputView?
        val textPhone = rootView.findViewById<View?>(R.id.edit_phone_number) as TextInputView?

        textName?.setText(AppData.getCurrentUser().getFullName())
        textEmail?.setText(AppData.getCurrentUser().getEmail())
        textPhone?.setText(AppData.getCurrentUser().getPhone())

        val buttonState = rootView.findViewById<View?>(R.id.state_button) as ExpandOptionButton?
        val userState = BaseOption.queryOptionWithKey(getVerticalForForm(), stateOptionValue, AppData.getCurrentUser().getState())
        if (buttonState != null && userState != null) {
            val selectedState = SelectValue()
            selectedState.key = userState.getKey()
            selectedState.name = userState.getName()
            val currentSelectedStates = ArrayList<SelectValue>()
            currentSelectedStates.add(selectedState)
            buttonState.setSelectedValues(currentSelectedStates)
        }
    }

    /**
     * Each side opens the range picker with the other side's current value name, so that picker
     * knows the opposite bound. Either result returns through ACTIVITY_FIELD_SELECT to the button
     * that was tapped.
     */
    protected fun initExpandRangeOptionButton(minRangeView: ExpandOptionButton, maxRangeView: ExpandOptionButton, optionNameMin: String?, optionNameMax: String?) {
        minRangeView.setOnClickListener(View.OnClickListener { v ->
            removeFocusFromFields()
            val optionButton = ExpandOptionButton.getExpandOptionButtonFromView(v) ?: return@OnClickListener
            editingExpandOptionButton = optionButton
            val intent = Intent(lifecycleActivity as Context, FieldValueRangeSelectActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            intent.putExtra("EXTRA_FIELD_NAME", optionNameMin)
            intent.putExtra("EXTRA_MULTI_SELECT", false)
            intent.putExtra("EXTRA_INITIAL_VALUES", optionButton.getSelectedValues())
            val currentMaxValue = maxRangeView.getFirstSelectedValue()
            if (currentMaxValue != null) {
                intent.putExtra("EXTRA_JOB_MAX_VALUE_SELECTED", currentMaxValue.name)
            }
            startActivityForResult(intent, ACTIVITY_FIELD_SELECT)
        })
        maxRangeView.setOnClickListener(View.OnClickListener { v ->
            removeFocusFromFields()
            val optionButton = ExpandOptionButton.getExpandOptionButtonFromView(v) ?: return@OnClickListener
            editingExpandOptionButton = optionButton
            val intent = Intent(lifecycleActivity as Context, FieldValueRangeSelectActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", getVerticalForForm().ordinal)
            intent.putExtra("EXTRA_FIELD_NAME", optionNameMax)
            intent.putExtra("EXTRA_MULTI_SELECT", false)
            intent.putExtra("EXTRA_INITIAL_VALUES", optionButton.getSelectedValues())
            val currentMinValue = minRangeView.getFirstSelectedValue()
            if (currentMinValue != null) {
                intent.putExtra("EXTRA_JOB_MIN_VALUE_SELECTED", currentMinValue.name)
            }
            startActivityForResult(intent, ACTIVITY_FIELD_SELECT)
        })
    }

    /**
     * Null is ignored. Adding the same field twice makes validate check it twice.
     */
    protected fun addRequiredField(field: FormFieldObservable?) {
        field?.let { requiredFields.add(it) }
    }

    protected fun addRequiredFields(vararg fields: FormFieldObservable?) {
        for (field in fields) {
            addRequiredField(field)
        }
    }

    /**
     * Skips fields already in the list, and skips null as well.
     */
    protected fun addRequiredFieldIfNotExists(field: FormFieldObservable?) {
        if (requiredFields.contains(field)) return
        field?.let { requiredFields.add(it) }
    }

    /**
     * Removes only the first occurrence.
     */
    protected fun removeRequiredField(field: FormFieldObservable?) {
        field?.let { requiredFields.remove(it) }
    }

    /**
     * The name is the Bundle key, and an existing name is overwritten.
     */
    protected fun addPersistField(name: String, field: FormFieldPersistable) {
        persistFields[name] = field
    }

    /**
     * Generated keys start at the current map size and use the argument position. For example,
     * with 2 fields already registered, (a, null, b) gives formfield_2 and formfield_4. Restoring
     * works only if the same calls are made in the same order after recreation.
     */
    protected fun addPersistFields(vararg fields: FormFieldPersistable?) {
        val offset = persistFields.size
        for (i in fields.indices) {
            val field = fields[i]
            if(field != null) addPersistField("formfield_" + (i + offset), field)
        }
    }

    /**
     * Subclasses can override this to add their own checks on top of the required-field check.
     */
    protected open fun validate(): Boolean {
        return validate(false)
    }

    /**
     * invalid lets a caller pass in an earlier failure. Every required field is checked without
     * stopping early, so each empty visible field gets its error mark. The alert is shown once,
     * and true means valid.
     */
    protected fun validate(invalid: Boolean): Boolean {
        var isInvalid = invalid
        for (field in requiredFields) {
            if (field.hasEmptyValue() && field.isVisible()) {
                field.setError(true, null)
                isInvalid = true
            }
        }

        if (isInvalid) {
            alertRequiredFields()
        }
        return !isInvalid
    }

    protected fun validatePriceRange(
        priceFrom: TextInputView?,
        priceTo: TextInputView?,
        errorTitle: String?,
        errorMsg: String?
    ): Boolean {
        // Checks only when both fields exist and both are non-empty. Equal values pass, while a
        // start of 500 and an end of 300 fail. Both fields get the same error state, so a valid
        // range clears earlier marks.
        if (priceFrom != null && priceTo != null && priceFrom.text!!.length > 0 && priceTo.text!!.length > 0) {
            val invalidRange = !(FormatHelper.stripNumberGetValue(priceFrom.text.toString()) <=
                    FormatHelper.stripNumberGetValue(priceTo.text.toString()))
            priceFrom.setError(invalidRange, errorTitle)
            priceTo.setError(invalidRange, errorTitle)
            if (invalidRange) {
                // Scrolling looks only at requiredFields, so the price fields are scrolled to only
                // if they were added there.
                scrollToFirstInvalidField()
                DialogHelper.showAlert(lifecycleActivity as Context, errorTitle, errorMsg)
                return false
            }
        }
        return true
    }

    /**
     * Adds up the top offsets of each parent until the parent is the root view. For example, a
     * view at 20 inside a container at 100 gives 120. Every parent along the chain must be a View,
     * or the cast throws.
     */
    protected fun getRelativeTop(myView: View): Int {
        return if (myView.parent === myView.rootView) myView.top else myView.top + getRelativeTop(myView.parent as View)
    }

    /**
     * Scrolls to the required field with an error that sits highest on screen. A CustomRadioGroup
     * that is not a View uses its first button's position. If no field has a usable error, minTop
     * stays at Int.MAX_VALUE and no scroll happens.
     */
    protected fun scrollToFirstInvalidField() {
        var minTop = Int.MAX_VALUE
        var firstFieldWithError: FormFieldObservable? = null
        for (field in requiredFields) {
            // The first required field is only a placeholder. scrollToField ignores it unless
            // minTop was updated.
            if(firstFieldWithError == null) firstFieldWithError = field
            if(!field.hasError()) continue

            var fieldView: View? = null
            if(field is View) fieldView = field
            else if(field is CustomRadioGroup) {
                if(field.getButtonCount() > 0) fieldView = field.getButtonAtIndex(0)
            }

            if(fieldView != null) {
                val relativeTop = getRelativeTop(fieldView)
                if (relativeTop < minTop) {
                    firstFieldWithError = field
                    minTop = relativeTop
                }
            }
        }
        scrollToField(firstFieldWithError, minTop)
    }

    protected fun scrollToField(firstFieldWithError: FormFieldObservable?, minTop: Int) {
        if (firstFieldWithError != null && view != null && minTop != Int.MAX_VALUE) {
            val rootView = view
            val scrollView = rootView?.findViewById<View?>(R.id.custom_scroll_view) as ScrollView?
            scrollView?.scrollTo(0, minTop - getRelativeTop(scrollView))
        }
    }

    /**
     * Scrolls first, then shows a single OK-only dialog.
     */
    protected fun alertRequiredFields() {
        scrollToFirstInvalidField()
        AlertDialog.Builder(requireActivity())
            .setMessage(resources.getString(R.string.please_fill_required_fields))
            .setTitle(resources.getString(R.string.some_info_is_missing))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Does nothing when there is no activity or it is finishing. A message of -1 shows the dialog
     * without text. While the dialog is up, every EditText is disabled and every ExpandButton is
     * made unclickable.
     */
    protected fun showSubmitProgress(message: Int = R.string.your_listing_is_being_uploaded) {
        if (lifecycleActivity == null || requireActivity().isFinishing) return
        submitProgress = ProgressAlertDialog(requireActivity(), if (message != -1) resources.getString(message) else null)
        submitProgress!!.show()

        // Traverses the fragment's whole view tree.
        LayoutTraverser.build {view ->
            when(view) {
                is EditText -> view.setEnabled(false)
                is ExpandButton -> view.setClickable(false)
            }
        }.traverse(view)
    }

    /**
     * Same as calling the default-argument version.
     */
    protected fun showSubmitProgress() {
        showSubmitProgress(R.string.your_listing_is_being_uploaded)
    }

    /**
     * Undoes showSubmitProgress. It also enables TextInputView directly, which the show step does
     * not disable by itself.
     */
    protected fun hideSubmitProgress() {
        submitProgress?.dismiss()

        LayoutTraverser.build {view ->
            when(view) {
                is TextInputView -> view.setEnabled(true)
                is EditText -> view.setEnabled(true)
                is ExpandButton -> view.setClickable(true)
            }
        }.traverse(view)
    }

    /**
     * The given listener runs only on Accept. Cancel just closes the dialog.
     */
    protected fun showPostAdTermsAndConditions(acceptedListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(requireActivity())
            .setTitle(resources.getString(R.string.post_ad))
            .setMessage(resources.getString(R.string.post_ad_terms_and_conditions))
            .setPositiveButton(R.string.accept, acceptedListener)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Passes the response to the city and state handler with the form's vertical.
     */
    open fun onZipToCityStateResponse(event: GeocodeResponseEvents.ZipToCityState?) {
        zipToCityStateRequestHandler.onZipToCityStateResponse(lifecycleActivity as Context, getVerticalForForm(), event)
    }

    /**
     * The handler uses the fragment as its ApiRequester, so the fragment must implement that
     * interface.
     */
    protected fun addZipFieldGeoCodeUpdateCityState(zipField: TextInputView?, cityField: TextInputView?, stateButton: ExpandOptionButton?) {
        zipToCityStateRequestHandler.addZipFieldGeoCodeUpdateCityState(this as ApiRequester, zipField, cityField, stateButton)
    }

    /**
     * Turns zip geocoding in the handler on or off.
     */
    protected fun setZipGeocodeEnabled(enabled: Boolean) {
        zipToCityStateRequestHandler.setEnabled(enabled)
    }

    /**
     * The event must not be null, because the non-null assertion throws on null.
     */
    fun onZipToCitiesAndStatesResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip?) {
        zipToCitiesAndStatesHandler.onGetLocationsByZipResponse(event!!)
    }

    fun onZipToLocationsResponse(event: JobResponseEvents.GetLocationsByZip?) {
        zipToLocationsRequestHandler.onGetLocationsByZipResponse(event!!)
    }

    /**
     * The handler fills the cityState button from locations looked up for the zip.
     */
    protected fun addZipFieldUpdateLocations(zip: TextInputView, cityState: ExpandOptionButton) {
        zipToLocationsRequestHandler.addZipFieldUpdateLocations(this as ApiRequester, getVerticalForForm(), zip, cityState)
    }

    /**
     * hideStateField is passed through to the handler along with the city and state buttons.
     */
    protected fun addZipFieldUpdateCitiesAndStates(zip: TextInputView, city: ExpandOptionButton, state: ExpandOptionButton, hideStateField: Boolean) {
        zipToCitiesAndStatesHandler.addZipFieldUpdateLocations(this as ApiRequester, getVerticalForForm(), zip, city, state, hideStateField)
    }

    /**
     * These helpers read responses through the handlers, returning raw values or SelectValue
     * lists. A null event throws on the non-null assertion.
     */
    protected fun getLocationsFromZipToLocationResponse(event: JobResponseEvents.GetLocationsByZip?): ArrayList<Location> {
        return zipToLocationsRequestHandler.locationsFromResponse(event!!)
    }

    protected fun getLocationSelectValuesFromZipToLocationResponse(event: JobResponseEvents.GetLocationsByZip?): ArrayList<SelectValue> {
        return zipToLocationsRequestHandler.locationSelectValuesFromResponse(event!!)
    }

    /**
     * Cities and states come from the same response type, each available as strings or as
     * SelectValue lists.
     */
    protected fun getCitiesFromZipToCitiesAndStatesResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip?): ArrayList<String> {
        return zipToCitiesAndStatesHandler.citiesFromResponse(event!!)
    }

    protected fun getCitiesSelectValuesFromZipToCitiesAndStatesResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip?): ArrayList<SelectValue> {
        return zipToCitiesAndStatesHandler.citySelectValuesFromResponse(event!!)
    }

    protected fun getStatesFromZipToCitiesAndStatesResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip?): ArrayList<String> {
        return zipToCitiesAndStatesHandler.statesFromResponse(event!!)
    }

    protected fun getStatesSelectValuesFromZipToCitiesAndStatesResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip?): ArrayList<SelectValue> {
        return zipToCitiesAndStatesHandler.stateSelectValuesFromResponse(event!!)
    }

    /**
     * Only clears the search host, if there is one. Subclasses extend this to reset their own
     * fields.
     */
    protected open fun resetForm() {
        searchHost?.clearSearch()
    }
}
