package repository

import pal.ObjectCopyHelper

/** Saves listings through [dataSource]. */
class ObjectCopyHelperImpl(val dataSource: ListingDataSource) : ObjectCopyHelper
