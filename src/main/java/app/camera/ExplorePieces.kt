package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import qr.barcode.scanner.activity.VipActivity
import qr.barcode.scanner.anyscan.autolayout.compose.explore.ChatViewModel
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject

object VipLauncher {
    /** Opens the paywall, saying where from; with [openCameraAfterFinish] it opens the camera when it closes. */
    @JvmStatic
    fun open(context: Context, from: String, openCameraAfterFinish: Boolean) {
        context.startActivity(
            Intent(context, VipActivity::class.java)
                .putExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from", from)
                .putExtra("openCameraAfterFinish", openCameraAfterFinish)
        )
    }
}

/** Sends a typed question: stored as the user's, then asked after the chat's [messages] (a list of ChatMessage). */
class ExploreSendAction(
    private val viewModel: ChatViewModel,
    private val recognizeObject: RecognizeObject,
    private val messages: State<*>,
) : (String) -> Unit {
    override fun invoke(question: String) {
        @Suppress("UNCHECKED_CAST")
        val history = messages.value as List<ChatMessage>
        viewModel.exploreChat(recognizeObject, history + viewModel.insertQuestion(question, recognizeObject.timestamp), false)
    }
}

object ExploreInputBar {
    /**
     * The chat's input: a text field and a send button that hands the trimmed text to [onSend].
     * A [locked] bar takes no text, and a tap on it or its button calls [onOpen] instead.
     */
    fun render(modifier: Modifier?, onSend: (String) -> Unit, locked: Boolean, onOpen: () -> Unit, composer: Composer, changed: Int) =
        composed(composer) { InputBar(modifier ?: Modifier, onSend, locked, onOpen) }
}

@Composable
private fun InputBar(modifier: Modifier, onSend: (String) -> Unit, locked: Boolean, onOpen: () -> Unit) {
    var text by rememberSaveable { mutableStateOf("") }
    Row(
        modifier.fillMaxWidth().clickable(enabled = locked, onClick = onOpen).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextField(
            text, { text = it }, Modifier.weight(1f).padding(end = 8.dp), enabled = !locked,
            placeholder = { Text(stringResource(R.string.explore_input_hint)) },
        )
        Button({
            if (locked) {
                onOpen()
            } else if (text.isNotBlank()) {
                onSend(text.trim())
                text = ""
            }
        }) { Text(stringResource(R.string.explore_send)) }
    }
}
