package com.dranovan.classifieds.feature.mylistings

import A2.g_2
import B4.F_2
import C1.i_2
import F0.P3_2
import F0.Q3_2
import F0.R3_2
import F0.W_2
import F0.b2_2
import F0.e0_2
import F0.f0_2
import F0.l1_2
import F0.o0_2
import Fo.S0_2
import Fq.b_2
import G9.a_2
import Q0.U_2
import Q0.X0_2
import Q0.m0_2
import Q0.r0_2
import Q0.r_2
import ah.L_2
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.A0_2
import cancelservice.CancelServiceListingUiState
import cancelservice.LoadingState
import cancelservice.NoticeState
import cancelservice.ValidationErrorState
import com.google.android.gms.internal.measurement.C1_2
import com.google.android.gms.internal.measurement.d2_2
import com.dranovan.classifieds.feature.mylistings.viewmodels.CancelServiceListingViewModel
import d1.c_2
import d1.f_2
import d1.p_2
import fi.O_2
import kotlin.jvm.internal.z_2
import l0.b0_2
import l0.d0_2
import l0.h_2
import l0.j_2
import l0.s_2
import l0.t_2
import nj.d_2
import ok.T_2
import ok.v_2

/**
 * Draws the cancel-service form from the state in CancelServiceListingViewModel.uiState. The state
 * branches in CancelServiceContent decide whether a loading flag, a notice dialog or a validation
 * dialog is added.
 */
class CancelServiceListingActivity : ComponentActivity(), b_2 {
    var savedStateHandleHolder: g_2? = null

    /**
     * Volatile is needed because componentManager() reads this field outside the lock. Without it,
     * the unlocked first check could see a reference to an object that is not fully built.
     */
    @Volatile
    var componentManager: Dq.b_2? = null

    val componentManagerLock = Any()

    var injected = false

    /**
     * The listener is registered in init so it is in place before any context-available callback
     * fires during creation.
     */
    init {
        addOnContextAvailableListener(L_2(this, 11))
    }

    val viewModelLazy = a_2(
        CancelServiceListingViewModel::class,
        oi.e_2(this, 1),
        oi.e_2(this, 0),
        oi.e_2(this, 2)
    )

    val viewModel: CancelServiceListingViewModel
        get() = viewModelLazy.value as CancelServiceListingViewModel

