package model

/** A home section as the customise screen edits it: its type ("featured", "savedSearch", ...) and entries. */
class SectionSetting(val type: String, val items: List<SectionItem2>) {
    /** What the section shows: its entries' verticals and ids, in order. */
    fun contentKey(): String = items.joinToString(",") { it.type.name + ":" + (it.value ?: "") }
}
