package app.camera

import androidx.compose.runtime.State
import com.bumptech.glide.load.engine.cache.DiskCache
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonBuilder
import okhttp3.ResponseBody
import qr.barcode.scanner.anyscan.AnyScanConfig
import qr.barcode.scanner.anyscan.autolayout.compose.InformationCard
import qr.barcode.scanner.anyscan.autolayout.data.ChemicalComposition
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

// ── Glide's engine, read by reflection (SwitchTask's kinds 22 and 25) ────────

/** The engine's disk cache provider: a type private to Glide, so any object, read through its getDiskCache(). */
typealias DiskCacheSource = Any

fun DiskCacheSource.diskCache(): DiskCache? =
    javaClass.getDeclaredMethod("getDiskCache").apply { isAccessible = true }.invoke(this) as DiskCache?

/** The engine's active resources: a type private to Glide, held as it is. */
typealias ActiveResourceSet = Any

// ── The app's Retrofit API on the AI service (SwitchTask's kind 18) ──────────

/** The app's API on the AI service; the app makes none of its calls through Retrofit yet. */
interface ApiService

object ApiConfig {
    /** The app's base-URL setting, read anew each time. */
    val baseUrl: State<String> = object : State<String> {
        override val value get() = AnyScanConfig.baseUrl
    }

    /** The API for the base URL as it is now: built once for each base URL. */
    val service get() = SwitchTask(18, this)() as ApiService
}

/** The API last built, and the base URL it was built for. */
object ApiClientCache {
    var service: ApiService? = null
    var baseUrl: String? = null
}

/** The app's JSON for the API: kind 3 ignores keys the app does not know. */
class JsonConfigurer(private val kind: Int) : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}

/** Reads a response body that is plain text as a String. */
class PlainConverterFactory(private val kind: Int) : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
}

// ── The app's other pieces that SwitchTask and DefaultValueFactory serve ─────

/** Opens an information card's deep explore (SwitchTask's kind 12), or a question's. */
interface CardNavigator {
    fun show(card: InformationCard?, question: String?)
}

fun interface DefaultFactory {
    fun create(): Any?
}

enum class LocaleOption { primary, secondary, tertiary }

/** The languages the app is translated into (resource qualifiers), with its locale options. */
class LocaleSettings(val locales: List<String>, val mode: Int, val options: List<LocaleOption>)

/** A list of [element]s. */
class ListCodec<T>(element: KSerializer<T>, private val kind: Int) : KSerializer<List<T>> by ListSerializer(element)

object CompositionSerializer : KSerializer<ChemicalComposition> by ChemicalComposition.serializer()
