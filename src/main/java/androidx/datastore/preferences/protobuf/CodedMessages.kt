package androidx.datastore.preferences.protobuf

import java.io.OutputStream
import java.util.logging.Logger

// Protobuf-lite's message and output stream under the names they lost (datastore's shaded
// protobuf, served: CodedOutputStream does the writing).

/** A message: a(schema) is its serialized size, k writes it. */
abstract class f {
    abstract fun a(schema: kotlin.Any?): Int

    abstract fun k(output: e)
}

/** A coded output stream over output, buffering up to bufferSize bytes: g is the bytes written to it, o() flushes them. */
class e(output: OutputStream, bufferSize: Int) {
    @JvmField
    val coded: CodedOutputStream = CodedOutputStream.newInstance(output, bufferSize)

    @JvmField
    var g = 0

    fun o() = coded.flush()

    companion object {
        @JvmField
        val i: Logger = Logger.getLogger(CodedOutputStream::class.java.name)
    }
}
