package content

/** The home feed content shown to the user. */
class ContentManager
