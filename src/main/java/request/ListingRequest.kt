package request

import com.google.gson.JsonElement

/** A listing to save: its owner and its data as the back end takes it. */
interface ListingRequest {
    val memberId: String?
    val data: JsonElement
}
