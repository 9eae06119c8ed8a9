/*
 * Finds the first Compose root under the activity's decor view and walks its semantics tree into a
 * flat list. It builds texts, find, click, type and toggle on that list. Every call walks the tree
 * afresh, and each action then idles the main looper for 300 ms before the next read.
 */
package com.dranovan.classifieds.feature.rentals

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.dranovan.classifieds.activity.PlaceAdFromHome
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reads and works a compose screen through its semantics, as a person sees and taps it. */
class ComposeNodes(private val activity: Activity) {
    /**
     * Searches the child views depth first; the first view that is a ViewRootForTest wins, or null
     * if there is none.
     */
    private fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    fun all(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        root(activity.window.decorView)?.let { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    fun texts(): List<String> = all().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * A node matches if its text equals label exactly or its content descriptions include label;
     * the first match in walk order wins.
     */
    fun find(label: String): SemanticsNode? = all().firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
    }

    /**
     * done() is evaluated again after PlaceAdFromHome.waitFor returns, so the result does not rest
     * on what that call returns.
     */
    fun waitFor(done: () -> Boolean): Boolean = PlaceAdFromHome.waitFor(done).let { done() }

    fun click(label: String) {
        check(waitFor { find(label) != null }) { "no '$label' in ${texts()}" }
        find(label)!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    fun type(label: String, text: String) {
        // There is no waiting here: the label must already be on screen, or the !! throws.
        find(label)!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    fun toggle() {
        // Only the first toggleable node in walk order is clicked.
        all().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }
}
