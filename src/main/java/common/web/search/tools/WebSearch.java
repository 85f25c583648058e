/*
 * Opens a web search for a text in the floating browser by starting FloatingService with the
 * "browser" app id and the search URL as its data.
 */
package common.web.search.tools;

import android.content.Context;
import android.content.Intent;

import com.selvalix.android.flapps.FloatingService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.floating.base.launch.ServiceStarter;

/**
 * Searches the web for a text in the floating browser.
 */
public class WebSearch {

    public static void search(Context context, String text) {
        try {
            // The text is URL-encoded, so spaces become + and an & in it cannot split the query.
            String url = "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8");
            ServiceStarter.start(context, new Intent(context, FloatingService.class).putExtra("APPID", "browser").putExtra("APPDATA", url));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
