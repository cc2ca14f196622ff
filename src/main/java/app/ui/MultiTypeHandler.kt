/*
 * Implements many unrelated callback, builder and sizing interfaces in one class. The constructor
 * fixes an integer `type` and an untyped `payload`, and each method casts that payload to the
 * object it needs. So a method only works on an instance built with the matching payload;
 * otherwise its cast throws. The largest path reacts to a database child event: it maps a daily
 * reward, builds a non-cancelable dialog, picks an image request manager for the dialog view's
 * host and then writes `true` under the reward's "notified" child. Other methods forward to a
 * video renderer, a content-info builder, a compare-and-swap state cell, a client stream, a crash
 * reporter and a button's collapsed size.
 */
package app.ui

import accessibility.ViewCommand
import adsupport.AdResult
import analyticsbridge.AnalyticsConnector
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.app.FragmentManager
import android.content.ClipData
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import appcore.AppContextProvider
import bindings.BindingFactory
import com.bumptech.glide.ExperimentsBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.crsa.app.wallpaper.R
import com.crsa.app.wallpaper.model.DailyReward
import com.google.android.gms.internal.ads.zzdel
import com.google.android.gms.internal.ads.zzgcx
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.common.io.BaseEncoding
import components.DisplayComponent
import contentcompat.ContentInfoBuilder
import contentcompat.ContentInfoHolder
import contentplatform.PlatformContentInfo
import crashreport.CrashHandler
import crashreport.CrashReporter
import daggerlite.CachedProvider
import database.ChildListener
import database.DbError
import database.DbException
import databasecheck.PathValidator
import databasecore.DbPath
import databasedata.ChildSnapshot
import databasemapping.ValueMapper
import databasenodes.NodeFactory
import databasepath.PathIterator
import databasepriority.Priorities
import databasesnapshot.ChildKey
import databasesnapshot.TreeNode
import databaseutil.CompletionBridge
import databaseutil.ResultPair
import databaseutil.Validation
import datastore.CacheState
import datastore.CorruptionError
import datastore.CorruptionRecovery
import datastore.DataState
import datastore.FailedReadState
import datastore.FinalState
import datastore.UninitializedState
import dialogs.DialogImageTarget
import display.DisplayModule
import display.ModuleProvider
import flow.StateCell
import flowinternal.FlowMarkers
import fragments.FragmentRegistry
import fragments.HostActivity
import fragments.HostFragment
import glideexperiments.FragmentLifecycleOption
import glidemanager.ManagerFragment
import glidemanager.ManagerRetriever
import glidemanager.ManagerTreeNode
import glideutil.GlideChecks
import glideutil.Threads
import inappanalytics.AnalyticsEventsBridge
import inappdisplay.DisplayLog
import inappdisplay.TimerCallback
import inappui.ImpressionListener
import io.grpc.Metadata
import inject.ValueProvider
import listeners.ListenerAdapter
import media.BoundedQueue
import media.MediaAssertions
import menu.MenuCallback
import menu.MenuModel
import navigation.ItemSelectionListener
import okstream.ClientStream
import okstream.TransportState
import reactive.Emitter
import reactivesource.EmitterSource
import rewardhost.RewardNotifier
import runnables.TaskRunnable
import settings.AppSettings
import shared.Logger
import shared.PagerAccessibility
import shared.VideoEventDispatcher
import sizing.SizeSpec
import tracing.TaskTrace
import tracking.EventTracker
import transport.StreamState
import transport.TransportListener
import video.VideoEventRunnable
import video.VideoRenderer
import video.VideoSinkListener
import widget.WidgetCallback
import widget.WidgetListener
import java.util.Collections

