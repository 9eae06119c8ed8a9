package ib

/** The paging of the seller's listings; the view model pages through its own state, so this holds nothing. */
class PagingHelper
