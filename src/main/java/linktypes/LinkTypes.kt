package linktypes

/** How a stored job listing links its applicants: [Url] sends them to the apply link. */
enum class LinkType(val value: String) { Url("url") }

/** The link kinds of the jobs form, handed to its view model by the app's component. */
class LinkTypes
