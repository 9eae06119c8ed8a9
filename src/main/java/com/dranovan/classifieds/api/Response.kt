/*
 * Holds a response status, where only 0 signals an error, and keyed messages joined into text.
 */
package com.dranovan.classifieds.api

import androidx.annotation.Keep

@Keep
open class Response {
    var responseStatus: Int = 1
    var responseMessage: Map<String, String>? = null

    fun hasErrorStatus(): Boolean {
        return responseStatus == 0
    }

    /**
     * Each value gets a trailing newline, and a null map yields an empty string.
     */
    val errorMessage: String
        get() {
            val sb = StringBuilder()
            if (responseMessage != null) {
                for (errorMessage in responseMessage!!.values) {
                    sb.append(errorMessage).append("\n")
                }
            }
            return sb.toString()
        }
}
