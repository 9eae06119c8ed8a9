package email

/** Whether the job's owner was e-mailed the application (ApplicationData.resultEmailOwner). */
@androidx.annotation.Keep
data class EmailOwner(val sent: Boolean = false)
