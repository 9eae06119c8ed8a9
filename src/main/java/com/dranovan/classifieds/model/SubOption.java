package com.dranovan.classifieds.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A value chosen under a base option, such as the number of spaces of a parking option. One row is
 * kept per base option and value.
 */
public class SubOption extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;
    private BaseOption baseOption;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BaseOption getBaseOption() {
        return baseOption;
    }

    /**
     * The stored sub-option of baseOption named name, created (and stored when a realm is given)
     * when there is none yet.
     */
    public static SubOption getForBaseOption(Realm realm, BaseOption baseOption, String name) {
        String id = (baseOption != null ? baseOption.getId() : "") + "_" + name;
        if (realm != null) {
            SubOption stored = realm.where(SubOption.class).equalTo("id", id).findFirst();
            if (stored != null) {
                return stored;
            }
        }
        SubOption subOption = new SubOption();
        subOption.id = id;
        subOption.name = name;
        subOption.baseOption = baseOption;
        if (realm != null) {
            boolean ownTransaction = !realm.isInTransaction();
            if (ownTransaction) {
                realm.beginTransaction();
            }
            subOption = realm.copyToRealmOrUpdate(subOption);
            if (ownTransaction) {
                realm.commitTransaction();
            }
        }
        return subOption;
    }

    // used by feature/pal/data/models/HomePalListing.kt (a parking capacity it builds)
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public BaseOption getOption() { return baseOption; }
    public void setOption(BaseOption option) { this.baseOption = option; }
}
