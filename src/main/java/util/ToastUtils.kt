package util

import android.content.Context
import android.widget.Toast

/** Short messages to the user. */
object ToastUtils {

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
