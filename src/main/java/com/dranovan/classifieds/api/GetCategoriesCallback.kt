/*
 * Refreshes the stored general categories from the server, then signals completion with a
 * Categories event that carries no data.
 */
package com.dranovan.classifieds.api

import android.util.Log
import com.dranovan.classifieds.api.event.GeneralDataLoadEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class GetCategoriesCallback(val request: GeneralRequestEvents.Categories,
                              val api: GeneralApi) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        // Marking runs first and the upsert second, so the marking step never sees what the upsert
        // writes. The posted event holds no categories, so the result lives only in the store.
        Category.markInactiveFor(Vertical.General)
        Log.d("[CATTEST]", "got back some general cats")
        Category.upsertToRealm(Category.buildGeneralCategoriesFromJson(jsonResponse.jsonElement))
        ApiBus.postResponse(request, GeneralDataLoadEvents.Categories())
    }

    /**
     * On failure nothing is marked or written, so the stored categories stay as they were.
     */
    override fun callFailure(error: RetrofitError) {
        Log.d("[CATTEST]", "ERROR general cats")
        api.handleRetrofitError(request, GeneralDataLoadEvents.Categories(), error)
    }
}
