package repository

import pal.PalRepository

/** Saves listings through [dataSource]. */
class PalRepositoryImpl(val dataSource: ListingDataSource) : PalRepository
