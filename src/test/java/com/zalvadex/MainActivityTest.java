package com.zalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.ContextThemeWrapper;

import com.evtelio.RNRate;
import com.norreno.LocationServicesDialogBoxModule;
import com.reactlibrary.magimix.blender.RNMgxBlenderModule;
import com.reactlibrary.magimix.cookexpert.RNMgxCookExpertModule;
import com.reactlibrary.magimix.scales.RNMgxScalesModule;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchCreatesEveryModuleAndShowsTheSplashInPortrait() {
        AppHarness app = new AppHarness();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.activity.getRequestedOrientation());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(R.style.MgxSplashScreen, ((ContextThemeWrapper) splash.getContext()).getThemeResId());
        for (Class<?> module : new Class<?>[]{SplashScreenModule.class, RNRate.class, LocationServicesDialogBoxModule.class,
                RNMgxBlenderModule.class, RNMgxCookExpertModule.class, RNMgxScalesModule.class}) {
            assertTrue(module.getSimpleName(), app.context.getNativeModules().stream().anyMatch(module::isInstance));
        }
        assertEquals("ZalvaDex", app.activity.getReactActivityDelegate().getMainComponentName());
    }
}
