package U0

/** Hands the screens the repository of the member's stored data (the FavoritesRepository). */
class DataStoreProvider(val repository: Any)
