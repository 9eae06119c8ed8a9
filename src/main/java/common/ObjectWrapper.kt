package common

import android.app.Application
import dagger.hilt.android.internal.managers.ComponentSupplier
import startup.AppComponentImpl
import startup.ContextModule

/**
 * Holds one object. Given to Hilt's ApplicationComponentManager with the Application, it supplies
 * the app's dependency graph built from that Application.
 */
class ObjectWrapper(val value: Any) : ComponentSupplier {
    override fun get(): Any =
        if (value is Application) AppComponentImpl(ContextModule(value)) else value
}
