/*
 * Helpers for the explore chat screen: they unlock locked messages for VIP users, insert a welcome
 * message once, and ask for scroll positions by sending negative codes on viewModel.channel.
 * ScrollCollector turns those same codes into scroll moves. welcomeFlowCollect watches the
 * messages state and reruns collectWelcome after each settled change. keyboardScroll asks for a
 * scroll to the end once the keyboard shows. The MutableState<Boolean> flags belong to the caller
 * and keep each one-time action from repeating.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import app.camera.ChatMessage
import app.camera.VipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.withContext
import qr.barcode.scanner.anyscan.autolayout.compose.InformationCard
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.ComponentData
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject

internal suspend fun unlockWithMessages(
    hasUnlocked: MutableState<Boolean>,
    messages: State<List<ChatMessage>>,
) {
    // Returns early if an earlier call already unlocked or if the user isn't VIP.
    if (hasUnlocked.value || !VipStatus.isVip()) return
    val unlockingMsgList = messages.value
    // With nothing locked the flag stays false, so a later call can still unlock messages that
    // arrive locked.
    if (unlockingMsgList.none { it.locked }) return
    val unlockMessages =
        messages.value.filter { it.locked }.map { it.copy(locked = false) }
    // The flag is set only after the repository write returns, so if the write throws, the next
    // call tries again.
    withContext(Dispatchers.IO) { ChatMessageRepository.updateMessages(unlockMessages) }

    hasUnlocked.value = true
}

internal fun collectWelcome(
    messages: State<List<ChatMessage>>,
    viewModel: ChatViewModel,
    question: String,
    recognizeObject: RecognizeObject,
    attachData: ComponentData,
    informationCard: InformationCard?,
    hasShowWelcome: MutableState<Boolean>,
) {
    if (!hasShowWelcome.value) {
        viewModel.insertWelcome(
            recognizeObject.category,
            informationCard?.name() ?: if (question.isNotBlank()) {
                "question"
            } else {
                ""
            },
            recognizeObject.timestamp,
            WelcomeCallback(
                { hasShowWelcome.value = true },
                viewModel,
                question,
                messages.value,
                recognizeObject,
                attachData,
            ),
        )
    } else {
        val messageList = messages.value
        // An empty list, or one ending in a Shortcut or Placeholder, asks for an animated scroll
        // to the last item. trySend's result is ignored, so a full or closed channel drops the
        // request.
        if (messageList.isEmpty() || messageList.last().type == MessageType.Shortcut || messageList.last().type == MessageType.Placeholder) {
            viewModel.channel.trySend(-2)
        }
        // Asks for a jump to the end of the list with no animation. An empty list sends nothing
        // here, and only one of the two sends can run.
        if (messageList.lastOrNull()?.type == MessageType.Welcome) {
            viewModel.channel.trySend(-1)
        }
    }
}

@OptIn(FlowPreview::class)
internal suspend fun welcomeFlowCollect(
    messages: State<List<ChatMessage>>,
    viewModel: ChatViewModel,
    question: String,
    recognizeObject: RecognizeObject,
    attachData: ComponentData,
    informationCard: InformationCard?,
    hasShowWelcome: MutableState<Boolean>,
) {
    // snapshotFlow emits when the list changes, and debounce waits for 100 ms with no change, so a
    // burst of updates triggers one run. collectLatest cancels a run still in progress when a
    // newer list arrives.
    snapshotFlow { messages.value }.debounce(100).collectLatest {
        collectWelcome(
            messages,
            viewModel,
            question,
            recognizeObject,
            attachData,
            informationCard,
            hasShowWelcome,
        )
    }
}

internal suspend fun keyboardScroll(
    viewModel: ChatViewModel,
    isKeyboardVisible: State<Boolean>,
) {
    if (isKeyboardVisible.value) {
        // When this runs inside a LaunchedEffect keyed on visibility, a change within these 100 ms
        // cancels the request.
        delay(100)
        viewModel.channel.trySend(-3)
    }
}
