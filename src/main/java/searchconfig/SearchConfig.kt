package searchconfig

import appconfig.AppConfig
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical

/** Which results screen a vertical uses, and the search each vertical's results start from. */
object SearchConfig {
    @JvmStatic
    fun useComposeResults(vertical: Vertical): Boolean = AppConfig.isComposeResultsEnabled(vertical)

    @JvmStatic
    fun saveSearch(vertical: Vertical, search: RefineOptions?) = AppData.setSearchOptions(search, vertical)
}
