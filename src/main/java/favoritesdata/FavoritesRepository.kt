/*
 * Gives saved.FavoritesRepository a second name in the favoritesdata package.
 */
package favoritesdata

typealias FavoritesRepository = saved.FavoritesRepository
