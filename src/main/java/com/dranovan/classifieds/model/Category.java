/*
 * Persists and queries classifieds categories in Realm and builds them from server JSON, one row
 * per listing type and origin id. buildFromJson picks a parser for the Jobs, Homes and Services
 * verticals, while buildGeneralCategoriesFromJson walks the General vertical's two-level tree and
 * drops blacklisted names. markInactiveFor and upsertToRealm refresh a vertical's stored set
 * together: the first turns every row off, and the second writes the new list back with active set
 * to true. The query helpers then filter on listingType and active, and read parents and children
 * through isChild and parentId.
 */
package com.dranovan.classifieds.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Realm model whose rows are top-level categories or subcategories, told apart by isChild; a
 * subcategory points at its parent through parentId.
 */
public class Category extends RealmObject {

    /**
     * Holds v.toString(), an underscore and the origin id, so equal origin ids from different
     * verticals never share a row. copyToRealmOrUpdate matches on this key.
     */
    @PrimaryKey
    @Required
    private String id;    // The compound ID (ListingType+Id)
    private String catId;       // The origin Id
    private String name;
    /**
     * For a subcategory this is the parent's origin catId, not its compound id; every builder sets
     * it to "" for top-level rows.
     */
    private String parentId;
    /**
     * Chooses between the parent and child queries below and drives getHasSubcategories,
     * getCategoryId and getSubcategoryId.
     */
    private boolean isChild;
    /**
     * Every query filters on this flag, so rows that markInactiveFor switched off and no later
     * upsert turned back on stay stored but are never returned.
     */
    private boolean active;
    /**
     * For General parents this can be forced to true after parsing when no accepted child remains
     * active; see buildGeneralCategoriesFromJson.
     */
    private boolean deprecated;
    private int sequence;       // Position of the category in the received list
    private int listingCount;
    private String listingType; // A flag of origin listing type
    private boolean isNew;            // Boolean flag for new
    private boolean isMoved;          // Boolean flag for moved
    private String movedCategoryName;        // Name of the category the listings moved to
    private String movedSubcategoryName;
    private int featurePrice;  // Price to feature listings in this category
    private boolean isForSale;
    private boolean isWanted;
    private boolean isForRent;

    /**
     * Static, so it belongs to no stored row. acceptableCategory checks trimmed names against it
     * with exact, case-sensitive matching, and only the General tree builder applies it.
     */
    @Ignore
    private static Set<String> blacklist = new HashSet<>();
    static {
        blacklist.add("Ammunition");
        blacklist.add("Big Game Rifles");
        blacklist.add("Handgun Parts and Accessories");
        blacklist.add("Handguns");
        blacklist.add("Muzzleloader / Black Powder");
        blacklist.add("Rifle Parts and Accessories");
        blacklist.add("Rifles");
        blacklist.add("Shotgun Parts and Accessories");
        blacklist.add("Shotguns");
    }

    /**
     * Realm builds model instances through this public no-argument constructor.
     */
    public Category() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getListingType() {
        return listingType;
    }

    public void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isChild() {
        return isChild;
    }

