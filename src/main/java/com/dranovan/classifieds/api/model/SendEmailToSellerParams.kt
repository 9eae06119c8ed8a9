/*
 * Builds the sendEmailToSeller mutation. It copies the listing id, the sender's names, email,
 * phone and message from the kept event into one EmailSellerInput.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * A message to the lister of a rental, with the sender's contact details.
 */
class SendEmailToSellerParams(private val e: RentalHomeRequestEvents.EmailSeller) : RentGraphQlParams() {

    override val operation: String = "sendEmailToSeller"

    /**
     * The mutation answers a plain value, so no fields are selected.
     */
    override val query: String = """mutation sendEmailToSeller(${'$'}input: EmailSellerInput!) {
  sendEmailToSeller(input: ${'$'}input)
}""".replace("\n", "")

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                // These fields are read from the event when the variables are built, not when the
                // object is made.
                val input = JsonObject()
                input.addProperty("listingId", e.listingId)
                input.addProperty("firstName", e.firstName)
                input.addProperty("lastName", e.lastName)
                input.addProperty("email", e.email)
                input.addProperty("phone", e.phone)
                input.addProperty("message", e.message)
                add("input", input)
            }
        }
}
