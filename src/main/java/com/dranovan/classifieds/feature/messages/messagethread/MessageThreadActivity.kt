/*
 * Runs one message thread screen, either an existing conversation or a new contact about a
 * listing. Intent extras seed the fields, the listing header and the MessageThreadViewModel's
 * saved state. Canned opening replies are built for the vertical, and the view model then starts a
 * conversation, loads the listing or loads the conversation, depending on which ids are present.
 * View model LiveData and a coroutine collector feed results back through ThreadObserver,
 * ThreadFlowCollector and the helper listeners, which all call back into this activity. Photo
 * attachments live in viewModel.attachments, and every change to them is followed by send-icon and
 * list-padding refreshes.
 */
package com.dranovan.classifieds.feature.messages.messagethread

import actions.PendingAction
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import analytics.AnalyticsTracker
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import base.MembersInjection
import com.facebook.drawee.drawable.ScalingUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import cannedreplies.CannedMessage
import cannedreplies.CannedMessageItem
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dranovan.classifieds.feature.messages.inbox.InboxActivity
import com.dranovan.classifieds.feature.messages.report.ReportUserActivity
import deeplink.DeepLink
import destinations.Destination
import imagepicker.ImagePicker
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch
import layoutchange.ListLayoutChangeListener
import links.LinkRouter
import listeners.GlobalLayoutCallback
import logging.RemoteLog
import media.PhotoAttachment
import messagemodel.BasicListing
import model.Conversation
import navigation.ActivityLauncher
import navigation.Navigator
import observers.ObserverAdapter
import prompts.ConversationPrompt
import requests.ListingRequest
import scroll.ThreadScrollListener
import tasks.SendIconUpdater
import textwatch.InputTextWatcher
import thread.CannedReplyAdapter
import thread.DiscardDialogListener
import thread.LoadConversationTask
import thread.LoadListingTask
import thread.MessageAdapter
import thread.MessageThreadViewModel
import thread.StartConversationTask
import thread.ThreadAdapterCallback
import thread.ThreadClickListener
import thread.ThreadComposeContent
import thread.ThreadFlowCollector
import thread.ThreadObserver
import util.ListingUtils
import com.dranovan.classifieds.model.Vertical

/**
 * Implements ActivityLauncher through launchForResult, so helpers given this activity can start
 * screens whose results come back to onActivityResult.
 */
class MessageThreadActivity : BaseActivity(), ActivityLauncher {

    fun getTrackingName(): String {
        return "messages"
    }

    /**
     * Layout resource returned by layoutId below; the base class reads the layout through that
     * property.
     */
    override val layoutResId = 2131558459

    val textChangeDelay = 100
    val viewModel: MessageThreadViewModel by viewModels()

    /**
     * Set only by bindListing; read by the header, the warning banner, the vehicle badge and the
     * listing id fallback in onCreate.
     */
    var listing: BasicListing? = null
    /**
     * Read by updateWarningBanner and showResponseTime; nothing in this class assigns it, so when
     * it is null the banner falls back to the listing alone and no response time is shown.
     */
    var conversationInfo: Conversation? = null

    var cannedReplyAdapter: CannedReplyAdapter? = null
    var messageAdapter: MessageAdapter? = null

    var memberId: String? = null
    var otherUserName: String? = null
    var conversationId: String? = null
    var botId: String? = null

    /**
     * Written by setContentVisible and read once in onCreate to decide whether the conversation
     * load must also create the conversation.
     */
    private var contentVisible = true
    var pendingAction: PendingAction? = null
    var discardDialog: AlertDialog? = null

    var headerContainer: LinearLayout? = null
    var messageInputLayout: TextInputLayout? = null
    var messageInput: TextInputEditText? = null
    var loadingIndicator: ProgressBar? = null
    var listingCard: MaterialCardView? = null
    var vehicleBadge: ImageView? = null
    var messageList: RecyclerView? = null
    var composeContainer: ComposeView? = null
    var bannerView: TextView? = null
    var shimmerLayout: ShimmerFrameLayout? = null
    var listingImage: SimpleDraweeView? = null
    var listingTitle: TextView? = null
    var listingStatus: TextView? = null
    var warningContainer: ViewGroup? = null
    var responseInfoText: TextView? = null
    var warningText: TextView? = null
    var placeholderView: TextView? = null

