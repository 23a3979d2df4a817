/*
 * Shows a web page in a WebView behind a loading cover, with a banner ad, a rewarded video ad and
 * a share, rate and exit menu. The intent extras give the title, the first page and url2, which
 * replaces any page whose address contains "verify.html" while storing "verify" = "1" with Paper.
 * onPageStarted and onPageFinished keep the current address in url; at full progress the
 * WebChromeClient uses it to run a page-hiding script for most sites before lifting the cover. The
 * first video poster request loads the rewarded ad; turning to landscape goes full screen, hides
 * the banner and shows that ad if loaded, while portrait restores the bars and reloads the banner.
 */
package com.ralrofen.biggboss2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import io.paperdb.Paper;

public class WebActivity extends AppCompatActivity {

    /**
     * 0 until the rewarded ad has been requested, then 1; it keeps getDefaultVideoPoster from
     * loading the ad more than once per activity instance.
     */
    private int ad = 0 ;

    private TextView status;
    private WebView webView;
    private ImageView connect_img;
    /**
     * Kept as a field so the banner can be reloaded with the same request when the screen returns
     * to portrait.
     */
    private AdRequest adRequest2;
    private LinearLayout Loading;
    private ProgressBar progresss;
    private AdView mAdView2;
    /**
     * url2 is the page loaded in place of a verify page; url is the last address seen by the
     * WebViewClient and is null until the first page starts.
     */
    private String url2, url;
    private InterstitialAd mInterstitialAd;
    /**
     * Loaded on the first video poster request, shown on a later turn to landscape once loaded,
     * and destroyed in onDestroy.
     */
    private RewardedVideoAd mRewardedVideoAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        Paper.init(this);

