package appdata

/** App-wide settings and state that screens and workers read. */
interface AppData {
    /** True when the production Braze key is used; the sandbox build uses the test key. */
    val brazeProductionEnabled: Boolean

    /** True while a user is signed in. */
    val loginStatus: Boolean

    /** True while the app talks to the sandbox (test) environment. */
    val isSandbox: Boolean
}
