/*
 * Lets the user report or block the other member of a conversation. onCreate binds the views,
 * builds the Learn More link and reads the Conversation, member id and name from the intent. It
 * then starts a coroutine that loads the member's profile and wires the buttons to
 * ReportUserDialog and BlockUserDialog. ReportUserViewModel's loading flag disables the block
 * button, and its success event closes the screen. Choosing a reason swaps the detail input's
 * label, hint and description through setReportMessage.
 */
package com.dranovan.classifieds.feature.messages.report

import analytics.AnalyticsHelper
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.ui.views.TextInputView
import model.Conversation
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import spans.LearnMoreSpan
import com.dranovan.classifieds.model.Vertical
import viewutils.ViewUtils

@AndroidEntryPoint
class ReportUserActivity : BaseActivity() {

    /**
     * These view references are filled by findViewById in onCreate and are null for any id missing
     * from the layout, so every use goes through a safe call.
     */
    private var nameView: TextView? = null
    private var nameTextView: TextView? = null
    private var buttonContainer: ViewGroup? = null
    private var reasonGroup: RadioGroup? = null
    private var descriptionView: TextView? = null
    private var learnMoreView: TextView? = null
    private var blockSwitch: FormSwitch? = null
    private var messageInput: TextInputView? = null
    private var photoView: SimpleDraweeView? = null
    private var iconView: ImageView? = null

