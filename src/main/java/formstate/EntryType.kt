package formstate

/** How a place-an-ad form was entered (Zi.EntryType). */
typealias EntryType = Zi.EntryType
