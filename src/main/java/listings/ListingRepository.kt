package listings

typealias ListingRepository = repository.ListingRepository
