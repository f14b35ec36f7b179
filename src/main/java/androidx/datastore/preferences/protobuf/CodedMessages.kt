/*
 * Declares a message type that reports its serialized size and writes itself to a coded output.
 * CodedOutput wraps a protobuf CodedOutputStream over a plain stream, and flush pushes the
 * buffered bytes out to it.
 */
package androidx.datastore.preferences.protobuf

import java.io.OutputStream

// Protobuf-lite's message and output stream as the preferences serializer uses them (datastore's
// shaded protobuf, served: CodedOutputStream does the writing).

/** A message: getSerializedSize(schema) is its serialized size, writeTo writes it. */
abstract class LiteMessage {
    abstract fun getSerializedSize(schema: kotlin.Any?): Int

    abstract fun writeTo(output: CodedOutput)
}

/** A coded output stream over output, buffering up to bufferSize bytes: bytesWritten is the bytes written to it, flush() flushes them. */
class CodedOutput(output: OutputStream, bufferSize: Int) {
    @JvmField
    val coded: CodedOutputStream = CodedOutputStream.newInstance(output, bufferSize)

    @JvmField
    var bytesWritten = 0

    /**
     * Call this after the last write, or bytes still in the buffer never reach the stream.
     */
    fun flush() = coded.flush()
}
