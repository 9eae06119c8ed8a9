package customize

/** The customise screens' name for the activity component that BaseActivity.activityComponentHolder() returns. */
typealias ActivityComponentHolder = di.ActivityComponent
