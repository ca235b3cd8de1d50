// Stand-in for the maker's FeedbackLoop SDK session (proprietary, no registry serves it): the ids and
// the endpoint a session is started with; a null endPoint means the SDK's default.
package com.intuit.feedbackloopsdk;

public class FeedbackLoopSession {
    public String authToken;
    public String analyticsID;
    public String appID;
    public String endPoint;
}
