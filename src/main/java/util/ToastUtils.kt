package util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    /** Shows [message] briefly. */
    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
