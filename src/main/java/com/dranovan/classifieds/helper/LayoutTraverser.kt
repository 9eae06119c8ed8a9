package com.dranovan.classifieds.helper

import android.view.View
import android.view.ViewGroup

/**
 * Hands a view and every view inside it, parents before their children, to one processor.
 */
class LayoutTraverser private constructor(private val processor: (View) -> Unit) {

    fun traverse(root: View?) {
        if (root == null) return
        processor(root)
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                traverse(root.getChildAt(i))
            }
        }
    }

    companion object {
        @JvmStatic
        fun build(processor: (View) -> Unit): LayoutTraverser = LayoutTraverser(processor)
    }
}
