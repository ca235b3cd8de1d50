// Stand-in for the maker's FeedbackLoop SDK (user feedback collection; proprietary, no registry serves
// it): keeps the debug setting and the session it is started with; sends nothing.
package com.intuit.feedbackloopsdk;

public final class FeedbackLoop {

    private static final FeedbackLoop INSTANCE = new FeedbackLoop();

    private boolean debugEnabled;
    private FeedbackLoopSession session;

    private FeedbackLoop() {
    }

    public static FeedbackLoop getInstance() {
        return INSTANCE;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void startSession(FeedbackLoopSession session) {
        this.session = session;
    }
}