    /**
     * When true, leaving the thread opens InboxActivity first, so the user lands in the inbox
     * instead of leaving the app.
     */
    var openedFromNotification = false

    var previousListBottom = 0

    /**
     * Main-thread handler used only for send-icon updates, so clearing its queue cancels just
     * those pending updates.
     */
    private val sendIconHandler = Handler(Looper.getMainLooper())

    // Position of the attachment opened for editing
    var editingIndex = -1

    suspend fun getToolbarTitle(): Any? = "Conversation"

    /**
     * Enabled from the start, so once onCreate registers it every back press goes through this
     * check rather than the default finish.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // An unsent message or photo is confirmed before it is dropped.
            if (getInputText().isNotEmpty() || viewModel.attachments.value.isNotEmpty()) showDiscardDialog() else onNavigateBack()
        }
    }

    var layoutListener: GlobalLayoutCallback? = null

    /**
     * Always finishes; the inbox is launched only for threads reached from a notification.
     */
    fun onNavigateBack() {
        if (openedFromNotification) {
            startActivity(Intent(this@MessageThreadActivity, InboxActivity::class.java))
        }
        finish()
    }

    /**
     * While discardDialog holds a dialog, further back presses return here without stacking a
     * second one; the dialog is not cancelable, so one of its two buttons must be pressed.
     */
    fun showDiscardDialog() {
        if (discardDialog != null) {
            return
        }

        discardDialog = AlertDialog.Builder(this).setTitle(resources.getString(2131951755))
            .setMessage(resources.getString(2131951756))
            .setPositiveButton(2131953757, DiscardDialogListener(this, 0))
            .setNegativeButton(2131951797, DiscardDialogListener(this, 1))
            .setCancelable(false)
            .show()
    }

    /**
     * Trimmed, so input made only of spaces counts as empty for both the back check and the send
     * icon.
     */
    fun getInputText(): String = messageInput?.text?.toString()?.trim().orEmpty()

