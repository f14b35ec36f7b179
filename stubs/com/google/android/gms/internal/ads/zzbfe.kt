// Stand-in for an ad SDK component built on the application context (not served).
package com.google.android.gms.internal.ads

import android.content.Context

class zzbfe(val context: Context)
