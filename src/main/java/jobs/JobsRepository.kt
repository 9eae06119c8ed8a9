package jobs

import binding.ListingBinding
import categories.CategoryRepository
import com.dranovan.classifieds.feature.pal.data.models.JobPalListing
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.google.gson.Gson
import com.google.gson.JsonObject
import forms.LinkType
import kotlinx.coroutines.flow.first
import listings.Listing
import network.ApiClient
import options.OptionsRepository
import options.SelectionOption
import org.json.JSONObject
import org.json.JSONTokener

/** The jobs form's back end: its choices, the price of a posting, the places of a zip, and posting the ad. */
class JobsRepository(private val apiClient: ApiClient, private val binding: ListingBinding) {
    /** The price quote of a job posting under [promoCode]: cents due now and the days it runs. */
    class Pricing(val dueNowCents: Int, val originalCents: Int, val listingDays: Int)

    /** The job categories, as choices of the group "jobCategory". */
    suspend fun categories(): List<SelectionOption> =
        CategoryRepository(apiClient).load(Vertical.Jobs, false).first().map { SelectionOption(it.name, category = "jobCategory") }

    /** Every field's choices of the jobs vertical, each under its field name as its group. */
    suspend fun options(): List<SelectionOption> {
        var root = JSONTokener(apiClient.get("classifieds/jobs/getOptions")).nextValue() as? JSONObject ?: return emptyList()
        root = root.optJSONObject("response") ?: root
        return root.keys().asSequence().toList().flatMap { field ->
            OptionsRepository.fieldOptions(root, field).map { SelectionOption(it.value, it.label, category = field) }
        }
    }

    /** The quote under [promoCode]; a code the back end refuses throws its message. */
    suspend fun pricing(promoCode: String): Pricing {
        val body = JsonObject().apply {
            addProperty("query", "query (\$promocode: String) { cartCalculation(promocode: \$promocode) " +
                "{ listingOriginalAmount chargedAmount dueNowAmount listingLength } }")
            add("variables", JsonObject().apply { addProperty("promocode", promoCode) })
        }
        val cart = graphql(body).getAsJsonObject("data").getAsJsonObject("cartCalculation")
        return Pricing((cart.get("dueNowAmount").asFloat * 100).toInt(), (cart.get("listingOriginalAmount").asFloat * 100).toInt(),
            cart.get("listingLength").asInt)
    }

    /**
     * Checks the job out for the signed-in member through the GraphQL checkout, as the older jobs form does: the back end
     * takes what is due under [promoCode] before it posts the job, and refuses it (its message thrown) while unpaid.
     */
    suspend fun checkout(listing: Listing, promoCode: String?): String {
        val body = JsonObject().apply {
            addProperty("query", "mutation (\$jobData: JobDataInput!, \$acceptedTerms: Boolean!, \$promocode: String) { checkout(" +
                "jobData: \$jobData acceptedTerms: \$acceptedTerms promocode: \$promocode) { transactionId jobId } }")
            add("variables", JsonObject().apply {
                add("jobData", jobData(listing as JobPalListing))
                addProperty("acceptedTerms", true)
                addProperty("promocode", promoCode)
            })
        }
        return graphql(body).getAsJsonObject("data").getAsJsonObject("checkout").get("jobId").asString
            .also { binding.uploadPhotos(Vertical.Jobs, it, listOfNotNull((listing as JobPalListing).companyLogo)) }
    }

    /**
     * The job under the names the app reads a job back by, those the older jobs form posts (model/JobListing.toJsonForPost):
     * the employer's website as applicationUrl (other instructions as additionalInfo), the pay as hourly or salary From/To.
     */
    private fun jobData(job: JobPalListing) = (Gson().toJsonTree(job) as JsonObject).apply {
        mapOf("title" to "jobTitle", "email" to "contactEmail", "phone" to "contactPhone", "yearsExperience" to "yearsOfExperience",
            "additionalInstructions" to if (job.applyMethod == LinkType.WEBSITE.name) "applicationUrl" else "additionalInfo",
            "payMin" to (job.payRangeType?.plus("From") ?: "payMin"), "payMax" to (job.payRangeType?.plus("To") ?: "payMax")
        ).forEach { (name, read) ->
            remove(name)?.let { add(read, it) }
        }
    }

    /** The back end's answer to [body]; its refusal is thrown with its message. */
    private suspend fun graphql(body: JsonObject): JsonObject {
        val user = AppData.currentUser
        val answer = Gson().fromJson(apiClient.post("graphql?memberId=${user.memberId ?: ""}&persistent=${user.persistent ?: ""}",
            body.toString()), JsonObject::class.java)
        answer.getAsJsonArray("errors")?.let { throw java.io.IOException(it[0].asJsonObject.get("message").asString) }
        return answer
    }

    suspend fun location(zip: String): ListingBinding.Location? = binding.location(zip)

    /** The stored ad as the form fills itself from it (null when the back end has none). */
    suspend fun getListing(id: String): listingdata.JobListing? = runCatching {
        var root = JSONTokener(apiClient.get("classifieds/jobs/getListing?id=$id")).nextValue() as JSONObject
        root = root.optJSONObject("response") ?: root
        parseJobListing(id, root)
    }.getOrNull()

    /** Posts [listing] for the signed-in member with [status]; the back end's id of it. */
    suspend fun post(listing: Listing, status: String?): String {
        val user = AppData.currentUser
        return binding.post("jobs", listing, status, user.memberId ?: "", user.persistent ?: "")
    }
}


internal fun parseJobListing(id: String, o: JSONObject): listingdata.JobListing {
    fun text(key: String) = o.optString(key).takeIf { it.isNotEmpty() && it != "null" }
    val perks = o.optJSONArray("companyPerks")?.let { a -> (0 until a.length()).map { a.optString(it) } }
    return listingdata.JobListing(id, text("title") ?: text("jobTitle") ?: "", text("companyName"), text("category"), text("description"), text("zip"),
        text("jobType"), null, text("applyMethod"),
        text("additionalInstructions") ?: text("applicationUrl") ?: text("additionalInfo"), text("contactName"),
        text("email") ?: text("contactEmail"),
        o.optBoolean("displayEmail", true), text("phone") ?: text("contactPhone"), o.optBoolean("displayPhone", true),
        o.optBoolean("messagingAvailable"),
        text("payRangeType"), text("payMin") ?: text("payRangeType")?.let { text(it + "From") },
        text("payMax") ?: text("payRangeType")?.let { text(it + "To") }, text("educationLevel"),
        text("yearsExperience") ?: text("yearsOfExperience"), perks,
        text("qualifications"), text("responsibilities"), null, null, null)
}
