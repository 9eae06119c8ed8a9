package pal

/** The place-an-ad flow's store of listings: where a listing is saved to the back end. */
interface PalRepository
