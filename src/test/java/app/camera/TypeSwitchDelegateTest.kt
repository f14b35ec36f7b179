/*
 * Exercises TypeSwitchDelegate, whose number picks what the instance does. The tests cover the
 * snap-tip dialog, the billing-manager lookup, a preferences writer and reader, an empty camera
 * capture result, a start policy for stateIn, and a horizontal arrangement. Each test builds a
 * fresh delegate with its number and uses it through the interface that role implements. The
 * preferences tests compare the delegate's format with the DataStore library's own serializer in
 * both directions.
 */
package app.camera

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import androidx.camera.core.impl.CameraCaptureMetaData
import androidx.camera.core.impl.CameraCaptureResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.PreferencesProto.Value
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qr.barcode.scanner.R
import qr.barcode.scanner.billing.BillingManager

@RunWith(RobolectricTestRunner::class)
class TypeSwitchDelegateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun snapTipGuideOpensForItsCategoryAndReportsThroughItsCallback() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var closed: Pair<String, Long>? = null
        // The callback receives the plan id and time that were passed in when the guide closes.
        TypeSwitchDelegate.showSnapTipGuide(activity, "weekly", "plant", 1234L) { planId, timeMillis -> closed = planId to timeMillis }
        // The dialog shows only after posted work runs.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.scan_tip, "plant"), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("weekly" to 1234L, closed)

        // Showing after the state is saved fails inside; the failure is swallowed, the show still logged.
        val stopped = Robolectric.buildActivity(FragmentActivity::class.java).setup().pause().saveInstanceState(Bundle()).stop().get()
        TypeSwitchDelegate.showSnapTipGuide(stopped, "weekly", "plant", 0L) { _, _ -> fail("never shown") }
        assertTrue(stopped.supportFragmentManager.fragments.isEmpty())
        // Both calls log snap_tip_show, even the one whose dialog never appears.
        assertEquals(2, FirebaseAnalytics.getInstance(app).events.count { it.first == "snap_tip_show" })
    }

    @Test
    fun getBillingManagerGivesTheAppsManager() {
        // Clearing the singleton makes getInstance build a new manager inside this test.
        BillingManager.instance = null
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = BillingManager.getInstance(app)
        assertSame(manager, TypeSwitchDelegate(0).getBillingManager(activity))
        // The manager keeps the application context, not the activity it was looked up from.
        assertSame(app, manager.context)
    }

    @Test
    fun preferencesWrittenThenReadBackKeepEveryType() {
        // One value of each type preferences can hold, including an empty byte array as an edge
        // case.
        val values = mapOf(
            "flag" to true, "ratio" to 0.5f, "precise" to 0.25, "count" to 7, "time" to (1L shl 40),
            "name" to "plant", "tags" to setOf("leaf", "root"), "photo" to byteArrayOf(1, 2, 3), "empty" to ByteArray(0),
        )
        val written = mutablePreferencesOf()
        @Suppress("UNCHECKED_CAST")
        values.forEach { (name, value) -> written[stringPreferencesKey(name) as Preferences.Key<Any>] = value }
        val file = Buffer()
        TypeSwitchDelegate(0).writePreferences(written, file)
        // Reading drains a Buffer, so the library reads a copy and the delegate reads the
        // original.
        val real = runBlocking { PreferencesSerializer.readFrom(file.copy()) }.asMap().mapKeys { it.key.name }
        val read = TypeSwitchDelegate(0).readPreferences(file).asMap().mapKeys { it.key.name }
        for (back in listOf(read, real)) {
            assertEquals(values.keys, back.keys)
            values.forEach { (name, value) ->
                if (value is ByteArray) assertArrayEquals(value, back[name] as ByteArray) else assertEquals(value, back[name])
            }
        }
    }

    @Test
    fun corruptPreferencesGiveCorruptionException() {
        val truncated = Buffer().write(byteArrayOf(0x0a, 0x7f))
        // Input that ends early must surface as CorruptionException, not as a raw parse error.
        assertThrows(CorruptionException::class.java) { TypeSwitchDelegate(0).readPreferences(truncated) }
        val unset = PreferenceMap.newBuilder().putPreferences("flag", Value.getDefaultInstance()).build().toByteArray()
        // A value with none of its fields set is rejected with the message "Value not set.".
        val error = assertThrows(CorruptionException::class.java) { TypeSwitchDelegate(0).readPreferences(Buffer().write(unset)) }
        assertEquals("Value not set.", error.message)
    }

    @Test
    fun emptyCaptureResultAnswersUnknown() {
        val result: CameraCaptureResult = TypeSwitchDelegate(14)
        // Every state answers UNKNOWN and there is no underlying result.
        assertNull(result.getCaptureResult())
        assertEquals(CameraCaptureMetaData.AeState.UNKNOWN, result.getAeState())
        assertEquals(CameraCaptureMetaData.AfState.UNKNOWN, result.getAfState())
        assertEquals(CameraCaptureMetaData.AwbState.UNKNOWN, result.getAwbState())
        assertEquals(CameraCaptureMetaData.FlashState.UNKNOWN, result.getFlashState())
    }

    @Test
    fun createStartedStartsAtOnce() {
        val scope = CoroutineScope(Dispatchers.Unconfined + Job())
        // With the Unconfined dispatcher, collection runs inside stateIn. The value is already 1
        // with no suspension, which shows the policy starts at once.
        val state = flow { emit(1) }.stateIn(scope, TypeSwitchDelegate(29), 0)
        assertEquals(1, state.value)
        scope.cancel()
    }

    @Test
    fun arrangePlacesSizesFromTheLeft() {
        val positions = IntArray(3)
        with(TypeSwitchDelegate(10) as Arrangement.Horizontal) {
            Density(1f).arrange(100, intArrayOf(10, 20, 30), LayoutDirection.Rtl, positions)
        }
        // Even with RTL, positions run from the left as sums of the earlier sizes: 0, 10, 10 + 20
        // = 30.
        assertArrayEquals(intArrayOf(0, 10, 30), positions)
    }

    @Test
    fun registerEncodersRegistersEveryPair() {
        val config = EncoderConfig()
        TypeSwitchDelegate(0).registerEncoders(config)
        assertEquals(141, config.encoders.size)
        // Matching counts show that no two types share the same encoder object.
        assertEquals(141, config.encoders.values.toSet().size)
        assertSame(r68.a, config.encoders[gb9::class.java])
        // Two entries are checked by identity to confirm each type maps to its expected encoder.
        assertSame(cc7.a, config.encoders[so6::class.java])
    }
}
