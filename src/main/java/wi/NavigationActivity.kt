package wi

/** The screens with the bottom bar whose action bar is titled by getPageTitle (QuickApplyInfoActivity). */
typealias NavigationActivity = bottomnav.BottomNavActivity
