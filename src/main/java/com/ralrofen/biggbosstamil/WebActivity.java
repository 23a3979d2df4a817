/*
 * Hosts a WebView that opens the url passed in the starting intent and covers it with a loading
 * overlay while pages load. Once a stored verify flag is set, it strips page elements with
 * injected JavaScript. The WebViewClient records the current url in the url field on each page
 * start and finish, and the WebChromeClient reads that field at full progress to pick which script
 * to inject and how long to wait before hiding the overlay. The verify flag is written to Paper
 * storage when a page whose url contains verify.html starts, and the view is then sent to the url2
 * extra. A banner ad shows in portrait, and an interstitial loaded on the first video poster
 * request is shown on a later switch to landscape.
 */
package com.ralrofen.biggbosstamil;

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

import io.paperdb.Paper;

public class WebActivity extends AppCompatActivity {
    /**
     * Guard so the interstitial is requested at most once per activity instance; it is flipped
     * from 0 to 1 in getDefaultVideoPoster.
     */
    private int ad = 0;
    private WebView webView;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest2;
    private  LinearLayout Loading;
    private ImageView connect_img;
    private ProgressBar progresss;
    private TextView status;
    /**
     * url holds the page most recently started or finished, written by the WebViewClient and read
     * at full progress; url2 is the intent extra loaded when a verify page is reached.
     */
    private String url, url2;
    private AdView mAdView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Enables the up arrow, which onSupportNavigateUp handles by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String Title = getIntent().getStringExtra("title");
        setTitle(Title);
        // Paper storage init
        Paper.init(this);

