package base

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedActivity

/**
 * What SavedActivity's compose view shows while a saved search's results are open: the title bar
 * ([SavedActivity.showTitleBar]) above the results fragment.
 */
class SavedContent(private val activity: SavedActivity, private val screen: Int) {
    @Composable
    fun Content() {
        Column(Modifier.background(colorResource(R.color.primary_dark))) {
            activity.showTitleBar(stringResource(R.string.saved_search_results_title))
        }
    }
}
