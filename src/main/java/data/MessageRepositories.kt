package data

/** The repositories of the message screens, as the conversation screen names them. */
typealias BasicListingsRepository = repository.BasicListingsRepository
typealias SyncMessagesRepository = repository.SyncMessagesRepository
