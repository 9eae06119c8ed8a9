package com.dranovan.classifieds.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One value a picker offers or a form field holds: the key sent to the server, the name shown in
 * the field, an optional group (the option type, parent category, make ...) and an extra string
 * (for example who pays a utility). Passed between screens as a Serializable extra.
 */
public class SelectValue implements Serializable {

    public String key;
    public String name;
    public String displayName;
    public String groupKey;
    public String extra;

    public SelectValue() {
    }

    public static SelectValue build(String key, String name, String groupKey, String displayName) {
        SelectValue value = new SelectValue();
        value.key = key;
        value.name = name;
        value.groupKey = groupKey;
        value.displayName = displayName;
        return value;
    }

    /** A plain string is its own key, name and display name; null gives null. */
    public static SelectValue buildFrom(String value) {
        if (value == null) {
            return null;
        }
        return build(value, value, null, value);
    }

    public static SelectValue buildFrom(BaseOption option) {
        if (option == null) {
            return null;
        }
        String displayName = option.getDisplayName() != null ? option.getDisplayName() : option.getName();
        return build(option.getKey(), option.getName(), option.getType(), displayName);
    }

    public static SelectValue buildFrom(BaseOption option, String extra) {
        SelectValue value = buildFrom(option);
        if (value != null) {
            value.extra = extra;
        }
        return value;
    }

    public static ArrayList<SelectValue> buildFrom(List<BaseOption> options) {
        ArrayList<SelectValue> values = new ArrayList<>();
        if (options != null) {
            for (BaseOption option : options) {
                SelectValue value = buildFrom(option);
                if (value != null) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    /** A category's key is its origin id (catId); its group is the parent category id. */
    public static SelectValue buildFrom(Category category) {
        if (category == null) {
            return null;
        }
        return build(category.getCatId(), category.getName(), category.getParentId(), category.getName());
    }

    public static SelectValue buildFrom(CarMake make) {
        if (make == null) {
            return null;
        }
        return build(make.getName(), make.getName(), null, make.getName());
    }

    /** A model's group is its make. */
    public static SelectValue buildFrom(CarModel model) {
        if (model == null) {
            return null;
        }
        return build(model.getModel(), model.getModel(), model.getMake(), model.getModel());
    }

    /** A trim's group is its model. */
    public static SelectValue buildFrom(CarTrim trim) {
        if (trim == null) {
            return null;
        }
        return build(trim.getName(), trim.getName(), trim.getModel(), trim.getName());
    }

    /** A sub-option (a count under a base option) is named by its value; its group is the base option. */
    public static SelectValue buildFrom(SubOption subOption) {
        if (subOption == null) {
            return null;
        }
        String group = subOption.getBaseOption() != null ? subOption.getBaseOption().getKey() : null;
        return build(subOption.getName(), subOption.getName(), group, subOption.getName());
    }

    /** A utility keeps who pays for it in extra. */
    public static SelectValue buildFrom(UtilityOption utility) {
        if (utility == null) {
            return null;
        }
        SelectValue value = build(utility.getKey(), utility.getName(), null, utility.getName());
        value.extra = utility.getPaidBy();
        return value;
    }
}
