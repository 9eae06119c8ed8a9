package home

import android.content.DialogInterface

/** A dialog button that only closes the dialog ([DISMISS]). */
class DismissClickListener(private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (action == DISMISS) dialog.dismiss()
    }

    companion object {
        const val DISMISS = 0
    }
}
