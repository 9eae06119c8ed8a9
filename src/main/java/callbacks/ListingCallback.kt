package callbacks

/** The answer to a prompt a form asked for: [index] names the prompt, [owner] is the form that asked. */
class ListingCallback(val index: Int, val owner: Any)
