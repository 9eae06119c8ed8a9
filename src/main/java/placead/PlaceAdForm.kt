package placead

import com.dranovan.classifieds.model.Listing

/**
 * A place-an-ad form as its host drives it (the older forms, fragment.PlaceAdFragment): the listing
 * and mode it was opened with, whether it holds unsaved changes, and the draft prompt's answers.
 */
interface PlaceAdForm {
    var listing: Listing?
    var isEditingListing: Boolean
    var isRenewing: Boolean
    var isFeaturing: Boolean
    var postType: Listing.PostType
    val hasUnsavedChanges: Boolean

    /** Save as a draft (a server stub when [isPortal]), then leave. */
    fun onSaveAsDraft(isPortal: Boolean, showPrompt: Boolean)
    fun onDraftPromptCancelled()
    fun updateUnsavedChanges(hasChanges: Boolean)
}

/** The host of the place-an-ad forms: leaving goes through its draft prompt. */
interface PlaceAdNavigator {
    fun onNavigateBack()
}
