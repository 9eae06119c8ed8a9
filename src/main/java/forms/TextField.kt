package forms

/** One text input of a calculator form: the text typed so far (null when cleared). */
data class TextField(val value: String? = "")
