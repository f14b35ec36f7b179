package app.camera

import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.PreferencesProto.StringSet
import androidx.datastore.preferences.PreferencesProto.Value
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.Internal
import androidx.datastore.preferences.protobuf.e
import androidx.datastore.preferences.protobuf.f
import okio.BufferedSink
import okio.BufferedSource
import java.io.FilterInputStream
import java.io.FilterOutputStream
import java.io.InputStream

// DataStore's preferences serializer types under the names they lost, over the real proto classes
// (datastore-preferences-proto) and okio, as TypeSwitchDelegate's readPreferences/writePreferences
// use them.

/** The file read from (an okio source). */
class y74(@JvmField val source: BufferedSource)

/** The file written to (an okio sink). */
class w74(@JvmField val sink: BufferedSink)

/** The source read as an input stream. */
class x74(input: y74) : FilterInputStream(input.source.inputStream())

/** The sink written as an output stream (kind 1). */
class sa3(private val kind: Int, output: w74) : FilterOutputStream(output.sink.outputStream()) {
    override fun write(bytes: ByteArray, offset: Int, length: Int) = out.write(bytes, offset, length)
}

/** A preferences key: its name (a). */
data class z04(@JvmField val a: String) {
    @Suppress("UNCHECKED_CAST")
    val key = stringPreferencesKey(a) as Preferences.Key<Any>
}

/** A key and value pair of mutablePreferencesOf; none is given here. */
class a14

/** A message's builder: b is the message being built, c() readies it for a change, a() hands it out. */
class v22(@JvmField val b: Any) {
    fun c() {}

    fun a(): Any = b
}

/** The proto's list of strings. */
class bk2(strings: List<String>) : List<String> by strings

/** Protobuf's empty byte array (b). */
object dk2 {
    @JvmField
    val b: ByteArray = Internal.EMPTY_BYTE_ARRAY
}

/** PreferencesProto.StringSet: its strings (n); o() starts one, l adds strings to it. */
class f14(@JvmField val proto: StringSet.Builder) {
    fun n() = bk2(proto.stringsList)

    companion object {
        @JvmStatic
        fun o() = v22(f14(StringSet.newBuilder()))

        @JvmStatic
        fun l(set: f14, strings: Set<String>) = set.proto.addAllStrings(strings)
    }
}

/** PreferencesProto.Value: its case (C) and its value by type; D() starts one, the setters give it its value. */
class h14(@JvmField val proto: Value.Builder) {
    fun C(): Value.ValueCase = proto.valueCase

    fun t() = proto.boolean

    fun x() = proto.float

    fun w() = proto.double

    fun y() = proto.integer

    fun z() = proto.long

    fun A(): String = proto.string

    fun B() = f14(proto.stringSet.toBuilder())

    fun u(): ByteString = proto.bytes

    companion object {
        @JvmStatic
        fun D() = v22(h14(Value.newBuilder()))

        @JvmStatic
        fun q(value: h14, boolean: Boolean) = value.proto.setBoolean(boolean)

        @JvmStatic
        fun r(value: h14, float: Float) = value.proto.setFloat(float)

        @JvmStatic
        fun o(value: h14, double: Double) = value.proto.setDouble(double)

        @JvmStatic
        fun s(value: h14, integer: Int) = value.proto.setInteger(integer)

        @JvmStatic
        fun l(value: h14, long: Long) = value.proto.setLong(long)

        @JvmStatic
        fun m(value: h14, string: String) = value.proto.setString(string)

        @JvmStatic
        fun n(value: h14, stringSet: f14) = value.proto.setStringSet(stringSet.proto)

        @JvmStatic
        fun p(value: h14, bytes: ByteString) = value.proto.setBytes(bytes)
    }
}

/** PreferencesProto.PreferenceMap: its values by name (m); o parses one, n() starts one, l gives its map to fill. */
class d14(private val preferences: MutableMap<String, h14> = LinkedHashMap()) : f() {
    fun m(): Map<String, h14> = preferences

    private fun message(): PreferenceMap {
        val builder = PreferenceMap.newBuilder()
        preferences.forEach { (name, value) -> builder.putPreferences(name, value.proto.build()) }
        return builder.build()
    }

    override fun a(schema: Any?): Int = message().serializedSize

    override fun k(output: e) {
        message().writeTo(output.coded)
        output.g = output.coded.totalBytesWritten
    }

    companion object {
        /** Throws InvalidProtocolBufferException when the input is not a preference map. */
        @JvmStatic
        fun o(input: InputStream) = d14(PreferenceMap.parseFrom(input).preferencesMap.mapValuesTo(LinkedHashMap()) { h14(it.value.toBuilder()) })

        @JvmStatic
        fun n() = v22(d14())

        @JvmStatic
        fun l(map: d14) = map.preferences
    }
}
