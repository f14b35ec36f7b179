package app.camera

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.os.ExecutorCompat
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.transition.Transition
import com.google.firebase.FirebaseApp
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory

/** A transition's listener, with the start and end of its animation. */
interface TransitionCallback : Transition.TransitionListener {
    fun onAnimationStart()

    fun onAnimationEnd()
}

/** A value for the library pieces, picked by kind: its value is the context of Lottie's network
 *  cache, and kind 22 hands a flowable's emitter to the callback it holds. */
class TaggedHolder(private val kind: Int, @JvmField val value: Any?) : FlowableOnSubscribe<Any?> {
    override fun subscribe(emitter: FlowableEmitter<Any?>) {
        (value as MergedCallback).target = emitter
    }
}

/** Completion callbacks, picked by kind: 6 completes its TaskDeferred with the task's outcome. */
class MergedCallback(private val kind: Int, @JvmField var target: Any?) : CompletionListener {
    override fun onComplete(error: Exception?) {
        (target as TaskDeferred).complete(error)
    }
}

/** A task's outcome as a Deferred. */
class TaskDeferred(val task: PendingTask) {
    val deferred = CompletableDeferred<Unit>()

    fun complete(error: Exception?) {
        if (error == null) deferred.complete(Unit) else deferred.completeExceptionally(error)
    }
}

/** Kind 18: loads EmojiCompat's metadata from the device's default emoji font, then ends the loader's executor. */
class MergedRunnable(
    private val loader: TaggedWrapper,
    private val callback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ExecutorService,
    private val kind: Int
) : Runnable {
    override fun run() {
        try {
            val config = DefaultEmojiCompatConfig.create(loader.target as Context)
                ?: throw IllegalStateException("No emoji font provider on this device")
            val fontLoader = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader")
            fontLoader.isAccessible = true
            (fontLoader.invoke(config) as EmojiCompat.MetadataRepoLoader).load(callback)
        } catch (e: Exception) {
            callback.onFailed(e)
        } finally {
            executor.shutdown()
        }
    }
}

/** Kind 9: runs the task, then releases whoever waits on the latch. */
class IndexedRunnable(private val kind: Int, private val task: PendingTask, private val latch: CountDownLatch) : Runnable {
    override fun run() {
        try {
            task.run()
        } finally {
            latch.countDown()
        }
    }
}

/** Kind 12: the processor analyzes the frame it kept. */
class ProcessorTask(private val kind: Int, private val processor: FrameProcessor) : Runnable {
    override fun run() {
        processor.analyzeCachedImage()
    }
}

class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, name)
}

object LooperExecutor {
    @JvmStatic
    fun forLooper(looper: Looper): Executor = ExecutorCompat.create(Handler(looper))
}

/** Firebase's components of an app, picked by kind. */
class ComponentFactory(val kind: Int, val app: FirebaseApp)
