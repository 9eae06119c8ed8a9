/*
 * Debug screen for a custom SRP setup. The top checkbox mirrors AppDataImpl.useCustomSrpJson.
 * Below it, each of the view model's categories gets a checkbox that is on when the JSON stored
 * under "debug_custom_srp_json" sets that category to 1. These checkboxes can only be changed
 * while the custom flag is on. Each toggle replaces the Compose state list and passes the whole
 * list to the view model to save. The screen ends with i18n("newSrpJson") under a label.
 */
package com.dranovan.classifieds.feature.debug

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import appdata.AppData
import appdata.AppDataImpl
import com.google.gson.JsonParser
import com.dranovan.classifieds.feature.debug.viewmodels.DebugNewSrpViewModel
import components.Checkbox
import config.i18n
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import spacing.SmallSpacer

@AndroidEntryPoint
class DebugNewSrpActivity : androidx.activity.ComponentActivity() {

  /**
   * Filled by the context-available listener below before onCreate runs; the screen casts it to
   * AppDataImpl, so it must be that type.
   */
  @Inject
  internal lateinit var appData: AppData
  private val viewModel by viewModels<DebugNewSrpViewModel>()

  // The field and the view model come from the app's component, as for the screens on base.BaseActivity.
  init { addOnContextAvailableListener { base.MembersInjection.inject(this, base.MembersInjection.appComponent(application), androidx.activity.ComponentActivity::class.java) } }
  /**
   * viewModels() builds the view model with this factory, which uses the app component, instead of
   * the default one.
   */
  override val defaultViewModelProviderFactory get() = di.ComponentViewModelFactory(base.MembersInjection.appComponent(application))

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      Scaffold { paddingValues ->
        DebugNewSrpScreen(paddingValues)
      }
    }
  }

  @Composable
  fun DebugNewSrpScreen(paddingValues: PaddingValues) {
    Column {
      // The stored flag is read only once, when the composable first runs; remember keeps the
      // local value across recompositions.
      var useCustomSrpJson by remember {
        mutableStateOf((appData as AppDataImpl).useCustomSrpJson)
      }
      Checkbox(
        label = "Use Custom SRP Json",
        isChecked = useCustomSrpJson,
        modifier = Modifier.fillMaxWidth()
      ) { checked ->
        useCustomSrpJson = checked
        (appData as AppDataImpl).useCustomSrpJson = checked
      }
      SmallSpacer()
      val initialCategoryEnablementStates = remember {
        // Reads the preference through the view model's appData. When nothing is stored, the
        // default object sets every listed key to 0, so all categories start off.
        val jsonString = (viewModel.appData as AppDataImpl).sharedPreferences.getString(
          "debug_custom_srp_json",
          "{\n" +
            "  \"classifieds\" : 0,\n" +
            "  \"cars\" : 0,\n" +
            "  \"jobs\" : 0,\n" +
            "  \"services\" : 0,\n" +
            "  \"homes\" : 0,\n" +
            "  \"rent\" : 0,\n" +
            "  \"floor\" : 0,\n" +
            "  \"communities\" : 0\n" +
            "}"
        )!!
        val jsonElement = JsonParser.parseString(jsonString)
        mutableStateOf(viewModel.categories.map { category ->
          // A category counts as enabled only when its JSON value is 1
          var value = 0
          // A stored value that is not a JSON object, such as an array, leaves every category off.
          val jsonObject = if (jsonElement.isJsonObject) jsonElement.asJsonObject else null
          if (jsonObject != null && jsonObject.has(category)) {
            if (jsonObject.get(category).isJsonPrimitive) {
              try {
                // For example, {"cars": 1} and {"cars": "1"} give on, {"cars": 2} gives off, and
                // {"cars": "yes"} or true throws NumberFormatException, which leaves cars off.
                value = jsonObject.get(category).asInt
              } catch (e: NumberFormatException) {
                // not a number: the category stays disabled
              }
            }
          }
          // Pairs follow the order of viewModel.categories, not the order of the JSON keys; a
          // category missing from the JSON is off.
          category to (value == 1)
        })
      }
      initialCategoryEnablementStates.value.forEachIndexed { index, categoryState ->
        val category = categoryState.first
        val enabled = categoryState.second
        Checkbox(
          label = category,
          isChecked = enabled,
          modifier = Modifier.fillMaxWidth(),
          isEnabled = useCustomSrpJson
        ) { newVal ->
          val updated = initialCategoryEnablementStates.value.toMutableList()
          // The state holds a list, so a new list has to be assigned for Compose to see the
          // change; changing the old list in place would not redraw the checkboxes.
          updated[index] = categoryState.first to newVal
          initialCategoryEnablementStates.value = updated
          // Every category's state is passed, not just the one that changed.
          viewModel.saveCustomSrpJson(updated)
        }
      }
      SmallSpacer()
      Text(text = "Remote Config Value:")
      Text(text = i18n("newSrpJson"))
    }
  }
}
