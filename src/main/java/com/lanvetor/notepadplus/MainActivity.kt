/*
 * Shows the main layout and then asks the consent SDK for the user's ad-consent status. The answer
 * decides which banner request goes to the adView: personalized, non-personalized, or neither when
 * the user prefers no ads. An unknown status from a user in the EEA, or in an unknown location,
 * opens a consent form. The form is stored in a field so its load callback can show it, and the
 * close callback picks the ad type. The activity also requires two back presses within three
 * seconds to leave the app, using a flag that a delayed task clears.
 */
package com.lanvetor.notepadplus

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.net.MalformedURLException
import java.net.URL

class MainActivity : AppCompatActivity() {
     /**
      * True only during the three seconds after a first back press.
      */
     var noteplus: Boolean = false
     private var form: ConsentForm? = null
     /**
      * Assigned only inside the two ad-loading methods, so it stays uninitialized when no ad is
      * requested.
      */
     lateinit var mAdView: AdView
     override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
          setContentView(R.layout.activity_main)
          // Runs on every onCreate, so a recreated activity repeats the consent lookup and the ad
          // load.
          checkForConsent();
     }

/*---------------------------All Ads code -----------------------------------*/

     private fun checkForConsent() {

          var consentInformation: ConsentInformation = ConsentInformation.getInstance(this)
          var publisherIds = arrayOf("pub-0000000000000000")

          // The listener is called back asynchronously, and the ad is loaded from inside it rather
          // than here.
          consentInformation.requestConsentInfoUpdate(publisherIds,object : ConsentInfoUpdateListener {
               override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                    when (consentStatus) {
                         ConsentStatus.PERSONALIZED -> {
                              System.out.print("Showing Personalized ads")
                              showPersonalizedAds()
                         }
                         ConsentStatus.NON_PERSONALIZED -> {
                              System.out.print("Showing Non-Personalized ads")
                              shownoPersonalizedAds()
                         }
                         ConsentStatus.UNKNOWN -> {
                              System.out.print("Requesting Consent")
                              // True leads to the consent form. False loads personalized ads
                              // without asking the user.
                              if (ConsentInformation.getInstance(baseContext).isRequestLocationInEeaOrUnknown) {
                                   requestConsent()
                              } else {
                                   showPersonalizedAds()
                              }
                         }
                         else -> {
                         }
                    }
               }

               // When the update fails, no ad request is made at all.
               override fun onFailedToUpdateConsentInfo(errorDescription: String) {

               }
          })
     }

     private fun requestConsent() {

          var url: URL? = null
          try {
               url = URL("https://privacy.example/privacy-policy")
          } catch (e: MalformedURLException) {
               e.printStackTrace()
          }

          // The form is stored before it is loaded, so onConsentFormLoaded can read the field and
          // show it.
          form = ConsentForm.Builder(this, url)

               .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
// Consent form loaded successfully.
                         System.out.print("Requesting Consent: onConsentFormLoaded")

                         if (form == null) {
                              System.out.print("Consent form is null")
                         }

                         if (form != null) {
                              System.out.print("Showing consent form")

// To show the Consent Form
                              form!!.show()

                         } else {
                              System.out.print("Not Showing consent form")
                         }
                    }

                    override fun onConsentFormOpened() {
// Consent form was displayed.
                         System.out.print("Requesting Consent: onConsentFormOpened")
                    }

                    override fun onConsentFormClosed(
                         consentStatus: ConsentStatus?,
                         userPrefersAdFree: Boolean?
                    ) {
// Consent form closed by the user.
                         System.out.print("Requesting Consent: onConsentFormClosed")

                         // Choosing the ad-free option skips every ad request.
                         if (userPrefersAdFree!!) {
                              System.out.print("Requesting Consent: User prefers AdFree")
                         } else {
                              System.out.print("Requesting Consent: Requesting consent again")

                              if (consentStatus != null) {
                                   when (consentStatus) {
                                        ConsentStatus.PERSONALIZED -> showPersonalizedAds()
                                        ConsentStatus.NON_PERSONALIZED -> shownoPersonalizedAds()
                                        // An UNKNOWN status left after the form closes falls back
                                        // to non-personalized ads.
                                        ConsentStatus.UNKNOWN -> shownoPersonalizedAds()
                                        else -> {
                                        }
                                   }
                              }
                         }
                    }

                    override fun onConsentFormError(errorDescription: String?) {
// Consent form error.
                         System.out.print("Requesting Consent: onConsentFormError. Error - ${errorDescription!!}")
                    }
               })
               .withPersonalizedAdsOption()
               .withNonPersonalizedAdsOption()
               .build()

          // Loading is asynchronous, and the form appears only once onConsentFormLoaded runs.
          form!!.load()

     }

     private fun showPersonalizedAds() {
          // The view is looked up again each time, and both loading paths share the same adView.
          mAdView = findViewById(R.id.adView)
          val adRequest = AdRequest.Builder()
               .addNetworkExtrasBundle(AdMobAdapter::class.java, getPersonalizedAdsBundle())
               .build()
          mAdView.loadAd(adRequest)
     }

     private fun shownoPersonalizedAds() {
          mAdView = findViewById(R.id.adView)
          val adRequest = AdRequest.Builder()
               .addNetworkExtrasBundle(AdMobAdapter::class.java, getnoPersonalizedAdsBundle())
               .build()
          mAdView.loadAd(adRequest)
     }

     fun getnoPersonalizedAdsBundle(): Bundle {
          val extras = Bundle()
          // The two bundles differ only by this "npa" entry set to "1". Both cap the content
          // rating at "T".
          extras.putString("npa", "1")
          extras.putString("max_ad_content_rating", "T")
          return extras
     }

     fun getPersonalizedAdsBundle(): Bundle {
          val extras = Bundle()
          extras.putString("max_ad_content_rating", "T")
          return extras
     }

/*---------------------------All Ads code End-----------------------------------*/

     override fun onBackPressed() {
          // A second press inside the window launches the home screen, finishes this activity and
          // ends the process.
          if (noteplus) {
               val startmain = Intent(Intent.ACTION_MAIN)
               startmain.addCategory(Intent.CATEGORY_HOME)
               startmain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
               startActivity(startmain)
               finish()
               System.exit(0)
          }
          // Example: a press at 0 s sets the flag and a press at 2 s exits. A press at 4 s instead
          // finds the flag already cleared and just shows the toast again.
          noteplus = true;
          Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show()
          // The runnable is posted on the main thread's looper and clears the flag 3000 ms after
          // each first press.
          Handler().postDelayed(Runnable {
               noteplus = false;
          }, 3000)
     }
}
