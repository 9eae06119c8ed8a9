package appdata

/** App-wide settings and state that screens and workers read. */
interface AppData {
    /** True when the production Braze key is used; the sandbox build uses the test key. */
    val brazeProductionEnabled: Boolean

    /** True while a user is signed in. */
    val loginStatus: Boolean

    /** True while the app talks to the sandbox (test) environment. */
    val isSandbox: Boolean

    // used by feature/apply/ApplyForJobActivity.kt
    /** The category of the job listing being viewed (model.AppData.viewingListing), null for none. */
    val category: com.dranovan.classifieds.model.Category?
        get() = (com.dranovan.classifieds.model.AppData.viewingListing as? com.dranovan.classifieds.model.JobListing)?.category
}
