package options;

import io.realm.RealmObject;

/**
 * One choice of a coded field of the place-an-ad form (a bed count, a perk, a heating type): the
 * field it belongs to, the value shown and the key sent. Kept with the listing being placed.
 */
public class ListingOption extends RealmObject {

    private String fieldName;
    private String value;
    private String key;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
