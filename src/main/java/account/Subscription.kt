package account

import android.content.Context

/** Whether the member holds a paid subscription, as last stored for this device ("subscription" preferences). */
fun Context.isUserSubscribed(): Boolean =
    getSharedPreferences("subscription", Context.MODE_PRIVATE).getBoolean("subscribed", false)
