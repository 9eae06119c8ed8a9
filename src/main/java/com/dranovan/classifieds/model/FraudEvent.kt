/*
 * Builds a JSON fraud-report payload for one seller-contact action, combining device and app
 * details, the session, the client IP, the listing's vertical and fields specific to the contact
 * type. Callers construct it with a type, set whichever optional fields apply, then call toJson.
 * Nothing is cached, so each toJson call reads the current session, user and IP afresh.
 */
package com.dranovan.classifieds.model

import android.os.Build
import com.google.gson.JsonObject
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.helper.DeviceHelper
import java.util.Locale

class FraudEvent(val type: Type) {

    enum class Type {
        CONTACT_SELLER_CALL, CONTACT_SELLER_TEXT, CONTACT_SELLER_EMAIL
    }

    /**
     * All of these are optional and are passed to addProperty unchanged, so an unset field reaches
     * the payload as null.
     */
    var listing: Listing? = null
    var message: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phone: String? = null

    fun toJson(): JsonObject {
        val app = JsonObject()

        app.addProperty("os", "Android")
        app.addProperty("osVersion", Build.VERSION.RELEASE)
        app.addProperty("deviceManufacturer", Build.MANUFACTURER)
        app.addProperty("deviceModel", Build.MODEL)
        app.addProperty("deviceUniqueId", PageViewIdManager.getInstance().deviceId)
        app.addProperty("appName", "KSL Classifieds")
        app.addProperty("appVersion", "4.0.18")

        // Several verticals share a reported name, such as Communities and FloorPlans both giving
        // homes; any other vertical falls back to the lowercase of its toString, and a missing
        // listing uses Undefined.
        val vertical = when (listing?.vertical) {
            Vertical.General -> "classifieds"
            Vertical.Communities, Vertical.FloorPlans -> "homes"
            Vertical.RentalHomes -> "rent"
            else -> (listing?.vertical ?: Vertical.Undefined).toString().lowercase(Locale.US)
        }

        // Call and text share one event name, and this name also keys the nested object added
        // below, so the two switches must stay in step.
        val event =
            when (type) {
                Type.CONTACT_SELLER_CALL,
                Type.CONTACT_SELLER_TEXT -> "showContactInfo"
                Type.CONTACT_SELLER_EMAIL -> "message"
            }

        val json = JsonObject()
        json.addProperty("vertical", vertical)
        json.addProperty("event", event)
        json.addProperty("identifier", event)
        json.addProperty("sessionId", PageViewIdManager.getInstance().sessionId)
        json.addProperty("ip", DeviceHelper.getIPAddress(true))
        json.add("app", app)

        // Only the email type carries sender details and the message body; call and text record
        // just the requester, the listing and whether it was sms or phone.
        when (type) {
            Type.CONTACT_SELLER_CALL,
            Type.CONTACT_SELLER_TEXT -> {
                val contactSeller = JsonObject()
                contactSeller.addProperty("requesterMemberId", AppData.getCurrentUser().memberId)
                contactSeller.addProperty("listingId", listing?.id)
                contactSeller.addProperty("contactType", if (type == Type.CONTACT_SELLER_TEXT) "sms" else "phone")
                json.add(event, contactSeller)
            }
            Type.CONTACT_SELLER_EMAIL -> {
                val sellerMessage = JsonObject()
                sellerMessage.addProperty("senderFirstName", firstName)
                sellerMessage.addProperty("senderLastName", lastName)
                sellerMessage.addProperty("body", message)
                sellerMessage.addProperty("listingId", listing?.id)
                sellerMessage.addProperty("senderEmail", email)
                sellerMessage.addProperty("senderPhoneNumber", phone)
                sellerMessage.addProperty("senderMemberId", AppData.getCurrentUser().memberId)
                json.add(event, sellerMessage)
            }
        }

        return json
    }
}
