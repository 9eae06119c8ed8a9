package options

/**
 * One value a field picker of the newer screens offers or returns. It is the form value the older
 * screens name com.dranovan.classifieds.model.SelectValue (one class, so the form rows, the
 * pickers and both layers' forms pass the same values).
 */
typealias ApplyResult = com.dranovan.classifieds.model.SelectValue
