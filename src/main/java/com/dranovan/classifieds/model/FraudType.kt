package com.dranovan.classifieds.model

/**
 * One reason a user can give when reporting a listing: its kind, its name and what it covers.
 */
class FraudType(val type: Type, val name: String, val desc: String) {

    enum class Type {
        Fraud, BadInfo, Miscategorized, Inappropriate, Duplicate
    }
}
