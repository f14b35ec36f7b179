/*
 * Tests the camera screen opened through CameraActivity: permission handling, preview binding, the
 * category bar with its finder shapes and tips, capture gated by credits and the paywall, picked
 * images that are decoded, recognized or cropped, buttons turning with the device, flash and zoom,
 * rewards, the demo tip and the scan guide. Each test points the ai.service.url property at its
 * own LocalAiService and uses an in-memory result database, the plant category and preferences
 * that hold back the demo tip and the daily reward. tearDown restores the URL and stops the
 * service. Captures read the file named by the camera.image property.
 */
package qr.barcode.scanner.camerax

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.room.Room
import app.camera.FinderRects
import app.camera.Prefs
import app.camera.VipStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import pixie.ai.service.LocalAiService
import qr.barcode.scanner.R
import qr.barcode.scanner.ScannerApp
import qr.barcode.scanner.activity.CameraActivity
import qr.barcode.scanner.activity.VipActivity
import qr.barcode.scanner.anyscan.AnyscanDetailActivity
import qr.barcode.scanner.anyscan.guide.GuideState
import qr.barcode.scanner.anyscan.guide.ScanTipFragment
import qr.barcode.scanner.camerax.anyscan.CreditManager
import qr.barcode.scanner.composeNodes
import qr.barcode.scanner.resetComposeFrameClock
import qr.barcode.scanner.data.AnyscanResultDatabase
import qr.barcode.scanner.data.category.CategoryData
import qr.barcode.scanner.image.CropImageActivity
import java.io.File
import java.time.Duration

