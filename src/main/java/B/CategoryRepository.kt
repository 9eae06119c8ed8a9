/*
 * Exposes categories.CategoryRepository under this package's name.
 */
package B

typealias CategoryRepository = categories.CategoryRepository
