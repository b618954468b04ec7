/*
 * Tracks page loads in a WebView, reports them to a DAWebClientObserver and learns a main domain.
 * Every navigation is loaded in the same view, and one that begins before the previous load
 * finished is flagged as a redirect, so its first onPageFinished is swallowed. For 33 seconds
 * after startObservingForMainDomain, any page that finishes without a redirect sets the main
 * domain. After that, only a page on a matching domain, or any page while none is set, updates it.
 */
package da.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import da.util.Util;

public class DAWebClient extends WebViewClient {
    private static final String TAG = "DAViewClient";

    /**
     * loadingFinished and redirect together mark a navigation that starts while another load is
     * still in progress.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    long webStartTime = System.nanoTime();

    DAWebClientObserver observer;
    String mainDomain = "";
    /**
     * This stays zero until startObservingForMainDomain sets the window, so before that call only
     * the domain comparison can update the main domain.
     */
    float timeForSetupMainDomain = 0;

    public DAWebClient(DAWebClientObserver obs) {
        super();
        observer = obs;
    }


    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!loadingFinished) {
            redirect = true;
        }
        loadingFinished = false;
        view.loadUrl(request.getUrl().toString());
        // Returning true after loadUrl keeps every navigation inside this WebView.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

        if (!loadingFinished) {
            redirect = true;
        }

        loadingFinished = false;
        view.loadUrl(urlNewString);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadingFinished = false;
        observer.onPageStarted();
    }

    // Seconds since webStartTime
    private float getTimePassed(){
        // The nanoTime difference divided by 1e9 gives seconds; for example, 5,000,000,000 ns
        // becomes 5.0.
        double diff = (System.nanoTime() - webStartTime);
        diff /= 1000000000.0;
        return (float)diff;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!redirect) {
            String domain = Util.getDomainName(url);
            if(!domain.equals("")) {
                // Within the window any domain replaces the old one. Outside it the domain must
                // match: with example.com as main domain, a page finishing on m.example.com sets
                // m.example.com.
                if (getTimePassed() < timeForSetupMainDomain || Util.checkDomainsAreSame(domain, mainDomain)) {
                    mainDomain = domain;
                    observer.onSetupMainDomain(mainDomain, url);
                }
            }
            loadingFinished = true;
            observer.onPageFinished();
        } else {
            // Clearing the flag lets the next onPageFinished be handled normally; loadingFinished
            // stays false until then.
            redirect = false;
        }
    }

    public void startObservingForMainDomain(){
        webStartTime = System.nanoTime();
        mainDomain = "";
        timeForSetupMainDomain = 33.f;
    }

    public String getMainDomain() {
        return mainDomain;
    }
}
