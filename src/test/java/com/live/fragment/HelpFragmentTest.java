/*
 * Checks every help entry in the navigation menu: each must load a page from the app's assets
 * whose <h1> heading is the title the action bar shows, and that title must equal the menu item's.
 * Menu positions 1 to 25 are taken as the help entries, and position 0 is not visited.
 */
package com.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.webkit.WebView;

import com.live.AppTest;
import com.live.activity.MainActivity;
import com.live.flycadclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.Scanner;

public class HelpFragmentTest extends AppTest {

    @Test
    public void everyHelpEntryLoadsItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.main_navigation);
        for (int i = 1; i <= 25; i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = activity.findViewById(R.id.webview);
            String url = shadowOf(webView).getLastLoadedUrl();
            // Only asset pages are accepted; the prefix is cut off so the same file can be opened
            // through AssetManager.
            assertTrue(url, url.startsWith("file:///android_asset/"));
            String page;
            try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
                // The \A delimiter makes next() return the whole stream as one string.
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            // the page is headed by the title that the action bar shows for it
            String title = activity.getSupportActionBar().getTitle().toString();
            assertTrue(title + " in " + url, page.contains("<h1>" + title + "</h1>"));
            assertEquals(item.getTitle().toString(), title);
        }
    }
}
