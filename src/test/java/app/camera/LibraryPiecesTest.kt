/*
 * Robolectric tests for small runtime pieces behind the ad, animation, networking and camera code.
 * They cover Lottie cache file naming and lookup, a pausable timer with two deadlines, the ad
 * request builder and event relay, and WebView init reporting with retries. They also cover the
 * Retrofit and coroutine-to-Rx bridges, a completion callback that waits, conditional state
 * notification, frame release on a closing reader, an index-mapping table view, deferred transport
 * tasks, and a value provider keyed by kind.
 */
package app.camera

import android.graphics.Bitmap
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import androidx.camera.core.ImageProxy
import com.airbnb.lottie.network.FileExtension
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel
import com.google.android.gms.internal.ads.zzbfe
import io.grpc.internal.ManagedChannelShutdown
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun lottieNetworkCacheNamesFindsAndWritesFiles() {
        // The URL's colon, slashes and dots are dropped while its underscore is kept, and the temp
        // flag inserts .temp before the extension.
        assertEquals("lottie_cache_httpsexamplecoma_b.temp.json", TaggedWrapper.cacheFileName("https://example.com/a_b", FileExtension.JSON, true))
        // A 238-character key is not used as it stands: the name becomes 32 lowercase hex digits.
        assertTrue(TaggedWrapper.cacheFileName("k".repeat(238), FileExtension.JSON, false).matches(Regex("lottie_cache_[0-9a-f]{32}\\.json")))

        val cache = TaggedWrapper(0, TaggedHolder(0, app))
        var closed = false
        val input = object : ByteArrayInputStream("{}".toByteArray()) {
            override fun close() {
                closed = true
            }
        }
        val written = cache.writeToCache("anim", input, FileExtension.GZIP)
        // writeToCache closes the stream it is given and writes under the temp name, which
        // findCachedFile does not return.
        assertTrue(closed)
        assertEquals("lottie_cache_anim.temp.gz", written.name)
        assertNull(cache.findCachedFile("anim"))
        // Each pass adds one more finished file and expects it to be the one found, so when
        // several are present the lookup prefers json, then zip, then gz.
        for ((name, extension) in listOf("gz" to FileExtension.GZIP, "zip" to FileExtension.ZIP, "json" to FileExtension.JSON)) {
            File(cache.cacheDirectory, "lottie_cache_anim.$name").writeText("{}")
            assertEquals("lottie_cache_anim" + extension.extension, cache.findCachedFile("anim")!!.name)
        }
    }

    @Test
    fun pausableTimerKeepsTimeLeftAndReschedulesOnce() {
        val timer = PausableTimer(Executors.newSingleThreadScheduledExecutor(), {}, {})
        timer.scheduleFirst(10_000)
        timer.scheduleSecond(20_000)
        val pausable = TaggedWrapper(0, TimedTask(timer))
        // Runs on Robolectric's clock, so elapsed time is exact: 2 500 ms into the 10 000 and 20
        // 000 ms deadlines leaves 7 500 and 17 500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_500))
        pausable.pause()
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000))
        // A second pause, 1 000 ms later, changes nothing, so the remaining times are not reduced
        // twice.
        pausable.pause()
        assertTrue(timer.firstFuture!!.isCancelled && timer.secondFuture!!.isCancelled)
        assertEquals(7_500, timer.firstRemaining)
        assertEquals(17_500, timer.secondRemaining)

        pausable.resume()
        val first = timer.firstFuture!!
        assertFalse(first.isCancelled)
        // Resume schedules a new future whose deadline is now plus the saved remainder; resuming
        // again keeps that same future.
        assertEquals(7_500, timer.firstDeadline - SystemClock.elapsedRealtime())
        pausable.resume()
        assertSame(first, timer.firstFuture)
    }

    @Test
    fun adRequestCarriesTestDeviceAndEventsReachListener() {
        val request = TaggedWrapper(0)
        val builder = request.target as AdRequestBuilder
        // The builder starts with one test device registered.
        assertEquals(setOf("B3EEABB8EE11C2BE770B684D95219ECB"), builder.testDevices)
        // Extras that ask for live ads on an emulator clear the test devices and are stored under
        // the AdMob adapter's class name.
        request.putAdMobExtras(Bundle().apply { putBoolean("_emulatorLiveAds", true) })
        assertTrue(builder.testDevices.isEmpty())
        assertTrue(builder.networkExtras.getBundle("com.google.ads.mediation.admob.AdMobAdapter")!!.getBoolean("_emulatorLiveAds"))

        val received = ArrayList<String?>()
        TaggedWrapper(0, AdEventListener { received += it.getString("event") }).sendEvent(AdEvent("onAdLoaded"))
        // A listener that throws RemoteException does not stop the caller; the failure is logged
        // under AdLog.TAG instead.
        TaggedWrapper(0, AdEventListener { throw RemoteException("gone") }).sendEvent(AdEvent("onAdClosed"))
        assertEquals(listOf("onAdLoaded"), received)
        assertTrue(ShadowLog.getLogsForTag(AdLog.TAG).any { it.throwable is RemoteException })
    }

    @Test
    fun signalWebViewReportsSuccessAndRetriesFailures() {
        val flags = ConfigStore.instance.flags
        flags[ConfigFlags.webViewInitTracking] = true
        // With tracking on and two retries allowed, a failing init reports sgf three times, with
        // retry numbers 0, 1 and 2.
        flags[ConfigFlags.webViewInitMaxRetries] = 2
        val failing = SignalCollector(EventReporter())
        failing.initializeWebView()
        assertEquals(listOf("sgf" to "0", "sgf" to "1", "sgf" to "2"), failing.reporter.events.map { it.first to it.second["sgi_rn"] })

        val succeeding = SignalCollector(EventReporter())
        // The success and error callbacks report sgs and sgf once each and leave the attempt
        // counter at 0.
        TaggedWrapper(21, succeeding).onSuccess(null)
        TaggedWrapper(21, succeeding).onError(RuntimeException("late"))
        assertEquals(listOf("sgs", "sgf"), succeeding.reporter.events.map { it.first })
        assertEquals(0, succeeding.initAttempts.get())
    }

    @Test
    fun retrofitResponseResumesCoroutine() {
        // Runs the wrapper as a Retrofit callback that resumes a suspended coroutine, and captures
        // the outcome as a Result.
        fun resumed(answer: (TaggedWrapper) -> Unit) = runBlocking { runCatching { suspendCoroutine<Any?> { answer(TaggedWrapper(0, it)) } } }
        assertEquals("body", resumed { it.onResponse(null, Response.success("body")) }.getOrThrow())
        // A non-2xx response resumes with an HttpException that carries its code; a failure
        // resumes with the same exception it was given.
        val refused = resumed { it.onResponse(null, Response.error<String>(404, "".toResponseBody())) }.exceptionOrNull()
        assertEquals(404, (refused as HttpException).code())
        assertEquals("offline", (resumed { it.onFailure(null, IOException("offline")) }.exceptionOrNull() as IOException).message)
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun callHandlerDeliversResultsAndNeverPropagatesCancellation() {
        fun run(handler: CallHandler, block: suspend () -> Any) = handler.start(CoroutineStart.DEFAULT, handler) { block() }
        assertEquals(42, Single.create<Any> { run(CallHandler(EmptyCoroutineContext, it)) { 42 } }.blockingGet())
        assertTrue(Single.create<Any> { run(CallHandler(EmptyCoroutineContext, it)) { throw IOException() } }.test().errors().single() is IOException)

        val undelivered = ArrayList<Throwable>()
        // Errors that arrive after a Single is disposed go to RxJava's global error handler. It is
        // captured here and reset in finally, so other tests keep the default.
        RxJavaPlugins.setErrorHandler { undelivered += it }
        try {
            val handlers = ArrayList<CallHandler>()
            Single.create<Any> { handlers += CallHandler(EmptyCoroutineContext, it) }.subscribe({}, {}).dispose()
            Single.create<Any> { handlers += CallHandler(EmptyCoroutineContext, it) }.subscribe({}, {}).dispose()
            // A cancellation after disposal is dropped; any other late exception is reported,
            // wrapped, with the original as its cause.
            run(handlers[0]) { throw CancellationException("stopped") }
            assertTrue(undelivered.isEmpty())
            run(handlers[1]) { throw IOException("late") }
            assertTrue(undelivered.single().cause is IOException)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun awaitingCallbackDeliversErrorOrResultAfterWaitingAtMostTwoSeconds() {
        val gate = CountDownLatch(1)
        var runs = 0
        val task = object : PendingTask {
            override fun run() {
                if (runs++ > 0) gate.await()
            }
            override fun addCallback(listener: CompletionListener) {}
        }
        val delivered = ArrayList<Any?>()
        val callback = object : ResultCallback {
            override fun onSuccess(value: Any?) { delivered += value }
            override fun onError(error: Throwable) { delivered += error }
        }
        val result = CallResult()
        val error = IOException()
        // With an error, or with the flag false, the error or result is delivered without running
        // the task.
        AwaitingCallback(task, callback, true, result).onComplete(error)
        AwaitingCallback(task, callback, false, result).onComplete(null)
        assertEquals(0, runs)
        // With the flag true and no error, the task runs before the result is delivered.
        AwaitingCallback(task, callback, true, result).onComplete(null)
        assertEquals(1, runs)
        val start = System.nanoTime()
        // The second run blocks on the gate, so the callback waits about two seconds, stops
        // waiting and still delivers the result.
        AwaitingCallback(task, callback, true, result).onComplete(null)
        val waited = (System.nanoTime() - start) / 1_000_000
        gate.countDown()
        // The 1 900–3 900 ms window brackets the two-second limit.
        assertTrue("waited $waited ms", waited in 1_900..3_900)
        assertEquals(listOf(error, result, result, result), delivered)
    }

    @Test
    fun notifierFrameReleaseTableViewAndDeferredCalls() {
        val holder = NotifierHolder()
        val seen = ArrayList<StateValue>()
        val notifier = ConditionalNotifier(holder) { new, _ -> seen += new }
        val on = StateValue()
        // Only a notifier that is the holder's current one passes its new value on; nothing is
        // seen before it is set or after it is replaced.
        notifier.notifyIfCurrent(on, StateValue())
        holder.current.set(notifier)
        notifier.notifyIfCurrent(on, StateValue())
        holder.current.set(ConditionalNotifier(holder) { _, _ -> })
        notifier.notifyIfCurrent(StateValue(), on)
        assertEquals(listOf(on), seen)

        // Two frames are outstanding and a close is already requested. The reader closes only when
        // the second frame is released, and each released frame reaches closeListener.
        val reader = SafeCloseReader().apply { outstandingCount = 2; closeRequested = true }
        val released = ArrayList<ImageProxy>()
        reader.closeListener = CloseListener { released += it }
        val frame = ImageProxy(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        DispatchingListener(1, reader).onEvent(frame)
        assertFalse(reader.isClosed)
        DispatchingListener(1, reader).onEvent(frame)
        assertTrue(reader.isClosed)
        assertEquals(listOf(frame, frame), released)

        val entries = Array(3) { FormatEntry() }
        val reversed = object : IndexedTable {
            override fun toLayoutIndex(index: Int) = 2 - index
            override fun fromLayoutIndex(trackIndex: Int) = 2 - trackIndex
            override fun selectedLayoutIndex() = 1
            override fun length() = 3
            override fun entryAt(index: Int) = TODO()
            override fun selectedEntry() = TODO()
            override fun getLayout() = TODO()
        }
        // The view maps positions through the table's layout indices. With three entries in
        // reverse, position 0 is entries[2], and the selected layout index 1 is entries[1].
        val view = IndexedTableView(reversed, EntryGroup(entries))
        assertSame(entries[2], view.entryAt(0))
        assertSame(entries[1], view.selectedEntry())
        assertEquals(0, view.fromLayoutIndex(2))

        val channel = ManagedChannelShutdown()
        val inUse = DelayedTransportListener(channel)
        // Kinds 0 and 1 turn the listener's in-use flag on and off. Kind 2 throws
        // IllegalStateException until the channel is shut down, and then marks it terminating and
        // terminated.
        DeferredCallTask(inUse, 0).run()
        assertEquals(true, inUse.inUse)
        DeferredCallTask(inUse, 1).run()
        assertEquals(false, inUse.inUse)
        assertThrows(IllegalStateException::class.java) { DeferredCallTask(inUse, 2).run() }
        channel.shutdown.set(true)
        DeferredCallTask(inUse, 2).run()
        assertTrue(channel.terminating && channel.terminated)
    }

    @Test
    fun valueProviderKindsComputeTheirValues() {
        val dependencies = AdDependencies(app, VersionInfoParcel("sdk-1"), null, null)
        // Kind 1 builds a new component on each call, bound to the application context; kind 2
        // wraps the version info, and kind 3 gives the package name.
        val component = ValueProvider(dependencies, 1).provide() as zzbfe
        assertSame(app, component.context)
        assertNotSame(component, ValueProvider(dependencies, 1).provide())
        assertSame(dependencies.versionInfo, (ValueProvider(dependencies, 2).provide() as VersionedContext).versionInfo)
        assertEquals(app.packageName, ValueProvider(dependencies, 3).provide())
    }
}
