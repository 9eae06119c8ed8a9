package work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Provider

/** Builds one worker from its run's context and parameters; null leaves it to WorkManager. */
fun interface WorkerCreator {
    fun create(context: Context, params: WorkerParameters): ListenableWorker?
}

/**
 * The app's WorkManager worker factory: workers are built by the creators of the dependency graph,
 * keyed by worker class name. A class not in the map is left to WorkManager's default factory.
 */
class AssistedWorkerFactory(
    private val creators: Map<String, Provider<out WorkerCreator>>
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = creators[workerClassName]?.get()?.create(appContext, workerParameters)
}
