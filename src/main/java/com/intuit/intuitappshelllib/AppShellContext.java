package com.intuit.intuitappshelllib;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the shell tells the pages it loads about the host, as URL parameters.
 */
public class AppShellContext {
    private final Locale locale;

    public AppShellContext(Locale locale) {
        this.locale = locale;
    }

    public Map<String, String> getContextURLParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("locale", locale.toString());
        return parameters;
    }
}
