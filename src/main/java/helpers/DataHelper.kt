package helpers

import android.content.res.Resources

/** Access to the app's resources for code that has no context. */
class DataHelper(val resources: Resources)
