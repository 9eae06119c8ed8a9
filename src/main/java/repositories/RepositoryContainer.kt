package repositories

import quickapply.QuickApplyRepository

/** The repositories the apply forms share. */
class RepositoryContainer(val quickApplyRepository: QuickApplyRepository)
