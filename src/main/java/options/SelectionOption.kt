package options

/** One choice of the jobs form's fields: the catalog's option (shown text, key, field group). */
typealias SelectionOption = catalog.Option
