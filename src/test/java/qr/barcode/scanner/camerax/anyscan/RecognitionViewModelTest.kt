/*
 * Tests RecognitionViewModel under Robolectric by running recognitions against a local AI service
 * and checking what comes out. The view model posts states on requestChannel and leaves its own
 * state in vm.state. Each recognition's result is also checked in the in-memory Room table, in
 * Firebase analytics events and in Crashlytics logs. JUnit builds a new instance for each test, so
 * each test gets its own view model and LocalAiService, and setUp points "ai.service.url" at that
 * service. The companion starts AppStart's service once per class, and tearDown points the URL
 * back at it. Failures are forced through service.nextFailure, remote config defaults or an
 * address nothing listens on.
 */
package qr.barcode.scanner.camerax.anyscan

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.room.Room
import app.camera.ActivityTracker
import app.camera.AdLogger
import app.camera.AdState
import app.camera.AppHolder
import app.camera.BitmapData
import app.camera.CameraController
import app.camera.ErrorState
import app.camera.FrameAnalyzer
import app.camera.Idle
import app.camera.InvalidResponseState
import app.camera.Loading
import app.camera.NoNetworkState
import app.camera.Prefs
import app.camera.RecognitionError
import app.camera.RecognitionState
import app.camera.RecognizeData
import app.camera.ResultState
import app.camera.ServerErrorState
import app.camera.ShowBitmapState
import app.camera.StartState
import app.camera.UnknownErrorState
import app.camera.UriData
import app.camera.VipStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import pixie.ai.network.api.UserInfo
import pixie.ai.service.LocalAiService
import qr.barcode.scanner.AppStart
import qr.barcode.scanner.ScannerApp
import qr.barcode.scanner.anyscan.autolayout.data.TableData
import qr.barcode.scanner.camerax.view.CameraFinderView
import qr.barcode.scanner.data.AnyscanResultDatabase
import qr.barcode.scanner.data.category.CategoryData
import qr.barcode.scanner.extension.imageFile
import qr.barcode.scanner.widgets.ZoomSliderController
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecognitionViewModelTest {
    private val app = RuntimeEnvironment.getApplication() as ScannerApp
    private val analytics = FirebaseAnalytics.getInstance(app)
    private val crashlytics = FirebaseCrashlytics.getInstance()
    private val vm = RecognitionViewModel()
    private val camera = CameraController(app, PreviewView(app), CameraFinderView(app), ZoomSliderController(app),
        object : FrameAnalyzer { override fun analyze(image: ImageProxy) = image.close() })
    /** The service this test's recognitions reach; the app's start reaches AppStart's. */
    private val service = LocalAiService.start()
    /**
     * A 64 x 48 picture filled with rgb(200, 40, 80); the bitmap test expects "64 x 48" and a red
     * channel near 200/255, about 0.784.
     */
    private val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 80)) }

    @Before
    fun setUp() {
        System.setProperty("ai.service.url", service.baseUrl)
        // A fresh in-memory database for each test, so savedJson only sees rows written by this
        // test.
        app.anyscanResultDatabase = Room.inMemoryDatabaseBuilder(app, AnyscanResultDatabase::class.java).build()
        CategoryData.current = CategoryData("plant", "", "Plant")
        // Clearing the recorded events and logs means event() and the exception count only reflect
        // the current test.
        analytics.events.clear()
        crashlytics.logs.clear()
        crashlytics.exceptions.clear()
    }

    @After
    fun tearDown() {
        // The URL is moved back before this test's service stops, so later recognitions reach
        // AppStart's running service.
        System.setProperty("ai.service.url", AppStart.service.baseUrl)
        service.stop()
    }

    /** Recognizes [data] and returns what was posted, in order. */
    private fun recognize(data: RecognizeData): List<RecognitionState> = runBlocking {
        vm.recognize(data, camera)
        // tryReceive never suspends and the sequence ends at the first null, so this drains
        // exactly the states posted before recognize returned.
        generateSequence { vm.requestChannel.tryReceive().getOrNull() }.toList()
    }

    /**
     * Takes the newest event with that name, or null when none was logged.
     */
    private fun event(name: String) = analytics.events.lastOrNull { it.first == name }?.second

    /**
     * Only sets a default value; the tests rely on the view model reading that default.
     */
    private fun config(key: String, value: Any) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(key to value))

    private fun awaitTrue(done: () -> Boolean) {
        // Polls every 20 ms and fails with "timed out" after 10 s.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** A loopback address that nothing listens on. */
    private val closedUrl by lazy { LocalAiService.start().apply { stop() }.baseUrl }

    /**
     * Reads the stored json for the row with that timestamp, or null when there is no row.
     */
    private fun savedJson(time: Long) = app.anyscanResultDatabase.openHelper.readableDatabase
        .query("SELECT json FROM recognize_result WHERE time = ?", arrayOf(time)).use { if (it.moveToFirst()) it.getString(0) else null }

    @Test
    fun recognizesABitmapThroughTheServiceAndSavesItsResult() {
        val posted = recognize(BitmapData(picture, false))
        // A successful run posts StartState, then the picture, then the ResultState as the third
        // item.
        assertEquals(listOf(StartState, ShowBitmapState(picture)), posted.take(2))
        val result = (posted[2] as ResultState).result
        assertEquals(Idle, vm.state.value)
        val rows = (result.components.single() as TableData).rows
        // Rows 0 and 2 have fixed text; row 1 holds a colour string checked below.
        assertEquals(listOf(listOf("Size", "64 x 48"), listOf("Upload method", "base64")), listOf(rows[0], rows[2]))
        val colour = Color.valueOf(Color.parseColor(rows[1][1]))
        assertEquals(rows[1][1], 200f / 255, colour.red(), 0.03f)
        assertEquals("plant", result.category)

        val time = result.recognizeObject.timestamp
        // The saved row must match result.toString() exactly.
        assertEquals(result.toString(), savedJson(time))
        assertTrue(time.imageFile().length() > 0)
        val end = event("anyscan_recognition_end_ok")!!
        assertEquals(listOf("plant", "plant", "base64", 2), listOf("category", "from", "upload_method", "version").map { end.get(it) })
        // The total duration covers the recognition duration, so it can't be smaller.
        assertTrue(end.getInt("duration") >= end.getInt("recognition_duration"))
    }

    @Test
    fun recognizesAGalleryImageAfterLoadingIt() {
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Choosing the binary upload method shows up as "binary" in the result's third row.
        config("upload_image_method", "binary")
        val posted = recognize(UriData(Uri.fromFile(file)))
        // The bitmap shown is the one decoded from the file, 30 pixels wide.
        assertEquals(30, (posted[1] as ShowBitmapState).bitmap.width)
        val result = (posted[2] as ResultState).result
        assertEquals(listOf(listOf("Size", "30 x 20"), listOf("Upload method", "binary")), (result.components.single() as TableData).rows.let { listOf(it[0], it[2]) })
    }

    @Test
    fun theDemoScanWaitsAndGivesTheDemoResultWithoutTheService() {
        // with no service to reach, a request would fail
        System.setProperty("ai.service.url", closedUrl)
        val start = System.currentTimeMillis()
        val result = (recognize(BitmapData(picture, true)).last() as ResultState).result
        // The demo path waits at least 2000 ms before it answers.
        assertTrue(System.currentTimeMillis() - start >= 2000)
        assertEquals("Monstera deliciosa", result.recognizeObject.entity)
        // A demo result doesn't log the success event, but its image is still saved.
        assertEquals(null, event("anyscan_recognition_end_ok"))
        assertTrue(result.recognizeObject.timestamp.imageFile().exists())
    }

    @Test
    fun eachFailureGivesItsErrorStateAndIsReported() {
        // Runs setUp, then expects the last posted state to be an ErrorState, vm.state to be back
        // at Idle, and Crashlytics to have logged the upload method and a final "PID: " line.
        // Returns the error and the failure event's type.
        fun fails(data: RecognizeData = BitmapData(picture, false), setUp: () -> Unit): Pair<RecognitionError, String?> {
            setUp()
            val error = (recognize(data).last() as ErrorState).error
            assertEquals(Idle, vm.state.value)
            assertTrue(crashlytics.logs.any { "UploadMethod: base64" in it } && crashlytics.logs.last().startsWith("PID: "))
            return error to event("anyscan_recognition_end_fail")!!.getString("type")
        }
        // An unreachable service maps to NoNetworkState with type "network".
        assertEquals(NoNetworkState to "network", fails { System.setProperty("ai.service.url", closedUrl) })
        // Points back at the live service before the status-code cases.
        System.setProperty("ai.service.url", service.baseUrl)
        val serviceError = fails { service.nextFailure = 500 }
        assertTrue(serviceError.first is ServerErrorState && serviceError.second == "service: 500")
        assertEquals("gateway: 502", fails { service.nextFailure = 502 }.second)
        // A 204 reply carries no data, so it maps to InvalidResponseState with type "no_data".
        assertEquals(InvalidResponseState to "no_data", fails { service.nextFailure = 204 })
        // the demo scan's wait outlasts the timeout for certain; a fast service might not
        assertEquals(InvalidResponseState to "unknown", fails(BitmapData(picture, true)) { config("conf_recognize_timeout", 1) })
        // Restores a long timeout so the next cases aren't cut short.
        config("conf_recognize_timeout", 30000)
        // Loading a missing file fails before any request is sent.
        val missing = fails(UriData(Uri.fromFile(File(app.cacheDir, "none.png")))) {}
        assertTrue(missing.first is UnknownErrorState && missing.second == "unknown")
        // Six exceptions, one for each failure above: network, 500, 502, 204, timeout and missing
        // file.
        assertEquals(6, crashlytics.exceptions.size)

        // 401: the user's info is fetched again
        VipStatus.setUserId(UserInfo("stale"))
        assertEquals("service: 401", fails { service.nextFailure = 401 }.second)
        // The user info is fetched again in the background, so this polls until the id changes.
        awaitTrue { VipStatus.userId != "stale" }
    }

    @Test
    fun whileAPopShowsTheResultOrErrorStaysInState() {
        fun recognizeUnderPop(): RecognitionState = runBlocking {
            // the pop shows with the picture, before the service can answer
            launch(Dispatchers.Unconfined) { vm.state.first { it is ShowBitmapState }; vm.state.value = Loading }
            val job = launch { vm.recognize(BitmapData(picture, false), camera) }
            assertEquals(StartState, vm.requestChannel.receive())
            assertTrue(vm.requestChannel.receive() is ShowBitmapState)
            job.join()
            // Nothing is posted after the picture; while the pop shows, the outcome is left only
            // in vm.state.
            assertTrue(vm.requestChannel.tryReceive().isFailure)
            vm.state.value
        }
        assertTrue(recognizeUnderPop() is ResultState)
        service.nextFailure = 500
        assertTrue((recognizeUnderPop() as ErrorState).error is ServerErrorState)
    }

    @Test
    fun aRecognitionStartAsksForTheInterstitialAndPreloadsTheNativeAd() {
        // The ad log exists only after ad setup has finished.
        awaitTrue { AdState.isInitialized }
        val log = AdLogger.handler!!.lines
        // Counts one started activity for the ad requests; the count is reset to 0 at the end.
        ActivityTracker.startedCount = 1
        val min = AppHolder.nativeAdConfig.value.minAnyTimes
        fun adsAsked(anyTimes: Int, vip: Boolean): List<String> {
            Prefs.putInt(app, "any_times", anyTimes, true)
            VipStatus.setVip(vip)
            log.clear()
            // Loading must never be posted, whichever ads are asked for.
            assertFalse(recognize(BitmapData(picture, false)).contains(Loading))
            return log.toList()
        }
        val pop = "slot_anyscan_pop: no fill, 2 retries 1000 ms apart, interval 300 ms, group a"
        // Below minAnyTimes only the interstitial is asked for. At the threshold the native ad is
        // also preloaded, but not for a VIP user.
        assertEquals(listOf(pop), adsAsked(min - 1, false))
        assertEquals(listOf(pop, "slot_anyscan_result_native: no fill"), adsAsked(min, false))
        assertEquals(listOf(pop), adsAsked(min, true))
        // Restores the global VIP flag and activity count so other tests aren't affected.
        VipStatus.setVip(false)
        ActivityTracker.startedCount = 0
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startService() = AppStart.startService()

        @AfterClass
        @JvmStatic
        fun stopService() = AppStart.stopService()
    }
}
