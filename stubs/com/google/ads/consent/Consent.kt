// Stand-in for the ad consent library, which is not served here. It keeps the user's choice in the
// app's preferences and asks for it in a plain dialog; no consent server is asked.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import java.net.URL

enum class ConsentStatus { PERSONALIZED, NON_PERSONALIZED, UNKNOWN }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentInformation private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("ads_consent", Context.MODE_PRIVATE)

    internal var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name)!!)
        set(value) = prefs.edit().putString("status", value.name).apply()

    // Nothing here can place the request, so it may come from the EEA.
    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        // Calls back at once with the stored status and ignores the publisher ids, whereas the
        // real library asks the consent server first.
        listener.onConsentInfoUpdated(consentStatus)
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context)
    }
}

class ConsentForm private constructor(private val builder: Builder) {
    fun load() {
        builder.listener?.onConsentFormLoaded()
    }

    fun show() {
        val choices = listOfNotNull(
            ConsentStatus.PERSONALIZED.takeIf { builder.personalized },
            ConsentStatus.NON_PERSONALIZED.takeIf { builder.nonPersonalized })
        val labels = choices.map { if (it == ConsentStatus.PERSONALIZED) "Personalized ads" else "Non-personalized ads" }
        // Shows a plain list dialog and always reports userPrefersAdFree as false, whereas the
        // real library shows a web-view form.
        AlertDialog.Builder(builder.context)
            .setTitle("Ads consent")
            .setCancelable(false)
            .setItems(labels.toTypedArray()) { _, which ->
                ConsentInformation.getInstance(builder.context).consentStatus = choices[which]
                builder.listener?.onConsentFormClosed(choices[which], false)
            }
            .show()
        builder.listener?.onConsentFormOpened()
    }

    class Builder(internal val context: Context, url: URL?) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = apply { personalized = true }
        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }
        fun build() = ConsentForm(this)
    }
}
