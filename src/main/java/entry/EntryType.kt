package entry

/** How a screen of placing an ad was entered (Zi.EntryType). */
typealias EntryType = Zi.EntryType
