package com.dranovan.classifieds.model

import java.io.File

/**
 * An application for a job: the applicant, and a resume and cover letter each as a file or as
 * typed text.
 */
class JobApplication {
    var listingId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var zip: String? = null
    var educationLevel: String? = null
    var yearsExperience: String? = null
    var resumeFile: File? = null
    var resumeName: String? = null
    var resumeText: String? = null
    var coverLetterFile: File? = null
    var coverLetterName: String? = null
    var coverLetterText: String? = null
}