    /**
     * The input row and the progress bar are toggled against each other, so exactly one of them is
     * shown.
     */
    fun setContentVisible(visible: Boolean) {
        this.contentVisible = visible
        messageInputLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        loadingIndicator?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * Fills the listing header and then refreshes the warning banner, so a new listing also
     * re-evaluates staleness.
     */
    fun bindListing(listingValue: BasicListing?) {
        listing = listingValue
        val placeholderResId = ListingUtils.placeholderFor(vertical)
        val imageErrorResId = ListingUtils.errorImageFor(vertical)
        val placeholder = ContextCompat.getDrawable(this, placeholderResId)
        // mutate gives this drawable its own state, so changes to it do not spread to other users
        // of the same resource.
        if (placeholder != null) {
            placeholder.mutate()
        }

        listingImage?.hierarchy?.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
        listingImage?.hierarchy?.setFailureImage(imageErrorResId, ScalingUtils.ScaleType.CENTER_INSIDE)

        listingImage?.setImageURI(listing?.imageUrl)
        listingTitle?.text = listing?.title
        // Order matters: a listing that is both closed and removed shows the closed text, and a
        // null listing shows the missing-listing text instead of a subtitle.
        listingStatus?.text = when {
            listing?.isClosed == true -> getString(2131952292)
            listing?.isRemoved == true -> getString(2131952305)
            listing == null -> getString(2131952300)
            else -> listing?.subtitle
        }
        // The same three conditions (closed, removed or missing) choose the second color and dim
        // the title to 0.6 alpha below.
        listingStatus?.setTextColor(
            if (listing?.isClosed == true || listing?.isRemoved == true || listing == null) {
                ContextCompat.getColor(this, 2131100529)
            } else {
                ContextCompat.getColor(this, 2131099705)
            },
        )
        listingTitle?.alpha = if (listing?.isClosed == true || listing?.isRemoved == true || listing == null) 0.6f else 1.0f

        updateWarningBanner()
    }

    /**
     * Decides whether the thread is stale (last activity at least 168 hours, one week, ago) and,
     * if so, shows the banner with text chosen by listing state.
     */
    fun updateWarningBanner() {
        val info = conversationInfo

        // -168 hours: the last activity is at least a week old
        val diffFromInfoDays = info?.hoursSinceActivity()
        // Starts from the conversation's own hour difference; a null conversation or null
        // difference means not stale.
        var isStale = info != null && diffFromInfoDays != null && diffFromInfoDays <= -168

        // When the listing has a last activity time, it replaces the conversation-based result
        // entirely, even if that result was stale.
        if (listing?.lastActivityTime != null) {
            val currentDate = Date().time / 1000
            // Seconds are divided into whole hours, truncating toward zero: 8 days ago gives -192
            // (stale), while 167.9 hours ago gives -167 (not stale).
            val diffHours = listing?.lastActivityTime?.let { ((it - currentDate) / 3600).toInt() }

            isStale = diffHours != null && diffHours <= -168
        }

        warningContainer?.visibility = if (isStale) View.VISIBLE else View.GONE
        // Removed takes priority over closed; a stale thread on an open listing gets the generic
        // warning text.
        if (isStale) {
            when {
                listing?.isRemoved == true -> warningText?.text = getString(2131952295)
                listing?.isClosed == true -> warningText?.text = getString(2131952294)
                else -> warningText?.text = getString(2131952299)
            }
        }
    }

    /**
     * Does nothing when there is no conversation or no response time text, so the view keeps
     * whatever visibility it had.
     */
    fun showResponseTime() {
        conversationInfo?.responseTimeText()?.let { displayText ->
            responseInfoText?.visibility = View.VISIBLE
            responseInfoText?.text = getString(2131952298, displayText)
        }
    }

    /**
     * Sets the list's bottom padding to one of two dimensions depending on whether photos are
     * attached, leaving the other sides unchanged.
     */
    fun updateListPadding() {
        val recyclerView = messageList
        if (viewModel.attachments.value.isEmpty()) {
            recyclerView!!.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                resources.getDimensionPixelSize(2131165301),
            )
        } else {
            recyclerView?.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                resources.getDimensionPixelSize(2131165302),
            )
        }
    }

    /**
     * The adapter's bot flag is taken from botId rather than from the argument; onCreate passes
     * the same botId test, so both agree there.
     */
    fun setEmptyState(isBot: Boolean) {
        messageAdapter?.isBotConversation = !botId.isNullOrEmpty()
        if (isBot) {
            headerContainer?.visibility = View.GONE
            placeholderView?.visibility = View.VISIBLE
        } else {
            headerContainer?.visibility = View.VISIBLE
            placeholderView?.visibility = View.GONE
        }
    }

    override val layoutId: Int get() = layoutResId

    companion object {
        const val DEFAULT_INT = 0

        /**
         * Both branches run the pending action; it only changes whether the link router handled
         * the link or Navigator opens the destination as a fallback.
         */
        @JvmStatic
        fun handleNavigation(activity: MessageThreadActivity, link: DeepLink, destination: Destination) {
            if (LinkRouter.open(activity, link, null, 12)) {
                val action = activity.pendingAction
                action?.execute()
            } else {
                Navigator.navigate(activity, destination)
                activity.pendingAction?.execute()
            }
        }
    }

    /**
     * A null intent is ignored and nothing is launched.
     */
    override fun launchForResult(requestCode: Int, intent: Intent?) {
        intent?.let { super.startActivityForResult(intent, requestCode) }
    }

    /**
     * Request code 7 adds one camera photo, 8 adds gallery photos, and 4939 deletes or refreshes
     * the attachment at editingIndex; other codes change no attachments, but every path refreshes
     * the send icon and list padding.
     */
    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        when (i) {
            7 -> {
                val file = ImagePicker.getCameraResult(i2, this)
                if (file != null) {
                    val attachment = PhotoAttachment()
                    attachment.setFile(file)
                    attachment.id = UUID.randomUUID().toString()

                    // A new list is assigned instead of changing the current one, so the
                    // attachments holder sees a new value and notifies observers.
                    viewModel.attachments.value = viewModel.attachments.value.toMutableList().apply { add(attachment) }
                }
            }

            8 -> {
                val pickedFiles = ImagePicker.getGalleryResults(this, i2, intent)

                for (file in pickedFiles) {
                    // Adding stops at five attachments: with 3 already attached and 4 picked, two
                    // are added, then the toast shows and the rest are skipped.
                    if (viewModel.attachments.value.size >= 5) {
                        Toast.makeText(this@MessageThreadActivity, getString(2131952704), Toast.LENGTH_SHORT)
                            .show()
                        break
                    }
                    val attachment = PhotoAttachment()
                    attachment.setFile(file)
                    attachment.id = UUID.randomUUID().toString()

                    viewModel.attachments.value = viewModel.attachments.value.toMutableList().apply { add(attachment) }
                }
            }

            4939 -> {
                // The delete flag must be in the returned intent; a missing intent or flag takes
                // the replace path.
                if (intent != null && intent.getBooleanExtra("EXTRA_RESULT_DELETE", false)) {
                    val index = editingIndex
                    viewModel.attachments.value = viewModel.attachments.value.toMutableList().apply { removeAt(index) }
                } else {
                    val index = editingIndex
                    val photos = viewModel.attachments.value.toMutableList()
                    // The entry is rebuilt in place from the same file with a fresh random id, so
                    // it keeps its position but no longer shares an id with the old entry.
                    val previous = photos.removeAt(index)
                    val replacement = PhotoAttachment()
                    replacement.setFile(previous.getFile())
                    replacement.id = UUID.randomUUID().toString()
                    photos.add(index, replacement)
                    viewModel.attachments.value = photos
                }
            }
        }

        updateSendIcon()
        updateListPadding()

        super.onActivityResult(i, i2, intent)
    }

    /**
     * The active icon and no delay apply when there is text or a photo; the idle icon comes after
     * 300 ms otherwise.
     */
    fun updateSendIcon() {
        val hasInput = getInputText().isNotEmpty()
        val hasAttachedMedia = viewModel.attachments.value.isNotEmpty()
        val iconResId = if (hasInput || hasAttachedMedia) 2131231243 else 2131231244
        val delay = if (hasInput || hasAttachedMedia) 0L else 300L

        // Clearing queued updates first means that only the most recent request is applied, so a
        // quick type-and-clear ends on the right icon.
        sendIconHandler.removeCallbacksAndMessages(null)
        sendIconHandler.postDelayed(SendIconUpdater(this, iconResId, 3), delay)
    }

    /**
     * Order: bind views, read extras, bind the listing, set up adapters and observers, seed the
     * view model, then start whichever loads the extras allow.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        headerContainer = findViewById<LinearLayout>(2131362901)
        messageInputLayout = findViewById(2131362898)
        messageInput = findViewById(2131362897)
        loadingIndicator = findViewById(2131362900)
        listingCard = findViewById(2131362795)
        vehicleBadge = findViewById(2131362754)
        messageList = findViewById(2131362899)
        composeContainer = findViewById(2131362896)
        placeholderView = findViewById(2131362601)
        bannerView = findViewById(2131363541)
        bannerView?.setTranslationY(bannerView!!.height.toFloat())
        shimmerLayout = findViewById(2131363542)
        listingImage = findViewById(2131362801)
        listingTitle = findViewById(2131362809)
        listingStatus = findViewById(2131362806)
        warningContainer = findViewById(2131362550)
        responseInfoText = findViewById(2131362294)
        warningText = findViewById(2131362551)
        val freeAdButton = findViewById<TextView>(2131363439)
        val likeLoveButtons = findViewById<ConstraintLayout>(2131363088)

        // LinkMovementMethod makes links in this text clickable.
        freeAdButton.setMovementMethod(LinkMovementMethod.getInstance())

        otherUserName = intent.getStringExtra("EXTRA_NAME")
        memberId = intent.getStringExtra("EXTRA_MEMBER_ID")
        botId = intent.getStringExtra("BOT_ID_NAME")
        conversationId = intent.getStringExtra("CONVERSATION_ID")

        // A missing VERTICAL extra defaults to ordinal 0.
        applyVertical(Vertical.values()[intent.getIntExtra("VERTICAL", 0)])

        // Read through IntentCompat so the typed serializable lookup works across API levels; a
        // missing extra binds a null listing.
        bindListing(IntentCompat.getSerializableExtra(intent, "BASIC_LISTING", BasicListing::class.java))

        openedFromNotification = getIntent().getBooleanExtra("EXTRA_OPEN_FROM_NOTIFICATION", false)

        val listingValue = listingId
        val verticalValue = vertical
        val threadValue = conversationId
        // The same message is written to the Crashlytics log and to the remote logger.
        val message = "MessageThreadActivity.onCreate: listing - " + listingValue + ", " + verticalValue + ", conversation: " + threadValue
        val msg = "[TWILIO] $message"
        FirebaseCrashlytics.getInstance().log(msg)

        RemoteLog.getLogger().log(3, msg, null, emptyMap())

        // Human threads show a title built from the first word of the other user's name; bot
        // threads use a fixed title.
        val title = if (botId.isNullOrEmpty()) {
            var splitName = otherUserName.orEmpty()
            val spaceIndex = splitName.indexOf(" ")
            // A space at index 0 is not a split point, so a name with a leading space is kept
            // whole.
            if (spaceIndex > 0) {
                splitName = splitName.substring(0, spaceIndex)
            }
            getString(2131952442, splitName)
        } else {
            getString(2131952446)
        }
        setToolbarTitle(title)

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this@MessageThreadActivity, backPressedCallback)

        // Both adapters exist, but only one is attached to the list below, depending on whether
        // there is a conversation id.
        messageAdapter = MessageAdapter(ThreadAdapterCallback(this@MessageThreadActivity, 0))
        cannedReplyAdapter = CannedReplyAdapter(ThreadAdapterCallback(this@MessageThreadActivity, 1))
        layoutListener = GlobalLayoutCallback(this@MessageThreadActivity, 1)

        val vm = viewModel
        // Each observer gets its own integer, so one ThreadObserver class can serve every view
        // model stream.
        vm.messages.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 0)))
        vm.conversation.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 7)))
        vm.sendResult.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 8)))
        vm.errorMessage.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 9)))
        vm.isTyping.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 10)))
        vm.isLoading.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 11)))
        vm.listingDetails.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 12)))
        vm.navigation.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 13)))
        vm.toast.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 14)))
        vm.participant.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 15)))
        vm.conversationCreated.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 1)))
        vm.blockStatus.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 2)))
        vm.reportStatus.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 3)))
        vm.uploadProgress.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 4)))
        vm.cannedReplies.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 5)))
        vm.botMessages.observe(this, ObserverAdapter(1, ThreadObserver(this@MessageThreadActivity, 6)))

        MembersInjection.provide(appComponent(), AnalyticsTracker::class.java).logEvent("screen_view", bundleOf("screen_name" to getTrackingName()))
        // Collects the view model's flows on the activity's lifecycle scope, so collection stops
        // when the activity is destroyed.
        lifecycleScope.launch(block = ThreadFlowCollector(this@MessageThreadActivity, null))

        listingCard?.setOnClickListener(ThreadClickListener(this@MessageThreadActivity, 0))
        setEmptyState(!botId.isNullOrEmpty())

        // The badge shows only for Cars listings whose badge is enabled and not suppressed; a null
        // listing hides it.
        vehicleBadge?.visibility = if (listing?.isBadgeSuppressed == true || vertical != Vertical.Cars || listing?.isBadgeEnabled != true) View.GONE else View.VISIBLE

        messageInputLayout?.setStartIconDrawable(2131230940)
        messageInputLayout?.setStartIconOnClickListener(ThreadClickListener(this@MessageThreadActivity, 1))
        // The second call decides the final state: the start icon is visible only when a
        // conversation id exists.
        messageInputLayout?.setStartIconVisible(false)

        messageInputLayout?.setStartIconVisible(!conversationId.isNullOrEmpty())

        composeContainer?.setContent {
            ThreadComposeContent(this@MessageThreadActivity)
        }

        messageInputLayout?.setEndIconDrawable(2131231244)
        messageInputLayout?.setEndIconOnClickListener(ThreadClickListener(this@MessageThreadActivity, 2))

        messageInput?.let { textInput ->
            textInput.addTextChangedListener(InputTextWatcher(4, this@MessageThreadActivity))
        }

        val layoutManager = LinearLayoutManager(this).apply {
            // An existing conversation stacks from the end so the newest messages sit at the
            // bottom; the canned reply list starts at the top.
            stackFromEnd = conversationId.isNullOrEmpty().not()
        }

        messageList?.layoutManager = layoutManager
        messageList?.setHasFixedSize(true)
        messageList?.adapter = if (conversationId.isNullOrEmpty()) cannedReplyAdapter else messageAdapter
        // These buttons show only before a conversation exists, next to the canned replies.
        likeLoveButtons.visibility = if (conversationId.isNullOrEmpty().not()) View.GONE else View.VISIBLE

        messageList?.addOnScrollListener(ThreadScrollListener(5, this@MessageThreadActivity))
        messageList?.addOnLayoutChangeListener(ListLayoutChangeListener(2, this@MessageThreadActivity))

        val vmT = viewModel
        val conversationIdValue = conversationId
        // Same first-word rule as the title; this value is what replaces {name} in the canned
        // replies.
        var firstWordOfName = otherUserName.orEmpty()
        val nameSpaceIndex = firstWordOfName.indexOf(" ")
        if (nameSpaceIndex > 0) {
            firstWordOfName = firstWordOfName.substring(0, nameSpaceIndex)
        }
        // Falls back to the bound listing's id when no listing id is otherwise available.
        val listingIdValue = listingId ?: listing?.id
        val memberIdValue = memberId
        val startVertical = vertical
        val isRental = intent.getBooleanExtra("IS_RENTAL", false)
        val isInSearchOf = intent.getBooleanExtra("IS_IN_SEARCH_OF", false)

        val startMessage = "MessageThreadViewModel.start: $conversationIdValue -> $firstWordOfName"
        val startMsg = "[TWILIO] $startMessage"
        FirebaseCrashlytics.getInstance().log(startMsg)
        RemoteLog.getLogger().log(3, startMsg, null, emptyMap())

        // Seeded before the canned replies are built, because the name substitution reads "name"
        // back from this handle.
        val handle = vmT.savedStateHandle
        handle["name"] = firstWordOfName
        handle["conversation"] = conversationIdValue
        handle["listingId"] = listingIdValue
        handle["memberId"] = memberIdValue
        handle["vertical"] = startVertical
        // Both flags are reset to false on every onCreate, including after recreation.
        handle["hasStartedTyping"] = false
        handle["hasConversationStartFailed"] = false

        val cannedReplies = vmT.cannedReplies
        val cannedMessages = mutableListOf<CannedMessage>()

        // Branches on the vertical's ordinal; ordinals above 9 throw, and cases that add nothing
        // fall through to the generic replies.
        when (startVertical.ordinal) {
            0, 2, 3, 6 -> {
            }

            // Ordinal 1 adds replies only for in-search-of or rental listings, with in-search-of
            // checked first; a plain listing gets the generic set.
            1 -> {
                if (isInSearchOf) {
                    cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, I might have what you're searching for."))
                    cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, tell me more about what you're searching for."))
                } else if (isRental) {
                    cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, I might be interested in renting this."))
                    cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, can you tell me more about renting this?"))
                }
            }

            4 -> {
                cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, I'm interested in this home."))
                cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, Is this home still available?"))
                cannedMessages.add(ListingUtils.cannedMessage(2L, "Hey {name}, can I ask you some questions about this home?"))
            }

            5 -> {
                cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, are you still accepting applications for this job?"))
                cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, can I ask you some questions about this job?"))
            }

            7 -> {
                cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, I'm interested in this community."))
                cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, can i ask you some questions about this community?"))
            }

            8 -> {
                cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, I'm interested in renting your place."))
                cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, is this place still available to rent?"))
                cannedMessages.add(ListingUtils.cannedMessage(2L, "Hey {name}, can I ask you some questions about this place?"))
            }

            9 -> {
                cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, I'm interested in this floor plan."))
                cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, can i ask you some questions about this floor plan?"))
            }

            else -> throw NoWhenBranchMatchedException()
        }

        // Fallback for verticals 0, 2, 3 and 6 and for ordinal 1 without either flag.
        if (cannedMessages.isEmpty()) {
            cannedMessages.add(ListingUtils.cannedMessage(0L, "Hey {name}, is this still available?"))
            cannedMessages.add(ListingUtils.cannedMessage(1L, "Hey {name}, I want to buy this."))
            cannedMessages.add(ListingUtils.cannedMessage(2L, "Hey {name}, can we meet so I can look at this?"))
        }

        // {name} is replaced case-sensitively; with no stored name it becomes an empty string,
        // leaving text such as "Hey , is this still available?".
        val cannedReplyItems = cannedMessages.map { message ->
            CannedMessageItem(
                message.id,
                message.text.replace(
                    "{name}",
                    handle.get<String>("name") ?: "",
                    false,
                ),
                message,
            )
        }
        cannedReplies.value = cannedReplyItems

        // A new conversation is started only when there is no conversation id but a listing id
        // exists.
        if (conversationIdValue.isNullOrEmpty() && !listingIdValue.isNullOrEmpty()) {
            vmT.viewModelScope.launch(block = StartConversationTask(vmT, listingIdValue, startVertical, null))
        }

        // Listing details load whenever a listing id is present, even alongside a conversation.
        if (!listingId.isNullOrEmpty()) {
            val listingVm = viewModel
            val flowListing = ListingRequest(vertical, listingId!!)
            listingVm.viewModelScope.launch(block = LoadListingTask(flowListing, listingVm, null))
        }

        if (!conversationId.isNullOrEmpty()) {
            // Without the other user's name, the input is hidden and the progress bar shown until
            // the load completes.
            setContentVisible(otherUserName.isNullOrEmpty().not())
            val conversationVm = viewModel
            val conversationToLoad = conversationId!!
            // True exactly when the name is missing, so the load also asks to create the
            // conversation in that case.
            val createConversation = contentVisible.not()
            conversationVm.viewModelScope.launch(
                block = LoadConversationTask(conversationVm, conversationToLoad, createConversation, null),
            )
        }
    }

    /**
     * Bot threads get no menu items but still return true, so an empty menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (botId.isNullOrEmpty()) {
            menuInflater.inflate(2131689478, menu)
            return true
        } else {
            return true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            2131361878 -> {
                // Reporting is allowed only for a real conversation; a missing id or a temporary
                // id starting with "conversation_temp" shows a toast instead.
                if ((conversationId.isNullOrEmpty().not() && !conversationId!!.startsWith("conversation_temp"))) {
                    val thisAdName = otherUserName.orEmpty()
                    val otherUserId = memberId.orEmpty()
                    val convoId = conversationId.orEmpty()
                    val convoInfo = viewModel.currentConversation()

                    Intent(this, ReportUserActivity::class.java).also { reportIntent ->
                        reportIntent.putExtra("EXTRA_NAME", thisAdName)
                        reportIntent.putExtra("EXTRA_MEMBER_ID", otherUserId)
                        reportIntent.putExtra("CONVERSATION_ID", convoId)
                        reportIntent.putExtra("CONVERSATION", convoInfo)
                        reportIntent.putExtra("IS_FROM_INBOX", false)

                        startActivity(reportIntent)
                    }
                } else {
                    // The report item is consumed in both cases.
                    Toast.makeText(
                        this,
                        2131952448,
                        Toast.LENGTH_LONG,
                    ).show()
                }

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Detaches the layout listener if the tree observer is still alive; any exception is ignored
     * so super.onDestroy always runs.
     */
    override fun onDestroy() {
        try {
            layoutListener?.let { safeListener ->
                messageList?.viewTreeObserver
                    ?.takeIf { it.isAlive }
                    ?.removeOnGlobalLayoutListener(safeListener)
            }

            layoutListener = null
        } catch (ex: Exception) {
            // do nothing
        }

        super.onDestroy()
    }

    /**
     * Shows the conversation prompt on resume, at most once per 24 hours, unless the prompt is
     * suppressed.
     */
    override fun onResume() {
        super.onResume()

        if (ConversationPrompt.isSuppressed().not()) {
            val shopperValue = getSharedPreferences(ConversationPrompt::class.java.name, Context.MODE_PRIVATE)
                .getLong("displayedConversationCreation", 0)
            // Minutes since the last display; a stored 0 means never shown, so it shows now, and
            // after 1441 minutes it shows again.
            val localShopperValue = (System.currentTimeMillis() - shopperValue) / 60000

            // Shown at most once a day
            if (shopperValue == 0L || localShopperValue > 24 * 60) {
                // The display time is written before the prompt is shown, so a quick resume does
                // not show it twice.
                val editor: SharedPreferences.Editor =
                    getSharedPreferences(ConversationPrompt::class.java.name, Context.MODE_PRIVATE).edit()
                editor.putLong("displayedConversationCreation", System.currentTimeMillis())
                editor.apply()

                ConversationPrompt.show(this, false, null)
            }
        }
    }

    /**
     * The conversation is marked active only between onStart and onStop, while the screen is
     * visible.
     */
    override fun onStart() {
        super.onStart()
        viewModel.setActiveConversation(conversationId)
    }

    override fun onStop() {
        super.onStop()
        viewModel.setActiveConversation(null)
    }

    /**
     * The first user interaction detaches the layout listener, so it stops receiving layout passes
     * once the user has touched the screen; errors are ignored.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        try {
            layoutListener?.let { safeListener ->
                messageList?.viewTreeObserver
                    ?.takeIf { it.isAlive }
                    ?.removeOnGlobalLayoutListener(safeListener)
            }
        } catch (ex: Exception) {
            // do nothing
        }
    }
}
