package cars

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.CarTrim

/**
 * The car models and trims the car pickers offer next: a picked make's models, a picked model's
 * trims. Those not stored yet are asked of the car API (CarApi), which stores them.
 */
class CarRepository {
    fun loadModels(make: String) {
        if (CarModel.queryForMake(make).isNullOrEmpty()) {
            ApiBus.postRequestWithoutId(CarRequestEvents.ModelsForMake(make))
        }
    }

    fun loadTrims(make: String, model: String) {
        if (CarTrim.queryForMakeModel(make, model).isNullOrEmpty()) {
            ApiBus.postRequestWithoutId(CarRequestEvents.TrimsForMakeModel(make, model))
        }
    }
}
