/*
 * Opens the app's Realm database file, kslclassifieds.realm, and carries its schema forward from
 * older versions. Callers go through the companion object: init stores one shared DataStore that
 * the realm property reads, and build returns a separate one. Opening with a Context calls
 * Realm.init, builds a configuration with schema version 37 and the migration, and deletes and
 * recreates the file if Realm still reports that a migration is needed. The migration raises an
 * old file one version at a time, and each step adds, creates, removes or reshapes classes and
 * fields on the dynamic schema. One of the init overloads must run before realm is read.
 */
package com.dranovan.classifieds.model

import android.content.Context
import android.util.Log

import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.exceptions.RealmMigrationNeededException

import java.util.Date

/**
 * The base class for realm access. To use the realm instance, call DataStore.init() once, then
 * access the instance with DataStore.realm
 */
class DataStore {

    /**
     * Exactly one of the two constructors sets this. The Context path assigns it inside initRealm,
     * and the Realm path assigns it directly. As with any lateinit property, reading it before
     * either has run throws UninitializedPropertyAccessException.
     */
    lateinit var storeRealm: Realm

    /**
     * Used only when building the versioned configuration throws. It points at the same file name
     * but sets neither a schema version nor a migration, so Realm's defaults apply to both.
     */
    private fun getBaseConfig(): RealmConfiguration {
        return RealmConfiguration.Builder()
                .name("kslclassifieds.realm")
                .build()
    }

    /**
     * Opens the database during construction, so making a DataStore this way may read the disk,
     * run the migration, or delete and recreate the file before it returns.
     */
    private constructor(context: Context) {
        initRealm(context)
    }

    /**
     * Wraps a Realm opened elsewhere. Realm.init, the configuration and the migration are all
     * skipped, so the caller decides how that Realm was set up.
     */
    private constructor(realm: Realm) {
        storeRealm = realm
    }

    private fun initRealm(context: Context) {
        // Realm.init has to come before any RealmConfiguration.Builder is created, because the
        // builder requires the library to have been initialised with a context.
        Realm.init(context)
        // The schema version is REALM_VERSION. Opening a file written at a lower version hands it
        // to the migration, with that file's version as oldVersion and 37 as newVersion.
        val config = try {
            RealmConfiguration.Builder()
                    .name("kslclassifieds.realm")
                    .schemaVersion(REALM_VERSION.toLong())
                    .migration(getRealmMigration())
                    .build()
        } catch (e: Exception) {
            Log.i("DataStore", "config failed: $e")
            getBaseConfig()
        }
        // Opening may run the migration. If Realm still throws RealmMigrationNeededException, the
        // file is deleted and opened again empty, so every saved object is lost in exchange for a
        // usable store. Any other failure is logged and rethrown to whoever constructed the
        // DataStore.
        storeRealm = try {
            Realm.getInstance(config)
        } catch (e: RealmMigrationNeededException) {
            Log.i("DataStore", "Removing realm, migration exception: $e")
            // Realm will not delete a file that still has open instances. In that case this call
            // throws, and the exception leaves initRealm.
            io.realm.Realm.deleteRealm(config)
            Realm.getInstance(config)
        } catch (e: Exception) {
            Log.i("DataStore", "Removing realm, exception: $e")
            throw e
        }
    }

