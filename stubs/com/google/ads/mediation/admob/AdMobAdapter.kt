// Stand-in for the ad network adapter: only its class is used, as the key of its request extras.
package com.google.ads.mediation.admob

class AdMobAdapter
