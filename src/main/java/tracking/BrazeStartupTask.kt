package tracking

import com.braze.Braze
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Brings the user's content cards up to date once Braze is configured at start. */
class BrazeStartupTask(
    private val brazeManager: BrazeManager,
    private val completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Braze.getInstance(brazeManager.context).requestContentCardsRefresh()
    }
}
