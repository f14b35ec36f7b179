// Stand-in for AdMob's mediation adapter (not served): its class name keys the AdMob extras of an ad request.
package com.google.ads.mediation.admob

class AdMobAdapter
