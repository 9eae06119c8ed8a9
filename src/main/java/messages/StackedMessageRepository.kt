package messages

/** The stacked (queued) messages the stacked-message worker checks. */
class StackedMessageRepository
