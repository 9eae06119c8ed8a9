/*
 * Provides the lifecycle plumbing that screen fragments share: bus registration, screen-view
 * analytics, tutorial display, API request tracking and a login prompt. Both buses are registered
 * in onStart and unregistered in onStop, so events reach a fragment only while it is started. Each
 * resume generates a new page view id and then logs a screen view whose builder is filled from
 * PageViewIdManager and the overridable analytics getters. Requests posted through postApiRequest
 * record their id, and the list survives state saving so that responses can still be matched after
 * recreation.
 */
package com.dranovan.classifieds.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranovan.classifieds.R
import base.BaseActivity
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.ScreenViewBuilder
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.event.EventBus
import com.dranovan.classifieds.helper.SearchHost
import com.dranovan.classifieds.helper.SiftScienceHelper
import com.dranovan.classifieds.helper.TutorialManager
import com.dranovan.classifieds.helper.safeUnregister
import com.dranovan.classifieds.model.ResultInterface
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.Vertical
import java.util.ArrayList

open class BaseFragment : Fragment(), ResultInterface, ApiRequester {

  protected var listingId: String? = null
  /**
   * Holds the ids of requests this fragment posted; it can become null after a restore from a
   * bundle that lacks the key, and then new ids are not kept and every response is refused.
   */
  private var apiRequestIds: ArrayList<Int>? = ArrayList<Int>(3)
  protected var analyticsBuilder: ScreenViewBuilder? = null
  @JvmField
  protected var mVertical: Vertical = Vertical.Undefined

  protected var analyticsLogged: Boolean = false
  protected open var analyticsCategoryName: String? = null
  protected open var analyticsSubCategoryName: String? = null
  protected var analyticsLogEnable = true

  /**
   * Stays true once set, so tutorials are scheduled at most once per fragment instance.
   */
  var displayedTutorials = false

  /** The activity the fragment is attached to (null while detached), under the name its code uses. */
  @get:JvmName("lifecycleActivityOrNull")
  val lifecycleActivity: FragmentActivity?
    get() = activity

  /** The same, for the callers that ask for it by its getter's name. */
  fun getLifecycleActivity(): FragmentActivity? = activity

  protected var searchHost: SearchHost? = null

  protected fun triggerTutorialsDisplay() {
    if (!displayedTutorials) {
      displayedTutorials = true

      // Posts to the main looper and waits 1000 ms before calling the overridable hook, which does
      // nothing unless a subclass overrides it.
      Handler(Looper.getMainLooper()).postDelayed(Runnable {
        onDisplayTutorials()
      }, 1000)
    }
  }

  protected open fun onDisplayTutorials() {
    // Override in derived classes
  }

  protected fun displayTutorials(tutorials: List<Tutorial>) {
    // Tutorials are skipped when the fragment is detached or its activity is finishing.
    if (lifecycleActivity == null || requireActivity().isFinishing) {
      return
    }
    
    // Don't display tutorials if the drawer is visible
    val baseActivity: BaseActivity? = if (lifecycleActivity is BaseActivity) lifecycleActivity as BaseActivity else null
    val drawerVisible = baseActivity?.isDrawerVisible ?: false

    // Skips display while TutorialManager is already showing tutorials, so two sets never overlap.
    if (!drawerVisible && !TutorialManager.isDisplaying) {
      TutorialManager.display(tutorials, requireActivity(), this)
    }
  }

  protected open fun screenName(): String?{
    // Override in derived class
    return null
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host that does not implement SearchHost leaves searchHost null rather than failing the
    // attach.
    try {
      searchHost = context as SearchHost
    } catch (e: ClassCastException) {
    }
  }

  override fun onStart() {
    super.onStart()

    ApiBus.register(this)
    EventBus.getBus().register(this)
    SiftScienceHelper.onStart(lifecycleActivity)
  }

