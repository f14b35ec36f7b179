/*
 * Wrappers over DataStore's preferences protobuf classes, so a PreferenceMap can be built, read
 * and written through plain static calls. Value and StringSet wrappers hold a live protobuf
 * builder and edit it in place. PreferenceMapMessage keeps its entries as those wrappers and
 * builds the real message only when it is sized or written. Parsing goes the other way and turns
 * each parsed value back into a builder. Because builders are shared rather than copied, a value
 * changed after being put in the map changes what the map writes next.
 */
package app.camera

import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.PreferencesProto.StringSet
import androidx.datastore.preferences.PreferencesProto.Value
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutput
import androidx.datastore.preferences.protobuf.LiteMessage
import java.io.InputStream

// DataStore's preferences proto messages as TypeSwitchDelegate's readPreferences/writePreferences
// use them, over the real proto classes (datastore-preferences-proto).

/** A message's builder: instance is the message being built, copyOnWrite() readies it for a change, build() hands it out. */
class MessageBuilder(@JvmField val instance: Any) {
    /**
     * Does nothing: the wrapped builders are edited in place, so there is no copy to prepare
     * before a change.
     */
    fun copyOnWrite() {}

    /**
     * Returns the same object that was being built, not a snapshot, so later edits still show in
     * it.
     */
    fun build(): Any = instance
}

/** PreferencesProto.StringSet: its strings; newBuilder() starts one, addAllStrings adds strings to it. */
class StringSetMessage(@JvmField val proto: StringSet.Builder) {
    fun getStringsList(): List<String> = proto.stringsList

    companion object {
        @JvmStatic
        fun newBuilder() = MessageBuilder(StringSetMessage(StringSet.newBuilder()))

        @JvmStatic
        fun addAllStrings(set: StringSetMessage, strings: Set<String>) = set.proto.addAllStrings(strings)
    }
}

/** PreferencesProto.Value: its case and its value by type; newBuilder() starts one, the setters give it its value. */
class ValueMessage(@JvmField val proto: Value.Builder) {
    /**
     * VALUE_NOT_SET means no setter has run yet. The value fields form a oneof, so each setter
     * switches the case.
     */
    fun getValueCase(): Value.ValueCase = proto.valueCase

    fun getBoolean() = proto.boolean

    fun getFloat() = proto.float

    fun getDouble() = proto.double

    fun getInteger() = proto.integer

    fun getLong() = proto.long

    fun getString(): String = proto.string

    /**
     * toBuilder makes a new builder, so edits through the returned wrapper do not change this
     * value unless it is set back.
     */
    fun getStringSet() = StringSetMessage(proto.stringSet.toBuilder())

    fun getBytes(): ByteString = proto.bytes

    companion object {
        @JvmStatic
        fun newBuilder() = MessageBuilder(ValueMessage(Value.newBuilder()))

        /**
         * Each setter replaces any earlier value, whatever its type, because only one case of the
         * oneof is held.
         */
        @JvmStatic
        fun setBoolean(value: ValueMessage, boolean: Boolean) = value.proto.setBoolean(boolean)

        @JvmStatic
        fun setFloat(value: ValueMessage, float: Float) = value.proto.setFloat(float)

        @JvmStatic
        fun setDouble(value: ValueMessage, double: Double) = value.proto.setDouble(double)

        @JvmStatic
        fun setInteger(value: ValueMessage, integer: Int) = value.proto.setInteger(integer)

        @JvmStatic
        fun setLong(value: ValueMessage, long: Long) = value.proto.setLong(long)

        @JvmStatic
        fun setString(value: ValueMessage, string: String) = value.proto.setString(string)

        /**
         * Builds the set's builder as it stands now, so strings added to stringSet afterwards are
         * not seen here.
         */
        @JvmStatic
        fun setStringSet(value: ValueMessage, stringSet: StringSetMessage) = value.proto.setStringSet(stringSet.proto)

        @JvmStatic
        fun setBytes(value: ValueMessage, bytes: ByteString) = value.proto.setBytes(bytes)
    }
}

/** PreferencesProto.PreferenceMap: its values by name; parseFrom reads one, newBuilder() starts one, mutablePreferencesMap gives its map to fill. */
class PreferenceMapMessage(private val preferences: MutableMap<String, ValueMessage> = LinkedHashMap()) : LiteMessage() {
    /**
     * This is the live map, so it reflects any entries put in through mutablePreferencesMap.
     */
    fun getPreferencesMap(): Map<String, ValueMessage> = preferences

    /**
     * Builds a fresh PreferenceMap from every entry on each call, so sizing and writing each pay
     * for a full build.
     */
    private fun message(): PreferenceMap {
        val builder = PreferenceMap.newBuilder()
        preferences.forEach { (name, value) -> builder.putPreferences(name, value.proto.build()) }
        return builder.build()
    }

    /**
     * The size comes from a full build, so it matches what writeTo produces only if the map is
     * unchanged in between.
     */
    override fun getSerializedSize(schema: Any?): Int = message().serializedSize

    override fun writeTo(output: CodedOutput) {
        // Writes through the wrapped CodedOutputStream. Its running total counts everything
        // written to that stream so far, not just this message.
        message().writeTo(output.coded)
        output.bytesWritten = output.coded.totalBytesWritten
    }

    companion object {
        /** Throws InvalidProtocolBufferException when the input is not a preference map. */
        @JvmStatic
        fun parseFrom(input: InputStream) = PreferenceMapMessage(PreferenceMap.parseFrom(input).preferencesMap.mapValuesTo(LinkedHashMap()) { ValueMessage(it.value.toBuilder()) })

        @JvmStatic
        fun newBuilder() = MessageBuilder(PreferenceMapMessage())

        @JvmStatic
        fun mutablePreferencesMap(map: PreferenceMapMessage) = map.preferences
    }
}
