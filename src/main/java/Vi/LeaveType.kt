package Vi

import com.dranovan.classifieds.model.Vertical

/** Why the place-a-listing screen is being left: back, a bottom-bar tab, or a switch to another vertical's form. */
enum class LeaveType(private val target: Vertical?) {
    BackButton(null),
    BottomNavigationItem(null),
    FragmentChangeGeneral(Vertical.General),
    FragmentChangeCars(Vertical.Cars),
    FragmentChangeHomes(Vertical.Homes),
    FragmentChangeJobs(Vertical.Jobs),
    FragmentChangeServices(Vertical.Services),
    FragmentChangeRentalHomes(Vertical.RentalHomes),
    // used by feature/pal/activities/PlaceAdActivity.kt: its dealer form, save-and-go-to-My-Listings and cancel
    FragmentChangeDealerExchange(Vertical.DealerExchange),
    NavSave(null),
    Cancel(null);

    /** The vertical whose form is asked for; null when the screen is left altogether. */
    fun toVertical(): Vertical? = target

    // used by feature/pal/activities/PlaceAdActivity.kt (the vertical its forms' leave events carry)
    val value: Vertical? get() = target
}
