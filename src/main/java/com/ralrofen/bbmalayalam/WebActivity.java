/*
 * Shows a web page inside a WebView with a loading cover over it, a banner ad, and an options menu
 * for sharing, rating and exit. The intent extras "title", "url" and "url2" give the title, the
 * first page, and the page to jump to once a page whose address contains "verify.html" starts;
 * that jump also stores "verify" = "1" with Paper. The WebViewClient records each page's address
 * in url, and the WebChromeClient reads it at full progress to pick a per-site step, such as
 * running a script that hides parts of the page, before lifting the cover. DetectConnection is
 * checked before each link is followed and after each page finishes.
 */
package com.ralrofen.bbmalayalam;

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

import io.paperdb.Paper;

import java.net.URISyntaxException;

public class WebActivity extends AppCompatActivity {

    private TextView status;
    private WebView webView;
    private ImageView connect_img;
    /**
     * Cover laid over the WebView while a page loads; it holds the spinner, the offline image and
     * the status text, and each branch below sets those three together.
     */
    private LinearLayout Loading;
    private ProgressBar progresss;
    private AdView mAdView2;
    /**
     * url2 is the address loaded when a verify page starts; url is the last page address seen by
     * onPageStarted or onPageFinished, read at full progress to choose the site-specific step, and
     * it is null until the first page starts.
     */
    private String url2, url;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        // Paper must be initialised before the book reads and writes made in the clients below.
        Paper.init(this);

        mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);

        // The banner is shown only after a successful load; a failed load or a closed ad sets it
        // to GONE so it takes no space in the layout.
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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        String urls = getIntent().getStringExtra("url");
        url2 = getIntent().getStringExtra("url2");
        // The load is asynchronous, so the clients installed below still receive the callbacks for
        // this first page.
        webView.loadUrl(urls);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved by the app: the file URL is handed to whatever app can
                // view it, and silently dropped when none can.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ignored) {}
            }});

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only the 100% callback acts; any exception inside, such as url still being null
                // because no page has started, lands in the catch, which still lifts the cover so
                // the page is not left hidden.
                try {
                    if (progress == 100) {
                        // Until a verify page has stored "1", every page just drops the cover with
                        // no site-specific handling.
                        if (Paper.book().read("verify").toString().equals("1")) {
                            if (url.contains("bigbosstamil.net")) {

                                // Hides the page's header, navigation, sidebar and other blocks
                                // first; the 1000 ms delay keeps the cover up while that script
                                // takes effect.
                                InjectJS_Episode();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Loading.setVisibility(View.GONE);
                                    }
                                }, 1000);

                            }
                            else if (url.contains("youtube.com")) {

                                try {
                                    // YouTube pages switch the window to full screen and hide the
                                    // action bar; nothing in this class shows them again, so later
                                    // pages in this activity stay full screen.
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    getSupportActionBar().hide();
                                }catch (Exception ignored){}

                                Loading.setVisibility(View.GONE);
                            }

                            else if (url.contains("wikipedia")) {

                                // Wikipedia pages get no script, only the same 1000 ms delay
                                // before the cover lifts.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Loading.setVisibility(View.GONE);
                                    }
                                }, 1000);

                            }

                            else
                            {
                                Loading.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            Loading.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    Loading.setVisibility(View.GONE);
                }

            }});

        webView.setWebViewClient(new WebViewClient() {
            // Returns true on every path, so WebView never follows a link by itself: each link is
            // loaded by hand in the last branch, sent to another app, or dropped while offline.
            // The url parameter here shadows the field of the same name.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!DetectConnection.checkInternetConnection(WebActivity.this)) {

                    // Offline: the cover shows the offline image and message instead of the
                    // spinner, and the link is not loaded.
                    Loading.setVisibility(View.VISIBLE);
                    progresss.setVisibility(View.GONE);
                    connect_img.setVisibility(View.VISIBLE);
                    status.setText("No internet connection");
                    Toast.makeText(WebActivity.this, "Connect to the internet and try again", Toast.LENGTH_SHORT).show();

                }
                else if(url.contains("bigg-boss-malayalam-")){

                    // Links containing this fragment leave the app and open in an external viewer
                    // instead of this WebView.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                }

                else if (url.startsWith("intent://")) {

                    // An app link is parsed into the intent it names, opened as from a browser;
                    // when no installed app takes it, the link is dropped.
                    try {
                        Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves only the action, data and
                        // categories to choose the target app.
                        i.setComponent(null);
                        i.setSelector(null);
                        startActivity(i);
                    } catch (URISyntaxException | ActivityNotFoundException ignored) {}
                }

                else {

                    // Cover goes up with the spinner before the load and comes down from
                    // onProgressChanged once progress reaches 100.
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

                // Starting a verify page redirects at once to url2 and persists the flag that
                // turns on the site-specific handling; each later verify page just writes "1"
                // again.
                if (_url.contains("verify.html")) {
                    _view.loadUrl(url2);
                    Paper.book().write("verify", "1");
                }

                super.onPageStarted(_view, _url, _favicon);

            }

            @Override
            public void onPageFinished(WebView _view, String _url) {

                // Offline at finish leaves url unchanged and swaps the spinner for the offline
                // message; the cover is not hidden here.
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

    /**
     * Runs a script in the current page through a javascript: URL. Each statement checks that the
     * element, or the first element of the class, exists before hiding it, so absent parts are
     * skipped and only the first match of a class is hidden. The innerHTML line rebuilds the whole
     * body to blank the first occurrence of one fixed text, and the closing void(0) keeps the page
     * from being replaced by the script's value.
     */
    private void InjectJS_Episode() {

        webView.loadUrl("javascript:{ \n" +
                "if (document.getElementById(\"header\")) { document.getElementById(\"header\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"nav\")) { document.getElementById(\"nav\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"sidebar\")) { document.getElementById(\"sidebar\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"AdWidgetContainer\")) { document.getElementById(\"AdWidgetContainer\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"M327856ScriptRootC227597\")) { document.getElementById(\"M327856ScriptRootC227597\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"footer\")) { document.getElementById(\"footer\").style.display = \"none\"; }\n" +
                "document.body.innerHTML = document.body.innerHTML.replace(\"Search results for: Bigg Boss Malayalam (21 videos)\", \"\");\n" +
                "if (document.getElementsByClassName(\"crp_related\")[0]) { document.getElementsByClassName(\"crp_related\")[0].style.display = \"none\";}\n" +
                "if (document.getElementsByClassName(\"addtoany_share_save_container addtoany_content addtoany_content_bottom\")[0]) { document.getElementsByClassName(\"addtoany_share_save_container addtoany_content addtoany_content_bottom\")[0].style.display = \"none\";}\n" +
                "if (document.getElementById(\"comments\")) { document.getElementById(\"comments\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"video-bottom\")) { document.getElementById(\"video-bottom\").style.display = \"none\"; }\n" +
                "if (document.getElementById(\"M327856ScriptRootC227601\")) { document.getElementById(\"M327856ScriptRootC227601\").style.display = \"none\"; }\n" +
                "if (document.getElementsByClassName(\"code-block code-block-5 ai-viewport-3\")[0]) { document.getElementsByClassName(\"code-block code-block-5 ai-viewport-3\")[0].style.display = \"none\";}\n" +
                "if (document.getElementById(\"zuzu_viral_reactions\")) { document.getElementById(\"zuzu_viral_reactions\").style.display = \"none\"; }" +
                "void(0)}");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The up arrow closes the activity rather than stepping back through WebView history.
        finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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

            String shareBody=("Watch & Vote Bigg Boss from this Android App.\n\n" + "https://play.google.com/store/apps/details?id=com.ralrofen.bbmalayalam");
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
            Playstore.setData(Uri.parse("market://details?id=com.ralrofen.bbmalayalam"));
            startActivity(Playstore);

        }

        if (id == R.id.exit) {

            // The three ids are tested independently, and after finish() the call still falls
            // through to super.
            finish();
        }

        // The result for every item, including the three handled above, is whatever super returns.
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
            assert con_manager != null;
            // Online means an active network exists and reports both available and connected;
            // getActiveNetworkInfo is queried afresh for each of the three checks.
            return con_manager.getActiveNetworkInfo() != null && con_manager.getActiveNetworkInfo().isAvailable()
                    && con_manager.getActiveNetworkInfo().isConnected();
        }
    }

}
