/*
 * Checks the CSS that Help.GET injects when a page finishes. It uses a WebView subclass that
 * records loadUrl calls instead of running them. With default settings there is a single load
 * holding the common rules and none of the hiding rules. With dark mode and the two hiding
 * settings on, the first load is the dark theme and the second carries the extra rules.
 */
package com.nordedex.facebooklite.helper;

import android.webkit.WebView;

import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.setting.Setting;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTest extends AppTestCase {

    /** Keeps every URL it is asked to load. */
    private static class PageView extends WebView {
        final List<String> loaded = new ArrayList<>();

        PageView() {
            super(app());
        }

        /**
         * Overridden so that nothing reaches the real loader and each injected script can be read
         * back in call order.
         */
        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }
    }

    @Test
    public void lightPagesGetOnlyTheCommonRules() {
        PageView page = new PageView();
        Help.GET.onFinish(page);
        assertEquals(1, page.loaded.size());
        String css = page.loaded.get(0);
        assertTrue(css.contains("mbasic_inline_feed_composer"));
        assertTrue(css.contains(app().getString(R.string.removeMessengerDownload)));
        assertTrue(css.contains(app().getString(R.string.hideAdsAndPeopleYouMayKnow)));
        assertFalse(css.contains("article%5Bdata-ft*%3Dei%5D"));
        assertFalse(css.contains("u_1j_4"));
    }

    @Test
    public void darkModeAndTheHidingSettingsAddTheirRules() {
        Setting.get.update(app(), Setting.Value.DARK_MODE, true);
        Setting.get.update(app(), Setting.Value.HIDE_SPONSORED, true);
        Setting.get.update(app(), Setting.Value.HIDE_BIRTHDAY, true);
        PageView page = new PageView();
        Help.GET.onFinish(page);
        // The expected first load is the editCss template with its $css placeholder replaced by
        // the blackTheme string.
        String dark = app().getString(R.string.editCss).replace("$css", app().getString(R.string.blackTheme));
        assertEquals(dark, page.loaded.get(0));
        assertTrue(page.loaded.get(1).contains("article%5Bdata-ft*%3Dei%5D"));
        assertTrue(page.loaded.get(1).contains("u_1j_4"));
    }
}
