package da.util;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Util {
    public static boolean checkDomainsAreSame(String domain1, String domain2){
        // An empty domain matches anything. Otherwise two domains match when they are equal or one
        // is a subdomain of the other: m.example.com matches example.com, but badexample.com does
        // not.
        if (domain1.isEmpty() || domain2.isEmpty())
            return true;
        return domain1.equals(domain2) || domain1.endsWith("." + domain2) || domain2.endsWith("." + domain1);
    }

    public static String getDomainName(String urlStr) {
        String url = urlStr;
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = "http://" + url;
        }
        URL netUrl;
        try {
            netUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String domain = netUrl.getHost();
        if(domain.startsWith("www.")) domain = domain.substring(4);
        return domain;
    }

    public static Map<String, String> bundleToMap(Bundle bundle){
        if(bundle == null)
            return null;

        Map<String, String> map = new HashMap<>();
        Set<String> keySet = bundle.keySet();
        if (keySet == null)
            return null;

        for (String key : keySet) {
            // getString returns null for values that are not strings, so such keys map to null.
            map.put(key, bundle.getString(key));
        }

        return map;
    }
}
