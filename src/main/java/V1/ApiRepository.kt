package V1

typealias ApiRepository = saved.FavoritesRepository
