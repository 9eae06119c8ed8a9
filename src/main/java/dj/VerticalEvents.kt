package dj

import com.dranovan.classifieds.model.Vertical

/** The screen asks a form to leave: to [vertical]'s form, or off the screen when null. */
sealed class VerticalEvent(val vertical: Vertical?)

class GeneralVerticalEvent(vertical: Vertical?) : VerticalEvent(vertical)
class CarsVerticalEvent(vertical: Vertical?) : VerticalEvent(vertical)
open class HomesVerticalEvent(vertical: Vertical?) : VerticalEvent(vertical)
class RenewVerticalEvent(vertical: Vertical?) : VerticalEvent(vertical)
