package kq

/** The coroutine dispatcher a view model runs its work on. */
typealias Dispatcher = kotlinx.coroutines.CoroutineDispatcher
