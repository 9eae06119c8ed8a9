package appevent

/** Where the account form hands what happened (account edits) on to the app. */
typealias AppEvent = events.AppEventSink
