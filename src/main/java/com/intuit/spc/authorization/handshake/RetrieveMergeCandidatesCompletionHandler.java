/*
 * Callback receiving the merge candidate identifiers as strings, plus any error.
 */
package com.intuit.spc.authorization.handshake;

import java.util.List;

public interface RetrieveMergeCandidatesCompletionHandler {
    void retrieveMergeCandidatesCompleted(List<String> mergeCandidates, Exception errorOrNull);
}