  override fun onResume() {
    super.onResume()

    // The new page view id is generated before logging, so the screen view below carries the id
    // for this resume.
    PageViewIdManager.getInstance().generate()

    // When logging is disabled, analyticsLogged keeps its previous value.
    if (analyticsLogEnable) {
      analyticsLogged = true
      logScreenViewEvent(screenName())
    }

    SiftScienceHelper.onResume(lifecycleActivity)

    FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName + ".onResume");
  }

  override fun onPause() {
    super.onPause()
    FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName + ".onPause");

    SiftScienceHelper.onPause()
  }

  override fun onStop() {
    super.onStop()
    ApiBus.unregister(this)

    val bus = EventBus.getBus()
    // Unregistering goes through safeUnregister.
    bus.safeUnregister(this)
  }

  override fun onDetach() {
    super.onDetach()
    searchHost = null
  }

  override fun onDestroy() {
    super.onDestroy()

    SiftScienceHelper.onDestroy()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Saved under the same key that loadSavedInstanceState reads back.
    outState.putIntegerArrayList("mApiRequestIds", apiRequestIds)
  }

  protected open fun loadSavedInstanceState(savedInstanceState: Bundle?) {
    // A null bundle leaves the current list untouched.
    if (null != savedInstanceState) {
      apiRequestIds = savedInstanceState.getIntegerArrayList("mApiRequestIds")
    }
  }

  override fun postApiRequest(e: RequestEvent) {
    // The id is recorded before the request is posted, so a response that arrives quickly still
    // matches.
    val requestId = RequestEvent.getNewRequestId()
    apiRequestIds?.add(requestId)
    ApiBus.postRequest(requestId, e)
  }

  override fun shouldHandleResponseWithRequestId(requestId: Int): Boolean {
    // Only responses to requests posted from this fragment are accepted; for example, after ids 5
    // and 6 are posted, a response for id 7 returns false.
    return apiRequestIds?.contains(requestId) ?: false
  }

  fun getTemplateName(): String {
    return getAnalyticsTemplateName()
  }

  fun getCategoryName(): String? {
    return analyticsCategoryName
  }
  fun setCategoryName(categoryName : String?) {
    analyticsCategoryName = categoryName
  }
  
  fun getSubCategoryName(): String? {
    return analyticsSubCategoryName
  }

  open protected fun logScreenViewEvent(screenName: String?) {
    val builder = getAnalyticsData()
    builder.screenName(screenName)
    Analytics.logScreenView(lifecycleActivity, builder.build())
  }

  open protected fun getAnalyticsTemplateName(): String {
    return "not specified"
  }

  open protected fun getAnalyticsData(): ScreenViewBuilder {
    // One builder is created lazily and reused, and the fields below are overwritten on every call
    // so that each log reflects the current values. The screen name is set separately by
    // logScreenViewEvent.
    if (analyticsBuilder == null) {
      analyticsBuilder = ScreenViewBuilder()
    }

    // Always make sure these are set.
    val pageIds = PageViewIdManager.getInstance()
    analyticsBuilder!!.vertical(getVertical())
      .pageId(pageIds.pageViewId)
      .sessionId(pageIds.sessionId)
      .deviceId(pageIds.deviceId)
      .vertical(getVertical())
      .templateName(getAnalyticsTemplateName())
      .categoryName(analyticsCategoryName)
      .subCategoryName(analyticsSubCategoryName)
      .listingId(listingId)

    return analyticsBuilder!!
  }

  protected open fun getVertical(): Vertical {
    return mVertical
  }

  protected fun startLoginActivityForResult(requestCode: Int) {
    val intent = Intent(lifecycleActivity, LoginActivity::class.java)
    // The request code is passed through unchanged, so the caller's result handling can tell which
    // action prompted the login.
    startActivityForResult(intent, requestCode)
  }

  protected fun showLoginPrompt(requestCode: Int) {
    // Cancel only dismisses the dialog. Login starts LoginActivity with the given request code.
    AlertDialog.Builder(requireContext())
      .setMessage(R.string.please_log_in)
      .setPositiveButton(R.string.login) { _, _ -> startLoginActivityForResult(requestCode) }
      .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
  }
}
