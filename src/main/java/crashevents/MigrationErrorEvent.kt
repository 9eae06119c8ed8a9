package crashevents

import crashreport.Logger

/** Records [error] as a non-fatal crash report when run (on the crash log's worker). */
class MigrationErrorEvent(private val core: Logger.Core, private val error: Throwable) : Runnable {
    override fun run() {
        core.recordException(error)
    }
}
