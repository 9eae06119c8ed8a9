package com.dranovan.classifieds.ui.models

import android.content.Context
import java.time.LocalDate

/** Text a screen shows: given as is, or a string resource with its format arguments. */
sealed interface UiText {
    fun asString(context: Context): String
}

data class PlainText(val text: String) : UiText {
    override fun asString(context: Context): String = text
}

class ResourceText(val id: Int, vararg val args: Any) : UiText {
    override fun asString(context: Context): String = context.getString(id, *args)
}

/** What the member entered for a product: a choice, dates, or a text with whether it is refused. */
sealed interface InputValue

data class InputBoolean(val value: Boolean) : InputValue

data class InputDates(val dates: List<LocalDate>) : InputValue

data class InputString(val value: String, val isInvalid: Boolean) : InputValue