        // ad loading
        mAdView2 = findViewById(R.id.adView2);
        adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);
        // The listener drives the banner's visibility: shown on load, hidden on failure or close,
        // and reloaded in portrait by onConfigurationChanged.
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

        Loading = findViewById(R.id.loading_cover);
        connect_img = findViewById(R.id.imageview);
        progresss = findViewById(R.id.progressBar1);
        status = findViewById(R.id.textview1);
        webView = findViewById(R.id.webView);
        // JavaScript must be on for the javascript: URLs loaded by InjectJS and InjectJS_Tamil to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        String urls = getIntent().getStringExtra("url");
        url2 = getIntent().getStringExtra("url2");
        // The url field stays null until onPageStarted assigns it; if progress reaches 100 before
        // that, the resulting exception is caught below and the overlay is simply hidden.
        webView.loadUrl(urls);

        // Downloader
       webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not handled inside the WebView; the file url is handed to any app
                // that can view it, and if none exists the request is dropped silently.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ignored) {}
            }
        });

        // WebChrome function
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {

                // Only the final progress callback does work; intermediate values leave the
                // overlay as it is.
                if (progress == 100) {
                    // If the verify key has never been written the read can yield null and
                    // toString throws, so the catch hides the overlay just as the unverified
                    // branch does.
                    try {
                        // Page clean-up scripts only run once the user has passed the verify page
                        if (Paper.book().read("verify").toString().equals("1")) {
                            // The branch is chosen on the url field, so it reflects the last
                            // onPageStarted or onPageFinished value. Pages of the first host get
                            // InjectJS_Tamil and a 1000 ms delay before the overlay is removed,
                            // giving the script time to apply. The next two hosts are shown at
                            // once with no script, and every other page gets InjectJS and a 1300
                            // ms delay.
                            if (url.contains("tamildhool")) {
                                InjectJS_Tamil();
                                // This callback runs on the UI thread, so the Handler posts back
                                // to it; the runnable only touches the overlay.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Loading.setVisibility(View.GONE);
                                    }
                                }, 1000);

                            } else if (url.contains("youtube.com")) {
                                Loading.setVisibility(View.GONE);
                            } else if (url.contains("google.co.in")) {
                                Loading.setVisibility(View.GONE);
                            } else {
                                InjectJS();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Loading.setVisibility(View.GONE);
                                    }
                                }, 1300);
                            }
                        } else
                            {
                                // Before verification, pages are shown unmodified.
                                Loading.setVisibility(View.GONE);
                            }
                    } catch (Exception e) {
                            Loading.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster()
            {
                // The callback serves only as a hook for the first video element: the super result
                // is discarded and null is returned.
                super.getDefaultVideoPoster();

                // The ad flag makes loadAd run once, even if a poster is requested for every video
                // on every page.
                if (ad == 0)
                {
                    ad = 1;
                    loadAd();
                }
                return null;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Every navigation is taken over by returning true. With no connection the overlay
            // switches to the offline icon and message and the url is not loaded, so the user
            // stays on the current page. Otherwise the overlay shows the spinner and the view
            // loads the url itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!DetectConnection.checkInternetConnection(WebActivity.this)) {
                    Loading.setVisibility(View.VISIBLE);
                    progresss.setVisibility(View.GONE);
                    connect_img.setVisibility(View.VISIBLE);
                    status.setText("No internet connection");
                    Toast.makeText(WebActivity.this, "Connect to the internet and try again", Toast.LENGTH_SHORT).show();
                } else {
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

                // Stored first so onProgressChanged tests the page that is now loading.
                url = _url;
                Loading.setVisibility(View.VISIBLE);
                // Reaching the verify page redirects to the second url and marks the user as verified
                if (_url.contains("verify.html")) {
                    // The flag is written as soon as the verify page starts, whether or not url2
                    // then loads, and from then on onProgressChanged applies the clean-up scripts.
                    _view.loadUrl(url2);
                    Paper.book().write("verify", "1");
                }
                super.onPageStarted(_view, _url, _favicon);

            }

            @Override
            public void onPageFinished(WebView _view, String _url) {
                // When the connection dropped during loading, the overlay swaps the spinner for
                // the offline icon and url keeps its previous value; otherwise url is updated to
                // the finished page.
                if (!DetectConnection.checkInternetConnection(WebActivity.this)) {
                    progresss.setVisibility(View.GONE);
                    connect_img.setVisibility(View.VISIBLE);
                    status.setText("No internet connection");
                    Toast.makeText(WebActivity.this, "Connect to the internet and try again", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    url = _url;
                }
                super.onPageFinished(_view, url);
            }
        });
    }

    /**
     * Called once from getDefaultVideoPoster; it creates the interstitial and starts loading it,
     * and onConfigurationChanged shows it on entering landscape once isLoaded is true.
     */
    private void loadAd() {
        //loading ad
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Hides comments, headers, footers, sidebars and ad blocks on the loaded page
    private void InjectJS()
    {
        // The script is wrapped in a block ending in void(0) so the javascript: URL evaluates to
        // undefined and the WebView keeps the current page instead of replacing it with the
        // result. Each element is checked for existence before its display is set to none, so
        // elements missing on a given page are skipped without a script error.
        webView.loadUrl("javascript:"+"{ \n" +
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

    // Same clean-up for the tamildhool page layout
    private void InjectJS_Tamil()
    {
        // Uses the same guard-then-hide pattern and void(0) ending as InjectJS, with selectors for
        // a different page layout that also hide an inner wrapper, the footer, embedded frames and
        // a cover image.
        webView.loadUrl("javascript:"+"{ \n" +
                "if (document.getElementsByClassName(\"inner-wrap\")[0]) { document.getElementsByClassName(\"inner-wrap\")[0].style.display = \"none\";}\n" +
                "if (document.getElementById(\"colophon\")) { document.getElementById(\"colophon\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"appnextiframe\")) { document.getElementById(\"appnextiframe\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"taboola-below-article\")) { document.getElementById(\"taboola-below-article\").style.display = \"none\"; }\n" +
                "if (document.getElementsByClassName(\"code-block code-block-1\")[0]) { document.getElementsByClassName(\"code-block code-block-1\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-2\")[0]) { document.getElementsByClassName(\"code-block code-block-2\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-3\")[0]) { document.getElementsByClassName(\"code-block code-block-3\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-4\")[0]) { document.getElementsByClassName(\"code-block code-block-4\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"entry-cover\")[0]) { document.getElementsByClassName(\"entry-cover\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"code-block code-block-5\")[0]) { document.getElementsByClassName(\"code-block code-block-5\")[0].style.display = \"none\";}" +

                "void(0)}");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the resource configuration after super has applied newConfig.
        // Landscape goes fullscreen, hides the action bar and banner, and shows the interstitial
        // only if it was created and has finished loading. Portrait restores the bars and requests
        // a fresh banner with the stored request, whose listener makes it visible again on load;
        // exceptions from the bar calls are swallowed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide(); } catch (Exception e){ }

            mAdView2.setVisibility(View.GONE);

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().show();} catch (Exception e){ };
            mAdView2.loadAd(adRequest2);
        }
    }

    public static class DetectConnection {
        public static boolean checkInternetConnection(Context context) {

            ConnectivityManager con_manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo is queried on each check; null means no active network, and the
            // network must be both available and connected to count as online.
            return con_manager.getActiveNetworkInfo() != null
                    && con_manager.getActiveNetworkInfo().isAvailable()
                    && con_manager.getActiveNetworkInfo().isConnected();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The three ids are tested independently, and super is called afterwards for every item,
        // including handled ones.
        if (id == R.id.share) {
            String shareBody = "Watch & Vote Bigg Boss from this Android App.\n\nhttps://play.google.com/store/apps/details?id=com.ralrofen.biggbosstamil";
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
        }
        if (id == R.id.rate) {
            Intent Playstore = new Intent();
            Playstore.setAction(Intent.ACTION_VIEW);
            // Opens this package's store listing through the market: scheme.
            Playstore.setData(Uri.parse("market://details?id=com.ralrofen.biggbosstamil"));
            startActivity(Playstore);
        }
        if (id == R.id.exit) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {

        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
    }
}
