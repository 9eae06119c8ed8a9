package numbers

/** The whole number in [text], "$" and "," left out and any decimals dropped ("$20,000.50" is 20000); 0 when there is none. */
fun parseWholeNumber(text: String?): Int =
    text?.replace(",", "")?.replace("$", "")?.trim()?.substringBefore('.')?.toIntOrNull() ?: 0
