package qr.barcode.scanner.image

import com.google.android.gms.tasks.OnSuccessListener

/**
 * What the image processing hands a value to: the picture to recognize, or the codes a task found
 * (as that task's success listener).
 */
fun interface ResultCallback : OnSuccessListener<Any?> {
    fun invoke(result: Any?): Any?

    override fun onSuccess(result: Any?) {
        invoke(result)
    }
}
