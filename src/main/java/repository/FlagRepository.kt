package repository

/** Reports listings to the back end. */
class FlagRepository