/** The camera screen, from CameraActivity's start, over the camera and AI service stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraFragmentTest {
    private val app = RuntimeEnvironment.getApplication() as ScannerApp
    private val analytics = FirebaseAnalytics.getInstance(app)
    /**
     * JUnit builds a new instance for each test, so each test has its own service.
     */
    private val service = LocalAiService.start()
    /**
     * The URL that was set before this test, kept so tearDown can put it back.
     */
    private val startUrl = System.getProperty("ai.service.url")
    private lateinit var activity: CameraActivity
    private lateinit var fragment: CameraFragment

    @Before
    fun setUp() {
        System.setProperty("ai.service.url", service.baseUrl)
        // An empty in-memory database, so saved results never carry from one test to the next.
        app.anyscanResultDatabase = Room.inMemoryDatabaseBuilder(app, AnyscanResultDatabase::class.java).build()
        CategoryData.current = CategoryData("plant", "", "Plant")
        // Marks the demo tip as shown and the daily reward as given now, so neither gets in the
        // way unless a test resets them.
        Prefs.putBoolean(app, "shown_demo_tip", true)
        Prefs.putLong(app, "last_daily_reward_time", System.currentTimeMillis(), true)
        GuideState.exitGuideShown.value = false
        resetComposeFrameClock()
        VipStatus.setVip(false)
        analytics.events.clear()
        FirebaseCrashlytics.getInstance().exceptions.clear()
    }

    @After
    fun tearDown() {
        if (startUrl != null) System.setProperty("ai.service.url", startUrl)
        System.clearProperty("camera.image")
        service.stop()
    }

    private fun open(granted: Boolean = true) {
        // Without the grant, the screen opens as though the camera were refused.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        idle()
        // The camera screen is the fragment in fragment_container.
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CameraFragment
    }

    /**
     * 200 ms by default: the looper clock moves that far and every task due in that span runs.
     */
    private fun idle(millis: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun await(condition: () -> Boolean) {
        // 300 tries, each moving looper time 200 ms and sleeping 20 ms, so about 60 s of looper
        // time and 6 s of real time before it fails.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private val binding get() = fragment.binding
    /**
     * The preview layout's second child is the text that shows a decoded code.
     */
    private val previewText get() = (binding.previewLayout.getChildAt(1) as TextView).text.toString()

    private fun logged(name: String) = analytics.events.any { it.first == name }

    /** Waits for an activity of [type] to be started and returns its intent. */
    private fun awaitStarted(type: Class<*>): Intent {
        var found: Intent? = null
        await {
            // Drains the recorded started activities until it finds the wanted class. Others
            // drained before it are gone, so a later call does not see them.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    /**
     * A square QR code of "hello camera", drawn black on white pixel by pixel at the given size.
     */
    private fun qrCode(size: Int): Bitmap {
        val matrix = QRCodeWriter().encode("hello camera", BarcodeFormat.QR_CODE, size, size)
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until size) for (y in 0 until size) setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    /**
     * Written as PNG into the cache dir; a later call with the same name overwrites it.
     */
    private fun file(name: String, bitmap: Bitmap) = File(app.cacheDir, name).apply {
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * A plain green picture with no code in it; the tests expect it to go to recognition instead
     * of the code preview.
     */
    private fun solid(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 60)) }

    @Test
    fun withoutPermissionThePlaceholderShowsAndCaptureAsksForIt() {
        open(granted = false)
        assertEquals(View.VISIBLE, binding.noPermissionBg.visibility)
        assertEquals(View.GONE, binding.zoomController.visibility)
        // Capturing without permission logs the event, brings the request count to 2 and starts
        // the utility library's request activity.
        binding.capture.performClick()
        assertTrue(logged("anyscan_recognition_no_permission"))
        assertEquals(2, fragment.permissionRequestCount)
        val request = shadowOf(app).nextStartedActivity
        assertTrue(request.component!!.className.startsWith("com.blankj.utilcode.util.UtilsTransActivity"))
        // the request screen runs, with its manifest theme, and asks the system
        val screen = Robolectric.buildActivity(Class.forName(request.component!!.className).asSubclass(Activity::class.java), request).setup().get()
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun withPermissionThePreviewBinds() {
        open()
        assertEquals(View.GONE, binding.noPermissionBg.visibility)
        assertEquals(View.VISIBLE, binding.zoomController.visibility)
        // A bound camera and a preview bitmap show that the preview is running.
        assertNotNull(fragment.cameraManager.camera)
        assertNotNull(binding.previewView.bitmap)
        // hidden and shown again, the screen reads the permission anew
        val fragments = activity.supportFragmentManager
        fragments.beginTransaction().hide(fragment).commitNow()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        fragments.beginTransaction().show(fragment).commitNow()
        assertEquals(View.VISIBLE, binding.noPermissionBg.visibility)
    }

    @Test
    fun categoriesAreTheConfiguredOnesSortedWithChatInserted_eachSetsTheFinderHelpAndTipOnce() {
        // Two groups give four categories. order puts document, plant and homework in that order,
        // and insert_index 2 puts chat third; qrcode does not show.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("conf_category_list" to """{"groups":[{"items":[{"key":"plant","name":"Plant"},
            {"key":"qrcode","name":"QR"}]},{"items":[{"key":"homework","name":"Homework"},{"key":"document","name":"Document"}]}],
            "order":["document","plant","homework"],"insert_index":2}"""))
        open()
        // the finder stays above the bottom bar, which the categories have filled
        assertTrue(binding.finderView.finderRect.bottom <= binding.bottombarLayout.top)
        val row = binding.categorySelector.getChildAt(0) as android.view.ViewGroup
        assertEquals(listOf("document", "plant", "chat", "homework"), (0 until row.childCount).map { row.getChildAt(it).tag })
        // Clicks a category by its tag and lets the change settle.
        fun choose(key: String) = row.findViewWithTag<View>(key).performClick().also { idle() }
        val finder = binding.finderView
        choose("homework")
        // Homework's finder is three times as wide as it is tall (by integer division), and it
        // shows help and the tip.
        assertEquals(3, finder.finderRect.width() / finder.finderRect.height())
        assertEquals(View.VISIBLE, binding.help.visibility)
        assertEquals(View.VISIBLE, binding.tipContainer.visibility)
        // Plant's finder is square, and the tip is hidden.
        choose("plant")
        assertEquals(finder.finderRect.width(), finder.finderRect.height())
        assertEquals(View.GONE, binding.tipContainer.visibility)
        // Chat has no help button.
        choose("chat")
        assertEquals(View.GONE, binding.help.visibility)
        // Back on homework the tip stays hidden: it is shown once, as the single snap_tip_show
        // event shows.
        choose("homework")
        assertEquals(View.GONE, binding.tipContainer.visibility)
        assertEquals(1, analytics.events.count { it.first == "snap_tip_show" })
        choose("document")
        // Document captures the whole finder view, not a rectangle inside it.
        assertEquals(android.graphics.Rect(0, 0, finder.width, finder.height), finder.captureRect)
        assertEquals("document", CategoryData.current.key)
    }

    @Test
    fun captureOffersCreditsOrThePaywallElseShowsCodesOrRecognizesThePicture() {
        open()
        // With no credit, capture shows the credit offer dialog instead of taking a picture.
        Prefs.putInt(app, "credit", 0, true)
        binding.capture.performClick()
        val offer = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(activity.getString(R.string.credit_offer_title), offer.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        offer.dismiss()

        Prefs.putInt(app, "credit", 2, true)
        // With credits but any_times at 3, capture opens the paywall marked
        // first_anyscan_pop_capture; any_times is then reset to 0 so the later captures go ahead.
        Prefs.putInt(app, "any_times", 3, true)
        binding.capture.performClick()
        val paywall = awaitStarted(VipActivity::class.java)
        assertEquals("first_anyscan_pop_capture", paywall.getStringExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from"))
        Prefs.putInt(app, "any_times", 0, true)

        // a QR code where the finder is
        val finder = FinderRects.mapRect(binding.previewView, binding.finderView.captureRect, Size(600, 600), 0)
        val picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The code is three quarters of the finder's width and is offset by an eighth on each
        // side, so it sits centred: 1/8 + 3/4 + 1/8 = 1.
        android.graphics.Canvas(picture).drawBitmap(qrCode(finder.width() * 3 / 4), finder.left + finder.width() / 8f, finder.top + finder.height() / 8f, null)
        System.setProperty("camera.image", file("qr.png", picture).path)
        binding.capture.performClick()
        // The decoded text appears in the preview, which is then clicked before the next capture.
        await { previewText == "hello camera" }
        assertEquals(View.VISIBLE, binding.previewLayout.visibility)
        binding.previewLayout.performClick()

        System.setProperty("camera.image", file("plain.png", solid(600, 600)).path)
        // With loyal_entry_anyscan_cnt at 1, this one recognition is expected to set
        // is_loyal_user.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("loyal_entry_anyscan_cnt" to 1))
        binding.capture.performClick()
        // A plain picture holds no code, so it is recognized and opens the detail screen with a
        // plant result. It spends a credit (2 to 1) and counts one any-scan (0 to 1).
        val result = awaitStarted(AnyscanDetailActivity::class.java).getStringExtra(AnyscanDetailActivity.EXTRA_RESULT)!!
        assertTrue(result, "\"category\":\"plant\"" in result)
        assertEquals(View.GONE, binding.previewLayout.visibility)
        assertEquals(1, Prefs.getCredits())
        assertEquals(1, Prefs.getAnyTimes())
        assertTrue(app.getSharedPreferences("pref_scanner", 0).getBoolean("is_loyal_user", false))

        // A path with no file makes the capture fail: scan_takephoto_error is logged, exactly one
        // exception is recorded and no preview shows.
        System.setProperty("camera.image", File(app.cacheDir, "none.png").path)
        binding.capture.performClick()
        await { logged("scan_takephoto_error") }
        assertEquals(1, FirebaseCrashlytics.getInstance().exceptions.size)
        assertEquals(View.GONE, binding.previewLayout.visibility)
    }

    @Test
    fun aPickedImageShowsItsCodesOrIsRecognizedOrCroppedFirst() {
        open()
        // Clicks gallery and returns the content picker intent it started.
        fun picker(): Intent {
            binding.gallery.performClick()
            return shadowOf(activity).nextStartedActivityForResult.intent.also { assertEquals(Intent.ACTION_GET_CONTENT, it.action) }
        }
        fun pick(bitmap: Bitmap, picker: Intent = picker()) =
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("picked.png", bitmap))))
        // A picked QR image shows its text in the preview, as a capture does.
        pick(qrCode(300))
        await { previewText == "hello camera" }
        binding.previewLayout.performClick()

        // A 400×300 plain image goes straight to recognition.
        pick(solid(400, 300))
        awaitStarted(AnyscanDetailActivity::class.java)

        // A 3000×1000 plain image is sent to the crop screen first.
        pick(solid(3000, 1000))
        var crop: Intent? = null
        await {
            crop = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
                .firstOrNull { it.component?.className == CropImageActivity::class.java.name }
            crop != null
        }
        // The crop screen is built from the captured intent. Its button must write a cropped file
        // 2000 px wide, which is fed back as the result and then recognized.
        val cropScreen = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        await { (cropScreen.findViewById<android.widget.ImageView>(R.id.crop_image).drawable) != null }
        cropScreen.findViewById<View>(R.id.crop_button).performClick()
        await { cropScreen.isFinishing }
        val cropped = shadowOf(cropScreen).resultIntent
        assertEquals(2000, File(cropped.data!!.path!!).readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped)
        awaitStarted(AnyscanDetailActivity::class.java)

        // when the crop screen can't open, the whole image is recognized
        val picker = picker()
        // With activity checking on, starting an activity that does not resolve throws. With the
        // crop screen removed, the whole image is recognized and one exception is recorded.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).removeActivity(ComponentName(app, CropImageActivity::class.java))
        pick(solid(3000, 1000), picker)
        awaitStarted(AnyscanDetailActivity::class.java)
        assertEquals(1, FirebaseCrashlytics.getInstance().exceptions.size)

        // a pick whose screen goes away while it is decoded is dropped, not reported
        shadowOf(app).checkActivities(false)
        // The pick is handed off, then the fragment is removed while the image is decoded; after
        // the wait, no new exception has been recorded.
        pick(solid(3000, 1000))
        // Runs only tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        Thread.sleep(500)
        idle()
        assertEquals(1, FirebaseCrashlytics.getInstance().exceptions.size)
    }

    @Test
    fun theButtonsTurnWithTheDevice() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // The accelerometer is registered before open, so the screen's listener attaches to it.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also(sensors::addSensor)
        open()
        // on its side, gravity along x: the listener's angle 270
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(9.8f, 0f, 0f)).build())
        idle(1000)
        // After a second of looper time, all four buttons have turned to 90 degrees.
        assertEquals(listOf(90f, 90f, 90f, 90f), with(binding) { listOf(close, flash, help, gallery) }.map { it.rotation })
    }

    @Test
    fun flashZoomAndTheTwoStepClose() {
        open()
        // The bound camera's info, read for its torch and zoom state.
        val device = fragment.cameraManager.camera!!.useCaseAdapter.cameraInfo.info
        binding.flash.performClick()
        idle()
        // Torch on shows as state 1 and a yellow tint on the button; the second click turns it off
        // again.
        assertEquals(1, device.torchState().currentValue())
        assertEquals(Color.YELLOW, binding.flash.imageTintList!!.defaultColor)
        binding.flash.performClick()
        idle()
        assertEquals(0, device.torchState().currentValue())

        // Progress 40 on the zoom bar gives linear zoom 0.4.
        shadowOf(binding.zoomController).onSeekBarChangeListener.onProgressChanged(binding.zoomController, 40, true)
        idle()
        assertEquals(0.4f, device.zoomState().currentValue()!!.linearZoom, 0.001f)

        // The first close shows the exit guide and keeps the activity open; the second finishes
        // it.
        binding.close.performClick()
        assertTrue(GuideState.exitGuideShown.value)
        assertFalse(activity.isFinishing)
        binding.close.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dailyAndWidgetRewardsGiveACreditEachPass() {
        // No credits and a daily reward last given at time zero, so opening grants the day's
        // credit.
        Prefs.putInt(app, "credit", 0, true)
        Prefs.putLong(app, "last_daily_reward_time", 0L, true)
        open()
        assertEquals(1, Prefs.getCredits())
        assertEquals("1 credit left", binding.creditLayout.text.toString())
        // the widget's credit is given once, alone in its pass; the day's comes in the next
        Prefs.putLong(app, "last_daily_reward_time", 0L, true)
        CreditManager.pendingWidgetReward = true
        // The first pass gives only the widget credit (2) and clears the flag; the next gives the
        // day's credit (3), and the third adds nothing.
        fragment.onHiddenChanged(false)
        assertEquals(2, Prefs.getCredits())
        assertFalse(CreditManager.pendingWidgetReward)
        fragment.onHiddenChanged(false)
        fragment.onHiddenChanged(false)
        assertEquals(3, Prefs.getCredits())
        assertEquals("3 credits left", binding.creditLayout.text.toString())
    }

    @Test
    fun theDemoTipShowsOnceAndItsScanGivesTheDemoResultWithoutTheService() {
        // The demo tip has not been shown yet.
        Prefs.putBoolean(app, "shown_demo_tip", false)
        // with no service to reach, a request would fail
        System.setProperty("ai.service.url", LocalAiService.start().apply { stop() }.baseUrl)
        open()
        assertEquals(activity.getString(R.string.demo_tip), ShadowToast.getTextOfLatestToast())
        // While the demo tip is pending, gallery gives the demo result, naming Monstera deliciosa,
        // without the service; credits then read 3.
        binding.gallery.performClick()
        val result = awaitStarted(AnyscanDetailActivity::class.java).getStringExtra(AnyscanDetailActivity.EXTRA_RESULT)!!
        assertTrue(result, "Monstera deliciosa" in result)
        assertEquals(3, Prefs.getCredits())
        // the gallery is back, and the tip does not come again
        binding.gallery.performClick()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
        ShadowToast.reset()
        // Opening again shows no toast, as the tip is now marked shown.
        open()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aFeatureTipRevealsThenPlaysAndFoldsUpWhenClosed_theOlderTipRevealsSlower() {
        open()
        val tip = binding.tipContainer
        // The tip's only clickable node is its close button, which is disabled until the tip
        // plays.
        fun close() = tip.composeNodes().single { SemanticsActions.OnClick in it.config }
        fun playing() = SemanticsProperties.Disabled !in close().config
        fun choose(key: String) {
            CategoryData.current = CategoryData(key, "", key)
            fragment.updateUiForCategory()
        }
        // a frame each idle, as the clock moves, not all of them at once
        ShadowChoreographer.setPaused(true)
        // One 16 ms idle per frame, millis/16 times: 200 gives 12 frames, 192 ms.
        fun frames(millis: Int) = repeat(millis / 16) { idle(16) }
        // Homework's tip reveals over about a second: partly visible at 200 ms, below full and not
        // playing at 900 ms, full and playing by 1100 ms.
        choose("homework")
        frames(200)
        assertTrue(tip.alpha > 0f && tip.alpha < 1f)
        frames(700)
        assertTrue(tip.alpha < 1f && !playing())
        frames(200)
        assertEquals(1f, tip.alpha)
        assertTrue(playing())
        // Closing folds the tip: still visible and partly faded after 500 ms, gone after 700 ms.
        close().config[SemanticsActions.OnClick].action!!()
        frames(500)
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(tip.alpha > 0f && tip.alpha < 1f)
        frames(200)
        assertEquals(View.GONE, tip.visibility)

        // plant's help shows the older tip
        choose("plant")
        // Plant's help reveals more slowly: still below full at 1100 ms, full by 1300 ms.
        binding.help.performClick()
        frames(1100)
        assertTrue(tip.alpha < 1f)
        frames(200)
        assertEquals(1f, tip.alpha)
    }

    @Test
    fun helpOpensTheScanTipGuideWhoseSubtitleLoadsAfterItsDelayEvenWithoutItsView() {
        // With homework current, the scan tip text names homework.
        CategoryData.current = CategoryData("homework", "", "Homework")
        open()
        val tipText = activity.getString(R.string.scan_tip, "homework")
        val fragments = activity.supportFragmentManager
        fun guide() = fragments.fragments.filterIsInstance<ScanTipFragment>().single()
        fun shown() = guide().requireView().findViewById<TextView>(R.id.subtitle).text.toString()
        // The guide opens with an empty subtitle, which is filled in once the looper has moved 400
        // ms.
        binding.help.performClick()
        idle()
        assertEquals("", shown())
        idle(400)
        assertEquals(tipText, shown())
        // Closing the guide removes its fragment.
        guide().requireView().findViewById<View>(R.id.close).performClick()
        idle()
        assertTrue(fragments.fragments.none { it is ScanTipFragment })

        // its view gone before the delay ends, the subtitle is kept and shows when the view returns
        binding.help.performClick()
        idle(100)
        val guide = guide()
        // Detached 100 ms in, before the subtitle is due; 500 ms later the fragment's field
        // already holds the text.
        fragments.beginTransaction().detach(guide).commitNow()
        idle(500)
        assertEquals(tipText, guide.subtitle)
        fragments.beginTransaction().attach(guide).commitNow()
        assertEquals(tipText, shown())
    }
}
