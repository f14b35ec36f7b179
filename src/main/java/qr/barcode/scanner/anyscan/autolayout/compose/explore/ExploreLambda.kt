/*
 * A two-argument function whose meaning depends on mode. In mode 0 it handles a topic click: it
 * logs the click, removes an optional message and starts an explore chat. In any other mode it
 * acts as a composable body that takes a Composer and changed flags, renders ExploreInputBar, and
 * starts a keyboard-scroll effect. payload and extra are cast differently by mode: a message list
 * and a BooleanRef in mode 0, and a MutableState and a State<Boolean> otherwise. Remembered
 * callbacks are rebuilt only when their inputs change.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package qr.barcode.scanner.anyscan.autolayout.compose.explore

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.core.os.bundleOf
import app.camera.Analytics
import app.camera.ChatMessage
import app.camera.ExploreInputBar
import app.camera.ExploreSendAction
import app.camera.SwitchTask
import app.camera.VipStatus
import androidx.compose.runtime.LaunchedEffect
import app.camera.composed
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject

class ExploreLambda(val viewModel:ChatViewModel, val recognizeObject: RecognizeObject, val payload:Any?, val extra: Any?, val mode: Int) :
    Function2<Any?, Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(first: Any?, second: Any?) {
        // Mode 0 is the topic-click action, and every other mode value runs the composable branch.
        when(mode){
            0-> {
                // If the arguments have the wrong types for the mode, these casts throw
                // ClassCastException.
                val topic = first as String
                val deleteMsg = second as ChatMessage?
                Analytics.logEvent(
                    "result_page_deep_explore_click",
                    bundleOf("name" to "topic", "content" to topic),
                )
                // The optional message is removed before the question is inserted and the chat
                // request starts.
                deleteMsg?.let { viewModel.deleteMessage(it) }
                // The messages sent are payload's list followed by the topic, stored as the
                // user's question. The BooleanRef is read at click time, so it reflects its latest
                // value.
                viewModel.exploreChat(
                    recognizeObject,
                    payload as List<ChatMessage> +viewModel.insertQuestion(
                    topic,
                    recognizeObject.timestamp
                ),
                    (extra as Ref.BooleanRef).element
                )
            }
            else -> {
                val composer = first as Composer
                val changed = (second as Number).toInt()
                val sharedState = payload as MutableState<*>
                val isKeyboardVisible = extra as State<Boolean>
                // When the low two bits of changed equal 2 and the composer reports skipping, the
                // earlier output is kept and the body does not run.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val context = composer.consume(LocalContext)
                    // Non-VIP users get the input bar in its locked state.
                    val locked = !VipStatus.isVip()
                    composer.startReplaceGroup(-1746271574)
                    // The send action is rebuilt only when the view model instance,
                    // recognizeObject or the shared state changes. Otherwise the remembered action
                    // is reused, so ExploreInputBar gets the same callback across recompositions.
                    val sendChanged = composer.changedInstance(viewModel) or
                        composer.changed(recognizeObject) or composer.changed(sharedState)
                    var onSend = composer.rememberedValue()
                    if (sendChanged || onSend === Composer.Empty) {
                        onSend = ExploreSendAction(viewModel, recognizeObject, sharedState)
                        composer.updateRememberedValue(onSend)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(5004770)
                    val contextChanged = composer.changedInstance(context)
                    var onOpen = composer.rememberedValue()
                    // onOpen is cached the same way, once per context instance.
                    if (contextChanged || onOpen === Composer.Empty) {
                        onOpen = SwitchTask(19, context)
                        composer.updateRememberedValue(onOpen)
                    }
                    composer.endReplaceGroup()
                    ExploreInputBar.render(
                        null,
                        onSend as (String) -> Unit,
                        locked,
                        onOpen as () -> Unit,
                        composer,
                        0
                    )
                    // Reading the value here makes this group recompose when keyboard visibility
                    // changes, which gives LaunchedEffect its new key.
                    val keyboardVisible = isKeyboardVisible.value
                    composer.startReplaceGroup(-1633490746)
                    val effectChanged = composer.changed(isKeyboardVisible) or composer.changedInstance(viewModel)
                    var effect = composer.rememberedValue()
                    // The block is rebuilt only when the State object or the view model changes. A
                    // visibility change alone restarts the effect through its key and reuses the
                    // same block.
                    if (effectChanged || effect === Composer.Empty) {
                        val block: suspend CoroutineScope.() -> Unit = { keyboardScroll(viewModel, isKeyboardVisible) }
                        effect = block
                        composer.updateRememberedValue(effect)
                    }
                    composer.endReplaceGroup()
                    // restarts the keyboard scroll whenever the keyboard visibility changes
                    composed(composer) { LaunchedEffect(keyboardVisible, effect as suspend CoroutineScope.() -> Unit) }
                }
            }
        }

    }
}
