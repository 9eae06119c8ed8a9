package compose

import androidx.fragment.app.Fragment

/** The search screen's form for verticals whose results are the compose screen, which takes its filters itself: it shows none. */
class ComposeRefineFragment : Fragment()
