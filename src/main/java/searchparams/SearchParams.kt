package searchparams

import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.SelectValue

/** One parameter of a search: a key and its value. */
object SearchParams {
    @JvmStatic
    fun create(key: String, value: String?, selectValues: List<SelectValue>?): FormItemValue =
        FormItemValue.build(key, value, selectValues)
}
