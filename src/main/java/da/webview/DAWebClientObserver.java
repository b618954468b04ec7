/*
 * Callbacks DAWebClient raises for page start, page finish and main-domain updates.
 */
package da.webview;

public interface DAWebClientObserver {
    void onSetupMainDomain(String mainDomain, String url);
    void onPageStarted();
    void onPageFinished();
}
