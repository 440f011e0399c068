/*
 * Checks, in one coroutine test, a nullable wrapper of StringSerializer through a round trip over
 * a list-backed encoder and decoder, plus the flow collector adapter, the abort exception,
 * startCoroutine with a receiver and an exception handler. ListEncoder appends every primitive it
 * is given to one flat list, and ListDecoder reads that list back in order, treating a null
 * element as the null mark.
 */
package serial

import app.exception.PreHandlerExceptionHandler
import app.flow.internal.AbortFlowException
import app.flow.internal.FlowAbortKt
import app.flow.internal.FlowCollectorAdapter
import app.serial.descriptors.StringSerializer
import coroutine.support.startCoroutine
import descriptor.wrap
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serial.core.DeserializationStrategy
import serial.core.SerializationStrategy
import serial.descriptors.SerialDescriptor
import serial.encoding.AbstractDecoder
import serial.encoding.AbstractEncoder
import serial.encoding.Encoder

/** Job 18: the serialization, flow and coroutine helpers' public calls. */
@RunWith(RobolectricTestRunner::class)
class SerialHelpersTest {

    @Test fun nullableStringRoundTripsAndFlowHelpersCollect() = runBlocking {
        // wrap() gives the nullable form, whose descriptor name ends in ? and whose isNullable is
        // true.
        val nullable = StringSerializer.wrap()
        assertEquals("kotlin.String?" to true, nullable.descriptor.serialName to nullable.descriptor.isNullable)
        val out = ArrayList<Any?>()
        val encoder = ListEncoder(out)
        nullable.serialize(encoder, "abc")
        // A null element writes only null, so the list becomes "abc", null.
        encoder.encodeNullableSerializableElement(nullable.descriptor, 0, StringSerializer, null)
        // Index SKIPPED (9) is refused by shouldEncodeElement, so the 9 never reaches the list.
        encoder.encodeIntElement(nullable.descriptor, SKIPPED, 9)
        assertEquals(listOf("abc", null), out)
        // The decoder consumes a copy of the list from front to back.
        val decoder = ListDecoder(ArrayDeque(out))
        assertEquals("abc", nullable.deserialize(decoder))
        // The null mark is false here, so decodeNull removes the null and the element decodes to
        // null.
        assertEquals(null, decoder.decodeNullableSerializableElement(nullable.descriptor, 0, StringSerializer, null))

        val channel = Channel<Any?>(Channel.UNLIMITED)
        // Each emitted value is sent into the unlimited channel, and closing the channel lets
        // toList end.
        flowOf(1, 2).collect(FlowCollectorAdapter(channel))
        channel.close()
        assertEquals(listOf(1, 2), channel.toList())
        var first = 0
        val takeFirst = object : FlowCollector<Int> {
            // Throwing on the first value stops the flow, so 6 is never emitted.
            override suspend fun emit(value: Int) { first = value; throw AbortFlowException(this) }
        }
        // checkCollector is given the same collector that the exception was created with.
        try { flowOf(5, 6).collect(takeFirst) } catch (e: AbortFlowException) { FlowAbortKt.checkCollector(e, takeFirst) }
        assertEquals(5, first)

        var result: Result<Int>? = null
        val block: suspend String.() -> Int = { length }
        // The continuation stores the result, and the block's length for "abcd" is 4.
        block.startCoroutine("abcd", Continuation(EmptyCoroutineContext) { result = it })
        assertEquals(4, result!!.getOrThrow())
        // The test passes only if the handler takes the exception without throwing it.
        PreHandlerExceptionHandler().handleException(EmptyCoroutineContext, IllegalStateException("handled"))
    }

    /**
     * beginStructure returns this same encoder, so composite values land in the same flat list.
     */
    private class ListEncoder(val out: MutableList<Any?>) : AbstractEncoder() {
        override fun encodeString(value: String) { out += value }
        override fun encodeInt(value: Int) { out += value }
        override fun encodeBoolean(value: Boolean) { out += value }
        override fun encodeLong(value: Long) { out += value }
        override fun encodeNull() { out += null }
        override fun beginStructure(descriptor: SerialDescriptor): Encoder = this
        override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) = serializer.serialize(this, value)
        override fun shouldEncodeElement(descriptor: SerialDescriptor, index: Int) = index != SKIPPED
    }

    /** Reads back what [ListEncoder] wrote; a null in the list is the null mark. */
    private class ListDecoder(val input: ArrayDeque<Any?>) : AbstractDecoder() {
        /**
         * Peeks without removing, so a non-null value stays in place for the decode call that
         * follows.
         */
        override fun decodeNotNullMark() = input.first() != null
        /**
         * Removes the null element that stands for a null value.
         */
        override fun decodeNull(): Nothing? = input.removeFirst() as Nothing?
        override fun decodeBoolean() = input.removeFirst() as Boolean
        override fun decodeInt() = input.removeFirst() as Int
        override fun decodeLong() = input.removeFirst() as Long
        override fun decodeString() = input.removeFirst() as String
        override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>) = deserializer.deserialize(this)
        /**
         * Always -1; the test decodes only single values and direct element calls, so no element
         * loop is needed.
         */
        override fun decodeElementIndex(descriptor: SerialDescriptor) = -1
        override fun endStructure(descriptor: SerialDescriptor) {}
    }

    /**
     * The only index that shouldEncodeElement refuses.
     */
    private companion object { const val SKIPPED = 9 }
}
