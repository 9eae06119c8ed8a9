package com.dranovan.classifieds.helper

import android.content.Context
import android.view.View

/** Rows of hand-built lists: each row but the last shows its divider. */
class ListItemViewHelper {
    companion object {
        fun setup(root: View, divider: View?, position: Int, count: Int, context: Context?) {
            divider?.visibility = if (position < count - 1) View.VISIBLE else View.GONE
        }
    }
}
