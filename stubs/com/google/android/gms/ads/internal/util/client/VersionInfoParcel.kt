// Stand-in for the ad SDK's version info (not served); a is the SDK version name.
package com.google.android.gms.ads.internal.util.client

class VersionInfoParcel(@JvmField val a: String)
