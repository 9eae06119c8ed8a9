package navigation

/** Why the place-an-ad screen is being left (Vi.LeaveType). */
typealias LeaveType = Vi.LeaveType
