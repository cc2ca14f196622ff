/*
 * Robolectric tests of MultiTypeHandler's roles. Each test builds the handler around one stub
 * target and a role value, calls that role's method, and checks what reaches the stub. The roles
 * share no state; each test only needs the application context for the views it creates.
 */
package app.ui

import adsupport.AdResult
import analyticsbridge.AnalyticsConnector
import android.content.ClipData
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ContentInfo
import android.view.Surface
import androidx.viewpager2.widget.ViewPager2
import bindings.Binding
import com.google.android.gms.internal.ads.zzdel
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.navigation.NavigationView
import crashreport.CrashHandler
import crashreport.CrashReporter
import crashreport.CrashServer
import crashreport.Worker
import datastore.CorruptionError
import datastore.DataState
import datastore.FailedReadState
import datastore.FinalState
import datastore.UninitializedState
import display.DisplayModule
import inappanalytics.AnalyticsEventsBridge
import inappcallbacks.ImpressionCallbacks
import inappui.CampaignMetadata
import inappui.ImpressionListener
import inappui.InAppDisplay
import inappui.InAppMessage
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import okstream.ClientStream
import okstream.TransportState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import navigation.ItemSelectionListener
import reactive.Emitter
import settings.AppSettings
import shared.PagerAccessibility
import shared.VideoEventDispatcher
import transport.FlowControl
import transport.StreamState
import video.VideoRenderer
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class HandlerRolesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun createComponentBuildsCachedProvidersAndBindings() {
        // Role 3 wraps a DisplayModule whose three values are plain strings, so each provider can
        // be matched to its source.
        val component = MultiTypeHandler(DisplayModule("inflater", "metrics", "application"), 3).createComponent()

        assertEquals("metrics", component.directProvider!!.get())
        assertEquals("inflater", component.sharedProvider!!.get())
        assertEquals("application", component.cachedProvider!!.get())
        // The handler must fill all seven component fields; a null field fails here through the !!
        // operator.
        val bindings = listOf(component.primaryBinding!!, component.secondaryBinding!!, component.tertiaryBinding!!, component.quaternaryBinding!!)
        assertEquals(listOf(3, 2, 0, 1), bindings.map { (it.get() as Binding).kind })
        // BindingFactory lists its values as shared, cached, direct, which gives inflater,
        // application, metrics here.
        assertEquals(listOf("inflater", "application", "metrics"), (bindings[0].get() as Binding).values)
        // BindingFactory builds a new Binding on every get(), so getting the same object twice
        // shows the handler wraps each binding in a caching provider.
        assertSame(bindings[0].get(), bindings[0].get())
        // Without a DisplayModule, createComponent must fail with this exact message.
        val error = assertThrows(IllegalStateException::class.java) { MultiTypeHandler(3, false).createComponent() }
        assertEquals("display.DisplayModule must be set", error.message)
    }

    @Test
    fun subscribeToAnalyticsDeliversFiamEventsAndKeepsLatestHandle() {
        val connector = AnalyticsConnector()
        val bridge = AnalyticsEventsBridge(connector)
        val emitter = Emitter()
        val handler = MultiTypeHandler(bridge, 5)

        handler.subscribeToAnalytics(emitter)
        val first = bridge.handle
        // Only events delivered under the "fiam" origin reach the emitter; the "other" one is
        // dropped.
        connector.deliver("fiam", "purchase")
        connector.deliver("other", "ignored")
        // Subscribing again must register a new handle with the connector and keep it on the
        // bridge in place of the first.
        handler.subscribeToAnalytics(Emitter())

        assertEquals(listOf<Any?>("purchase"), emitter.received)
        assertNotSame(first, bridge.handle)
    }

    @Test
    fun impressionCountedOnlyWithMessageAndCallbacks() {
        val display = InAppDisplay()
        display.callbacks = ImpressionCallbacks()
        val handler = MultiTypeHandler(ImpressionListener(display), 7)

        // With no current message, the finished timer must not count an impression.
        handler.onImpressionTimerFinished()
        assertEquals(0, display.callbacks.impressions)
        display.currentMessage = InAppMessage(CampaignMetadata("spring"))
        handler.onImpressionTimerFinished()
        assertEquals(1, display.callbacks.impressions)
        display.callbacks = null
        // With callbacks null, the call must return quietly; the test fails if it throws.
        handler.onImpressionTimerFinished()
    }

    @Test
    fun contentInfoCarriesClipSourceFlagsExtrasAndLink() {
        val clip = ClipData.newPlainText("label", "one")
        clip.addItem(ClipData.Item("two"))
        val extras = Bundle()
        val link = Uri.parse("https://example.org/a")
        // Here the second argument is the ContentInfo source, which must come out as info.source.
        val handler = MultiTypeHandler(clip, ContentInfo.SOURCE_CLIPBOARD)

        handler.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        handler.setExtras(extras)
        handler.setImageUri(link)
        // The result is a ContentInfoHolder around a PlatformContentInfo, which carries the
        // platform ContentInfo.
        val info = handler.build().compat.info

        assertEquals(2, info.clip.itemCount)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
        assertSame(extras, info.extras)
        assertEquals(link, info.linkUri)
    }

    @Test
    fun advancePageMovesOnlyWithUserInput() {
        val pager = ViewPager2(context)
        pager.currentItem = 2
        val handler = MultiTypeHandler(PagerAccessibility(pager), 8)

        pager.isUserInputEnabled = false
        // advancePage reports true in both cases, but the page moves only while user input is
        // enabled: item 2 stays 2, then becomes 3.
        assertTrue(handler.advancePage(pager))
        assertEquals(2, pager.currentItem)
        pager.isUserInputEnabled = true
        assertTrue(handler.advancePage(pager))
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun sizeSpecUsesCollapsedSizeAndPadding() {
        // With icon 24 and padding start 16, end 12, the collapsed size is min(16, 12) × 2 + 24 =
        // 48 and the collapsed padding is (48 − 24) / 2 = 12.
        val fab = ExtendedFloatingActionButton(context, 24)
        fab.setPaddingRelative(16, 0, 12, 0)
        val handler = MultiTypeHandler(fab, 9)

        // Width, height and both layout params must all equal the collapsed size, 48.
        assertEquals(listOf(48, 48, 48, 48), listOf(handler.getWidth(), handler.getHeight(), handler.getLayoutParams().width, handler.getLayoutParams().height))
        assertEquals(listOf(12, 12), listOf(handler.getPaddingStart(), handler.getPadding()))
    }

    @Test
    fun menuItemAnsweredByNavigationListener() {
        val navigation = NavigationView(context)
        val handler = MultiTypeHandler(navigation, 12)

        // Without a listener the item is not handled; with one, the listener's answer for item 7
        // or 8 is returned.
        assertFalse(handler.onEventDispatched(null, RoboMenuItem(7)))
        navigation.listener = ItemSelectionListener { it.itemId == 7 }
        assertTrue(handler.onEventDispatched(null, RoboMenuItem(7)))
        assertFalse(handler.onEventDispatched(null, RoboMenuItem(8)))
    }

    @Test
    fun firstFramePostedWhenHandledAndResetCountsDrops() {
        val frames = ArrayList<Pair<Surface?, Long>>()
        val renderer = VideoRenderer(VideoEventDispatcher(Handler(Looper.getMainLooper())) { surface, time -> frames.add(surface to time) })
        val handler = MultiTypeHandler(renderer, 13)

        // Without an output surface the call must throw and leave firstFrameRendered false.
        assertThrows(IllegalStateException::class.java) { handler.onRenderedFirstFrame() }
        assertFalse(renderer.firstFrameRendered)
        val surface = Surface(SurfaceTexture(1))
        renderer.outputSurface = surface
        handler.onRenderedFirstFrame()
        // The dispatcher posts to the main looper, so the frame arrives only after idling.
        // Robolectric's clock does not move by itself here, so elapsedRealtime still matches the
        // posted time.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(surface to SystemClock.elapsedRealtime()), frames)
        assertTrue(renderer.firstFrameRendered)
        handler.resetPlayer()
        // After a reset, the expected dropped-buffer counts are 0 for input and 1 for output.
        assertEquals(listOf(0, 1), listOf(renderer.droppedInputBuffers, renderer.droppedOutputBuffers))

        // A dispatcher with no handler must not call its callback, so frames is not cleared; the
        // renderer is still marked as having rendered.
        val silent = VideoRenderer(VideoEventDispatcher(null) { _, _ -> frames.clear() })
        silent.outputSurface = surface
        MultiTypeHandler(silent, 13).onRenderedFirstFrame()
        assertTrue(silent.firstFrameRendered)
        assertEquals(1, frames.size)
        surface.release()
    }

    @Test
    fun updateStateFollowsVersionRules() {
        val handler = MultiTypeHandler(23)
        // A new handler starts in UninitializedState.
        assertSame(UninitializedState, handler.getState())
        val three = DataState("a", 3)
        handler.updateState(three)
        // A DataState with the same version, 3, is ignored, and the first one stays.
        handler.updateState(DataState("b", 3))
        assertSame(three, handler.getState())
        val four = DataState("c", 4)
        handler.updateState(four)
        assertSame(four, handler.getState())
        val final = FinalState(Exception())
        // A FinalState sticks: even version 9 afterwards does not replace it.
        handler.updateState(final)
        handler.updateState(DataState("d", 9))
        assertSame(final, handler.getState())

        val failed = MultiTypeHandler(23)
        // After a failed read at version 5, a lower-version DataState is still accepted, so a
        // failed read does not raise the version floor.
        failed.updateState(FailedReadState(Exception(), 5))
        failed.updateState(three)
        assertSame(three, failed.getState())
    }

    @Test
    fun invokeCallbackReturnsFunctionResult() {
        // The lambda constructor selects the callback role; invokeCallback returns whatever the
        // function returns, null included.
        val handler = MultiTypeHandler { error: CorruptionError? -> error?.message ?: "none" }
        assertEquals("bad file", handler.invokeCallback(CorruptionError("bad file")))
        assertEquals("none", handler.invokeCallback(null))
    }

    @Test
    fun settingsSendBothReportQueues() {
        val server = CrashServer()
        // The worker runs tasks on the calling thread, so each send completes before then()
        // returns.
        val reporter = CrashReporter(server, Worker(Executor { it.run() }))
        reporter.pendingReports.add("pending")
        reporter.coordinator.reports.add("coordinated")
        val handler = MultiTypeHandler(CrashHandler(reporter), "unused")

        // With no settings the task succeeds without sending anything.
        assertTrue(handler.then(null).isSuccessful)
        assertTrue(server.received.isEmpty())
        assertTrue(handler.then(AppSettings()).isSuccessful)
        // With settings both queues are sent: the reporter's pending reports first, then the
        // coordinator's.
        assertEquals(listOf("pending", "coordinated"), server.received)
        server.reachable = false
        val failed = handler.then(AppSettings())
        // While the server is unreachable the combined task completes but fails.
        assertTrue(failed.isComplete && !failed.isSuccessful)
    }

    @Test
    fun sendPayloadStartsStreamAndSetEnabledAppliesFlowControl() {
        val state = TransportState()
        val bytes = object : MethodDescriptor.Marshaller<ByteArray> {
            override fun stream(value: ByteArray) = value.inputStream()
            override fun parse(stream: java.io.InputStream) = stream.readBytes()
        }
        val method = MethodDescriptor.newBuilder(bytes, bytes).setType(MethodDescriptor.MethodType.UNARY).setFullMethodName("svc/Call").build()
        val stream = ClientStream(method, state)
        val headers = Metadata()
        val handler = MultiTypeHandler(stream, 14)

        // With no payload the call is not a GET, and the start path is "/" plus the full method
        // name.
        handler.sendPayload(headers, null)
        assertFalse(stream.useGet)
        handler.sendPayload(headers, byteArrayOf(1, 2, 3))
        // With a payload the stream switches to GET and appends the encoded bytes to the path
        // after "?".
        assertTrue(stream.useGet)
        assertEquals(listOf(headers to "/svc/Call", headers to "/svc/Call?AQID"), state.started)

        val flowControl = FlowControl()
        // setEnabled passes the stream id, 5, and the flag on to FlowControl.
        MultiTypeHandler(StreamState(5, flowControl), 15).setEnabled(true)
        assertEquals(mapOf(5 to true), flowControl.enabled)
    }

    @Test
    fun adCallbackForwardsResultAndMessage() {
        val receiver = zzdel()
        val handler = MultiTypeHandler(receiver, 16)
        val result = AdResult("unit")

        handler.zzb(result)
        // The names cross over: zzb forwards the result to the receiver's zza, and zza forwards
        // only the error's message to its zzb.
        handler.zza(IllegalStateException("no fill"))
        assertEquals(listOf(result), receiver.results)
        assertEquals(listOf<String?>("no fill"), receiver.errors)
        // A value that is not an AdResult fails with ClassCastException, so the handler casts the
        // result it gets.
        assertThrows(ClassCastException::class.java) { handler.zzb("not a result") }
    }
}
