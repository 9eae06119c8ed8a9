package howtoapply

import forms.LinkType
import options.SelectionOption

/** The jobs form's how-to-apply choices, one per link type (its key is the ApplySource name). */
object ApplyOptions {
    fun optionFor(linkType: LinkType): SelectionOption = when (linkType) {
        LinkType.WEBSITE -> SelectionOption("Employer's website", "WEBSITE", "applyMethod")
        LinkType.KSL -> SelectionOption("Apply through this app", "KSL", "applyMethod")
    }

    val all: List<SelectionOption> get() = LinkType.entries.map { optionFor(it) }
}
