/*
 * Shows one of three in-memory log lists from the shared LogStore singleton as plain text, picked
 * by the int extra "EXTRA_DEBUG_KIND". onCreate reads the kind, finds the text view and fills it
 * through updateTextView. The options menu either copies the shown text to the clipboard or clears
 * the picked list and rebuilds the text. The clear action and updateTextView both create
 * LogStore.instance when it is missing, so either one can run first.
 */
package com.dranovan.classifieds.feature.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import base.BaseActivity
import com.dranovan.classifieds.logging.LogEntry
import debugtools.LogStore
import util.ToastUtils

class DebugLogActivity : BaseActivity() {
  var textView: TextView? = null
  /**
   * Picks the list: 1 is first, 2 is second, 3 is third; it is set in onCreate before any menu
   * action can use it.
   */
  var logKind = 0

  @get:LayoutRes
  override val layoutId: Int
    get() = 2131558440

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    showToolbar = true
    setupToolbar(null)

    // With no extra the second list is shown.
    logKind = intent.getIntExtra("EXTRA_DEBUG_KIND", 2)
    textView = findViewById<View>(2131362910) as TextView
    updateTextView()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    getMenuInflater().inflate(2131689474, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.getItemId()) {
      2131361865 -> {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the text as displayed, including the "n) " numbering for kind 3, not the raw
        // entries.
        cm.setPrimaryClip(ClipData.newPlainText("Debug Logs", textView!!.getText()))
        ToastUtils.showToast(this, "Logs copied to clipboard")
        true
      }
      2131361861 -> {
        if (LogStore.instance == null) {
          LogStore.instance = LogStore()
        }
        val dl = LogStore.instance!!
        // A kind other than 1, 2 or 3 clears nothing, but the text is still rebuilt below.
        when (logKind) {
          1 -> {
            dl.first.clear()
          }
          2 -> {
            dl.second.clear()
          }
          3 -> {
            dl.third.clear()
          }
        }
        // Rebuilds the text so the emptied list shows as a blank view.
        updateTextView()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  fun updateTextView() {
    if (LogStore.instance == null) {
      LogStore.instance = LogStore()
    }
    val dl = LogStore.instance!!
    val dlEntries: List<LogEntry>? = when (logKind) {
      1 -> {
        dl.first
      }
      2 -> {
        dl.second
      }
      3 -> {
        dl.third
      }
      else -> {
        null
      }
    }
    // updateTextView needs logKind to be 1, 2 or 3, because the entry list is dereferenced with
    // !!; capacity guesses 30 characters per entry, e.g. 10 entries reserve 300, and the builder
    // grows past that.
    val sb = StringBuilder((dlEntries!!.size * 30))
    for (i in 0 until dlEntries.size) {
      val le = dlEntries.get(i)
      // Logs of kind 3 are shown as a numbered list
      if (logKind == 3) {
        // For example, the second entry is shown as "2) " followed by its message.
        sb.append((i + 1)).append(") ")
      }
      sb.append(le.message)
      sb.append("\n")
    }
    textView!!.setText(sb.toString())
  }
}