    public void setIsChild(boolean isChild) {
        this.isChild = isChild;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getListingCount() {
        return listingCount;
    }

    public void setListingCount(int listingCount) {
        this.listingCount = listingCount;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isMoved() {
        return isMoved;
    }

    public void setMoved(boolean moved) {
        isMoved = moved;
    }

    public String getMovedCategoryName() {
        return movedCategoryName;
    }

    public void setMovedCategoryName(String movedCategoryName) {
        this.movedCategoryName = movedCategoryName;
    }

    public String getMovedSubcategoryName() {
        return movedSubcategoryName;
    }

    public void setMovedSubcategoryName(String movedSubcategoryName) {
        this.movedSubcategoryName = movedSubcategoryName;
    }

    public int getFeaturePrice() {
        return featurePrice;
    }

    public void setFeaturePrice(int featurePrice) {
        this.featurePrice = featurePrice;
    }

    public boolean getIsForSale() {
        return isForSale;
    }

    public void setIsForSale(boolean forSale) {
        this.isForSale = forSale;
    }

    public boolean getIsWanted() {
        return isWanted;
    }

    public void setIsWanted(boolean wanted) {
        this.isWanted = wanted;
    }

    public boolean getIsForRent() {
        return isForRent;
    }

    public void setIsForRent(boolean forRent) {
        this.isForRent = forRent;
    }

    /**
     * Builds a notice only for moved rows with at least one target name, else returns null. For
     * example, category "Pets" and subcategory "Dogs" give "Has moved to our Pets > Dogs section",
     * and the subcategory alone gives "Has moved to our Dogs section".
     */
    public String getListMovedText() {
        if (!isMoved()) {
            return null;
        } else if (isMoved() && TextUtils.isEmpty(getMovedCategoryName()) && TextUtils.isEmpty(getMovedSubcategoryName())) {
            return null;
        }

        StringBuilder message = new StringBuilder(30);
        message.append("Has moved to our ");
        boolean hasAppendedMessage = false;
        if (!TextUtils.isEmpty(getMovedCategoryName())) {
            hasAppendedMessage = true;
            message.append(getMovedCategoryName());
        }

        if (!TextUtils.isEmpty(getMovedSubcategoryName())) {
            // The " > " separator goes in only when a category name came before it, so a
            // subcategory-only message has no leading arrow.
            if (hasAppendedMessage) {
                message.append(" > ");
            }
            message.append(getMovedSubcategoryName());
        }

        return message.append(" section").toString();
    }

    /**
     * Looks up the active top-level row of the same listing type whose catId equals this parentId.
     * For a top-level row parentId is "", so the match depends on a parent stored with an empty
     * catId, and the result is null when the parent is inactive or absent.
     */
    public Category getParentCategory() {
        Realm realm = DataStore.Companion.getRealm();
        Category category =
                realm.where(Category.class)
                .equalTo("listingType", getListingType())
                .equalTo("isChild", false)
                .equalTo("catId", getParentId())
                .equalTo("active", true)
                .findFirst();

        return category;
    }

    /******************************
     * Special Data Helpers
     ******************************/
    private static List<Category> buildJobCategoriesFromJson(JsonElement json, Vertical v) {
        // Reads each object's "id", "name" and "count" into an active top-level category. Array
        // entries that are not objects are skipped and use no sequence number.
        ArrayList<Category> categories = new ArrayList<>();
        int currentSequence = 0;
        for (JsonElement j : JsonHelper.jsonArrayFromElement(json)) {
            JsonObject o = JsonHelper.jsonObjectFromElement(j);
            if (o != null) {
                String categoryId = JsonHelper.getStringFromObject(o, "id", "");
                // With v.toString() giving "Jobs" and an id of "12", this yields "Jobs_12".
                // Entries with no id all get the id with nothing after the underscore, so an
                // upsert keeps only the last of them.
                String compoundId = String.format("%s_%s", v.toString(), categoryId);

                Category c = new Category();
                c.setCatId(categoryId);
                c.setName(JsonHelper.getStringFromObject(o, "name", ""));
                c.setParentId("");
                c.setListingCount(JsonHelper.getIntFromObject(o, "count", 0));
                // Post-increment numbers the accepted entries 0, 1, 2 in array order, and queries
                // sort on this when a vertical is not alphabetized.
                c.setSequence(currentSequence++);
                c.setIsChild(false);
                c.setActive(true);
                c.setId(compoundId);
                c.setListingType(v.toString());

                categories.add(c);
            }
        }
        return categories;
    }

    /**
     * Same shape as the Jobs parser, but the origin id comes from "key" and the display name from
     * "value".
     */
    public static List<Category> buildHomeCategoriesFromJson(JsonElement json, Vertical v) {
        ArrayList<Category> categories = new ArrayList<>();
        int currentSequence = 0;
        for (JsonElement j : JsonHelper.jsonArrayFromElement(json)) {
            JsonObject o = JsonHelper.jsonObjectFromElement(j);
            if (o != null) {
                String categoryId = JsonHelper.getStringFromObject(o, "key", "");
                String compoundId = String.format("%s_%s", v.toString(), categoryId);

                Category c = new Category();
                c.setCatId(categoryId);
                c.setName(JsonHelper.getStringFromObject(o, "value", ""));
                c.setParentId("");
                c.setListingCount(JsonHelper.getIntFromObject(o, "count", 0));
                c.setSequence(currentSequence++);
                c.setIsChild(false);
                c.setActive(true);
                c.setId(compoundId);
                c.setListingType(v.toString());

                categories.add(c);
            }
        }
        return categories;
    }

    /**
     * Expects the categories in an array under "data". If that member is missing or is not an
     * array, an empty list is returned rather than null.
     */
    public static List<Category> buildServiceCategoriesFromJson(JsonElement json, Vertical v) {
        JsonElement dataElement = JsonHelper.getJsonElementUnderElement(json, "data");

        ArrayList<Category> categories = new ArrayList<>();
        if (dataElement != null && dataElement.isJsonArray()) {
            int currentSequence = 0;
            // Every element is used without an object check; the element getters fall back to ""
            // and 0 for missing members. The listing count comes from "totalNonBasicListings".
            for (JsonElement e : dataElement.getAsJsonArray()) {
                String categoryId = JsonHelper.getStringFromElement(e, "id", "");
                String compoundId = String.format("%s_%s", v.toString(), categoryId);

                Category c = new Category();
                c.setId(compoundId);
                c.setCatId(categoryId);
                c.setName(JsonHelper.getStringFromElement(e, "name", ""));
                c.setParentId("");
                c.setIsChild(false);
                c.setActive(true);
                c.setListingCount(JsonHelper.getIntFromElement(e, "totalNonBasicListings", 0));
                c.setListingType(v.toString());
                c.setSequence(currentSequence++);
                categories.add(c);
            }
        }
        return categories;
    }

    /**
     * Only Jobs, Homes and Services have parsers here. Any other vertical, General included, gets
     * null, so callers must check for it; General trees go through buildGeneralCategoriesFromJson.
     */
    public static List<Category> buildFromJson(JsonElement json, Vertical v) {
        if (v.equals(Vertical.Jobs)) {
            return buildJobCategoriesFromJson(json, v);
        }

        if (v == Vertical.Homes) {
            return buildHomeCategoriesFromJson(json, v);
        } else if (v == Vertical.Services) {
            return buildServiceCategoriesFromJson(json, v);
        }

        return null;
    }

    /**
     * Parses one node of the General tree and returns null when the element is not an object. The
     * caller supplies the sequence, the child flag and the parent's origin id, because a node's
     * place in the tree is not read from the node.
     */
    public static Category getGeneralCategoryFromJson(JsonElement json, int currentSequence, boolean isChild, String parentId) {
        Category c = null;
        JsonObject o = JsonHelper.jsonObjectFromElement(json);
        if (o != null) {
            String categoryId = JsonHelper.getStringFromObject(o, "id", "");
            String compoundId = String.format("%s_%s", Vertical.General.toString(), categoryId);

            c = new Category();
            c.setCatId(categoryId);
            // The title is trimmed so that names match the trimmed blacklist check and equality
            // lookups such as queryCategoryWithName.
            c.setName(JsonHelper.getStringFromObject(o, "title", "").trim());
            c.setListingCount(JsonHelper.getIntFromObject(o, "listingCount", 0));
            c.setParentId(parentId);
            c.setSequence(currentSequence);
            c.setIsChild(isChild);
            c.setActive(true);
            c.setDeprecated(JsonHelper.getBooleanFromObject(o, "deprecated", false));
            c.setId(compoundId);
            c.setListingType(Vertical.General.toString());

            c.setMoved(JsonHelper.getBooleanFromObject(o, "moved", false));
            c.setNew(JsonHelper.getBooleanFromObject(o, "new", false));
            // Defaulting to null keeps missing moved targets empty, which is how getListMovedText
            // decides whether to build a message.
            c.setMovedCategoryName(JsonHelper.getStringFromObject(o, "newCategory", null));
            c.setMovedSubcategoryName(JsonHelper.getStringFromObject(o, "newSubcategory", null));
            c.setFeaturePrice(JsonHelper.getIntFromElement(o, "featurePrice", 0));
            c.setRenewFee((float) JsonHelper.getDoubleFromElement(o, "renewFee", 0));
            c.setRenewRentalFee((float) JsonHelper.getDoubleFromElement(o, "renewRentalFee", 0));

            // If "listingTypes" is absent or not an object, the Sale, Wanted and Rent flags keep
            // their default of false.
            JsonObject listingTypes = JsonHelper.jsonObjectFromElement(o.get("listingTypes"));
            if (listingTypes != null) {
                c.setIsForSale(JsonHelper.getBooleanFromObject(listingTypes, "Sale", false));
                c.setIsWanted(JsonHelper.getBooleanFromObject(listingTypes, "Wanted", false));
                c.setIsForRent(JsonHelper.getBooleanFromObject(listingTypes, "Rent", false));
            }
        }

        return c;
    }

    /**
     * Iterates the "categoryTree" object's entries in order, adding each accepted parent and then
     * its accepted children, so the list interleaves a parent with its subcategories. A missing
     * tree gives an empty list.
     */
    public static List<Category> buildGeneralCategoriesFromJson(JsonElement json) {
        ArrayList<Category> categoryList = new ArrayList<>();

        JsonObject root = JsonHelper.getJsonObjectUnderElement(json, "categoryTree");
        if (root != null) {
            int currentSequence = 0;
            for (Map.Entry<String, JsonElement> parentEntry : root.entrySet()) {
                Category parent = getGeneralCategoryFromJson(parentEntry.getValue(), currentSequence, false, "");
                if (parent != null) {
                    // The counter advances for every parsed parent, blacklisted ones included, so
                    // stored sequences can have gaps. Sorting is unaffected.
                    ++currentSequence;
                    if (acceptableCategory(parent)) {
                        categoryList.add(parent);
                    }

                    // A parent is deprecated unless it has an accepted, non-deprecated child
                    JsonObject subContainer = JsonHelper.getJsonObjectUnderElement(parentEntry.getValue(), "subCategories");
                    // Starts as true and is cleared by any accepted, non-deprecated child. A
                    // parent with no "subCategories" object therefore ends up deprecated.
                    boolean isDeprecated = true;
                    if (subContainer != null) {
                        int cs = 0;
                        for (Map.Entry<String, JsonElement> e : subContainer.entrySet()) {
                            JsonElement subElement = e.getValue();
                            // Child sequences restart at 0 for each parent, and the child stores
                            // the parent's origin catId so the parentId queries can match it.
                            Category child = getGeneralCategoryFromJson(subElement, cs, true, parent.getCatId());
                            if (child != null) {
                                ++cs;
                                if (acceptableCategory(child)) {
                                    categoryList.add(child);
                                    if (!child.isDeprecated()) {
                                        isDeprecated = false;
                                    }
                                }
                            }
                        }
                    }

                    // The deprecated flag is only ever raised here, never cleared, so a parent the
                    // server marked deprecated stays deprecated. The parent object is already in
                    // categoryList, so the change reaches the returned list.
                    if (isDeprecated) {
                        parent.setDeprecated(isDeprecated);
                    }
                }
            }
        }
        return categoryList;
    }

    /**
     * Trims before the lookup so padded names still match. Calls getName on the category, so every
     * caller passes a parsed category, which always has a non-null name.
     */
    private static boolean acceptableCategory(Category category) {
        return !blacklist.contains(category.getName().trim());
    }

    /******************************
     * Short Hand for Database I/O
     ******************************/
    public static void markInactiveFor(Vertical v) {
        // Sets active to false on every stored row of the vertical inside one transaction. When it
        // runs before upsertToRealm, categories missing from the new list remain hidden from all
        // queries.
        Realm realm = DataStore.Companion.getRealm();
        realm.beginTransaction();
        RealmResults<Category> categories =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .findAll();
        for (int i = 0; i < categories.size(); ++i) {
            Category c = categories.get(i);
            c.setActive(false);
        }

        realm.commitTransaction();
    }

    /**
     * Writes all categories in one transaction and inserts or overwrites each by its compound id.
     */
    public static void upsertToRealm(List<Category> categories) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        for (Category category : categories) {
            // Active is forced to true before copying, which undoes markInactiveFor for every
            // category in the new list.
            category.setActive(true);
            realm.copyToRealmOrUpdate(category);
        }
        realm.commitTransaction();
    }

    /**
     * Matches an active top-level row of the vertical by origin id, and returns null when there is
     * none.
     */
    public static Category queryParentCategory(Realm realm, Vertical v, String categoryId) {
        Category found =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("isChild", false)
                        .equalTo("catId", categoryId)
                        .equalTo("active", true)
                        .findFirst();
        return found;
    }

    public static List<Category> queryAllCategories(Vertical v) {
        return queryAllCategories(DataStore.Companion.getRealm(), v);
    }

    /**
     * Returns all active rows of the vertical, parents and children together. Unlike the parent
     * and child queries, it always sorts by name.
     */
    public static List<Category> queryAllCategories(Realm realm, Vertical v) {
        RealmResults<Category> categories =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("active", true)
                        .findAll();
        return categories.sort("name");
    }

    public static List<Category> queryParentCategories(Realm realm, Vertical v) {
        RealmResults<Category> categories =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("isChild", false)
                        .equalTo("active", true)
                        .findAll();
        // ListingTypeMeta decides per vertical whether parents are listed by name or in the order
        // the server sent them.
        if (ListingTypeMeta.isCategoriesAlphabetized(v)) {
            return categories.sort("name");
        } else {
            return categories.sort("sequence");
        }
    }

    public static List<Category> queryParentCategories(Vertical v) {
        return queryParentCategories(DataStore.Companion.getRealm(), v);
    }

    /**
     * Requires both the parent's and the child's origin ids, because the same child id can appear
     * under different parents.
     */
    public static Category queryChildCategory(Realm realm, Vertical v, String parentCatId, String childCatId) {
        Category found =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("isChild", true)
                        .equalTo("parentId", parentCatId)
                        .equalTo("catId", childCatId)
                        .equalTo("active", true)
                        .findFirst();
        return found;
    }

    /**
     * Matches on the child's origin id alone and returns the first active subcategory with that id
     * under any parent.
     */
    public static Category queryChildCategory(Realm realm, Vertical v, String childCatId) {
        Category found =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("isChild", true)
                        .equalTo("catId", childCatId)
                        .equalTo("active", true)
                        .findFirst();
        return found;
    }

    /**
     * The same sorting rule applies to a single parent's active subcategories, where sequence is
     * the position within that parent.
     */
    public static List<Category> queryChildCategories(Realm realm, Vertical v, String parentCatId) {
        RealmResults<Category> categories =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("isChild", true)
                        .equalTo("parentId", parentCatId)
                        .equalTo("active", true)
                        .findAll();

        if (ListingTypeMeta.isCategoriesAlphabetized(v)) {
            return categories.sort("name");
        } else {
            return categories.sort("sequence");
        }
    }

    public static List<Category> queryChildCategories(Vertical v, String parentCatId) {
        return queryChildCategories(DataStore.Companion.getRealm(), v, parentCatId);
    }

    /**
     * Matches either level, and returns the first active row of the vertical with this exact,
     * case-sensitive name.
     */
    public static Category queryCategoryWithName(Realm realm, Vertical v, String name) {
        return
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("name", name)
                        .equalTo("active", true)
                        .findFirst();
    }

    public static Category queryCategoryWithName(Realm realm, Vertical v, String name, boolean isChild) {
        return
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("name", name)
                        .equalTo("isChild", isChild)
                        .equalTo("active", true)
                        .findFirst();
    }

    public static Category queryChildCategoryWithName(Realm realm, Vertical v, String name, String parentId) {
        RealmQuery<Category> query =
                realm.where(Category.class)
                        .equalTo("listingType", v.toString())
                        .equalTo("name", name)
                        .equalTo("isChild", true)
                        .equalTo("active", true);

        // The parent filter is applied only for a non-empty parentId; with null or "" the first
        // active child of that name under any parent is returned.
        if (!TextUtils.isEmpty(parentId)) {
            query.equalTo("parentId", parentId);
        }

        return query.findFirst();
    }

    // used by feature/categories/{GeneralParent,Service}CategoryListActivity.kt, which list categories as options
    public boolean getHasSubcategories() {
        // Derived from isChild alone: every top-level category reports true, even one with no
        // stored children, and every subcategory reports false.
        return !isChild;
    }

    public String getSlug() {
        // Trims, lowercases and turns spaces into hyphens, so " Home Decor " becomes "home-decor".
        // A null name gives null.
        return name == null ? null : name.trim().toLowerCase().replace(' ', '-');
    }

    /** The parent's id for a subcategory, else its own. */
    public String getCategoryId() {
        // Yields the parent's origin id for a subcategory and the row's own origin id otherwise,
        // so both levels report the top-level category.
        return isChild ? parentId : catId;
    }

    /** Its id for a subcategory, else none. */
    public String getSubcategoryId() {
        // Returns the compound primary key, such as "General_45", rather than the origin catId,
        // and null for a top-level row.
        return isChild ? id : null;
    }

    /**
     * Reads the same field as getListingCount.
     */
    public int getCount() {
        return listingCount;
    }

    // used by mylistings/ManageListingFragment: what renewing a listing of this category costs (for rent, renewRentalFee)
    private float renewFee;
    /**
     * Parsed from "renewRentalFee" as a double and narrowed to float, defaulting to 0.
     */
    private float renewRentalFee;

    public float getRenewFee() {
        return renewFee;
    }

    public void setRenewFee(float renewFee) {
        this.renewFee = renewFee;
    }

    public float getRenewRentalFee() {
        return renewRentalFee;
    }

    public void setRenewRentalFee(float renewRentalFee) {
        this.renewRentalFee = renewRentalFee;
    }
}
