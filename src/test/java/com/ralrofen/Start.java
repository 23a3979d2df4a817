/*
 * Builds a WebActivity from system properties (the app package and the title, url and url2
 * extras), drives it through Robolectric's full start-up, then prints the action bar title, the
 * WebView's last requested address and whether the loading cover and the banner are visible.
 */
package com.ralrofen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts one app's WebActivity under Robolectric, the Android host here, and prints what its
 * screen shows. Not a test: surefire leaves it out unless -Dtest=Start picks it (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // An app name with no such package throws ClassNotFoundException, and a class that is not
        // an AppCompatActivity fails in asSubclass.
        Class<? extends AppCompatActivity> type = Class.forName(
                "com.ralrofen." + System.getProperty("app", "bbmalayalam") + ".WebActivity").asSubclass(AppCompatActivity.class);
        // Unset properties put null extras into the intent.
        Intent intent = new Intent()
                .putExtra("title", System.getProperty("title"))
                .putExtra("url", System.getProperty("url"))
                .putExtra("url2", System.getProperty("url2"));
        AppCompatActivity screen = Robolectric.buildActivity(type, intent).setup().get();

        System.out.println("title:  " + screen.getSupportActionBar().getTitle());
        System.out.println("page:   " + shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("cover:  " + shows(screen.findViewById(R.id.loading_cover)));
        System.out.println("banner: " + shows(screen.findViewById(R.id.adView2)));
    }

    private static String shows(View view) {
        // GONE and INVISIBLE both print hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
