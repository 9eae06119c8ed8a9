package mapper

import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical

/** Turns a saved search's parameters back into the refine options a results screen searches with. */
object RefineOptionsMapper {
    /** Each parameter becomes one single-valued refine entry; "vertical" names the vertical. */
    @JvmStatic
    fun fromSearchParams(params: Map<String, String>): RefineOptions {
        val options = RefineOptions(Vertical.from(params["vertical"]))
        for ((key, value) in params) {
            if (key != "vertical") options.add(FormItemValue.build(key, value))
        }
        return options
    }
}
