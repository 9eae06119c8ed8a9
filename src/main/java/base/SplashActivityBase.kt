package base

import androidx.appcompat.app.AppCompatActivity

/** Base of the launcher screen: its `@Inject` fields are filled from the application's component before onCreate. */
abstract class SplashActivityBase : AppCompatActivity() {
    init {
        addOnContextAvailableListener {
            MembersInjection.inject(this, { MembersInjection.appComponent(application) }, SplashActivityBase::class.java)
        }
    }
}
