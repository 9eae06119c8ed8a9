package options

/** One choice of the jobs form's fields (the place-an-ad forms' select choice). */
typealias SelectionOption = formoptions.SelectionOption
