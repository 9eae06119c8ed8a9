package com.dranovan.classifieds.feature.search.refine

import appconfig.AppConfig
import appdata.AppData
import appdata.AppDataImpl
import base.BaseActivity
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import refine.RefineFragment

// The names the search and refine screens give the app data, options and forms they use.

fun BaseActivity.getAppData(): AppData = appData

/** Verticals whose results are the compose results screen. */
fun AppData.isComposeVertical(vertical: Vertical) = AppConfig.isComposeResultsEnabled(vertical)

/** The options the search screen hands to the results (and Saved) screen it opens or returns to. */
val AppData.refineOptions: RefineOptions? get() = (this as AppDataImpl).refineOptions
fun AppData.setRefineOptions(options: RefineOptions?) {
    (this as AppDataImpl).refineOptions = options
    com.dranovan.classifieds.model.AppData.resultRefineOptions = options
}

/** The shown results' options that the refine screen edits, and the edited ones it returns. */
val AppDataImpl.searchOptions: RefineOptions? get() = com.dranovan.classifieds.model.AppData.editingRefineOptions
var AppDataImpl.refinedOptions: RefineOptions?
    get() = com.dranovan.classifieds.model.AppData.resultRefineOptions
    set(value) { com.dranovan.classifieds.model.AppData.resultRefineOptions = value }

fun RefineOptions.removeFormItemValue(key: String) = remove(key)
fun RefineOptions.addFormItemValue(item: FormItemValue) = add(item)
fun RefineOptions.removeFormItem(key: String) = remove(key)
fun RefineOptions.addFormItem(item: FormItemValue) = add(item)

var FormItemValue.key: String?
    get() = name
    set(value) { name = value }
var FormItemValue.isDefault: Boolean
    get() = selected
    set(value) { selected = value }

fun RefineFragment.setRefineOptions(options: RefineOptions?) { refineOptions = options }
fun RefineFragment.bindOptions(options: RefineOptions?) { refineOptions = options }
fun RefineFragment.updateQuery(query: String?) = handleKeywordTextChange(query)
fun RefineFragment.updateCategory(category: String?) = handleKeywordTextChange(category)
