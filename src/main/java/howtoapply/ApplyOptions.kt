package howtoapply

import forms.LinkType
import options.SelectionOption

/** The jobs form's how-to-apply choices, one per link type (its key is the ApplySource name). */
object ApplyOptions {
    fun optionFor(linkType: LinkType): SelectionOption = when (linkType) {
        LinkType.WEBSITE -> SelectionOption("WEBSITE", "Employer's website", category = "applyMethod")
        LinkType.KSL -> SelectionOption("KSL", "Apply through this app", category = "applyMethod")
    }

    val all: List<SelectionOption> get() = LinkType.entries.map { optionFor(it) }
}