    /**
     * changed holds three bits per parameter: state in bits 0-2, contentPadding in bits 3-5 and
     * the activity in bits 6-8.
     */
    @Suppress("UNCHECKED_CAST")
    fun CancelServiceForm(
        state: CancelServiceListingUiState,
        contentPadding: b0_2,
        composer: r_2,
        changed: Int
    ) {
        composer.d0(-302233095)
        var dirty: Int
        // When the caller left a parameter's bits at zero, the comparison is made here, recording
        // 4 for changed and 2 for unchanged. For state, the value-8 bit chooses between composer.h
        // and composer.f.
        if ((changed and 6) == 0) {
            dirty = (if (if ((changed and 8) == 0) composer.f(state) else composer.h(state)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.f(contentPadding)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.h(this)) 256 else 128)
        }
        // 0x93 keeps bits 0, 1, 4 and 7, and 146 is 2+16+128, meaning every parameter is unchanged
        // with bit 0 clear. For exactly that combination the composer.S check can turn false, and
        // composer.V() runs instead of the body.
        if (composer.S(dirty and 1, (dirty and 0x93) != 146)) {
            // Each remembered value is built only when composer.P() returns the empty marker, then
            // stored with m0. Later passes reuse it, so the scope and requester seen by the
            // comment callback stay the same objects.
            var scopeValue = composer.P()
            val empty: U_2 = Q0.m.a
            if (scopeValue === empty) {
                scopeValue = Q0.b_2.o(composer)
                composer.m0(scopeValue)
            }
            val coroutineScope = scopeValue as Jt.A_2
            var requesterValue = composer.P()
            if (requesterValue === empty) {
                requesterValue = q0.b_2()
                composer.m0(requesterValue)
            }
            val bringIntoViewRequester = requesterValue as q0.b_2
            val baseModifier = d1.m.a
            val scrollModifier: p_2 = ns.L_2.W(baseModifier, ns.L_2.U(composer), true)
            // A spacing of 16 serves as the top padding, the horizontal padding and the gap
            // between column children.
            val spacing = 16f
            val paddedModifier: p_2 = androidx.compose.foundation.layout.a_2.n(
                androidx.compose.foundation.layout.a_2.p(scrollModifier, 0f, spacing, 0f, 0f, 13),
                spacing, 0f, 2
            )
            // The bottom padding adds fieldPadding to the value from contentPadding. For example,
            // 56 from c() gives 56 + 10 = 66 below the last element.
            val bottomPadding = contentPadding.c()
            val fieldPadding = 10f
            val columnModifier: p_2 = androidx.compose.foundation.layout.a_2.p(
                paddedModifier, 0f, 0f, 0f, bottomPadding + fieldPadding, 7
            )
            val verticalArrangement: h_2 = j_2.h(spacing)
            val horizontalAlignment: f_2 = c_2.m
            val measurePolicy: t_2 = s_2.a(verticalArrangement, horizontalAlignment, composer, 6)
            val keyHash = composer.T.hashCode()
            val localMap: m0_2 = composer.l()
            val materializedModifier: p_2 = d1.a_2.c(composer, columnModifier)
            val nodeFactory: i_2 = C1.j_2.b
            // f0 opens the column's node group. When composer.S is set, a node is made from
            // nodeFactory; otherwise the existing one is reused. The group is closed by
            // composer.p(true) after the submit button.
            composer.f0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.p0()
            }
            val setMeasurePolicy: C1.h_2 = C1.j_2.f
            Q0.b_2.C(composer, setMeasurePolicy, measurePolicy)
            val setLocalMap: C1.h_2 = C1.j_2.e
            Q0.b_2.C(composer, setLocalMap, localMap)
            val setKeyHash: C1.h_2 = C1.j_2.g
            // The key hash is written only on insertion or when the stored value differs from it.
            if (composer.S || composer.P() != keyHash) {
                F_2.s(keyHash, composer, keyHash, setKeyHash)
            }
            val setModifier: C1.h_2 = C1.j_2.d
            Q0.b_2.C(composer, setModifier, materializedModifier)
            P3_2.b(
                O_2.T(2131951801, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                l1_2.d(composer).f, composer, 0, 0, 65534
            )
            U9.a_2.d(null, 0L, 0f, 0f, composer, 0, 15)
            P3_2.b(
                O_2.T(2131951773, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                l1_2.d(composer).e, composer, 0, 0, 65534
            )

            // Read-only text fields
            val primaryText = state.form.primaryField.text
            val primaryLabel = O_2.T(2131951777, composer)
            val primaryError = state.form.primaryField.isError
            // These callbacks have no keys, so they are built once and never rebuilt.
            var primaryChange = composer.P()
            if (primaryChange === empty) {
                primaryChange = d_2(5)
                composer.m0(primaryChange)
            }
            T_2.q(
                primaryText, primaryLabel, primaryError, null, true, 0, false, null, null, null, null, null, null,
                false, false, false, primaryChange as (String) -> Unit, composer, 24576, 12582912, 131048
            )
            val secondaryText = state.form.secondaryField.text
            val secondaryLabel = O_2.T(2131952161, composer)
            val secondaryError = state.form.secondaryField.isError
            var secondaryChange = composer.P()
            if (secondaryChange === empty) {
                secondaryChange = d_2(3)
                composer.m0(secondaryChange)
            }
            T_2.q(
                secondaryText, secondaryLabel, secondaryError, null, true, 0, false, null, null, null, null, null,
                null, false, false, false, secondaryChange as (String) -> Unit, composer, 24576, 12582912, 131048
            )
            val tertiaryText = state.form.tertiaryField.text
            val tertiaryLabel = O_2.T(2131952030, composer)
            val tertiaryError = state.form.tertiaryField.isError
            var tertiaryChange = composer.P()
            if (tertiaryChange === empty) {
                tertiaryChange = d_2(4)
                composer.m0(tertiaryChange)
            }
            T_2.q(
                tertiaryText, tertiaryLabel, tertiaryError, null, true, 0, false, null, null, null, null, null,
                null, false, false, false, tertiaryChange as (String) -> Unit, composer, 24576, 12582912, 131048
            )
            U9.a_2.d(null, 0L, 0f, 0f, composer, 0, 15)

            // Checkbox group
            P3_2.b(
                O_2.T(2131951803, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                l1_2.d(composer).e, composer, 0, 0, 65534
            )
            val checkboxLabel = S0_2.T(O_2.T(2131953993, composer), state.form.checkboxGroup.labelArg)
            val checkboxLabelColor: Long
            // Each branch opens and closes its own group under a distinct key, so a change in
            // error state swaps groups instead of reusing the other branch's slots.
            if (state.form.checkboxGroup.isError) {
                composer.b0(-1335660055)
                checkboxLabelColor = l1_2.b(composer).c()
                composer.p(false)
            } else {
                composer.b0(-1335580478)
                checkboxLabelColor = l1_2.b(composer).d()
                composer.p(false)
            }
            P3_2.b(
                checkboxLabel, null, checkboxLabelColor, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                l1_2.d(composer).f, composer, 0, 0, 65530
            )
            val borderWidth = 1f
            val borderColor: Long
            if (state.form.checkboxGroup.isError) {
                composer.b0(-1335181167)
                borderColor = l1_2.b(composer).c()
                composer.p(false)
            } else {
                composer.b0(-1335077844)
                borderColor = qk.c_2.h(l1_2.b(composer), composer)
                composer.p(false)
            }
            val groupModifier: p_2 = androidx.compose.foundation.layout.a_2.n(
                C1_2.s(baseModifier, borderWidth, borderColor, qk.e_2.c), fieldPadding, 0f, 2
            )
            val groupMeasurePolicy: t_2 = s_2.a(j_2.h(4f), horizontalAlignment, composer, 6)
            val groupKeyHash = composer.T.hashCode()
            val groupLocalMap: m0_2 = composer.l()
            val groupMaterializedModifier: p_2 = d1.a_2.c(composer, groupModifier)
            composer.f0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.p0()
            }
            Q0.b_2.C(composer, setMeasurePolicy, groupMeasurePolicy)
            Q0.b_2.C(composer, setLocalMap, groupLocalMap)
            if (composer.S || composer.P() != groupKeyHash) {
                F_2.s(groupKeyHash, composer, groupKeyHash, setKeyHash)
            }
            Q0.b_2.C(composer, setModifier, groupMaterializedModifier)
            // The option loop gets its own group because the number of options can differ between
            // passes.
            composer.b0(-1295968865)
            for (option in state.form.checkboxGroup.options) {
                val optionLabel = option.label
                // Checkboxes allow several options at once: an option is checked when it is a
                // member of selected.
                val checked = state.form.checkboxGroup.selected.contains(option)
                // The callback is rebuilt whenever the activity or this option differs from the
                // last pass, so each row stays bound to its own option.
                val invalid = composer.h(this) or composer.h(option)
                var onCheckedChange = composer.P()
                if (invalid || onCheckedChange === empty) {
                    onCheckedChange = oi.b_2(this, option, 0)
                    composer.m0(onCheckedChange)
                }
                T_2.h0(
                    optionLabel, checked, false, null, onCheckedChange as (Boolean) -> Unit, true, null, composer,
                    1572864, 156
                )
                U9.a_2.d(null, 0L, 0f, 0f, composer, 0, 15)
            }
            composer.p(false)
            // This closes the bordered group node opened before the checkbox loop.
            composer.p(true)

            // Radio group
            val radioLabel = S0_2.T(O_2.T(2131953991, composer), state.form.radioGroup.labelArg)
            val radioLabelColor: Long
            if (state.form.radioGroup.isError) {
                composer.b0(-1333865527)
                radioLabelColor = (composer.j(f0_2.a) as e0_2).c()
                composer.p(false)
            } else {
                composer.b0(-1333785950)
                radioLabelColor = (composer.j(f0_2.a) as e0_2).d()
                composer.p(false)
            }
            P3_2.b(
                radioLabel, null, radioLabelColor, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                (composer.j(R3_2.b) as Q3_2).f, composer, 0, 0, 65530
            )
            composer.b0(1342454560)
            for (option in state.form.radioGroup.options) {
                val optionLabel = option.label
                // Radio buttons allow a single choice by equality. If selected matches no option,
                // no button is shown as selected.
                val selected = state.form.radioGroup.selected == option
                val invalid = composer.h(this) or composer.h(option)
                var onSelect = composer.P()
                if (invalid || onSelect === empty) {
                    onSelect = oi.b_2(this, option, 1)
                    composer.m0(onSelect)
                }
                v_2.i(
                    optionLabel, selected, false, false, null, onSelect as (Boolean) -> Unit, true, null, composer,
                    1572864, 156
                )
            }
            composer.p(false)

            // Comment field
            P3_2.b(
                O_2.T(2131953096, composer), null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                (composer.j(R3_2.b) as Q3_2).f, composer, 0, 0, 65534
            )
            val commentText = state.form.commentField.text
            val commentLabel = O_2.T(2131952205, composer)
            val fieldArrangement: l0.f_2 = j_2.c
            val commentModifier: p_2 = androidx.compose.foundation.layout.c_2.g(
                androidx.compose.foundation.relocation.a_2.a(baseModifier, bringIntoViewRequester), 100f
            )
            // The comment callback captures the scope and the requester, so it is rebuilt when
            // either of them or the activity changes.
            val commentInvalid =
                composer.h(this) or composer.h(coroutineScope) or composer.h(bringIntoViewRequester)
            var onCommentChange = composer.P()
            if (commentInvalid || onCommentChange === empty) {
                onCommentChange = h0.F_2(this, coroutineScope, bringIntoViewRequester, 5)
                composer.m0(onCommentChange)
            }
            T_2.q(
                commentText, commentLabel, false, commentModifier, false, 0, false, null, null, null, null, null,
                fieldArrangement, false, false, false, onCommentChange as (String) -> Unit, composer, 384, 3456,
                118768
            )
            U9.a_2.d(null, 0L, 0f, 0f, composer, 0, 15)

            // Submit button
            val buttonDefaults: d0_2 = W_2.a
            val colorSchemeLocal: X0_2 = f0_2.a
            val buttonColors: o0_2 = W_2.a(
                (composer.j(colorSchemeLocal) as e0_2).h(),
                (composer.j(colorSchemeLocal) as e0_2).b(),
                0L, 0L, composer, 0, 12
            )
            val buttonModifier: p_2 = androidx.compose.foundation.layout.c_2.e(baseModifier, 1f)
            val buttonInvalid = composer.h(this)
            var onSubmit = composer.P()
            if (buttonInvalid || onSubmit === empty) {
                onSubmit = oi.c_2(this, 0)
                composer.m0(onSubmit)
            }
            I.g_2.a(
                onSubmit as gs.a_2, buttonModifier, false, null, null, null, buttonColors, null, oi.g_2.a, composer,
                805306416, 380
            )
            composer.p(true)
        } else {
            composer.V()
        }
        // composer.t() can return null, and then nothing is stored. Otherwise a lambda holding the
        // same arguments is attached so this function can be run again with them.
        val scope: r0_2? = composer.t()
        if (scope != null) {
            scope.d = jk.d_2(this, state, contentPadding, changed, 5)
        }
    }

    /**
     * changed has two bits for the activity. state is read from viewModel.uiState on each pass.
     */
    fun CancelServiceScreen(changed: Int, composer: r_2) {
        composer.d0(-1975277542)
        val dirty = (if (composer.h(this)) 4 else 2) or changed
        if (composer.S(dirty and 1, (dirty and 3) != 2)) {
            CancelServiceContent(
                pk.f_2.p(viewModel.uiState, composer, 0).value as CancelServiceListingUiState,
                composer,
                (dirty shl 3) and 0x70
            )
        } else {
            composer.V()
        }
        val scope: r0_2? = composer.t()
        if (scope != null) {
            scope.d = oi.a_2(this, changed)
        }
    }

    fun CancelServiceContent(state: CancelServiceListingUiState, composer: r_2, changed: Int) {
        composer.d0(134790579)
        var dirty: Int
        if ((changed and 6) == 0) {
            dirty = changed or (if (if ((changed and 8) == 0) composer.f(state) else composer.h(state)) 4 else 2)
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.h(this)) 32 else 16)
        }
        // 0x13 keeps bits 0, 1 and 4, and 18 is 2+16, meaning both parameters are unchanged.
        if (composer.S(dirty and 1, (dirty and 0x13) != 18)) {
            // Holders shared with the scaffold content lambda
            val isLoading = kotlin.jvm.internal.v_2()
            val showErrorDialog = kotlin.jvm.internal.v_2()
            val dialogTitle = z_2(0)
            val dialogMessage = z_2(0)
            // Only NoticeState shows its dialog from here. LoadingState and ValidationErrorState
            // only fill the holders that the scaffold content reads.
            if (state is LoadingState) {
                composer.b0(684737062)
                composer.p(false)
                isLoading.a = true
            } else if (state is NoticeState) {
                composer.b0(-247904445)
                val title = O_2.T(2131951805, composer)
                val message = O_2.T(2131951804, composer)
                val invalid = composer.h(this)
                var onDismiss = composer.P()
                if (invalid || onDismiss === Q0.m.a) {
                    onDismiss = oi.c_2(this, 1)
                    composer.m0(onDismiss)
                }
                T_2.h(null, null, null, title, message, false, null, null, null, onDismiss as gs.a_2, composer,
                    196608, 455)
                composer.p(false)
            } else if (state is ValidationErrorState) {
                composer.b0(-247514093)
                showErrorDialog.a = true
                dialogTitle.a = O_2.T(2131952050, composer)
                // Each message id is resolved to a string, and the strings are joined with
                // newlines, so two ids give a two-line message.
                val messages = state.messageIds.map { O_2.T(it, composer) }
                dialogMessage.a = d2_2.M("\n", messages)
                composer.p(false)
            } else {
                composer.b0(-247280787)
                composer.p(false)
            }
            // The holders are filled above, before this call, because the content lambda passed
            // here reads them.
            b2_2.a(
                l0.e_2.l(d1.m.a), null, Y0.c_2.e(1481814414, oi.a_2(this, 3, 0.toByte()), composer), null, null,
                null, 0, false, null, 0f, 0L, 0L, 0L, 0L, 0L,
                Y0.c_2.e(311227573, Zf.r_2(showErrorDialog, dialogTitle, dialogMessage, this, isLoading, state),
                    composer),
                composer, 384, 12582912, 131066
            )
        } else {
            composer.V()
        }
        val scope: r0_2? = composer.t()
        if (scope != null) {
            scope.d = li.b_2(this, state, changed, 3)
        }
    }

    // Creates the component manager once, guarded by double-checked locking
    fun componentManager(): Dq.b_2 {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = Dq.b_2(this)
                }
            }
        }
        return componentManager!!
    }

    /**
     * super.onCreate runs first. holder.F receives the default creation extras only when
     * holder.u() is true.
     */
    fun createWithSavedStateHandle(bundle: Bundle?) {
        super.onCreate(bundle)
        val holder = componentManager().b()
        savedStateHandleHolder = holder
        if (holder.u()) {
            holder.F(defaultViewModelCreationExtras)
        }
    }

    override fun d(): Any {
        return componentManager().d()
    }

    /**
     * This wraps the superclass factory instead of replacing it, so the view model in
     * viewModelLazy is built through S0_2.A.
     */
    override val defaultViewModelProviderFactory: A0_2
        get() = S0_2.A(this, super.defaultViewModelProviderFactory)

    /**
     * The holder is set up before any content is set, so the view model is not reached earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        createWithSavedStateHandle(savedInstanceState)
        val content = oi.a_2(this, 0, 0.toByte())
        f.d_2.a(this, Y0.b_2(content, -1013986966, true))
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy, so the holder keeps c for the whole superclass
        // teardown.
        savedStateHandleHolder?.c = null
    }
}
