/*
 * Drives a debug menu screen by building a list of menu groups from the current debug settings and
 * app data and publishing it through a state flow. Every user action goes through onAction, which
 * first writes the change: toggling a flag, picking or clearing an A/B option, resetting flags,
 * clearing survey storage or handing on a test exception. It then calls buildDebugMenu again, so
 * the published list always reflects freshly read values. Actions that need to tell the user
 * something also attach a message, which switches the state to the message variant.
 */
package com.dranovan.classifieds.feature.debug.viewmodels

import Jt.A0_2
import Jt.D_2
import Jt.s0_2
import ads.AdHelper
import events.AppEventSink as EventTracker
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import appdata.ApiEnvironment
import appdata.AppData
import appdata.AppDataImpl
import com.survicate.surveys.entities.survey.Workspace
import confirmation.ConfirmationUpgradeVariant
import debugmenu.AbTestItem
import debugmenu.DebugHelper
import debugmenu.DebugMenuGroup
import debugmenu.DebugMenuMessage
import debugmenu.DebugMenuMessageType
import debugmenu.FeatureFlagItem
import debugmenu.HelperItem
import debugoptions.DebugOptionStore
import debugsettings.DebugSettings
import debugstate.ClearAbTestOption
import debugstate.DebugMenuAction
import debugstate.DebugMenuMessageState
import debugstate.DebugMenuState
import debugstate.Refresh
import debugstate.ResetFeatureFlags
import debugstate.ResetSurveys
import debugstate.SelectAbTestOption
import debugstate.ThrowTestException
import debugstate.ToggleFeature
import events.TrackingEvent
import experiments.UpgradeExperiment
import features.AbTestFeature
import features.BoltFeature
import features.NativeFeature
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import messages.MessagesLifecycleManager
import mylistings.MyListingsUpgradeVariant
import selection.SelectionOption

