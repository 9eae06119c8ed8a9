package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import base.MembersInjection
import cars.CarRepository
import options.ApplyResult

/** The car repository of the app's component (the pickers' `@Inject` field, which their bases don't fill). */
private fun carRepository(activity: Activity): CarRepository =
    MembersInjection.provide(MembersInjection.appComponent(activity.application), CarRepository::class.java)

/** A make was picked: its models are loaded for the model picker. */
fun selectCarMake(activity: FieldCarMakeSelectActivity, make: ApplyResult) {
    carRepository(activity).loadModels(make.name)
}

/** A model of the make the picker was opened for (EXTRA_CAR_MAKE) was picked: its trims are loaded. */
fun selectCarModel(activity: FieldCarModelSingleSelectActivity, model: ApplyResult) {
    val make = activity.intent.getStringExtra("EXTRA_CAR_MAKE") ?: return
    carRepository(activity).loadTrims(make, model.name)
}

/** A model row under a make row was picked: its trims are loaded. */
fun selectCarModel(activity: FieldCarModelMultipleSelectActivity, make: String, model: String) {
    carRepository(activity).loadTrims(make, model)
}
