/*
 * Emits the other member's listings, once per collection, through BasicListingsRepository.
 */
package listings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import messagemodel.BasicListing
import model.Conversation
import repository.BasicListingsRepository

/** The other listings of a conversation's other member. */
class SellerListingsRepository(private val basicListingsRepository: BasicListingsRepository) {
    fun observeListings(conversation: Conversation?): Flow<List<BasicListing>> = flow {
        val memberId = conversation?.otherMemberId
        // A null conversation or an empty member id emits an empty list without calling the
        // repository.
        emit(if (memberId.isNullOrEmpty()) emptyList() else basicListingsRepository.memberListings(memberId))
    }
}
