/*
 * Debug screen for editing, for each message type, the three optional numbers of an
 * IntervalAndCount: start, interval and count. The view model's state flow is collected as Compose
 * state, and each entry becomes one LazyColumn item drawn by MessageRow. A field edit does not
 * change the row directly. Instead it copies the current IntervalAndCount with one number replaced
 * and sends it to setInterval. The row shows the new number only after the view model's state
 * emits it.
 */
package com.dranovan.classifieds.feature.debug

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dranovan.classifieds.feature.debug.viewmodels.DebugStackedMessagesViewModel
import textfields.LabeledTextField
import dagger.hilt.android.AndroidEntryPoint
import messages.IntervalAndCount
import messages.MessageType

@AndroidEntryPoint
class DebugStackedMessagesActivity : androidx.activity.ComponentActivity() {

  private val viewModel by viewModels<DebugStackedMessagesViewModel>()

  /**
   * viewModels() uses this factory, built from the app component, to create
   * DebugStackedMessagesViewModel.
   */
  override val defaultViewModelProviderFactory get() = di.ComponentViewModelFactory(base.MembersInjection.appComponent(application))

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      Scaffold { paddingValues ->
        DebugStackedMessagesScreen(viewModel, paddingValues)
      }
    }
  }

  @Composable
  fun DebugStackedMessagesScreen(
    model: DebugStackedMessagesViewModel,
    paddingValues: PaddingValues,
  ) {
    // Collecting redraws the list each time the view model emits a new state.
    val messageTypeAndIntervals by model.state.collectAsState()
    LazyColumn(
      modifier = Modifier.fillMaxSize().padding(paddingValues),
      contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
      // Each entry is split into its message type and its IntervalAndCount, and one item is added
      // per entry in iteration order.
      messageTypeAndIntervals.forEach { (messageType, interval) ->
        item {
          // The lambda keeps this row's messageType, so each edit updates the right entry.
          MessageRow(messageType, interval) { model.setInterval(messageType, it) }
        }
      }
    }
  }

  @Composable
  fun MessageRow(
    messageType: MessageType,
    interval: IntervalAndCount,
    onIntervalChange: (IntervalAndCount) -> Unit,
  ) {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // Uses messageType.name as the heading.
      Text(
        text = messageType.name,
        style = MaterialTheme.typography.headlineLarge
      )
      // Empty fields stand for values that are not set
      LabeledTextField(
        value = interval.start?.toString() ?: "",
        label = stringResource(2131952317),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        onValueChange = { onIntervalChange(interval.copy(start = it.toIntOrNull())) },
      )
      // toIntOrNull turns blank or non-numeric text into null, e.g. "12a" clears the field, and
      // "007" is stored as 7, so the field then shows "7".
      LabeledTextField(
        value = interval.interval?.toString() ?: "",
        label = stringResource(2131952318),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        onValueChange = { onIntervalChange(interval.copy(interval = it.toIntOrNull())) },
      )
      // Each copy starts from the interval passed to this composition, so the two numbers that
      // were not edited keep their last emitted values.
      LabeledTextField(
        value = interval.count?.toString() ?: "",
        label = stringResource(2131952319),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        onValueChange = { onIntervalChange(interval.copy(count = it.toIntOrNull())) },
      )
    }
  }
}