        mAdView2 = findViewById(R.id.adView2);
        adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);

        // The banner is visible only after a successful load; a failed load or closed ad sets it
        // to GONE.
        mAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView2.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView2.setVisibility(View.GONE);
            }
            @Override
            public void onAdClosed() {
                mAdView2.setVisibility(View.GONE);
            }
        });

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Mobile Ads is initialised on the line above, before this rewarded instance is fetched.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        Loading = findViewById(R.id.loading_cover);
        connect_img = findViewById(R.id.imageview);
        progresss = findViewById(R.id.progressBar1);
        status = findViewById(R.id.textview1);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        String urls = getIntent().getStringExtra("url");
        url2 = getIntent().getStringExtra("url2");
        // The load is asynchronous, so the clients installed below still receive this first page's
        // callbacks.
        webView.loadUrl(urls);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app can view the URL and silently dropped when
                // none can.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ignored) {}
            }});

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Only 100% acts; any exception inside, such as url still being null because no
                // page has started, still lifts the cover in the catch.
                if (progress == 100) {
                    try {
                        // Before a verify page has stored "1", pages get no script and the cover
                        // drops at once.
                        if (Paper.book().read("verify").toString().equals("1")) {

                            // Pages from this site get their own script and a 1000 ms delay before
                            // the cover lifts.
                            if (url.contains("tamildhool")) {
                                InjectJS_Tamil();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Loading.setVisibility(View.GONE);
                                    }
                                }, 1000);

                            }
                            else if (url.contains("youtube.com")) {

                                // YouTube and the Google domain below are shown as they are, with
                                // no script and no delay.
                                Loading.setVisibility(View.GONE);
                            }

                            else if (url.contains("google.co.in")) {

                                Loading.setVisibility(View.GONE);
                            }
                            else
                            {
                                // Every other address gets the general script and a longer delay;
                                // for example a page on any unlisted site, with verify at "1", is
                                // scripted and revealed 1300 ms later.
                                InjectJS();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Loading.setVisibility(View.GONE);
                                    }
                                }, 1300);
                            }
                        }
                        else
                        {
                            Loading.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        Loading.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                super.getDefaultVideoPoster();

                // Load the rewarded ad once, when the first video appears
                if(ad == 0){
                    ad = 1;
                    loadRewardedVideoAd();
                }

                return null;
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!DetectConnection.checkInternetConnection(WebActivity.this)) {

                    Loading.setVisibility(View.VISIBLE);
                    progresss.setVisibility(View.GONE);
                    connect_img.setVisibility(View.VISIBLE);
                    status.setText("No internet connection");
                    Toast.makeText(WebActivity.this, "Connect to the internet and try again", Toast.LENGTH_SHORT).show();

                }
                else {
                    Loading.setVisibility(View.VISIBLE);
                    progresss.setVisibility(View.VISIBLE);
                    connect_img.setVisibility(View.GONE);
                    status.setText(R.string.loading);
                    view.loadUrl(url);

                }

                return true;

            }

            @Override
            public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
                // Every started page updates url, so redirects and the first load are all seen by
                // the progress handler.
                url = _url;
                Loading.setVisibility(View.VISIBLE);

                // A verify page is replaced at once by url2, and the stored "1" turns on the
                // site-specific handling from then on; later verify pages just write "1" again.
                if (_url.contains("verify.html")) {
                    _view.loadUrl(url2);
                    Paper.book().write("verify", "1");
                }

                super.onPageStarted(_view, _url, _favicon);

            }

            @Override
            public void onPageFinished(WebView _view, String _url) {

                // Offline at finish leaves url unchanged and swaps the spinner for the offline
                // message; the cover stays up.
                if (!DetectConnection.checkInternetConnection(WebActivity.this)) {

                    progresss.setVisibility(View.GONE);
                    connect_img.setVisibility(View.VISIBLE);
                    status.setText("No internet connection");
                    Toast.makeText(WebActivity.this, "Connect to the internet and try again", Toast.LENGTH_SHORT).show();

                }
                else {

                    url = _url;
                }

                // super receives the field url, which is the previous address when offline and
                // _url otherwise.
                super.onPageFinished(_view, url);
            }
        });

    }

    private void loadRewardedVideoAd() {

        // Only requests the ad; onConfigurationChanged checks isLoaded before showing it, so a
        // load that has not finished or has failed shows nothing.
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    /**
     * General cleanup script for sites not matched earlier in onProgressChanged, run through a
     * javascript: URL. Each statement hides an element only if it exists, and for class names only
     * the first match; the closing void(0) keeps the page from being replaced by the script's
     * value.
     */
    private void InjectJS() {

        webView.loadUrl("javascript:{ \n" +
                "if (document.getElementById(\"comments\")) { document.getElementById(\"comments\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"respond\")) { document.getElementById(\"respond\").style.display = \"none\"; }\n" +
                "if (document.getElementsByClassName(\"sidebar sidebar-primary widget-area\")[0]) { document.getElementsByClassName(\"sidebar sidebar-primary widget-area\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"site-footer\")[0]) { document.getElementsByClassName(\"site-footer\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"site-header\")[0]) { document.getElementsByClassName(\"site-header\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"entry-meta\")[0]) { document.getElementsByClassName(\"entry-meta\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"share-before share-filled share-medium\")[0]) { document.getElementsByClassName(\"share-before share-filled share-medium\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-1\")[0]) { document.getElementsByClassName(\"code-block code-block-1\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-2\")[0]) { document.getElementsByClassName(\"code-block code-block-2\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-3\")[0]) { document.getElementsByClassName(\"code-block code-block-3\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-4\")[0]) { document.getElementsByClassName(\"code-block code-block-4\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-5\")[0]) { document.getElementsByClassName(\"code-block code-block-5\")[0].style.display = \"none\";}\n" +
                "if (document.getElementById(\"toc_container\")) { document.getElementById(\"toc_container\").style.display = \"none\"; }\n" +
                "if (document.getElementsByClassName(\"entry-footer\")[0]) { document.getElementsByClassName(\"entry-footer\")[0].style.display = \"none\";}\n" +
                "if (document.getElementById(\"onesignal-bell-container\")) { document.getElementById(\"onesignal-bell-container\").style.display = \"none\"; }\n" +
                "void(0)}");
    }

    private void InjectJS_Tamil() {

        // Same existence-checked hiding pattern with a different set of elements, used only for
        // the one site matched in onProgressChanged.
        webView.loadUrl("javascript:{ \n" +
                "if (document.getElementsByClassName(\"inner-wrap\")[0]) { document.getElementsByClassName(\"inner-wrap\")[0].style.display = \"none\";}\n" +
                "if (document.getElementById(\"colophon\")) { document.getElementById(\"colophon\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"appnextiframe\")) { document.getElementById(\"appnextiframe\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"taboola-below-article\")) { document.getElementById(\"taboola-below-article\").style.display = \"none\"; }\n" +
                "if (document.getElementsByClassName(\"code-block code-block-1\")[0]) { document.getElementsByClassName(\"code-block code-block-1\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-2\")[0]) { document.getElementsByClassName(\"code-block code-block-2\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-3\")[0]) { document.getElementsByClassName(\"code-block code-block-3\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-4\")[0]) { document.getElementsByClassName(\"code-block code-block-4\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"entry-cover\")[0]) { document.getElementsByClassName(\"entry-cover\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-5\")[0]) { document.getElementsByClassName(\"code-block code-block-5\")[0].style.display = \"none\";}void(0)}");
    }

    @Override
    public void onDestroy() {
        // The rewarded ad is released before the activity itself is torn down.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape goes full screen, hides the action bar and banner, and shows the rewarded ad
        // only if its load has finished; before any video poster request nothing has been loaded,
        // so nothing is shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            }catch (Exception ignored){}

            mAdView2.setVisibility(View.GONE);

            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }

        }

        else{

            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().show();
            }catch (Exception ignored){}

            // Portrait reloads the banner with the stored request; a successful load makes it
            // visible again through onAdLoaded.
            mAdView2.loadAd(adRequest2);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);

        return true ;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Share sends a plain-text message with the store link through a chooser titled with the
        // app name.
        if (id == R.id.share) {

            String shareBody=("Watch & Vote Bigg Boss from this Android App.\n\n" + "https://play.google.com/store/apps/details?id=com.ralrofen.biggboss2");
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.app_name));
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));

        }

        if (id == R.id.rate) {

            Intent Playstore = new Intent();
            Playstore.setAction(Intent.ACTION_VIEW);
            // Opens the store listing through a market: URI, which needs an installed app that
            // handles that scheme.
            Playstore.setData(Uri.parse("market://details?id=com.ralrofen.biggboss2"));
            startActivity(Playstore);

        }

        if (id == R.id.exit) {

            // The three ids are tested independently, and after finish() the call still falls
            // through to super.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first and closes the activity only when there is nothing left
        // to go back to.
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            finish();
        }
    }

    public static class DetectConnection {
        public static boolean checkInternetConnection(Context context) {

            ConnectivityManager con_manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Online means an active network exists and reports both available and connected;
            // getActiveNetworkInfo is queried afresh for each of the three checks.
            return con_manager.getActiveNetworkInfo() != null && con_manager.getActiveNetworkInfo().isAvailable()
                    && con_manager.getActiveNetworkInfo().isConnected();
        }
    }

}
