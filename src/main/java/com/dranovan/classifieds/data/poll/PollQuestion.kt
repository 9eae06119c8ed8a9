/*
 * Declares the two input kinds a poll question can take, each with a text label.
 */
package com.dranovan.classifieds.data.poll

import androidx.annotation.Keep

class PollQuestion {
    @Keep
    enum class InputType(val label: String) {
        RADIO("radio"),
        NUMERIC("numeric")
    }
}
