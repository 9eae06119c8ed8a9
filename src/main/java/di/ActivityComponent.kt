package di

import startup.AppComponentImpl

/** What an activity's generatedComponent() hands out: the app's dependency graph. */
open class ActivityComponent(val appComponent: AppComponentImpl)
