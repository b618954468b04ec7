/*
 * Drives DAWebClient directly, with an observer that records events in order. One test checks that
 * a redirect swallows the finish of the first address. The other checks that within a window from
 * webStartTime the latest finished page sets the main domain, and that after the window only a
 * related domain may replace it.
 */
package da.webview;

import static org.junit.Assert.*;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DAWebClientTest {
    /**
     * Records onSetupMainDomain as the bare domain, and page start and finish as "started" and
     * "finished".
     */
    private final List<String> events = new ArrayList<>();
    private final DAWebClient client = new DAWebClient(new DAWebClientObserver() {
        public void onSetupMainDomain(String mainDomain, String url) { events.add(mainDomain); }
        public void onPageStarted() { events.add("started"); }
        public void onPageFinished() { events.add("finished"); }
    });
    private final WebView view = new WebView(RuntimeEnvironment.getApplication());

    @Test
    public void redirectedLoadSkipsOneFinish() {
        // Two overrides in a row form a redirect, so the finish of the first address must produce
        // no events.
        client.shouldOverrideUrlLoading(view, "http://a.com/");
        client.shouldOverrideUrlLoading(view, "http://a.com/next");
        client.onPageFinished(view, "http://a.com/");
        assertTrue(events.isEmpty());
        client.onPageFinished(view, "http://a.com/next");
        // Only the last address's finish reports the domain and then the page finish.
        assertEquals(List.of("a.com", "finished"), events);
    }

    @Test
    public void mainDomainWindow() {
        client.startObservingForMainDomain();
        client.onPageFinished(view, "http://a.com/");
        client.onPageFinished(view, "http://b.com/");
        // Within the window the latest finish wins, so b.com replaces a.com.
        assertEquals("b.com", client.getMainDomain());

        // Past the 33 s window only the same domain, a subdomain or a parent is taken.
        client.webStartTime -= 34_000_000_000L;
        client.onPageFinished(view, "http://c.com/");
        // c.com is unrelated to b.com, so it is ignored.
        assertEquals("b.com", client.getMainDomain());
        client.onPageFinished(view, "http://m.b.com/");
        // A subdomain of the current main domain replaces it.
        assertEquals("m.b.com", client.getMainDomain());
        client.onPageFinished(view, "http://b.com/");
        // The parent of m.b.com is accepted as well.
        assertEquals("b.com", client.getMainDomain());
    }
}