    private fun getRealmMigration(): RealmMigration {
        // Each block below tests for one exact version, applies its step, then increments the
        // counter, so the blocks form a chain that must stay in ascending order. For example, a
        // file at version 3 runs the 3, 4, 5 and later blocks in turn within one call, and a file
        // at 0 runs every block. newVersion is never read, so the chain ends wherever the last
        // matching block leaves it.
        return RealmMigration { realm, oldVersion, newVersion ->
            val schema = realm.schema
            // The counter starts at the file's stored version, and every block tests the counter
            // rather than oldVersion.
            var version = oldVersion
            // Migrate to version 1: Add sort listing
            if (version == 0L) {
                // schema.get returns null when the class is not in the file. The safe call then
                // skips the step without error, and this pattern recurs in most blocks below.
                schema.get("SavedSearch")?.addField("sortKey", String::class.java)
                version++
            }
            // Migrate to version 2: Add locations
            if (version == 1L) {
                // create throws if a class of this name already exists. zip is the primary key, so
                // each zip can be stored at most once.
                schema.create("LocationSearchItem")
                    .addField("zip", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("id", String::class.java)
                    .addField("name", String::class.java)
                    .addField("label", String::class.java)
                    .addField("latitude", String::class.java)
                    .addField("longitude", String::class.java)
                    .addField("searchDate", Date::class.java)
                version++
            }
            if (version == 2L) {
                // ServiceRegion is created here and removed by the next block, so a file that
                // passes through both ends up with no ServiceRegion class.
                schema.create("ServiceRegion")
                        .addField("regionId", String::class.java)
                        .addField("regionName", String::class.java)
                        .addField("zip", String::class.java)
                version++
            }
            if (version == 3L) {
                schema.remove("ServiceRegion")
                version++
            }
            if (version == 4L) {
                // The second addField is chained on the first one's result, so it is skipped
                // together with it when HomeListing is absent.
                schema.get("HomeListing")?.addField("agentMls", String::class.java)?.addField("agentAgency", String::class.java)
                version++
            }
            if (version == 5L) {
                schema.get("Category")?.addField("deprecated", Boolean::class.java)
                version++
            }
            if (version == 6L) {
                schema.get("GeneralListing")?.addField("bandwidthPhone", String::class.java)
                version++
            }
            if (version == 7L) {
                schema.get("GeneralListing")?.addField("bandwidthPhoneIsTextable", Boolean::class.java)
                version++
            }
            if (version == 8L){
                schema.get("RefineOptions")?.addField("searchLocationJson", String::class.java)
                version++
            }
            if (version == 9L) {
                // The !! means a missing BaseOption class makes the whole migration throw a
                // NullPointerException instead of skipping this step.
                schema.get("JobListing")?.addRealmListField("companyPerks", schema.get("BaseOption")!!)
                version++
            }
            if (version == 10L) {
                // hasField on a missing class yields null, and null == false is false. These
                // guarded additions therefore run only when the class exists and lacks the field.
                // That lets files that already gained companyPerks at step 9 pass through without
                // addField throwing over a duplicate field.
                if (schema.get("JobListing")?.hasField("companyPerks") == false) {
                    val configType = schema.get("BaseOption")!!
                    schema.get("JobListing")?.addRealmListField("companyPerks", configType)
                }
                // Only isNew is checked, and the three fields chained after it are added or
                // skipped along with it.
                if (schema.get("Category")?.hasField("isNew") == false) {
                    schema.get("Category")?.addField("isNew", Boolean::class.java)
                        ?.addField("isMoved", Boolean::class.java)
                        ?.addField("movedCategoryName", String::class.java)
                        ?.addField("movedSubcategoryName", String::class.java)
                }
                version++
            }
            if (version == 11L) {
                // setRequired makes the string primary key id non-nullable. The list fields link
                // to BaseOption and Photo, and both classes must already exist or the !! throws.
                schema.create("CommunityListing")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String::class.java)
                    .addField("slug", String::class.java)
                    .addField("headline", String::class.java)
                    .addField("description", String::class.java)
                    .addField("minPrice", String::class.java)
                    .addField("maxPrice", String::class.java)
                    .addField("minSqft", String::class.java)
                    .addField("maxSqft", String::class.java)
                    .addField("minBeds", String::class.java)
                    .addField("maxBeds", String::class.java)
                    .addField("minBaths", String::class.java)
                    .addField("maxBaths", String::class.java)
                    .addField("displayPrice", String::class.java)
                    .addField("logoUrl", String::class.java)
                    .addField("modelHours", String::class.java)
                    // Contact Info
                    .addField("contactName", String::class.java)
                    .addField("memberId", String::class.java)
                    .addField("address1", String::class.java)
                    .addField("zip", String::class.java)
                    .addField("city", String::class.java)
                    .addField("state", String::class.java)
                    .addField("email", String::class.java)
                    .addField("phone", String::class.java)
                    .addField("cellPhone", String::class.java)
                    .addField("agentAgency", String::class.java)
                    // Map
                    .addField("lat", Double::class.java)
                    .addField("lon", Double::class.java)
                    // Photo
                    .addField("defaultImageUrl", String::class.java)
                    .addField("videoUrl", String::class.java)
                    // Base Listing
                    .addField("url", String::class.java)
                    .addField("createdDate", Date::class.java)
                    .addField("numViews", Int::class.java)
                    .addField("numFavorites", Int::class.java)
                    .addField("phase", Int::class.java)
                    .addField("favorite", Boolean::class.java)
                    .addField("sold", Boolean::class.java)
                    .addField("needsExtraPopulate", Boolean::class.java)
                    .addField("extraName", String::class.java)
                    // Property types
                    .addRealmListField("propertyTypes", schema.get("BaseOption")!!)
                    // Photos
                    .addRealmListField("photos", schema.get("Photo")!!)
                    .setRequired("id", true)

                // FloorPlan is dropped again at step 33, together with any rows it holds by then.
                schema.create("FloorPlan")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("minPrice", String::class.java)
                    .addField("maxPrice", String::class.java)
                    .addField("slug", String::class.java)
                    .addField("url", String::class.java)
                    .addField("name", String::class.java)
                    .addField("desc", String::class.java)
                    .addField("minBeds", String::class.java)
                    .addField("maxBeds", String::class.java)
                    .addField("minBaths", String::class.java)
                    .addField("maxBaths", String::class.java)
                    .addField("minSqft", String::class.java)
                    .addField("maxSqft", String::class.java)
                    .addField("primaryImageUrl", String::class.java)
                    .setRequired("id", true)

                // Stores one row per listingId, because it is a required primary key. listingType
                // is a free string beside it.
                schema.create("ViewedListing")
                    .addField("listingId", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("listingType", String::class.java)
                    .setRequired("listingId", true)
                version++
            }
            if (version == 12L) {
                // Uses the same guard as step 10, so a file that already has contractId is left as
                // it is.
                if (schema.get("JobListing")?.hasField("contractId") == false) {
                    schema.get("JobListing")?.addField("contractId", String::class.java)
                }
                version++
            }
            if (version == 13L) {
                // Adds priceModifier as a String only when it is missing. Step 19 later turns it
                // into a BaseOption link.
                if (schema.get("GeneralListing")?.hasField("priceModifier") == false) {
                    schema.get("GeneralListing")?.addField("priceModifier", String::class.java)
                }
                version++
            }
            if (version == 14L) {
                // Uses the same guard, so the Int field is added only once.
                if (schema.get("Category")?.hasField("featurePrice") == false) {
                    schema.get("Category")?.addField("featurePrice", Int::class.java)
                }
                version++
            }
            if (version == 15L) {
                // Adds the billing fields as plain strings and booleans, with expiry month, expiry
                // year and state held as links to BaseOption objects. Step 17 gives CarListing the
                // same set.
                schema.get("GeneralListing")
                    ?.addField("noBilling", Boolean::class.java)
                    ?.addField("billingCardNumber", String::class.java)
                    ?.addRealmObjectField("billingExpirationMonth", schema.get("BaseOption")!!)
                    ?.addRealmObjectField("billingExpirationYear", schema.get("BaseOption")!!)
                    ?.addField("billingSecurityCode", String::class.java)
                    ?.addField("billingFirstName", String::class.java)
                    ?.addField("billingLastName", String::class.java)
                    ?.addField("billingAddress1", String::class.java)
                    ?.addField("billingAddress2", String::class.java)
                    ?.addField("billingZip", String::class.java)
                    ?.addField("billingCity", String::class.java)
                    ?.addRealmObjectField("billingState", schema.get("BaseOption")!!)
                    ?.addField("billingPhone", String::class.java)

                version++
            }
            if (version == 16L) {
                // Passing Date::class.java makes a list of primitive dates rather than a list of
                // links to objects.
                schema.get("GeneralListing")
                    ?.addRealmListField("featuredDates", Date::class.java)
                version++
            }
            if (version == 17L) {
                // Adds the same billing fields GeneralListing received at step 15, plus
                // featuredDates, which GeneralListing got at step 16, and paymentsJson.
                schema.get("CarListing")
                    ?.addField("noBilling", Boolean::class.java)
                    ?.addField("billingCardNumber", String::class.java)
                    ?.addRealmObjectField("billingExpirationMonth", schema.get("BaseOption")!!)
                    ?.addRealmObjectField("billingExpirationYear", schema.get("BaseOption")!!)
                    ?.addField("billingSecurityCode", String::class.java)
                    ?.addField("billingFirstName", String::class.java)
                    ?.addField("billingLastName", String::class.java)
                    ?.addField("billingAddress1", String::class.java)
                    ?.addField("billingAddress2", String::class.java)
                    ?.addField("billingZip", String::class.java)
                    ?.addField("billingCity", String::class.java)
                    ?.addRealmObjectField("billingState", schema.get("BaseOption")!!)
                    ?.addField("billingPhone", String::class.java)
                   ?.addRealmListField("featuredDates", Date::class.java)
                   ?.addField("paymentsJson", String::class.java)
                version++
            }
            if (version == 18L){
                // Adds expireDate to both listing classes. Each call is independent, so a missing
                // GeneralListing does not stop the CarListing change.
                schema.get("GeneralListing")?.addField("expireDate", Date::class.java)
                schema.get("CarListing")?.addField("expireDate", Date::class.java)
                version++
            }
            if (version == 19L) {
                schema.get("Category")
                    ?.addField("isForSale", Boolean::class.java)
                    ?.addField("isWanted", Boolean::class.java)
                    ?.addField("isForRent", Boolean::class.java)

                // Replaces priceModifier with a link to BaseOption. The temporary field is added
                // first because one name cannot hold two types at once. No transform copies values
                // across, so existing objects end up with no priceModifier value.
                schema.get("GeneralListing")
                    ?.addRealmObjectField("priceModifier_temp", schema.get("BaseOption")!!)
                    ?.run {
                        // The old field must be removed before the rename, because renameField
                        // fails when the target name is still in use.
                        removeField("priceModifier")
                        renameField("priceModifier_temp", "priceModifier")
                    }
                version++
            }
            if (version == 20L) {
                schema.get("GeneralListing")?.addField("memberSinceDate", Date::class.java)
                schema.get("CarListing")?.addField("memberSinceDate", Date::class.java)
                version++
            }
            if (version == 21L) {
                // The pay range fields are added and minSalary and maxSalary are dropped, with
                // nothing copied between them. removeField expects each named field to exist.
                schema.get("JobListing")
                    ?.addRealmObjectField("payRangeType", schema.get("BaseOption")!!)
                    ?.addField("salaryFrom", String::class.java)
                    ?.addField("salaryTo", String::class.java)
                    ?.addField("hourlyFrom", String::class.java)
                    ?.addField("hourlyTo", String::class.java)
                    ?.removeField("minSalary")
                    ?.removeField("maxSalary")
                // The Carfax fields start empty on every existing CarListing.
                schema.get("CarListing")
                    ?.addField("carfaxAvailable", Boolean::class.java)
                    ?.addField("carfaxUrl", String::class.java)
                version++
            }
            if (version == 22L) {
                // Dropping industry discards its stored values.
                schema.get("JobListing")?.removeField("industry")
                version++
            }
            if (version == 23L) {
                schema.get("CarListing")?.addField("status", String::class.java)
                version++
            }
            if (version == 24L) {
                schema.get("HomeListing")?.addField("tourUrl", String::class.java)
                schema.get("CommunityListing")?.addField("hasMoveInReady", Boolean::class.java)
                version++
            }
            if (version == 25L) {
                // Adds a lowercase copy of the make name and fills it for every stored CarMake,
                // because transform visits each existing object once. For example, "Ford" gives
                // "ford". Objects saved after the migration get no value from this step.
                schema.get("CarMake")
                    ?.addField("nameLowercase", String::class.java)
                    ?.transform { obj ->
                        obj.set("nameLowercase", obj.getString("name").lowercase())
                    }
                // Fills modelLowercase from model the same way as the make step above.
                schema.get("CarModel")
                    ?.addField("modelLowercase", String::class.java)
                    ?.transform { obj ->
                        obj.set("modelLowercase", obj.getString("model").lowercase())
                    }
                // Fills nameLowercase from name for every stored trim.
                schema.get("CarTrim")
                    ?.addField("nameLowercase", String::class.java)
                    ?.transform { obj ->
                        obj.set("nameLowercase", obj.getString("name").lowercase())
                    }
                version++
            }
            if (version == 26L) {
                // The new id is a plain nullable string, not a key, so existing photos are left
                // with no id.
                schema.get("Photo")?.addField("id", String::class.java)
                version++
            }
            if (version == 27L) {
                schema.get("GeneralListing")?.addField("status", String::class.java)
                version++
            }
            if (version == 28L) {
                // The builder class is created first because HomeListingCommunity links to it, and
                // that community class must exist before HomeListing can link to it. Neither new
                // class has a primary key.
                schema.create("HomeListingBuilder")
                    .addField("id", String::class.java)
                    .addField("memberId", String::class.java)
                    .addField("name", String::class.java)
                    .addField("url", String::class.java)
                    .addField("logo", String::class.java)
                    .addField("status", String::class.java)
                    .addField("package", String::class.java)

                schema.create("HomeListingCommunity")
                    .addField("id", String::class.java)
                    .addField("slug", String::class.java)
                    .addField("url", String::class.java)
                    .addField("name", String::class.java)
                    .addField("description", String::class.java)
                    .addField("contactName", String::class.java)
                    .addRealmObjectField("builder", schema.get("HomeListingBuilder")!!)
                // The !! depends on the create call just above.
                schema.get("HomeListing")?.addRealmObjectField("community", schema.get("HomeListingCommunity")!!)
                version++
            }
            if (version == 29L) {
                // The three classes are created in dependency order: groups list items, and
                // UserPreferences lists groups. Both parent classes use type as a required primary
                // key.
                schema.create("CustomizeHomeItem")
                    .addField("vertical", String::class.java)
                    .addField("id", String::class.java)
                schema.create("CustomizeHomeGroup")
                    .addField("type", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addRealmListField("items", schema.get("CustomizeHomeItem")!!)
                    .setRequired("type", true)
                schema.create("UserPreferences")
                    .addField("type", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addRealmListField("homeGroups", schema.get("CustomizeHomeGroup")!!)
                    .setRequired("type", true)
                // ClassifiedsDealerInfo is created before GeneralListing links to it.
                schema.create("ClassifiedsDealerInfo")
                    .addField("name", String::class.java)
                    .addField("city", String::class.java)
                    .addField("state", String::class.java)
                    .addField("zip", String::class.java)
                    .addField("address", String::class.java)
                    .addField("showDealerInfo", Boolean::class.java)
                schema.get("GeneralListing")?.addRealmObjectField("dealerInfo", schema.get("ClassifiedsDealerInfo")!!)
                version++
            }
            if(version == 30L){
                // Turns the single basementType link into a list. A temporary list is added, each
                // object's current link is copied into it, then the old field is removed and the
                // list is renamed. For example, a listing pointing at option X ends with [X], and
                // a listing with no link ends with an empty list.
                schema.get("HomeListing")?.addRealmListField("basementTypeTemp", schema.get("BaseOption")!!)?.transform { obj ->
                    val basementTypeTemp = obj.getList("basementTypeTemp")
                    val basementType = obj.getObject("basementType")
                    basementType?.run { basementTypeTemp.add(this) }
                }?.run {
                    removeField("basementType")
                    renameField("basementTypeTemp", "basementType")
                }
                version++
            }
            if(version == 31L){
                // Both fields are chained, so they are added together only when HomeListing
                // exists.
                schema.get("HomeListing")?.addField("uid", String::class.java)?.addRealmListField("featuredDates", Date::class.java)
                version++
            }
            if (version == 32L) {
                // The new condition link is empty on existing listings.
                schema.get("GeneralListing")?.addRealmObjectField("condition", schema.get("BaseOption")!!)
                version++
            }
            if (version == 33L) {
                // Removing FloorPlan drops its rows. FloorPlanListing is a new class, and nothing
                // is copied into it.
                schema.remove("FloorPlan")
                schema.create("FloorPlanListing")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String::class.java)
                    .addField("slug", String::class.java)
                    .addField("description", String::class.java)
                    // Pricing / stats
                    .addField("minPrice", String::class.java)
                    .addField("maxPrice", String::class.java)
                    .addField("minSqft", String::class.java)
                    .addField("maxSqft", String::class.java)
                    .addField("minBeds", String::class.java)
                    .addField("maxBeds", String::class.java)
                    .addField("minBaths", String::class.java)
                    .addField("maxBaths", String::class.java)
                    .addField("minGarage", String::class.java)
                    .addField("maxGarage", String::class.java)
                    // Community Data
                    .addField("logoUrl", String::class.java)
                    .addField("communityId", String::class.java)
                    .addField("communitySlug", String::class.java)
                    .addField("communityName", String::class.java)
                    .addField("builderName", String::class.java)
                    // Listing info
                    .addField("zip", String::class.java)
                    .addField("city", String::class.java)
                    .addField("state", String::class.java)
                    .addField("email", String::class.java)
                    .addField("phone", String::class.java)
                    .addField("cellPhone", String::class.java)
                    .addField("contactName", String::class.java)
                    .addField("memberId", String::class.java)
                    // Photo
                    .addField("defaultImageUrl", String::class.java)
                    .addField("tourUrl", String::class.java)
                    // Base Listing
                    .addField("url", String::class.java)
                    .addField("createdDate", Date::class.java)
                    .addField("numViews", Int::class.java)
                    .addField("numFavorites", Int::class.java)
                    .addField("phase", Int::class.java)
                    .addField("favorite", Boolean::class.java)
                    .addField("propertyType", String::class.java)
                    .addRealmListField("photos", schema.get("Photo")!!)
                    .setRequired("id", true)
                version++
            }
            if (version == 34L) {
                // The class is read once and reused. When hasField returns false the class is
                // known to be non-null, so the plain call below compiles.
                val favoriteSearchSchema = schema.get("SavedSearch")
                if (favoriteSearchSchema?.hasField("synced") == false) {
                    favoriteSearchSchema.addField("synced", Boolean::class.java)
                }

                // FloorPlanListing was created at step 33, so it exists when a file reaches this
                // step through the chain.
                schema.get("FloorPlanListing")?.addField("needsExtraPopulate", Boolean::class.java)
                version++
            }
            if (version == 35L) {
                // Replaces exteriorColor with a fresh String field of the same name, using the
                // temporary-field pattern from step 19. Old values are not carried over.
                schema.get("CarListing")
                    ?.addField("exteriorColor_temp", String::class.java)
                    ?.run {
                        removeField("exteriorColor")
                        renameField("exteriorColor_temp", "exteriorColor")
                    }

                // Does the same swap for interiorColor, which also starts empty.
                schema.get("CarListing")
                    ?.addField("interiorColor_temp", String::class.java)
                    ?.run {
                        removeField("interiorColor")
                        renameField("interiorColor_temp", "interiorColor")
                    }

                // The paint and upholstery links start empty on every existing CarListing.
                schema.get("CarListing")?.addRealmObjectField("paint", schema.get("BaseOption")!!)
                schema.get("CarListing")?.addRealmObjectField("upholstery", schema.get("BaseOption")!!)
                version++
            }
            if (version == 36L) {
                // Uses the same null-safe guard as the other hasField checks, so the field is
                // added only when RentalHomeListing exists and lacks it.
                if (schema.get("RentalHomeListing")?.hasField("companyName") == false) {
                    schema.get("RentalHomeListing")?.addField("companyName", String::class.java)
                }
            }
        }
    }

    companion object {

        /**
         * Holds the shared instance and stays null until one of the init overloads runs.
         */
        private var sDataStore: DataStore? = null

        /**
         * Passed as the schema version, so any file stored below this number goes through the
         * migration on open.
         */
        private const val REALM_VERSION = 37

        val realm: Realm
            @JvmName("currentRealm") get() = sDataStore!!.storeRealm

        // Kotlin callers name the getter as a function
        fun getRealm(): Realm = realm

        /**
         * Replaces any earlier shared instance, so every later read of realm gets the newly opened
         * Realm.
         */
        fun init(context: Context) {
            sDataStore = DataStore(context)
        }

        /**
         * Makes the given Realm the shared one without opening anything or running the migration.
         */
        fun init(realm: Realm) {
            sDataStore = DataStore(realm)
        }

        /**
         * Opens a separate DataStore and does not store it, so realm keeps returning the shared
         * one. Each call runs initRealm again and gets its own Realm instance.
         */
        fun build(context: Context): DataStore {
            return DataStore(context)
        }

    }
}
