// Stand-in for the two-factor check's page, a step of the sign-in service (not rebuilt): nothing in
// the first commit shows its form, state or endpoint, so TwoFactorAuthActivity shows an empty page.
package applyui

import androidx.fragment.app.Fragment

class TwoFactorAuthFragment : Fragment()
