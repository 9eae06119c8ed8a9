package listingdata

/** A stored job ad as the jobs form fills itself from it (edit or renew): options by label, perks by key. */
data class JobListing(
    val listingId: String = "",
    val jobTitle: String = "",
    val companyName: String? = null,
    val jobCategory: String? = null,
    val description: String? = null,
    val zip: String? = null,
    val employmentType: String? = null,
    val employerStatus: String? = null,
    val applyType: String? = null,
    val applyDetails: String? = null,
    val contactName: String? = null,
    val email: String? = null,
    val showEmail: Boolean = true,
    val phone: String? = null,
    val showPhone: Boolean = true,
    val allowTexts: Boolean = false,
    val payRangeType: String? = null,
    val payFrom: String? = null,
    val payTo: String? = null,
    val educationLevel: String? = null,
    val yearsOfExperience: String? = null,
    val perkIds: List<String>? = null,
    val requirements: String? = null,
    val responsibilities: String? = null,
    val benefits: String? = null,
    val startDate: String? = null,
    val photo: String? = null
)
