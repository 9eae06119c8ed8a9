package logging

/** The remote diagnostics log under the name the place-an-ad host uses. */
typealias Logs = RemoteLog
