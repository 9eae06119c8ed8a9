// Stand-in for the remote monitoring SDK's logs feature (not served): registered with a core,
// sends nothing.
package logsfeature

import monitorcore.SdkCore
import monitorlogs.LogsSettings

class LogsFeature(val core: SdkCore, val settings: LogsSettings)
