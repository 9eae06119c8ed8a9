package bb

import com.dranovan.classifieds.model.Vertical

object VerticalUtils {
    /** Verticals where private parties sell beside businesses (cars: private sellers and dealers). */
    fun isPrivateSellerVertical(vertical: Vertical): Boolean = vertical == Vertical.Cars
}
