/*
 * Turns scroll codes into LazyListState moves. The codes -3, -2 and -1 are the keyboard, shortcut
 * and welcome requests, and any other value is an item index. The item list is fixed when the
 * collector is built, so the last index reflects the list at that moment.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import app.camera.ChatMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class ScrollCollector(
    val listState: LazyListState,
    val items: List<ChatMessage>,
) : FlowCollector<Int> {

    private suspend fun scrollToItem(target: Int) {
        val lastIndex = items.size - 1
        when (target) {
            -3/*keyboard*/-> {
                // Waits, jumps to the last item, then animates with the largest offset so the list
                // ends at its very bottom rather than at the item's top.
                delay(100)
                listState.requestScrollToItem(lastIndex, 0)
                // wait one frame so the jump is laid out before animating
                withFrameNanos { }
                listState.animateScrollToItem(lastIndex, Int.MAX_VALUE)
            }
            -2/*shortcut*/-> {
                listState.animateScrollToItem(lastIndex, 0)
            }
            -1/*welcome*/-> {
                listState.requestScrollToItem(lastIndex,  Int.MAX_VALUE)
            }else -> {
                // Example: with 5 items, target 4 scrolls to the end of the list and target 2 puts
                // item 2 at the top.
                listState.requestScrollToItem(
                    target,
                    if (target == lastIndex){
                        Int.MAX_VALUE
                    }else{
                        0
                    }

                )
            }
        }
    }

    /**
     * Each value's scroll, including delays and animation, finishes before emit returns.
     */
    override suspend fun emit(value: Int) {
        scrollToItem(value)
    }

}
