package analytics

import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.model.Vertical

/** The labels of analytics events: a vertical's name, several values joined by pipes. */
object AnalyticsLabels {
    @JvmStatic
    fun verticalLabel(vertical: Vertical?): String = AnalyticsFormat.getVerticalNameForEvent(vertical)

    @JvmStatic
    fun joinLabels(labels: Array<String?>): String = AnalyticsFormat.pipeSeparate(*labels)
}
