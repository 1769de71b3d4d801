/*
 * Keeps two fixed lists of lowercase error-message fragments, filled once when the class loads,
 * and matches free text against the network list. findNetworkError scans that list in insertion
 * order and returns the first fragment the text contains, so list order decides which fragment
 * wins when several fit.
 */
package ads.admob;

import java.util.ArrayList;
import java.util.List;

public class AdErrorMessages {
    public static final List<String> timeoutErrors = new ArrayList<>();
    public static final List<String> networkErrors = new ArrayList<>();

    static {
        // Every fragment is lowercase and String.contains is case-sensitive, so text only matches
        // when its matching part is lowercase too.
        networkErrors.add("network error");
        networkErrors.add("no ads meet ecpm floor");
        networkErrors.add("no ad config");
        networkErrors.add("error while connecting to ad server");
        networkErrors.add("java.net.unknownhostexception");
        networkErrors.add("no fill");
        networkErrors.add("internal error");
        networkErrors.add("unable to obtain a javascriptengine");
        networkErrors.add("java.net.sockettimeoutexception");
        networkErrors.add("java.net.connectexception");
        networkErrors.add("error building request url");
        networkErrors.add("java.net.socketexception");
        networkErrors.add("received error http response code");
        networkErrors.add("no network connection");
        networkErrors.add("retrieve required value in native ad response failed");
        networkErrors.add("javax.net.ssl.sslexception");
        networkErrors.add("unable to parse serverresponse");
        networkErrors.add("error connecting to ad server");
        networkErrors.add("javax.net.ssl.sslhandshakeexception");
        networkErrors.add("javax.net.ssl.sslprotocolexception");
        networkErrors.add("admob no msg");
        networkErrors.add("ad unit doesn't match format");

        timeoutErrors.add("timeout");
        timeoutErrors.add("the ad can not be shown when app is not in foreground");
    }

    /**
     * Returns the first known error fragment contained in the text, or null if none matches.
     */
    public static String findNetworkError(String text) {
        // Example: "java.net.sockettimeoutexception: timeout" contains no earlier entry and
        // returns "java.net.sockettimeoutexception"; a null text throws NullPointerException here.
        for (String error : networkErrors) {
            if (text.contains(error)) {
                return error;
            }
        }
        // Reached when no fragment occurs, which includes empty text.
        return null;
    }

}
