// Stand-in for ML Kit's bundled barcode message type (not usable here: see the README).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled

open class l
