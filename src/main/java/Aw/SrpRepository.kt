/*
 * Exposes srp.SrpRepository under this package's name.
 */
package Aw

typealias SrpRepository = srp.SrpRepository
