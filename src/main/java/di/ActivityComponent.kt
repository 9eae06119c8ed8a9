package di

import startup.AppComponentImpl

/**
 * What an activity's generatedComponent() hands out: the app's dependency graph, and the factory of
 * the view models the activity gets with `by viewModels()`.
 */
open class ActivityComponent(val appComponent: AppComponentImpl) {
    val viewModelFactory = ComponentViewModelFactory(appComponent)
}
