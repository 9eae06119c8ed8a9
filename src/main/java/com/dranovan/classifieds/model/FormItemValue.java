package com.dranovan.classifieds.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.realm.RealmObject;

/**
 * One field of a search form: its key and either a single value or several, plus the picker
 * values that were chosen (so the form can show them again). Stored with RefineOptions; the lists
 * are kept as JSON strings.
 */
public class FormItemValue extends RealmObject {

    private static final Type STRING_LIST = new TypeToken<ArrayList<String>>() { }.getType();
    private static final Type SELECT_VALUE_LIST = new TypeToken<ArrayList<SelectValue>>() { }.getType();
    private static final Type NODE_LIST = new TypeToken<ArrayList<TreeNodeSelectValue>>() { }.getType();

    private boolean multiple;
    private String keyName;
    private String singleValue;
    private String multipleValuesJson;
    private String selectValuesJson;
    private String selectNodesJson;

    /** Whether the search screen shows this item as chosen. */
    private boolean selected;

    public FormItemValue() {
    }

    public static FormItemValue build(String keyName, String value) {
        FormItemValue item = new FormItemValue();
        item.keyName = keyName;
        item.singleValue = value;
        return item;
    }

    public static FormItemValue build(String keyName, String value, List<SelectValue> selectValues) {
        FormItemValue item = build(keyName, value);
        item.setSelectValues(selectValues);
        return item;
    }

    /** With asMultiple the single value is sent as a one-element list (nothing for an empty one). */
    public static FormItemValue build(String keyName, String value, boolean asMultiple) {
        if (!asMultiple) {
            return build(keyName, value);
        }
        ArrayList<String> values = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            values.add(value);
        }
        return build(keyName, values);
    }

    public static FormItemValue build(String keyName, List<String> values) {
        FormItemValue item = new FormItemValue();
        item.keyName = keyName;
        item.multiple = true;
        item.setMultipleValues(values);
        return item;
    }

    public static FormItemValue build(String keyName, List<String> values, List<SelectValue> selectValues) {
        FormItemValue item = build(keyName, values);
        item.setSelectValues(selectValues);
        return item;
    }

    /** Several values with the tree picker's chosen nodes (makes with their models ...). */
    public static FormItemValue buildWithNodeValues(String keyName, List<String> values, List<?> nodes) {
        FormItemValue item = build(keyName, values);
        item.selectNodesJson = nodes != null ? new Gson().toJson(nodes) : null;
        return item;
    }

    public static FormItemValue deepCopy(FormItemValue other) {
        if (other == null) {
            return null;
        }
        FormItemValue copy = new FormItemValue();
        copy.multiple = other.multiple;
        copy.keyName = other.keyName;
        copy.singleValue = other.singleValue;
        copy.multipleValuesJson = other.multipleValuesJson;
        copy.selectValuesJson = other.selectValuesJson;
        copy.selectNodesJson = other.selectNodesJson;
        copy.selected = other.selected;
        return copy;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("multiple", multiple);
        json.addProperty("keyName", keyName);
        json.addProperty("singleValue", singleValue);
        json.addProperty("multipleValuesJson", multipleValuesJson);
        json.addProperty("selectValuesJson", selectValuesJson);
        json.addProperty("selectNodesJson", selectNodesJson);
        return json;
    }

    /** Null for anything but an object with a keyName. */
    public static FormItemValue fromJson(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject json = element.getAsJsonObject();
        String keyName = string(json, "keyName");
        if (keyName == null) {
            return null;
        }
        FormItemValue item = new FormItemValue();
        item.keyName = keyName;
        JsonElement multiple = json.get("multiple");
        item.multiple = multiple != null && multiple.isJsonPrimitive() && multiple.getAsBoolean();
        item.singleValue = string(json, "singleValue");
        item.multipleValuesJson = string(json, "multipleValuesJson");
        item.selectValuesJson = string(json, "selectValuesJson");
        item.selectNodesJson = string(json, "selectNodesJson");
        return item;
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getSingleValue() {
        return singleValue;
    }

    public void setSingleValue(String singleValue) {
        this.singleValue = singleValue;
    }

    public ArrayList<String> getMultipleValues() {
        if (multipleValuesJson == null) {
            return multiple ? new ArrayList<String>() : null;
        }
        ArrayList<String> values = new Gson().fromJson(multipleValuesJson, STRING_LIST);
        return values != null ? values : new ArrayList<String>();
    }

    public void setMultipleValues(List<String> values) {
        this.multipleValuesJson = values != null ? new Gson().toJson(values) : null;
    }

    /** The picker values chosen for this item; null when none were kept (the forms then look the single value up). */
    public ArrayList<SelectValue> getSelectValues() {
        if (selectValuesJson == null) {
            return null;
        }
        ArrayList<SelectValue> values = new Gson().fromJson(selectValuesJson, SELECT_VALUE_LIST);
        return values != null ? values : new ArrayList<SelectValue>();
    }

    public void setSelectValues(List<SelectValue> selectValues) {
        this.selectValuesJson = selectValues != null ? new Gson().toJson(selectValues) : null;
    }

    /** The tree picker's chosen nodes (makes with their models ...); empty when none were kept. */
    public ArrayList<TreeNodeSelectValue> getSelectNodes() {
        if (selectNodesJson == null) {
            return new ArrayList<>();
        }
        ArrayList<TreeNodeSelectValue> nodes = new Gson().fromJson(selectNodesJson, NODE_LIST);
        return nodes != null ? nodes : new ArrayList<TreeNodeSelectValue>();
    }

    /** Whether value is this item's single value or one of its values. */
    public boolean contains(String value) {
        if (value == null) {
            return false;
        }
        if (!multiple) {
            return value.equals(singleValue);
        }
        return getMultipleValues().contains(value);
    }

    /** The value as text: the single value, or the values joined by commas. */
    public String valueString() {
        if (!multiple) {
            return singleValue;
        }
        return String.join(",", getMultipleValues());
    }

    /** The key, under the name the search screens use. */
    public String getName() {
        return keyName;
    }

    public void setName(String name) {
        this.keyName = name;
    }

    /** The single value, under the name the search screens use. */
    public String getValue() {
        return singleValue;
    }

    public void setValue(String value) {
        this.multiple = false;
        this.singleValue = value;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