// One shared implementation; `type` selects the role an instance plays and `payload` holds its target.
class MultiTypeHandler : VideoSinkListener, ManagerTreeNode, zzgcx<Any?>, ContentInfoBuilder, TimerCallback,
    TransportListener, SuccessContinuation<AppSettings?, Void>, ViewCommand, MenuCallback, EmitterSource,
    CorruptionRecovery<Any?>, SizeSpec, ChildListener, WidgetListener, WidgetCallback {

    /**
     * Chooses the role; it is fixed at construction, and after that only toString branches on it.
     */
    @JvmField
    val type: Int

    /**
     * Holds the role's target object; it is public and mutable, and it must hold the type a method
     * casts it to before that method runs.
     */
    @JvmField
    var payload: Any? = null

    /**
     * Sets only the role and leaves `payload` null, so methods that cast it to a non-null type
     * fail until the field is assigned directly.
     */
    constructor(type: Int, unused: Boolean) {
        this.type = type
    }

    /**
     * Stores the given payload as is; nothing checks that the payload suits the role.
     */
    constructor(payload: Any?, type: Int) {
        this.type = type
        this.payload = payload
    }

    /**
     * Copies the builder's experiments into a new HashMap and wraps it unmodifiable, so later
     * changes to the builder do not show through and writes to this map throw.
     */
    constructor(builder: ExperimentsBuilder) {
        this.type = 20
        this.payload = Collections.unmodifiableMap(HashMap(builder.experiments))
    }

    /**
     * Picks a default payload from the role: role 23 gets a state cell starting uninitialized for
     * getState and updateState, and role 25 gets a Handler on the main looper. Every other
     * unlisted role, for example 0, gets a BoundedQueue of 10.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            // The capacity is (8 / 0.75 + 1) = 11.67, truncated to 11, which lets eight entries
            // fit under the default 0.75 load factor without a resize.
            11 -> payload = LinkedHashMap<Any?, Any?>((8 / 0.75f + 1.0f).toInt())
            23 -> payload = StateCell(UninitializedState)
            25 -> payload = Handler(Looper.getMainLooper())
            else -> payload = BoundedQueue(10)
        }
    }

    /**
     * Role 24 keeps the function that invokeCallback later calls with a corruption error.
     */
    constructor(produceValue: (CorruptionError?) -> Any?) {
        this.type = 24
        this.payload = produceValue
    }

    /**
     * Role 10 keeps the crash handler whose reporter `then` uses; the string argument is never
     * read.
     */
    constructor(handler: CrashHandler, unused: String?) {
        this.type = 10
        this.payload = handler
    }

    /**
     * Role 4 starts a platform ContentInfo builder from the clip data and source. setFlags,
     * setExtras and setImageUri all mutate this same builder and build reads it, so they must run
     * before build.
     */
    constructor(data: ClipData, source: Int) {
        this.type = 4
        this.payload = ContentInfo.Builder(data, source)
    }

    /**
     * Assembles a DisplayComponent from the DisplayModule in `payload` and fails with
     * IllegalStateException when it is null. The three module providers are set first because all
     * four bindings read them back from the component; building a binding earlier would fail its
     * casts on null fields.
     */
    fun createComponent(): DisplayComponent {
        val builder = payload as DisplayModule?
        if (builder == null) {
            throw IllegalStateException(DisplayModule::class.java.canonicalName + " must be set")
        }

        val component = DisplayComponent()
        component.sharedProvider = CachedProvider.of(ModuleProvider(builder, 0))
        component.cachedProvider = CachedProvider.of(ModuleProvider(builder, 2))
        component.directProvider = ModuleProvider(builder, 1)
        // Each binding takes the same shared, cached and direct providers and differs only in its
        // selector argument (3, 2, 0, 1); each one goes through CachedProvider.of, as the shared
        // and cached providers do.
        component.primaryBinding = CachedProvider.of(BindingFactory(
            component.sharedProvider as ValueProvider,
            component.cachedProvider as ValueProvider,
            component.directProvider as ModuleProvider,
            3
        ))
        component.secondaryBinding = CachedProvider.of(BindingFactory(
            component.sharedProvider as ValueProvider,
            component.cachedProvider as ValueProvider,
            component.directProvider as ModuleProvider,
            2
        ))
        component.tertiaryBinding = CachedProvider.of(BindingFactory(
            component.sharedProvider as ValueProvider,
            component.cachedProvider as ValueProvider,
            component.directProvider as ModuleProvider,
            0
        ))
        component.quaternaryBinding = CachedProvider.of(BindingFactory(
            component.sharedProvider as ValueProvider,
            component.cachedProvider as ValueProvider,
            component.directProvider as ModuleProvider,
            1
        ))
        return component
    }

    /**
     * Registers a ListenerAdapter, targeting the given emitter, with the bridge's analytics
     * connector under the "fiam" name. It stores the returned handle on the bridge, so a second
     * call overwrites the handle from the first.
     */
    override fun subscribeToAnalytics(emitter: Emitter?) {
        Logger.info("Subscribing to analytics events.")
        val analyticsEventsManager = payload as AnalyticsEventsBridge
        val analyticsConnector: AnalyticsConnector = analyticsEventsManager.connector
        val subscriber = ListenerAdapter(6, false)
        subscriber.target = emitter
        analyticsEventsManager.handle = analyticsConnector.registerListener("fiam", subscriber)
    }

    /**
     * Builds the platform ContentInfo from the role-4 builder and wraps it for the compat layer;
     * flags, extras and link URI must already be applied.
     */
    override fun build(): ContentInfoHolder {
        return ContentInfoHolder(PlatformContentInfo((payload as ContentInfo.Builder).build()))
    }

    /**
     * Passes the corruption error, which may be null, to the role-24 function and returns whatever
     * that function produces.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invokeCallback(exception: CorruptionError?): Any? {
        return (payload as (CorruptionError?) -> Any?).invoke(exception)
    }

    /**
     * Requires the renderer's output surface before anything else, then reports the first frame.
     * The event, carrying the surface and the elapsed-realtime timestamp, is posted only when the
     * dispatcher has a handler. The first-frame flag is set either way.
     */
    override fun onRenderedFirstFrame() {
        val player = payload as VideoRenderer
        MediaAssertions.requirePresent(player.outputSurface)

        val eventDispatcher: VideoEventDispatcher = player.eventDispatcher
        val surface: Surface? = player.outputSurface
        val handler = eventDispatcher.handler
        if (handler != null) {
            val timeMs = SystemClock.elapsedRealtime()
            handler.post(VideoEventRunnable(eventDispatcher, surface, timeMs, 0))
        }
        player.firstFrameRendered = true
    }

    /**
     * Uses the current item of the passed view, not the payload's pager, so both must be the same
     * pager for the target to be right; for example, current item 2 gives target 3. The jump
     * happens only when the pager has user input enabled, and the method returns true in every case.
     */
    override fun advancePage(v: View): Boolean {
        val viewPager = v as ViewPager2
        val accessibility = payload as PagerAccessibility
        val nextPageIndex = viewPager.currentItem + 1
        val pager = accessibility.pager
        if (pager.isUserInputEnabled) {
            pager.currentItem = nextPageIndex
        }
        return true
    }

    /**
     * Reports an impression only while the display has both a current message and callbacks; if
     * either is null, the end of the timer is ignored.
     */
    override fun onImpressionTimerFinished() {
        val listener = payload as ImpressionListener
        val display = listener.display
        if (display.currentMessage != null && display.callbacks != null) {
            DisplayLog.debug("Impression timer onFinish for: " + display.currentMessage.campaignMetadata.campaignId)
            val callbacks = display.callbacks
            callbacks.impressionDetected()
        }
    }

    override fun onDisplayed(snapshot: ChildSnapshot?) {
        // Intentionally empty
    }

    /**
     * Height, width and layout params all use the button's collapsed size, so the spec is always
     * square; for example, a collapsed size of 56 gives 56 by 56.
     */
    override fun getHeight(): Int {
        return (payload as ExtendedFloatingActionButton).collapsedSize
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        val fab = payload as ExtendedFloatingActionButton
        return ViewGroup.LayoutParams(fab.collapsedSize, fab.collapsedSize)
    }

    override fun getWidth(): Int {
        return (payload as ExtendedFloatingActionButton).collapsedSize
    }

    /**
     * Both start padding and padding come from the same collapsed padding value.
     */
    override fun getPaddingStart(): Int {
        return (payload as ExtendedFloatingActionButton).collapsedPadding
    }

    /**
     * Acts only on a snapshot whose reference key is "dailyReward" and whose value maps to a
     * DailyReward; otherwise nothing happens. The dialog is built only for a reward that is
     * claimed but not yet notified. The "notified" write further down runs for every claimed
     * reward; an unclaimed one is left unmarked, so its dialog shows once it is claimed.
     */
    override fun showDailyRewardDialog(event: ChildSnapshot) {
        val rewardRef = event.ref
        if (rewardRef.key() == "dailyReward") {
            val dailyRewardEvent = event.toValue(DailyReward::class.java)
            if (dailyRewardEvent != null) {
                val notifier = payload as RewardNotifier
                val context = notifier.context
                val claimed = dailyRewardEvent.claimed
                var index = 0

                // Only this case produces UI; a claimed reward already notified goes straight to
                // the write, and an unclaimed one returns before it.
                if (claimed && !dailyRewardEvent.notified) {
                    // Every event name except "daily_reward_streak1" is logged with the tracker.
                    if (dailyRewardEvent.eventName != "daily_reward_streak1") {
                        EventTracker.logEvent(AppContextProvider.get(), dailyRewardEvent.eventName)
                    }

                    // Converted with toInt, so a fractional amount such as 5.9 would show as "×
                    // 5".
                    val rewardAmount = dailyRewardEvent.reward.amount.toInt()
                    val rewardUrl = dailyRewardEvent.reward.rewardTableUrl
                    val rewardText = context.getString(R.string.daily_reward_earned_dialog_head)
                    val contentText: String
                    // A reset streak uses the plain earned message; otherwise the add_streak
                    // message is used.
                    if (dailyRewardEvent.resetStreak) {
                        contentText = context.getString(R.string.daily_reward_earned_dialog_message)
                    } else {
                        contentText = context.getString(R.string.daily_reward_earned_dialog_message_add_streak)
                    }
                    // Inflated with a null root, so the view has no parent, and the host walk
                    // below therefore checks only this view itself.
                    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_daily_reward, null)
                    val gemImage = dialogView.findViewById<ImageView>(R.id.gemImage)
                    val gemsCount = dialogView.findViewById<TextView>(R.id.gemsCount)
                    val tvRewardText = dialogView.findViewById<TextView>(R.id.tvRewardText)
                    val tvContentText = dialogView.findViewById<TextView>(R.id.tvContentText)
                    val close = dialogView.findViewById<ImageView>(R.id.close)
                    val okButton: View = dialogView.findViewById<Button>(R.id.okButton)

                    gemImage.setImageResource(R.drawable.gem)
                    gemsCount.setText("× " + rewardAmount)
                    tvRewardText.setText(rewardText)
                    tvContentText.setText(contentText)

                    // Back presses and outside touches cannot dismiss the dialog; the OK button
                    // dismisses it, and the dialog and its close view are handed to the image
                    // target below.
                    val dialog = AlertDialog.Builder(context)
                        .setView(dialogView)
                        .setCancelable(false)
                        .create()

                    okButton.setOnClickListener { dialog.dismiss() }

                    // Pick the request manager that matches the host (activity or fragment) of the dialog view
                    val retriever = Glide.getRetriever(dialogView.context)
                    val requestManager: RequestManager
                    // On a background thread, the application-context manager is used and no host
                    // lookup happens.
                    if (Threads.isBackgroundThread()) {
                        requestManager = retriever.managerForContext(dialogView.context.applicationContext)
                    } else {
                        GlideChecks.requireNonNull(dialogView.context, "Unable to obtain a request manager for a view without a Context")
                        // When no activity wraps the context, the application-context manager at
                        // the end of this branch is used.
                        val activity: Activity? = ManagerRetriever.findActivity(dialogView.context)
                        if (activity != null) {
                            // For a HostActivity, the root views of all its fragments are
                            // collected into a map. The walk then climbs from the dialog view
                            // toward the content view until a view maps to a fragment or its
                            // parent is not a View.
                            if (activity is HostActivity) {
                                val supportViews = retriever.supportFragmentViews
                                // The map belongs to the retriever and is reused, so it is cleared
                                // before filling and again after the walk, leaving no views
                                // referenced once the lookup ends.
                                supportViews.clear()
                                ManagerRetriever.collectSupportFragments(activity.hostManager().store.allFragments(), supportViews)
                                val content = activity.findViewById<View>(android.R.id.content)
                                var hostFragment: HostFragment? = null
                                var current = dialogView
                                while (current != content) {
                                    hostFragment = supportViews.get(current)
                                    if (hostFragment != null || current.parent !is View) {
                                        break
                                    }
                                    current = current.parent as View
                                }
                                supportViews.clear()
                                // A found fragment must still have a context, otherwise the check
                                // fails with the attach message; with no fragment, the activity's
                                // manager is used.
                                if (hostFragment != null) {
                                    GlideChecks.requireNonNull(hostFragment.hostContext(),
                                        "You cannot start a load on a fragment before it is attached or after it is destroyed")
                                    if (Threads.isBackgroundThread()) {
                                        requestManager = retriever.managerForContext(hostFragment.hostContext().applicationContext)
                                    } else {
                                        val childRegistry: FragmentRegistry = hostFragment.childRegistry()
                                        val fragmentContext = hostFragment.hostContext()
                                        // When the experiments map holds FragmentLifecycleOption,
                                        // the manager comes from the lifecycle retriever with the
                                        // fragment's lifecycle; otherwise it comes from the
                                        // support-fragment path. Both pass whether the fragment is
                                        // visible now.
                                        if ((retriever.experiments.payload as Map<*, *>).containsKey(FragmentLifecycleOption::class.java)) {
                                            val glide = Glide.get(fragmentContext.applicationContext)
                                            requestManager = retriever.lifecycleRetriever.getOrCreate(fragmentContext, glide,
                                                hostFragment.lifecycle, childRegistry, hostFragment.visibleNow())
                                        } else {
                                            requestManager = retriever.managerForSupportFragment(fragmentContext, childRegistry,
                                                hostFragment, hostFragment.visibleNow())
                                        }
                                    }
                                } else {
                                    requestManager = retriever.managerForFragmentActivity(activity)
                                }
                            } else {
                                // Activities that are not a HostActivity do the same walk over
                                // platform fragments from the platform fragment manager.
                                val fragmentViews = retriever.fragmentViews
                                fragmentViews.clear()
                                ManagerRetriever.collectFragments(activity.fragmentManager, fragmentViews)
                                val content = activity.findViewById<View>(android.R.id.content)
                                var fragment: Fragment? = null
                                var current = dialogView
                                while (current != content) {
                                    fragment = fragmentViews.get(current)
                                    if (fragment != null || current.parent !is View) {
                                        break
                                    }
                                    current = current.parent as View
                                }
                                fragmentViews.clear()
                                if (fragment == null) {
                                    requestManager = retriever.managerForActivity(activity)
                                } else {
                                    // A found platform fragment without an activity throws, since
                                    // its activity supplies both the manager lookup and the
                                    // application context.
                                    if (fragment.activity == null) {
                                        throw IllegalArgumentException("You cannot start a load on a fragment before it is attached")
                                    }
                                    // Off a background thread, the fragment's child manager and
                                    // visibility select the manager; on one, the activity's
                                    // application context does.
                                    if (!Threads.isBackgroundThread()) {
                                        val childFragmentManager: FragmentManager = fragment.childFragmentManager
                                        requestManager = retriever.managerForFragment(fragment.activity, childFragmentManager,
                                            fragment, fragment.isVisible)
                                    } else {
                                        requestManager = retriever.managerForContext(fragment.activity.applicationContext)
                                    }
                                }
                            }
                        } else {
                            requestManager = retriever.managerForContext(dialogView.context.applicationContext)
                        }
                    }

                    // Loads the reward table URL as a Drawable through the chosen manager, with
                    // the placeholder resource.
                    val request = RequestBuilder(requestManager.glide, requestManager, Drawable::class.java, requestManager.context)
                        .load(rewardUrl)
                        .placeholder(R.drawable.image_placeholder)
                        .f()
                    // The target receives the close view and the dialog, and the request runs on
                    // the direct executor.
                    request.into(DialogImageTarget(1, close, dialog), null, request, GlideChecks.directExecutor)
                }

                if (!claimed) {
                    return
                }
                // Mark the reward as notified by writing `true` under its "notified" child
                val notifiedRef = rewardRef.child("notified")
                val value = true
                val path: DbPath = notifiedRef.path
                // The priority is parsed from the path with no priority value supplied.
                val priority: TreeNode = Priorities.parse(path, null)
                val lastKey: ChildKey? = path.back()
                // A path whose last key starts with "." is rejected before any validation or
                // write.
                if (lastKey != null && lastKey.name.startsWith(".")) {
                    throw DbException("Invalid write location: " + path.toString())
                }

                // Builds a validator from the path's keys and counts its byte length as one
                // separator per key (minimum 1) plus each key's UTF-8 length. For keys "users",
                // "dailyReward" and "notified", that is 3 + 5 + 11 + 8 = 27, which checkLength
                // then tests.
                val writeLocation = PathValidator()
                writeLocation.parts = ArrayList()
                writeLocation.byteLength = 0
                val keys = PathIterator(path)
                while (keys.hasNext()) {
                    val token = keys.next()
                    writeLocation.parts.add(token.name)
                }
                writeLocation.byteLength = Math.max(1, writeLocation.parts.size)
                // Reuses `index` declared before the dialog block; it is still 0 here, since the
                // dialog code never changes it.
                while (index < writeLocation.parts.size) {
                    val length = writeLocation.byteLength
                    writeLocation.byteLength = PathValidator.utf8Length(writeLocation.parts[index]) + length
                    index++
                }
                writeLocation.checkLength()
                // The boolean is validated against this location before it is converted.
                writeLocation.validate(value)

                // The value is turned into plain form, checked as writable, then made into a node
                // carrying the parsed priority.
                val plainValue = ValueMapper.toPlain(value)
                Validation.checkWritable(plainValue)
                val node: TreeNode = NodeFactory.fromValue(plainValue, priority)
                // The completion source is bridged to a listener and paired with its task. The
                // write is scheduled immediately on the reference's repo, and nothing here waits
                // for that task.
                val source = TaskCompletionSource<Void>()
                val listener = CompletionBridge(source)
                val pending = ResultPair(source.task, listener)
                notifiedRef.repo.scheduleNow(TaskRunnable(notifiedRef, node, pending, false, 28))
            }
        }
    }

    override fun setImageUri(uri: Uri?) {
        (payload as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun onError(error: DbError) {
    }

    /**
     * Returns false when the navigation view has no listener; otherwise the listener's answer
     * for the item decides.
     */
    override fun onEventDispatched(menu: MenuModel?, item: MenuItem): Boolean {
        val listener: ItemSelectionListener? = (payload as NavigationView).listener
        return listener != null && listener.onItemSelected(item)
    }

    override fun onChildRemoved(snapshot: ChildSnapshot?) {
        // Intentionally empty
    }

    override fun setFlags(flags: Int) {
        (payload as ContentInfo.Builder).setFlags(flags)
    }

    override fun resetPlayer() {
        val player = payload as VideoRenderer
        player.updateDroppedCounts(0, 1)
    }

    override fun getPadding(): Int {
        return (payload as ExtendedFloatingActionButton).collapsedPadding
    }

    /**
     * Every named child event goes through the daily-reward path, which filters by key itself.
     */
    override fun onNamedEvent(event: ChildSnapshot, previousName: String?) {
        showDailyRewardDialog(event)
    }

    override fun onPopupClosed(menu: MenuModel?) {
        // Intentionally empty
    }

    /**
     * Reads the role-23 cell without waiting; a concurrent updateState may replace the state right
     * after this returns.
     */
    fun getState(): CacheState {
        val stateEntry = payload as StateCell
        return stateEntry.load() as CacheState
    }

    override fun setExtras(extras: Bundle?) {
        (payload as ContentInfo.Builder).setExtras(extras)
    }

    /**
     * Applies the flag to the stream's flow control for that stream's id.
     */
    fun setEnabled(enabled: Boolean) {
        val streamState = payload as StreamState
        streamState.flowControl.applyState(streamState.streamId, enabled)
    }

    /**
     * With null settings, it logs a warning and returns an already-completed task. Otherwise it
     * starts both the pending-report send and the coordinator's send on the worker executor. The
     * returned task completes when both finish and fails if either fails.
     */
    override fun then(settingsData: AppSettings?): Task<Void> {
        val reportManager = (payload as CrashHandler).reporter

        if (settingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            return Tasks.forResult(null)
        }
        val nestedTask = CrashReporter.sendPendingReports(reportManager)
        val secondaryTask = reportManager.coordinator.sendReports(reportManager.worker.executor, null)
        return Tasks.whenAll(nestedTask, secondaryTask)
    }

    /**
     * Only role 2 adds its ManagerFragment to the default string.
     */
    override fun toString(): String {
        when (type) {
            2 -> {
                return super.toString() + "{fragment=" + (payload as ManagerFragment) + "}"
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Retries a compare-and-swap until the cell moves from the value it read to the chosen one.
     * Failed-read and uninitialized states are always replaced, a data state only by a strictly
     * higher version, and a final state never. For example, current version 3 with a new version 3
     * keeps the current state; version 4 replaces it.
     */
    fun updateState(newState: CacheState) {
        val atomicReference = payload as StateCell
        do {
            var expected = atomicReference.load()
            val current = expected as CacheState
            var updated: Any? = when (current) {
                is FailedReadState, UninitializedState -> newState
                is DataState -> if (newState.version > current.version) newState else current
                is FinalState -> current
            }
            // The cell stores null as a marker object
            if (expected == null) {
                // Both the expected and new values are translated, so the swap compares against
                // what the cell actually holds.
                expected = FlowMarkers.nullMarker
            }
            if (updated == null) {
                updated = FlowMarkers.nullMarker
            }
        } while (!atomicReference.compareAndSwap(expected, updated))
    }

    /**
     * Builds the request path from the method's full name; "svc/Call" gives "/svc/Call". When data
     * is given, it switches the stream to GET and appends the base64 of the bytes as a query,
     * giving "/svc/Call?" plus the encoding. With null data, the path has no query and useGet is
     * left unchanged.
     */
    fun sendPayload(headers: Metadata?, data: ByteArray?) {
        val stream = payload as ClientStream
        TaskTrace.startTask()
        try {
            var writePath = "/" + stream.method.fullMethodName
            if (data != null) {
                stream.useGet = true
                writePath = writePath + "?" + BaseEncoding.base64().encode(data)
            }

            // The stream starts under the state's lock, so it cannot interleave with other holders
            // of that lock.
            synchronized(stream.state.lock) {
                TransportState.startStream(stream.state, headers, writePath)
            }
        } catch (failure: Throwable) {
            try {
                TaskTrace.impl.javaClass
            } catch (suppressed: Throwable) {
                failure.addSuppressed(suppressed)
            }
            throw failure
        }
        TaskTrace.impl.javaClass
    }

    /**
     * Forwards only the failure's message, which may be null, and drops the exception itself.
     */
    override fun zza(error: Throwable) {
        (payload as zzdel).zzb(error.message)
    }

    /**
     * The result is cast to AdResult, so a non-null result of another type fails here.
     */
    override fun zzb(result: Any?) {
        (payload as zzdel).zza(result as AdResult?)
    }
}
