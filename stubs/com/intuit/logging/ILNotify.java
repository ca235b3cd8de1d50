// Stand-in for the maker's logging SDK callback (not served by any registry): what a logging client
// tells its host about a log upload.
package com.intuit.logging;

import java.util.Map;

public interface ILNotify {
    void onSuccess();

    void onError(Throwable throwable);

    Map<String, String> onPrepareNetworkRequest(Map<String, String> currentHeaders);
}
