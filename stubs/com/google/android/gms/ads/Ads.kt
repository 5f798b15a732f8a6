// Stand-in for the ad SDK, the client of an ad service that can't be reached here. The banner shows
// a plain placeholder saying which ad the request asked for.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle) = apply { extras[adapterClass] = networkExtras }
        fun build() = AdRequest(extras)
    }
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        val npa = request.networkExtras[AdMobAdapter::class.java]?.getString("npa") == "1"
        text = if (npa) "Ad: non-personalized" else "Ad: personalized"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }
}
