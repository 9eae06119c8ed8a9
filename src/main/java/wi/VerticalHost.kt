package wi

import com.dranovan.classifieds.model.Vertical

/** A screen that shows one vertical at a time; [setVertical] switches it. */
interface VerticalHost {
    fun setVertical(vertical: Vertical?)
}