class DebugMenuViewModel(
    val optionStore: DebugOptionStore,
    val eventTracker: EventTracker,
    messagesLifecycleManager: MessagesLifecycleManager,
) : ViewModel() {

    /**
     * Built eagerly during construction, so optionStore must already hold settings and app data of
     * the concrete types that buildDebugMenu casts to. A wrong type makes creating the ViewModel
     * fail with a ClassCastException. The type is Any because the flow holds either a
     * DebugMenuState or a DebugMenuMessageState.
     */
    val mutableState = MutableStateFlow<Any>(buildDebugMenu().let(::DebugMenuState))
    val state = mutableState.asStateFlow()

    fun onAction(action: DebugMenuAction) {
        // Each branch yields either a message for the user or null. All of a branch's writes
        // finish before the shared tail below rebuilds the menu.
        val toast = when (action) {
            is ToggleFeature -> {
                (optionStore.settings as DebugSettings).setFeatureEnabled(
                    action.item.feature,
                    action.item.isEnabled,
                )
                // Changing either API endpoint option asks for an app restart.
                when (action.item.feature.ordinal) {
                    // These ordinals must stay the positions of the two endpoint features in
                    // NativeFeature, because buildDebugMenu reads ordinals 8 and 9 from the
                    // endpoint preferences.
                    8,
                    9,
                    -> DebugMenuMessage(DebugMenuMessageType.RESTART_APP)

                    else -> null
                }
                    .also {
                        // Tracked only when a flag is switched on; switching one off records
                        // nothing.
                        if (action.item.isEnabled) {
                            eventTracker.track(TrackingEvent.FeatureFlagDependent)
                        }
                    }
            }

            // Writes nothing, but the shared tail still rebuilds the menu, so the screen re-reads
            // all stored values.
            Refresh -> null

            // Disables every NativeFeature and clears every A/B selection through the same setters
            // the single-item actions use, then shows a reset message.
            ResetFeatureFlags -> {
                val settings = optionStore.settings as DebugSettings
                NativeFeature.entries.forEach { feature ->
                    settings.setFeatureEnabled(feature, false)
                }
                AbTestFeature.entries.forEach { feature ->
                    settings.setSelectedOption(feature, null)
                }
                val appData = optionStore.appData as AppDataImpl
                // Also writes false to one app-data preference directly, outside the per-feature
                // loops.
                appData.featureFlagsPreference.setValue(AppDataImpl.delegatedProperties[28], false)
                DebugMenuMessage(DebugMenuMessageType.FEATURE_FLAG_RESET)
            }

            ResetSurveys -> {
                // Clears the stored state of the Survicate SDK.
                G9.a_2.j()
                val client = G9.a_2.g.c as gp.l
                val surveysStore = client.a
                (surveysStore.b as SharedPreferences).edit().clear().apply()
                // The survey store's preferences file is cleared entirely, but here only these two
                // keys are removed, and any other keys in this file remain.
                val eventsStore = client.b
                (eventsStore.b as SharedPreferences).edit()
                    .remove("surveySeenEventsToSend")
                    .remove("answersToSend")
                    .apply()
                val cache = client.c
                cache.c = null
                (cache.d as LinkedHashMap<*, *>).clear()
                cache.b = false
                val emptyValue = Sr.v_2.a
                cache.e = emptyValue
                val workspace = cache.c as Workspace?
                client.e.b(workspace)
                val storedSurveys = surveysStore.C()
                client.f.b(storedSurveys)
                val seenEvents = eventsStore.H()
                client.g.b(seenEvents)
                val answers = eventsStore.G()
                client.h.b(answers)
                val manager = G9.a_2.g.b as kq.l
                // These fields are reset while holding the manager's monitor, so the changes
                // happen together with respect to any other code that synchronizes on the same
                // object.
                synchronized(manager) {
                    val managerCache = manager.b
                    managerCache.e = emptyValue
                    manager.d.b = false
                    val jobs = manager.e
                    // Either job may be null, and the safe calls skip a missing one.
                    val firstJob: s0_2? = jobs.e as A0_2?
                    firstJob?.k(null)
                    val secondJob: s0_2? = jobs.f as A0_2?
                    secondJob?.k(null)
                    jobs.d = emptyValue
                    D_2.h((manager.g as Ap.g_2).a.b)
                }
                (G9.a_2.g.d as gp.z_2).a()
                DebugMenuMessage(DebugMenuMessageType.SURVEY_RESET)
            }

            ThrowTestException -> {
                val exception = Exception("Test Exception from Debug")
                val core = bd.b_2.a().a
                val message = Rd.i_2.m(core, exception, core.o.a)
                // The test exception is created but never thrown here. It is only passed further
                // when the preceding call returns a non-null message, and this action always
                // produces no toast.
                if (message != null) {
                    if (Le.g_2.b) {
                        V7.c_2.a(Le.g_2.e(), 6, message, exception, emptyMap())
                    }
                }
                null
            }

            is SelectAbTestOption -> {
                (optionStore.settings as DebugSettings).setSelectedOption(action.feature, action.selection)
                // A/B picks show no message; the rebuilt menu carries the new selection.
                null
            }

            is ClearAbTestOption -> {
                (optionStore.settings as DebugSettings).setSelectedOption(action.feature, null)
                null
            }
        }
        // Both paths rebuild the whole menu. A non-null message switches to the message state,
        // which carries the same groups plus the toast.
        if (toast != null) {
            mutableState.value = DebugMenuMessageState(buildDebugMenu(), toast)
            return
        }
        mutableState.value = DebugMenuState(buildDebugMenu())
    }

    /**
     * Reads every value anew on each call, with no caching, so the result is only as current as
     * the moment it was built.
     */
    fun buildDebugMenu(): List<DebugMenuGroup> {
        // Each DebugHelper becomes a HelperItem that carries only its title.
        val nativeFeatureFlags = DebugHelper.values().map { helper ->
            HelperItem(helper.title)
        }
        val helpers = DebugMenuGroup(
            "Helpers",
            nativeFeatureFlags,
        )
        // For each BoltFeature, every NativeFeature is read and only then filtered by its bolt
        // value, so each flag is read once per group. For example, two BoltFeature values and 36
        // flags give 72 reads, and each group keeps only the flags whose bolt matches it.
        val boltFeatures = BoltFeature.values().map { boltFeatureRequired ->
            val nativeFeatures = NativeFeature.values().map { nativeFeature ->
                val settings = optionStore.settings as DebugSettings
                val appData = settings.appData as AppData
                // Dispatch is by ordinal, so reordering NativeFeature changes which preference
                // each item reads. An ordinal above 35 reaches the else branch and throws, which
                // fails the whole menu build.
                val isEnabled = when (nativeFeature.ordinal) {
                    0 -> (appData as AppDataImpl).option0Preference.getValue(AppDataImpl.delegatedProperties[27])
                    1 -> (appData as AppDataImpl).option1Preference.getValue(AppDataImpl.delegatedProperties[24])
                    // This one flag is read from the ad helper rather than from app data.
                    2 -> (settings.adHelper as AdHelper).enabled
                    3 -> (appData as AppDataImpl).option3Enabled
                    4 -> (appData as AppDataImpl).isOption4Enabled()
                    5 -> (appData as AppDataImpl).option5Preference.getValue(AppDataImpl.delegatedProperties[11])
                    6 -> (appData as AppDataImpl).isOption6Enabled()
                    7 -> (appData as AppDataImpl).option7Preference.getValue(AppDataImpl.delegatedProperties[12])
                    8 -> {
                        // The stored string falls back to "Production" when it is missing or null.
                        // Any other value must be an ApiEnvironment name, because valueOf throws
                        // IllegalArgumentException otherwise. The item shows as enabled for any
                        // environment other than Production.
                        val endpoint = (appData as AppDataImpl).getPreferences()
                            .getString("servicesApiEndpoint", "Production") ?: "Production"
                        ApiEnvironment.valueOf(endpoint) != ApiEnvironment.Production
                    }

                    9 -> {
                        // Same rule as above, applied to the apiEndpoint key.
                        val endpoint = (appData as AppDataImpl).getPreferences()
                            .getString("apiEndpoint", "Production") ?: "Production"
                        ApiEnvironment.valueOf(endpoint) != ApiEnvironment.Production
                    }

                    10 -> (appData as AppDataImpl).isOption10Enabled()
                    11 -> (appData as AppDataImpl).isOption11Enabled()
                    12 -> (appData as AppDataImpl).option12Preference.getValue(AppDataImpl.delegatedProperties[4])
                    13 -> (appData as AppDataImpl).isOption13Enabled()
                    14 -> (appData as AppDataImpl).option14Preference.getValue(AppDataImpl.delegatedProperties[10])
                    15 -> (appData as AppDataImpl).isOption15Enabled()
                    16 -> (appData as AppDataImpl).option16Preference.getValue(AppDataImpl.delegatedProperties[9])
                    17 -> (appData as AppDataImpl).option17Preference.getValue(AppDataImpl.delegatedProperties[8])
                    18 -> (appData as AppDataImpl).option18Preference.getValue(AppDataImpl.delegatedProperties[5])
                    19 -> (appData as AppDataImpl).isOption19Enabled()
                    20 -> (appData as AppDataImpl).option20Preference.getValue(AppDataImpl.delegatedProperties[31])
                    21 -> (appData as AppDataImpl).option21Preference.getValue(AppDataImpl.delegatedProperties[25])
                    22 -> (appData as AppDataImpl).option22Preference.getValue(AppDataImpl.delegatedProperties[13])
                    23 -> (appData as AppDataImpl).option23Preference.getValue(AppDataImpl.delegatedProperties[14])
                    24 -> (appData as AppDataImpl).isOption24Enabled()
                    25 -> (appData as AppDataImpl).isOption25Enabled()
                    26 -> (appData as AppDataImpl).isOption26Enabled()
                    27 -> (appData as AppDataImpl).option27Preference.getValue(AppDataImpl.delegatedProperties[33])
                    28 -> (appData as AppDataImpl).isOption28Enabled()
                    29 -> (appData as AppDataImpl).isOption29Enabled()
                    30 -> (appData as AppDataImpl).option30Preference.getValue(AppDataImpl.delegatedProperties[17])
                    31 -> (appData as AppDataImpl).option31Preference.getValue(AppDataImpl.delegatedProperties[18])
                    32 -> (appData as AppDataImpl).option32Preference.getValue(AppDataImpl.delegatedProperties[19])
                    33 -> (appData as AppDataImpl).option33Preference.getValue(AppDataImpl.delegatedProperties[20])
                    34 -> (appData as AppDataImpl).option34Preference.getValue(AppDataImpl.delegatedProperties[21])
                    35 -> (appData as AppDataImpl).option35Preference.getValue(AppDataImpl.delegatedProperties[22])
                    else -> throw Ck.b_2(0, 0)
                }
                FeatureFlagItem(
                    nativeFeature,
                    isEnabled,
                )
            }.filter { it.feature.bolt == boltFeatureRequired }
            DebugMenuGroup(
                boltFeatureRequired.name,
                nativeFeatures,
            )
        }
        val abTestFeatures = AbTestFeature.entries.map { abTestFeature ->
            val settings = optionStore.settings as DebugSettings
            // Maps each A/B feature to its experiment by ordinal, so a third AbTestFeature entry
            // would throw here.
            val experiment = when (abTestFeature.ordinal) {
                0 -> UpgradeExperiment.MyListingsUpgrade
                1 -> UpgradeExperiment.ConfirmationUpgrade
                else -> throw Ck.b_2(0, 0)
            }
            val upgradeType = (settings.appData as AppDataImpl).getSelectedVariant(experiment)
            // Compares the stored variant with each entry of that experiment's variant enum. When
            // nothing matches, including a null result, the item falls back to "CONTROL" for
            // MyListingsUpgrade and to "NONE" for ConfirmationUpgrade.
            val selectedOption = when (experiment.ordinal) {
                0 -> MyListingsUpgradeVariant.entries.find { it == upgradeType }?.name?.let(::SelectionOption)
                    ?: SelectionOption("CONTROL")

                1 -> ConfirmationUpgradeVariant.entries.find { it == upgradeType }?.name?.let(::SelectionOption)
                    ?: SelectionOption("NONE")

                else -> throw Ck.b_2(0, 0)
            }
            AbTestItem(
                abTestFeature,
                selectedOption,
            )
        }
        val abTests = DebugMenuGroup(
            "A/B Tests",
            abTestFeatures,
        )
        return Sr.o_2.S0(boltFeatures, Sr.o_2.T0(abTests, P9.a_2.H(helpers)))
    }
}
