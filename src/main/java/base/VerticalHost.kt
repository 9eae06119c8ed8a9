package base

import com.dranovan.classifieds.model.Vertical

/** A screen that shows one vertical at a time and switches when another is chosen. */
interface VerticalHost {
    fun onVerticalSelected(vertical: Vertical?)
}
