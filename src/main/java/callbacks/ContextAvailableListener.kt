package callbacks

/** The screens' context-available hook, under the name the compose detail screen imports. */
typealias ContextAvailableListener = injection.ContextAvailableListener
