package searchstate

import com.dranovan.classifieds.model.Vertical

/** A search replayed from its saved state (a saved or recent search): the vertical it searches. */
class SearchState(val vertical: Vertical)
