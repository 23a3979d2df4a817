/*
 * Starts each of the three apps' WebActivity classes under Robolectric and checks their shared
 * jobs. It calls the clients the activity set on its WebView directly, then reads the WebView
 * shadow, view visibilities, toasts and started intents. start() must run first in every test,
 * since it fills controller, activity and web, which all helpers read. The active network and the
 * Paper verify flag outlive one activity, so tests that change them set them back before the loop
 * moves on. The ad stubs answer through the main looper, so idle() must run before ad or banner
 * state is read.
 */
package com.ralrofen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of ../shared/JOBS.md, driven through the clients each WebActivity sets on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Tests name the apps by these letters; APPS keeps the order A, B, C, and looping tests start
     * a fresh activity for each.
     */
    private static final Class<com.ralrofen.bbmalayalam.WebActivity> A = com.ralrofen.bbmalayalam.WebActivity.class;
    private static final Class<com.ralrofen.biggboss2.WebActivity> B = com.ralrofen.biggboss2.WebActivity.class;
    private static final Class<com.ralrofen.biggbosstamil.WebActivity> C = com.ralrofen.biggbosstamil.WebActivity.class;
    private static final List<Class<? extends AppCompatActivity>> APPS = Arrays.asList(A, B, C);

    /**
     * PAGE goes in as the url extra and NEXT as url2, so a last loaded address of NEXT shows that
     * url2 was chosen.
     */
    private static final String PAGE = "https://example.com/page";
    private static final String NEXT = "https://example.com/next";
    /**
     * lift() loads BLANK before each case, so a later script load shows up as a different last
     * address.
     */
    private static final String BLANK = "about:blank";

    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;
    private WebView web;

    /**
     * Each call overwrites controller, activity and web without destroying the previous activity,
     * so helpers act on the newest one; setup() has taken it to resumed, so its first load is
     * already recorded.
     */
    private void start(Class<? extends AppCompatActivity> app) {
        Intent intent = new Intent().putExtra("title", "Episodes").putExtra("url", PAGE).putExtra("url2", NEXT);
        controller = Robolectric.buildActivity(app, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
    }

    /**
     * The shadow returns the client the activity set, so calls on it run the app's own handlers.
     */
    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Advances the main looper's clock and runs tasks due by then; idle(0) runs only what is
     * already due, such as a posted ad answer.
     */
    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * null leaves no active network, which both the connection check and the ad stub count as
     * offline.
     */
    private static void setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    private static NetworkInfo network(boolean available, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, available,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Qualifiers such as "+land" change only orientation; configurationChange hands the new
     * configuration to the activity, and idle(0) runs whatever that posts.
     */
    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(0);
    }

    private boolean fullscreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** B's rewarded video ad or C's interstitial, as the activity holds it. */
    private boolean fullScreenAdLoaded() {
        if (activity instanceof com.ralrofen.biggboss2.WebActivity) {
            return ReflectionHelpers.<RewardedVideoAd>getField(activity, "mRewardedVideoAd").isLoaded();
        }
        // A null interstitial counts as not loaded.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
        return ad != null && ad.isLoaded();
    }

    /**
     * getNextStartedActivity takes the intent off the queue and gives null when none is left, so
     * each call sees a given start only once.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The toast is reset after the check so a later check can't pass on this one's toast.
     */
    private void assertNoConnection() {
        assertEquals(View.GONE, visibility(R.id.progressBar1));
        assertEquals(View.VISIBLE, visibility(R.id.imageview));
        assertEquals("No internet connection", ((TextView) activity.findViewById(R.id.textview1)).getText().toString());
        assertEquals("Connect to the internet and try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /**
     * Starts the page, lets it reach 100% and checks that the cover lifts delay ms later. Gives
     * the script loaded on the way, or BLANK when there was none.
     */
    private String lift(String address, long delay) {
        // Loading BLANK first lets a script injected later show as a new last address; if nothing
        // loads, BLANK comes back.
        web.loadUrl(BLANK);
        client().onPageStarted(web, address, null);
        chrome().onProgressChanged(web, 100);
        // With delay 1000 the cover must still be up after 999 ms and gone after the 1000th, which
        // pins the lift to that moment; delay 0 demands it is gone at once.
        if (delay > 0) {
            idle(delay - 1);
            assertEquals(address, View.VISIBLE, visibility(R.id.loading_cover));
            idle(1);
        }
        assertEquals(address, View.GONE, visibility(R.id.loading_cover));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void opensThePageFromTheIntentUnderTheCover() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            ActionBar bar = activity.getSupportActionBar();
            assertEquals("Episodes", bar.getTitle());
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertEquals(View.VISIBLE, visibility(R.id.loading_cover));

            // Reaching 100% first makes sure the later start, not the first load, is what raises
            // the cover again.
            chrome().onProgressChanged(web, 100);
            client().onPageStarted(web, NEXT, null);
            assertEquals(View.VISIBLE, visibility(R.id.loading_cover));
        }
    }

    @Test
    public void verifyPageLoadsUrl2AndKeepsTheFlagAcrossStarts() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            assertNull(Paper.book().read("verify"));
            // Starting the verify.html address makes the activity load url2 in its place and store
            // the flag.
            client().onPageStarted(web, "https://example.com/verify.html", null);
            assertEquals(NEXT, shadowOf(web).getLastLoadedUrl());
            // A full teardown and a new start show that the flag, stored as the string "1",
            // outlives the activity.
            controller.pause().stop().destroy();

            start(app);
            assertEquals("1", Paper.book().read("verify"));
            // Cleared so the next app in the loop starts unverified.
            Paper.book().write("verify", null);
        }
    }

    @Test
    public void beforeVerifyTheCoverLiftsOnlyAtFullProgressAndAtOnce() {
        // Until verify, every address lifts the cover only at 100% and with no delay or script,
        // whatever its site.
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            client().onPageStarted(web, "https://tamildhool.net/a", null);
            chrome().onProgressChanged(web, 99);
            assertEquals(View.VISIBLE, visibility(R.id.loading_cover));
            assertEquals(BLANK, lift("https://tamildhool.net/a", 0));
            assertEquals(BLANK, lift("https://bigbosstamil.net/a", 0));
            assertEquals(BLANK, lift("https://example.com/other", 0));
        }
    }

    @Test
    public void afterVerifyAppAChoosesByAddress() {
        start(A);
        // Verifying first switches on the per-address rules below.
        client().onPageStarted(web, "https://example.com/verify.html", null);

        // For A, only the first address gets a script, after 1000 ms; Wikipedia waits as long with
        // none, the third site lifts at once, and YouTube lifts at once but turns on fullscreen
        // and hides the action bar.
        assertTrue(lift("https://bigbosstamil.net/e1", 1000).contains("zuzu_viral_reactions"));
        assertEquals(BLANK, lift("https://en.wikipedia.org/wiki/Show", 1000));
        assertEquals(BLANK, lift("https://tamildhool.net/a", 0));
        assertFalse(fullscreen());
        assertEquals(BLANK, lift("https://www.youtube.com/watch?v=1", 0));
        assertTrue(fullscreen());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void afterVerifyAppsBAndCChooseByAddress() {
        for (Class<? extends AppCompatActivity> app : Arrays.asList(B, C)) {
            start(app);
            client().onPageStarted(web, "https://example.com/verify.html", null);

            // B and C inject a script into the first site after 1000 ms and into Wikipedia after
            // 1300 ms; YouTube and Google search lift at once with none, and neither app goes
            // fullscreen.
            assertTrue(lift("https://tamildhool.net/a", 1000).contains("inner-wrap"));
            assertTrue(lift("https://en.wikipedia.org/wiki/Show", 1300).contains("onesignal-bell-container"));
            assertEquals(BLANK, lift("https://www.youtube.com/watch?v=1", 0));
            assertEquals(BLANK, lift("https://www.google.co.in/search", 0));
            assertFalse(fullscreen());
        }
    }

    @Test
    public void linksLoadInTheWebViewOnlineAndAreDroppedOffline() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            // The cover is brought down first, so seeing it up again proves the link load raised
            // it.
            chrome().onProgressChanged(web, 100);
            // A true return means the app handled the link itself, here by loading it into the
            // same WebView.
            assertTrue(client().shouldOverrideUrlLoading(web, NEXT));
            assertEquals(NEXT, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, visibility(R.id.loading_cover));

            // An address with this show name is handed to another app by A, while B and C load it
            // like any link.
            String show = "https://example.com/bigg-boss-malayalam-1";
            assertTrue(client().shouldOverrideUrlLoading(web, show));
            if (app == A) {
                assertEquals(NEXT, shadowOf(web).getLastLoadedUrl());
                assertEquals(show, nextStarted().getDataString());
                // An intent: link is parsed into a VIEW intent with its https address and target
                // package.
                String link = "intent://example.com/a#Intent;scheme=https;package=com.example.player;end";
                assertTrue(client().shouldOverrideUrlLoading(web, link));
                Intent other = nextStarted();
                assertEquals(Intent.ACTION_VIEW, other.getAction());
                assertEquals("https://example.com/a", other.getDataString());
                assertEquals("com.example.player", other.getPackage());
                // checkActivities(true) makes starting an unresolvable intent throw; the link
                // still returns true, so A catches that failure.
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                assertTrue(client().shouldOverrideUrlLoading(web, link));
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            } else {
                assertEquals(show, shadowOf(web).getLastLoadedUrl());
                assertNull(nextStarted());
            }

            // Offline, the link is still claimed but nothing loads: the last address stays, the
            // cover goes up and the no-connection screen shows.
            setNetwork(null);
            chrome().onProgressChanged(web, 100);
            String shown = shadowOf(web).getLastLoadedUrl();
            assertTrue(client().shouldOverrideUrlLoading(web, PAGE));
            assertEquals(shown, shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, visibility(R.id.loading_cover));
            assertNoConnection();
            setNetwork(network(true, true));
        }
    }

    @Test
    public void finishedPageIsRecordedOnlineAndShowsNoConnectionOffline() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            // Verify, start YouTube, then finish on Wikipedia: the cover stays up at 100%, though
            // YouTube alone would lift it at once, so the finished address is what decides the
            // delay.
            client().onPageStarted(web, "https://example.com/verify.html", null);
            client().onPageStarted(web, "https://www.youtube.com/watch?v=1", null);
            client().onPageFinished(web, "https://en.wikipedia.org/wiki/Show");
            chrome().onProgressChanged(web, 100);
            assertEquals(View.VISIBLE, visibility(R.id.loading_cover));

            setNetwork(null);
            // A page that finishes while offline brings up the no-connection screen.
            client().onPageFinished(web, PAGE);
            assertNoConnection();
            Paper.book().write("verify", null);
            setNetwork(network(true, true));
        }
    }

    @Test
    public void downloadsAreHandedOnAsView() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            // Each download becomes a VIEW intent for its own address.
            shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/a.mp4", "agent", "", "video/mp4", 10);
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.com/a.mp4", view.getDataString());

            // A blob: address has no activity to take it; with the check on, starting one throws,
            // and the activity must neither crash nor finish.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            shadowOf(web).getDownloadListener().onDownloadStart("blob:https://example.com/1", "agent", "", "video/mp4", 10);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void menuSharesRatesAndExits() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            // The app's package name is the id both store links end with, e.g.
            // com.ralrofen.bbmalayalam for A.
            String id = app.getPackage().getName();
            Menu menu = new RoboMenu(activity);
            assertTrue(activity.onCreateOptionsMenu(menu));

            // Share wraps a plain-text SEND in a chooser, with the store link as text and the app
            // name as subject.
            activity.onOptionsItemSelected(menu.findItem(R.id.share));
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=" + id));
            assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertFalse(activity.isFinishing());

            activity.onOptionsItemSelected(menu.findItem(R.id.rate));
            Intent rate = nextStarted();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=" + id, rate.getDataString());
            assertFalse(activity.isFinishing());

            activity.onOptionsItemSelected(menu.findItem(R.id.exit));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backWalksTheHistoryThenFinishesAndUpFinishes() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            // While the WebView can go back, back steps through its history once and keeps the
            // activity; with no history it finishes.
            shadowOf(web).setCanGoBack(true);
            activity.onBackPressed();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(activity.isFinishing());
            shadowOf(web).setCanGoBack(false);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());

            start(app);
            assertTrue(activity.onSupportNavigateUp());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void bannerShowsWhenAnAdLoadsAndGoesWhenItFails() {
        for (Class<? extends AppCompatActivity> app : APPS) {
            start(app);
            AdView banner = activity.findViewById(R.id.adView2);
            assertEquals(View.VISIBLE, banner.getVisibility());

            setNetwork(null);
            // Offline the stub fails the load; idle(0) delivers that answer, and the app hides the
            // banner.
            banner.loadAd(new AdRequest.Builder().build());
            idle(0);
            assertEquals(View.GONE, banner.getVisibility());
            setNetwork(network(true, true));
        }
    }

    private void rotationTogglesFullscreen(Class<? extends AppCompatActivity> app) {
        start(app);
        // Asking for the default video poster starts the full-screen ad load, which idle(0)
        // completes.
        chrome().getDefaultVideoPoster();
        idle(0);
        assertTrue(fullScreenAdLoaded());

        // Landscape turns on fullscreen, hides the action bar and banner and shows the full-screen
        // ad, which uses it up.
        rotate("+land");
        assertTrue(fullscreen());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, visibility(R.id.adView2));
        assertFalse(fullScreenAdLoaded());

        // Portrait undoes all of it except the used-up ad.
        rotate("+port");
        assertFalse(fullscreen());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.adView2));
    }

    @Test
    public void rotationTogglesFullscreenInB() {
        rotationTogglesFullscreen(B);
    }

    @Test
    public void rotationTogglesFullscreenInC() {
        rotationTogglesFullscreen(C);
    }

    /** The ad is used up by showing it on landscape, so a second load would be seen. */
    private void firstVideoLoadsOneFullScreenAd(Class<? extends AppCompatActivity> app) {
        start(app);
        // The poster call returns null and its ad answer is still only posted, so nothing is
        // loaded until idle(0).
        assertNull(chrome().getDefaultVideoPoster());
        assertFalse(fullScreenAdLoaded());
        idle(0);
        assertTrue(fullScreenAdLoaded());
        rotate("+land");
        // A second poster request after the ad was shown loads no new ad.
        chrome().getDefaultVideoPoster();
        idle(0);
        assertFalse(fullScreenAdLoaded());
    }

    @Test
    public void firstVideoLoadsOneRewardedAdInB() {
        firstVideoLoadsOneFullScreenAd(B);
    }

    @Test
    public void firstVideoLoadsOneInterstitialInC() {
        firstVideoLoadsOneFullScreenAd(C);
    }

    @Test
    public void destroyReleasesTheRewardedAd() {
        start(B);
        chrome().getDefaultVideoPoster();
        idle(0);
        assertTrue(fullScreenAdLoaded());
        // Destroying the activity releases B's rewarded ad, so it no longer reports loaded.
        controller.pause().stop().destroy();
        assertFalse(fullScreenAdLoaded());
    }

    @Test
    public void connectionCheckNeedsAnActiveAvailableConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the first, active, available and connected network passes; no network, an
        // unavailable one and a disconnected one all fail in each app.
        NetworkInfo[] networks = {network(true, true), null, network(false, true), network(true, false)};
        for (NetworkInfo network : networks) {
            setNetwork(network);
            boolean expected = network == networks[0];
            assertEquals(expected, com.ralrofen.bbmalayalam.WebActivity.DetectConnection.checkInternetConnection(context));
            assertEquals(expected, com.ralrofen.biggboss2.WebActivity.DetectConnection.checkInternetConnection(context));
            assertEquals(expected, com.ralrofen.biggbosstamil.WebActivity.DetectConnection.checkInternetConnection(context));
        }
    }
}
