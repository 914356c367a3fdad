/*
 * Starts three information screens under Robolectric and checks their text and the intents their
 * taps fire, read back with getNextStartedActivity instead of really launched. The contact test
 * also builds WebViewActivity from the intent a row sends and reads the URL its WebView last
 * loaded.
 */
package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.faslinkX2.activity.CompanyProfileActivity;
import com.belbelor.faslinkX2.activity.ContactActivity;
import com.belbelor.faslinkX2.activity.RateActivity;
import com.belbelor.faslinkX2.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The company profile, rate and contact screens, started as the More tab starts them. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void companyProfileNamesTheApp() {
        CompanyProfileActivity activity = Robolectric.setupActivity(CompanyProfileActivity.class);
        String text = ((TextView) activity.findViewById(R.id.tv_content)).getText().toString();
        // Only the opening is fixed: the profile must begin with the app name followed by " is".
        assertTrue(text, text.startsWith(activity.getString(R.string.app_name) + " is"));
    }

    @Test
    public void rateOpensTheLink() {
        RateActivity activity = Robolectric.setupActivity(RateActivity.class);
        TextView rate = activity.findViewById(R.id.tv_rate_activity);
        assertTrue(rate.getText().toString().contains(activity.getString(R.string.app_name)));
        rate.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.vendor.example", intent.getDataString());
    }

    @Test
    public void contactRowsMailAndOpenPages() {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // A RecyclerView creates its row views only when laid out; measuring and a 1080 by 1920
        // layout give room for all four rows, so getChildCount counts each item.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getChildCount());

        // Row 0 sends a SENDTO mailto intent; row 2 sends a WebViewActivity intent carrying the
        // page to load.
        list.getChildAt(0).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        list.getChildAt(2).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals("https://www.youtube.com/example-channel", shadowOf(webView).getLastLoadedUrl());

        // With no mail app the tap says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }
}
