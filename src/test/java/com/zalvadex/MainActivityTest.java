/*
 * Robolectric tests of the app's launch through AppHarness. They cover the orientation requested
 * for each screen width, the splash dialog and its theme, the native modules that get registered
 * and the main component name, and how the navigation bar is hidden from API 30 on and below it.
 * They also cover RNRate opening the store page and its fallback to the web page. Each test builds
 * its own AppHarness, after any qualifier or SDK_INT change it needs, and close() tears the
 * harness down after every test.
 */
package com.zalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.ContextThemeWrapper;

import com.evtelio.RNRate;
import com.facebook.react.bridge.Arguments;
import com.norreno.LocationServicesDialogBoxModule;
import com.reactlibrary.magimix.blender.RNMgxBlenderModule;
import com.reactlibrary.magimix.cookexpert.RNMgxCookExpertModule;
import com.reactlibrary.magimix.scales.RNMgxScalesModule;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHarness app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void launchCreatesEveryModuleAndShowsTheSplashInPortrait() {
        app = new AppHarness();
        // A default, phone-sized screen gets sensor portrait; the sw800dp case below gets sensor
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.activity.getRequestedOrientation());
        // The splash is the latest dialog shown during launch, and its context carries the
        // MgxSplashScreen theme.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(R.style.MgxSplashScreen, ((ContextThemeWrapper) splash.getContext()).getThemeResId());
        for (Class<?> module : new Class<?>[]{SplashScreenModule.class, RNRate.class, LocationServicesDialogBoxModule.class,
                RNMgxBlenderModule.class, RNMgxCookExpertModule.class, RNMgxScalesModule.class}) {
            // The match uses isInstance, so a registered subclass of a listed module also passes;
            // the simple class name labels the failure message.
            assertTrue(module.getSimpleName(), app.context.getNativeModules().stream().anyMatch(module::isInstance));
        }
        assertEquals("ZalvaDex", app.activity.getReactActivityDelegate().getMainComponentName());
    }

    @Test
    public void aTabletGetsLandscape() {
        // A smallest width of 800dp makes the screen count as a tablet; the qualifier is set
        // before AppHarness creates the activity, so it applies at launch.
        RuntimeEnvironment.setQualifiers("sw800dp");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, (app = new AppHarness()).activity.getRequestedOrientation());
    }

    @Test
    public void theNavigationBarIsHiddenWithTheInsetsControllerFromApi30() {
        // getInsetsController exists from API 30, so this test relies on Robolectric running at
        // SDK 30 or higher.
        WindowInsetsController controller = (app = new AppHarness()).activity.getWindow().getInsetsController();
        // A zero AND with navigationBars() means the navigation bar was not among the types the
        // activity asked to keep visible.
        assertEquals(0, controller.getRequestedVisibleTypes() & WindowInsets.Type.navigationBars());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    }

    @Test
    public void belowApi30TheDecorFlagsHideTheBarOnStartAndOnResume() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 29 to take the pre-30 path, and it is restored in finally so a
        // failure here cannot leak the value into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            app = new AppHarness();
            View decor = app.activity.getWindow().getDecorView();
            assertEquals(5634, decor.getSystemUiVisibility());
            // The value is cleared to 0 before pause and resume, so finding the same value again
            // proves that resuming sets it anew.
            decor.setSystemUiVisibility(0);
            app.controller.pause().resume();
            assertEquals(5634, decor.getSystemUiVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void splashScreenHideFromJavaScriptClosesTheSplash() {
        app = new AppHarness();
        Dialog splash = ShadowDialog.getLatestDialog();
        // The hide method that JavaScript calls dismisses the dialog shown at launch.
        app.module(SplashScreenModule.class).hide();
        assertFalse(splash.isShowing());
    }

    @Test
    public void rateOpensTheStorePageAndCallsBack() {
        app = new AppHarness();
        List<Object> result = new ArrayList<>();
        // The callback's varargs are collected into a list; with empty options, a store page that
        // opens reports true followed by null.
        app.module(RNRate.class).rate(Arguments.createMap(), args -> result.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(true, null), result);
        // The market URI is built from the app package name com.zalvadex.
        assertEquals("market://details?id=com.zalvadex", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageAndReportsWhenNothingOpens() {
        app = new AppHarness();
        // checkActivities(true) makes startActivity fail for any intent that no activity resolves,
        // so the market intent opens nothing and the first callback argument is false.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        List<Object> result = new ArrayList<>();
        app.module(RNRate.class).rate(Arguments.createMap(), args -> result.addAll(Arrays.asList(args)));
        assertEquals(false, result.get(0));

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalvadex"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the store's web URL gets a resolving browser, so the market intent still fails and
        // the second rate call succeeds through the web fallback, whose address is the one that
        // gets started.
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        result.clear();
        app.module(RNRate.class).rate(Arguments.createMap(), args -> result.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(true, null), result);
        assertEquals(web.getDataString(), shadowOf(app.activity).getNextStartedActivity().getDataString());
    }
}
