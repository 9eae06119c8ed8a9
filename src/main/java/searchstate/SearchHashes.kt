package searchstate

import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical

/** A new, empty search of a vertical, filled with addParam and saved with SearchConfig.saveSearch. */
object SearchHashes {
    @JvmStatic
    fun forVertical(vertical: Vertical): RefineOptions? = RefineOptions.newForVertical(vertical)
}
