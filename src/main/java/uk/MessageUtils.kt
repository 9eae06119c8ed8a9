package uk

import android.content.Context
import com.dranovan.classifieds.helper.DialogHelper

/** Messages to the user: an alert with [message] and an OK button. */
object MessageUtils {
    fun show(context: Context, message: String) = DialogHelper.showAlert(context, message)
}
