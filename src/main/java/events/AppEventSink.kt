package events

/** Where screens report what the user did (app events). */
class AppEventSink
