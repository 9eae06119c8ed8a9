package helper

/** The listing the compose detail page shows (its state's info). */
typealias ObjectCopyHelper = com.dranovan.classifieds.model.Listing
