package com.dranovan.classifieds.model

import java.io.Serializable

/**
 * One value a picker offers or a form field holds: the key sent to the server, the name (value)
 * shown in the field, an optional group (the option type, parent category, make ...) and an extra
 * string (for example who pays a utility). The newer screens name it options.ApplyResult and also
 * give it a text, a group label, a description and data. Passed between screens as a
 * Serializable extra.
 */
open class SelectValue(
    @JvmField var key: String = "",
    @JvmField var name: String = ""
) : Serializable {
    @JvmField var displayName: String? = null
    @JvmField var groupKey: String? = null
    @JvmField var extra: String? = null
    /** The shown text: the display name, as the form rows read it. */
    var text: String
        get() = displayName ?: ""
        set(value) { displayName = value }
    @JvmField var label: String = ""
    var description: String? = null
    var data: String? = null

    /** The value a picker row stands for: the name. */
    var value: String
        get() = name
        set(value) { name = value }

    /** The text a chosen value shows in its form row: the display name. */
    var displayText: String
        get() = displayName ?: ""
        set(value) { displayName = value }

    /** The kind of value (how to apply: WEBSITE or KSL): the key. */
    var type: String
        get() = key
        set(value) { key = value }

    /** The utility picker's names: the option's id and its shown name. */
    var ID: String
        get() = key
        set(value) { key = value }
    var Type: String
        @JvmName("getShownName") get() = text
        @JvmName("setShownName") set(value) { text = value }

    companion object {
        @JvmStatic
        fun build(key: String?, name: String?, groupKey: String?, displayName: String?): SelectValue {
            val value = SelectValue(key ?: "", name ?: "")
            value.groupKey = groupKey
            value.displayName = displayName
            value.label = displayName ?: ""
            return value
        }

        /** A plain string is its own key, name and display name; null gives null. */
        @JvmStatic
        fun buildFrom(value: String?): SelectValue? =
            if (value == null) null else build(value, value, null, value)

        @JvmStatic
        fun buildFrom(option: BaseOption?): SelectValue? {
            if (option == null) return null
            // shown as the option's own name: a BaseOption's displayName is its field's ("Education")
            return build(option.key, option.name, option.type, option.name)
        }

        @JvmStatic
        fun buildFrom(option: BaseOption?, extra: String?): SelectValue? {
            val value = buildFrom(option)
            value?.extra = extra
            return value
        }

        /** A multi-pick row's values stand for their keys, as the picker's rows do, so the picker ticks them. */
        @JvmStatic
        fun buildFrom(options: List<BaseOption>?): ArrayList<SelectValue> {
            val values = ArrayList<SelectValue>()
            options?.forEach { option -> values.add(build(option.key, option.key, option.type, option.name)) }
            return values
        }

        /** A category's key is its origin id (catId); its group is the parent category id. */
        @JvmStatic
        fun buildFrom(category: Category?): SelectValue? =
            if (category == null) null else build(category.catId, category.name, category.parentId, category.name)

        @JvmStatic
        fun buildFrom(make: CarMake?): SelectValue? =
            if (make == null) null else build(make.name, make.name, null, make.name)

        /** A model's group is its make. */
        @JvmStatic
        fun buildFrom(model: CarModel?): SelectValue? =
            if (model == null) null else build(model.model, model.model, model.make, model.model)

        /** A trim's group is its model. */
        @JvmStatic
        fun buildFrom(trim: CarTrim?): SelectValue? =
            if (trim == null) null else build(trim.name, trim.name, trim.model, trim.name)

        /** A sub-option (a count under a base option) is named by its value; its group is the base option. */
        @JvmStatic
        fun buildFrom(subOption: SubOption?): SelectValue? {
            if (subOption == null) return null
            val group = subOption.baseOption?.key
            return build(subOption.name, subOption.name, group, subOption.name)
        }

        /** A utility keeps who pays for it in extra. */
        @JvmStatic
        fun buildFrom(utility: UtilityOption?): SelectValue? {
            if (utility == null) return null
            val value = build(utility.key, utility.name, null, utility.name)
            value.extra = utility.paidBy
            return value
        }

        /** A value with its key, shown as label. */
        @JvmStatic
        fun create(key: String, value: String, label: String = value): SelectValue =
            SelectValue(key, value).also {
                it.label = label
                it.text = label
                it.displayText = label
            }

        /** A category row: its name as value and text, its id as key, the parent's name as data. */
        @JvmStatic
        fun fromCategory(category: categories.CategoryEntry): SelectValue =
            create(category.id, category.name).also { it.data = category.parentName }

        /** A field option row: the value sent, with its label as text. */
        @JvmStatic
        fun fromOption(option: options.FieldOption): SelectValue = create(option.value, option.value, option.label)

        /** A plain string as its own key, value and text. */
        @JvmStatic
        fun fromString(value: String): SelectValue = create(value, value)
    }

    // used by feature/messages/newInbox/RefineInboxActivity.kt
    /** The shown name of the value. */
    val displayString: String
        get() = name
}
