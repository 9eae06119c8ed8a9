/*
 * Lets account code refer to the users package's repository as AccountRepository.
 */
package account

typealias AccountRepository = users.UserRepository
