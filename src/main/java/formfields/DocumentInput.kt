package formfields

/** A document picked for a form (a resume, a cover letter): its content or address, and its file name. */
data class DocumentInput(val value: String? = null, val fileName: String? = null)
