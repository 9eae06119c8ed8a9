// Stand-in for the remote monitoring SDK's logs settings (not served); the defaults only.
package monitorlogs

class LogsSettings
