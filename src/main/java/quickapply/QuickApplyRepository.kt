package quickapply

import applyform.ApplyForm
import applyform.QuickApplyRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import userdata.QuickApplyInfo
import userdata.UserDataRepository

/** Keeps the member's quick apply info, which fills the next application's contact fields. */
interface QuickApplyRepository {
    suspend fun saveQuickApplyInfo(form: ApplyForm): Boolean
}

class QuickApplyRepositoryImpl(private val userData: UserDataRepository) : QuickApplyRepository {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /** Stores the request's contact info; true once it is kept. */
    fun submitQuickApplyInfo(info: QuickApplyRequest): Boolean {
        userData.saveQuickApplyInfo(QuickApplyInfo(info.firstName, info.lastName, info.address, info.city, info.email, info.phone))
        return true
    }

    override suspend fun saveQuickApplyInfo(form: ApplyForm): Boolean = submitQuickApplyInfo(form.toRequest(null))
}
