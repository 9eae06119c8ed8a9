/*
 * Produces the nonce and HMAC-SHA1 signature used to sign API requests. generateNonce builds a UTC
 * timestamp followed by six random alphanumeric characters. generateSignature picks the API key
 * and secret from string resources according to mApiType. It signs the key, the member id and the
 * given nonce, and returns the result as lowercase hex, or null if the MAC cannot be set up.
 */
package com.dranovan.classifieds.api

import android.content.Context

import com.dranovan.classifieds.R

import java.util.TimeZone

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Generates request nonces and signatures. [ApiType] determines which API key and secret to use
 */
class KslUriTool(mApiType: ApiType) {

    /**
     * Each constant selects its own key and secret resource pair in generateSignature.
     */
    enum class ApiType {
        Default,
        Services,
        Capi
    }

    private val mApiType: ApiType

    init {
        this.mApiType = mApiType
    }

    /**
     * Generate a Nonce
     */
    fun generateNonce(): String {
        val sb = StringBuilder()
        // A new formatter is built on every call, so calls never share SimpleDateFormat state.
        val sdf = SimpleDateFormat(NONCE_DATE_FORMAT)
        // UTC is set so the time matches the literal 'Z' suffix in NONCE_DATE_FORMAT.
        sdf.timeZone = TimeZone.getTimeZone("utc")
        sb.append(sdf.format(Date()))
        // 0..5 is inclusive, giving six random characters after the 20-character timestamp, 26 in
        // total.
        for (i in 0..5) {
            // nextInt(length) returns an index from 0 up to, but not including, the alphabet
            // length, so every character comes from NONCE_CHARS.
            sb.append(NONCE_CHARS[NONCE_RANDOM.nextInt(NONCE_CHARS.length)])
        }
        return sb.toString()
    }

    /**
     * Generate an HMAC_SHA1 Signature
     */
    fun generateSignature(nonce: String, context: Context): String? {
        try {
            val apiKey: String =  when(mApiType) {
                ApiType.Default -> {
                    context.getString(R.string.ksl_api_key)
                }
                ApiType.Services -> {
                    context.getString(R.string.ksl_services_api_key)
                }
                ApiType.Capi -> {
                    context.getString(R.string.ksl_capi_api_key)
                }
            }
            // The signed text is the API key, then the Int member id written as its decimal text,
            // then the nonce, joined with no separators.
            val flat = apiKey + API_MEMBER_ID + nonce
            val mac = Mac.getInstance("HmacSHA1")
            val secret: String =  when(mApiType) {
                ApiType.Default -> {
                    context.getString(R.string.ksl_api_secret)
                }
                ApiType.Services -> {
                    context.getString(R.string.ksl_services_api_secret)
                }
                ApiType.Capi -> {
                    context.getString(R.string.ksl_capi_api_secret)
                }
            }
            // The secret's UTF-8 bytes serve directly as the HMAC key.
            val secretKeyBytes = secret.toByteArray(Charset.forName("UTF-8"))
            val key = SecretKeySpec(secretKeyBytes, "HmacSHA1")
            mac.init(key)
            // An HmacSHA1 result is 20 bytes, which becomes 40 hex characters.
            val result = mac.doFinal(flat.toByteArray(Charset.forName("UTF-8")))
            return byteArrayToHexString(result)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e2: UnsupportedEncodingException) {
        } catch (e2: InvalidKeyException) {
        }

        // Each caught exception ends here, and the caller receives null instead of a signature.
        return null
    }

    companion object {

        const val PRODUCTION_URL = "https://api.production.example/"
        const val STAGE_URL = "https://api.stage.example/"
        private const val API_MEMBER_ID = 0
        private const val NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        private const val NONCE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        /**
         * One SecureRandom is shared by all instances and calls.
         */
        private val NONCE_RANDOM = SecureRandom()
        /**
         * Masking with 0xff maps each signed byte to 0..255, and values below 16 get a leading
         * zero, so every byte becomes exactly two lowercase hex digits. For example, byte -1
         * becomes 255 and then "ff", and byte 10 becomes "0a".
         */
        private fun byteArrayToHexString(bytes: ByteArray): String {
            val sb = StringBuffer()
            for (i in bytes.indices) {
                if (bytes[i].toInt() and 0xff < 16) sb.append("0")
                sb.append((bytes[i].toInt() and 0xff).toString(16))
            }
            return sb.toString()
        }
    }

}
