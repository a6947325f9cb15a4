/*
 * Splash screen that logs a base64 SHA digest of each signing certificate, runs AppSignatureHelper
 * and starts Crashlytics through Fabric when created. Its initComponents requests initial data
 * and, for a logged-in user, user details through GBDataProvider, then after two seconds opens the
 * home or login screen. prepareViews keeps the logo fading out and in. Shared preferences carry
 * state between launches: lastrequesttime, isLoggedIn, userID and allow_fill_suppllier_info.
 */
package com.fensazo.src

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import com.crashlytics.android.Crashlytics
import com.fensazo.R
import com.fensazo.library.GBDataProvider
import com.fensazo.smart.SmartApplication
import com.fensazo.smart.SmartUtils
import com.fensazo.utils.AppSignatureHelper
import com.fensazo.weservice.WebCallListener
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import org.json.JSONObject

/*
* Splash activity
* */
class GBSplashActivity : GBSplashMasterActivity(){

    /**
     * Both views are set in initComponents; prepareViews and getInitialData dereference them with
     * !!, so both need initComponents to have run first.
     */
    private var imgAppLogo: ImageView? = null
    private var progress: ProgressBar? = null

    private var gbDataProvider: GBDataProvider? = null

    /**
     * Read fresh on every access, giving an empty string until a successful initial-data call has
     * stored a date.
     */
    private val lastRequestTime: String
        get() = SmartApplication.readSharedPreferences().getString("lastrequesttime", "")


    override fun onCreate(savedInstanceState: Bundle?) {
        val rand = Random()
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES)
            // Each certificate's SHA digest is logged in base64 under the "KeyHash:" tag.
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
            val appSignature = AppSignatureHelper(this as Context)
            appSignature.getAppSignatures()


            // Reached only if the steps above succeed; a NameNotFoundException or
            // NoSuchAlgorithmException skips Fabric setup, and both are silently swallowed.
            Fabric.with(this as Context, Crashlytics() as Kit<*>)
        } catch (e1: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

    }

    override fun initComponents() {
        super.initComponents()

        gbDataProvider = GBDataProvider(this)

        imgAppLogo = findViewById<View>(R.id.imgAppLogo) as ImageView
        progress = findViewById<View>(R.id.progress) as ProgressBar

        // The string "1" is passed as the isInitialRequest value.
        getInitialData("1")
        // Navigation runs 2000 ms later whether or not the data calls have finished, reading
        // isLoggedIn at that moment; supportFinishAfterTransition removes the splash from the back
        // stack.
        Handler().postDelayed({
            if(SmartApplication.readSharedPreferences().getBoolean("isLoggedIn",false)){
                val homeIntent=Intent(this, GBHomeOlxActivity::class.java)
                startActivity(homeIntent)
                supportFinishAfterTransition()
            }else{
                val loginIntent=Intent(this, GBLoginActivity::class.java)
                startActivity(loginIntent)
                supportFinishAfterTransition()
            }

        }, 2000)

    }

    override fun prepareViews() {
        // blinkanim is the fade-out and anim the fade-in; each one's end listener starts the
        // other, so the logo alternates until the activity is gone.
        val blinkanim = AnimationUtils.loadAnimation(this@GBSplashActivity, R.anim.fade_out)
        val anim = AnimationUtils.loadAnimation(this@GBSplashActivity, R.anim.fade_in)
        blinkanim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                imgAppLogo!!.startAnimation(anim)
            }
        })

        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                imgAppLogo!!.startAnimation(blinkanim)
            }
        })
        imgAppLogo!!.startAnimation(blinkanim)
    }

    override fun setActionListeners() {
        super.setActionListeners()
    }

    override fun getLayoutID(): Int {
        return R.layout.gb_splash
    }

    private fun getInitialData(isInitialRequest: String) {
        // The spinner is hidden only inside the completion callback, so it stays visible if no
        // callback arrives.
        progress!!.visibility = View.VISIBLE
        try {
            gbDataProvider!!.getInitialData(isInitialRequest, lastRequestTime, object : WebCallListener {
                override fun onProgressUpdate(progressCount: Int) {}
                override fun onCallComplete(responseCode: Int, errorMessage: String?, data1: ArrayList<HashMap<String, String>>?, data2: Any?) {
                    progress!!.visibility = View.GONE

                    // lastrequesttime is stored only on a 200 response, so after a failure the
                    // next launch sends the previous timestamp again.
                    if (responseCode == 200) {
                        setLastRequestTime()
                    }
                }
            })
        } catch (e: Exception) {
        }

        // User details are fetched only when isLoggedIn is true; a missing userID is sent as an
        // empty string.
        if(SmartApplication.readSharedPreferences().getBoolean("isLoggedIn",false)) {
            gbDataProvider!!.getUserDetails(
                SmartApplication.readSharedPreferences().getString("userID", ""),
                object :
                    WebCallListener {
                    override fun onProgressUpdate(progressCount: Int) {}
                    override fun onCallComplete(responseCode: Int, errorMessage: String, data1: ArrayList<HashMap<String, String>>?, data2: Any?) {
                        if (responseCode == 200) {
                            try {
                                val responsejson: JSONObject
                                // If data2 is not a JSONObject or has no "data" object, the catch
                                // below prints the stack trace and nothing is stored.
                                responsejson = data2 as JSONObject
                                val userdata = responsejson.getJSONObject("data")

                                // The flag is written only when the response has a non-empty
                                // value, so an absent value leaves the stored one unchanged.
                                if (!TextUtils.isEmpty(userdata.optString("allow_fill_suppllier_info", ""))) {
                                    SmartApplication.writeSharedPreferences(
                                        "allow_fill_suppllier_info",
                                        userdata.getString("allow_fill_suppllier_info")
                                    )

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        // Called for every response code, including failures.
                        hideLoadingDialog()
                    }
                })

        }
    }

    /**
     * Stores the date from SmartUtils.getCurrentDate, which lastRequestTime returns on the next
     * request.
     */
    private fun setLastRequestTime() {
        SmartApplication.writeSharedPreferences("lastrequesttime", SmartUtils.getCurrentDate())
    }

}
