package partnersdata

/** The partner links the partners screen lists, in order. */
data class ItemsState(val items: List<PartnerLink>)
