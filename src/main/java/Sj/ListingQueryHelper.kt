package Sj

import mf.QueryStoreEntry

/** The query list a detail screen pages through. */
class ListingQueryHelper(val entry: QueryStoreEntry)
