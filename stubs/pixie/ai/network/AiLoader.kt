// Stand-in for the AI service SDK's loader (the SDK is not served).
package pixie.ai.network

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug

object AiLoader {
    /** True when the app runs in a release build with no debugger attached. */
    @JvmStatic
    fun checkEnv(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0 && !Debug.isDebuggerConnected()
}
