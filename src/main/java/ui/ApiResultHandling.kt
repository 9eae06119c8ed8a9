package ui

import android.content.Context
import android.widget.Toast
import com.dranovan.classifieds.R

/** Tells the user when a call to the back end failed; a success needs no word. */
fun handleApiResult(context: Context, result: Result<*>) {
    if (result.isFailure) {
        Toast.makeText(context, R.string.api_request_failed, Toast.LENGTH_LONG).show()
    }
}
