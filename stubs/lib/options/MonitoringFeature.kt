// Stand-in for the remote monitoring SDK's monitoring feature (not served): registered with a
// core, sends nothing.
package options

import hooks.MonitorHook
import monitorcore.SdkCore

class MonitoringFeature(val core: SdkCore, val hook: MonitorHook)
