package U0

/** Hands the screens the repository of the member's stored data (the favourites' ApiRepository). */
class DataStoreProvider(val repository: Any)