    override val layoutId: Int = R.layout.activity_report_user
    /**
     * This is read from the CONVERSATION extra. While it is null, neither dialog opens and
     * analytics gets a null conversation.
     */
    private var conversation: Conversation? = null
    private val viewModel: ReportUserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.report_user)

        nameView = findViewById(R.id.name)
        nameTextView = findViewById(R.id.name_textview)
        buttonContainer = findViewById(R.id.buttonContainer)
        reasonGroup = findViewById(R.id.reason_group)
        descriptionView = findViewById(R.id.description_view)
        learnMoreView = findViewById(R.id.learn_more)
        blockSwitch = findViewById(R.id.block_user)
        messageInput = findViewById(R.id.detail_input)
        photoView = findViewById(R.id.avatar_icon)
        iconView = findViewById(R.id.close);

        val learnMoreText = getString(R.string.block_user_learn_more_description)
        // This is the offset of the phrase in the resource text. Both spans cover that phrase and
        // its length, so the resource is expected to contain it verbatim.
        val iLearnMoreText: Int = learnMoreText.indexOf("Learn More.")
        val colorSpan = ForegroundColorSpan(getColor(R.color.primaryColor))
        val spannableString = SpannableString(learnMoreText)
        val learnMoreSpan = LearnMoreSpan(4, this)
        spannableString.setSpan(
            learnMoreSpan,
            iLearnMoreText,
            iLearnMoreText + "Learn More.".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            colorSpan,
            iLearnMoreText,
            iLearnMoreText + "Learn More.".length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        learnMoreView?.text = spannableString
        learnMoreView?.movementMethod = LinkMovementMethod.getInstance()

        conversation = IntentCompat.getSerializableExtra(intent, "CONVERSATION", Conversation::class.java)
        val memberId: String? = intent.getStringExtra("EXTRA_MEMBER_ID")

        // lifecycleScope cancels this coroutine when the activity is destroyed. The views it
        // updates are already bound above.
        lifecycleScope.launch {
            this@ReportUserActivity.updateUser(memberId)
        }

        // After a report or block request succeeds, send in ReportUserViewModel emits
        // ProgressEvent(true), which closes this screen. An inactive event does nothing.
        viewModel.events.observe(this) {
            when (val event = it.value) {
                is Event.ProgressEvent -> {
                    if (event.active) {
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            }
        }
        // The block button stays disabled while a request runs, so it cannot start another one
        // before the first ends.
        viewModel.state.observe(this) { state ->
            buttonContainer?.findViewById<Button>(R.id.block_button)?.isEnabled = !state.loading
        }

        // Initials of at most the first two words of the name
        nameView?.text =
            (intent.getStringExtra("EXTRA_NAME") ?: "").split(' ').mapNotNull { name ->
                name.firstOrNull()?.toString()
            }.take(2).ifEmpty { listOf("", "") }.reduceOrNull { acc, c ->
                acc + c
            }?.uppercase() ?: ""
        // For the initials above, 'Jane Ann Doe' gives J, A and D, keeps J and A, and shows 'JA'.
        // A missing name becomes '', whose only word has no first letter, so the code falls back
        // to two empty strings and shows ''. This line shows the full name, or nothing when the
        // extra is absent.
        nameTextView?.text = intent.getStringExtra("EXTRA_NAME")

        // Only the report and block actions are offered, so the neutral button is hidden.
        buttonContainer?.findViewById<Button>(R.id.neutral_button)?.let { button ->
            ViewUtils.setVisible(button, false)
        }
        buttonContainer?.findViewById<Button>(R.id.block_button)
            ?.let { button ->
                button.text = getString(R.string.block_user)
            }

        buttonContainer?.findViewById<Button>(R.id.report_button)
            ?.setOnClickListener {
                // A tap opens the dialog only when a conversation was passed; without one it does
                // nothing.
                conversation?.let { ReportUserDialog.newInstance(it) }
                    ?.show(supportFragmentManager, null)
            }

        buttonContainer?.findViewById<Button>(R.id.block_button)
            ?.setOnClickListener {
                conversation?.let {
                    // The switch state is read at tap time, and false is passed when the switch
                    // view is missing.
                    BlockUserDialog.newInstance(it, blockSwitch?.checked ?: false)
                }?.show(supportFragmentManager, null)
            }

        // The checked button's resource entry name selects the form. For example, an id named
        // report_type3 shows the other-person input.
        reasonGroup?.setOnCheckedChangeListener { _, checkedId ->
            setReportMessage(resources.getResourceEntryName(checkedId))
        }

        // Analytics
        var vertical: Vertical? = conversation?.details?.vertical
        if (vertical == null) {
            // When the details carry no vertical, it is parsed from verticalName instead.
            vertical = Vertical.fromString(conversation?.verticalName)
        }

        // The analytics category is built in two steps: first a vertical category, then a screen
        // path with 'app'.
        var category = AnalyticsHelper.verticalCategory(vertical, false)
        category = AnalyticsHelper.screenPath(category, "app")
        val label = AnalyticsHelper.conversationTitle(conversation)

        appConfigStore.track(category, "report message|open", label, null)
    }

    /**
     * The description is cleared first, so any branch that sets none, including else, leaves it
     * empty and the last line hides it. For example, 'report_type2' shows the last-name input and
     * description, while null or an unmatched name hides both the input and the description.
     */
    private fun setReportMessage(value: String?) {
        descriptionView?.text = ""
        when (value) {
            "report_type1" -> {
                messageInput?.setLabel(getString(R.string.report_first_name_input))
                messageInput?.setHint(getString(R.string.report_first_name_hint))
                descriptionView?.text = getString(R.string.report_first_name_description)
                messageInput?.visibility = View.VISIBLE
            }

            "report_type2" -> {
                messageInput?.setLabel(getString(R.string.report_last_name_input))
                messageInput?.setHint(getString(R.string.report_last_name_hint))
                descriptionView?.text = getString(R.string.report_last_name_description)
                messageInput?.visibility = View.VISIBLE
            }

            "report_type3" -> {
                messageInput?.setLabel(getString(R.string.report_other_person_input))
                messageInput?.setHint(getString(R.string.report_other_person_hint))
                descriptionView?.text = getString(R.string.report_other_person_description)
                messageInput?.visibility = View.VISIBLE
            }

            "report_type4" -> {
                messageInput?.setLabel(getString(R.string.report_eliteagent_input))
                messageInput?.setHint(getString(R.string.report_eliteagent_hint))
                descriptionView?.text = getString(R.string.report_eliteagent_description)
                messageInput?.visibility = View.VISIBLE
            }

            "report_type5" -> {
                messageInput?.setLabel(getString(R.string.report_profane_input))
                messageInput?.setHint(getString(R.string.report_profane_hint))
                descriptionView?.text = getString(R.string.report_profane_description)
                messageInput?.visibility = View.VISIBLE
            }

            "report_type6" -> {
                messageInput?.setLabel(getString(R.string.report_illegal_input))
                messageInput?.setHint(getString(R.string.report_illegal_hint))
                descriptionView?.text = getString(R.string.report_illegal_description)
                messageInput?.visibility = View.VISIBLE
            }

            else -> {
                messageInput?.visibility = View.GONE
            }
        }

        descriptionView?.visibility = if(descriptionView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    companion object {
        /**
         * This is a private extension in the companion, so it can read the activity's private
         * views and view model.
         */
        private suspend fun ReportUserActivity.updateUser(memberId: String?) {
            // A failed fetch gives null, which hides the icon and keeps the initials.
            val user = viewModel.fetchUser(memberId)
            iconView?.let { icon ->
                val iconVisible = user?.iconVisible == true
                icon.visibility = if (iconVisible) View.VISIBLE else View.GONE
            }
            // Only a profile with a photo URL swaps the initials for the photo; otherwise the
            // initials stay.
            user?.let { user ->
                user.photoUrl?.let { avatar ->
                    nameView?.visibility = View.GONE
                    photoView?.visibility = View.VISIBLE
                    photoView?.setImageURI(avatar)
                }
            }
        }
    }
}
