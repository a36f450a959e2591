package com.zalvadex

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.uimanager.IllegalViewOperationException
import com.learnium.RNDeviceInfo.resolver.DeviceTypeResolver
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {


  private lateinit var deviceTypeResolver: DeviceTypeResolver
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "ZalvaDex"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)

  override fun onStart() {
    // WindowInsetsController and WindowInsets.Type exist only from API 30, so older versions use
    // the decor-view flags.
    if (SDK_INT < Build.VERSION_CODES.R) {
      // Android < API30 aka <Android 11 hide Navigation
      hideNavAndroid10()
    } else {
      // Android >= API30 aka >=Android11 hide Navigation
      hideNavAndroid11()
    }
    super.onStart()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Must run before isTablet(); reading the lateinit resolver earlier throws
    // UninitializedPropertyAccessException.
    deviceTypeResolver = DeviceTypeResolver(applicationContext)

    if(isTablet()){
      requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
      requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    SplashScreen.show(this, R.style.MgxSplashScreen, false)
    // Saved state is discarded, so a recreated activity always starts fresh instead of restoring
    // its previous views.
    super.onCreate(null)
  }

  override fun onResume() {
    super.onResume()
    // Only older versions re-hide the bar on resume; API 30 and above rely on the call in onStart.
    if (SDK_INT < Build.VERSION_CODES.R) {
      hideNavAndroid10();
    }
  }

  fun hideNavAndroid11() {
    try {
      runOnUiThread {
        val controller = this@MainActivity.window.insetsController
        // If the window has no controller, the bar stays visible.
        if (controller != null) {
          controller.hide(WindowInsets.Type.navigationBars())
          // A swipe shows the bars briefly, then they hide again.
          controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
      }
    } catch (ignored: IllegalViewOperationException) {
      ignored.printStackTrace()
    }
  }

  fun hideNavAndroid10() {
    try {
      runOnUiThread {
        // Immersive sticky mode with the navigation bar hidden
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      }
    } catch (ignored: IllegalViewOperationException) {
      ignored.printStackTrace()
    }
  }

  private fun isTablet() = deviceTypeResolver.isTablet

}
