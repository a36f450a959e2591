/*
 * Supplies the React Native host for the app. The host is built once, with the application as its
 * context, and lists the native packages that JavaScript can reach. getReactNativeHost hands back
 * that same instance on every call.
 */
package com.zalvadex

import android.app.Application
import com.evtelio.RNRatePackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.norreno.LocationServicesDialogBoxPackage
import com.reactlibrary.magimix.blender.RNMgxBlenderPackage
import com.reactlibrary.magimix.cookexpert.RNMgxCookExpertPackage
import com.reactlibrary.magimix.scales.RNMgxScalesPackage
import org.devio.rn.splashscreen.SplashScreenReactPackage

class MainApplication : Application(), ReactApplication {

  private val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        // listOf runs on every call, so each request for the packages creates new package objects,
        // given to React Native in this order.
        override fun getPackages(): List<ReactPackage> =
            listOf(
                SplashScreenReactPackage(),
                RNRatePackage(),
                LocationServicesDialogBoxPackage(),
                RNMgxBlenderPackage(),
                RNMgxCookExpertPackage(),
                RNMgxScalesPackage())
      }

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost
}
