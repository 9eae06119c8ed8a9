package specs

/** A subcategory's specification (e.g. Color) and its choices. */
data class Specification(val name: String = "", val options: List<SpecificationOption> = emptyList())

data class SpecificationOption(val value: String = "", val label: String = "")

/** A listing's chosen value for one specification. */
data class SpecificationValue(val name: String, val value: String)
