package linktypes

/** How a stored job listing links its applicants: [Url] sends them to the apply link. */
enum class LinkType(val value: String) { Url("url") }

/** The link kinds the jobs form offers, handed to its view model by the app's component. */
class LinkTypes {
    val all: List<LinkType> get() = LinkType.entries
}
