/*
 * Lets code in mf use the models package's SpecRow under this name.
 */
package mf

typealias SpecRow = models.SpecRow
