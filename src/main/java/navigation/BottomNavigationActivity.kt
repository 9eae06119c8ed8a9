package navigation

import base.BaseActivity

/** A screen of the current layer with the bottom navigation bar: it also takes the member's data. */
abstract class BottomNavigationActivity : BaseActivity() {
    lateinit var userData: user.UserData
}
