/*
 * Builds the out-of-wallet questions request with a bearer token that must first be set through
 * setAccessToken. Once BaseMFATransaction.handleResponse has passed a response on, it copies the
 * parsed question set into an IdentityProofingQuestionAnswerSet, which callers read from
 * getQuestionAnswerSet.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestidentityproofingquestions;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * POST v2/oauth2codes/get_oow_challenges: the out-of-wallet questions of the sign-in waiting on an
 * IDENTITY_PROOFING challenge ({@link GetOOWQuestionsRequest}, {@link GetOOWQuestionsResponse}), read into the
 * question set that VerifyIdentityProofingAnswersTransaction grades once answered.
 */
public class RequestIdentityProofingQuestionsTransaction extends BaseMFATransaction {

    /**
     * Null until a 200 response has been handled. A failed response throws before this is
     * assigned, so it keeps its earlier value.
     */
    private IdentityProofingQuestionAnswerSet questionAnswerSet;

    public RequestIdentityProofingQuestionsTransaction(AuthorizationClient authorizationClient,
                                                       @NonNull String riskProfilingSessionId, String riskProfilingErrorContext) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public IdentityProofingQuestionAnswerSet getQuestionAnswerSet() {
        return questionAnswerSet;
    }

    @Override
    public HttpClient.Request generateRequest(URL accountsServerBaseUrl) throws MalformedURLException {
        Map<String, String> headers = new HashMap<>();
        // If mAccessToken was never set, string concatenation sends the header as "Bearer null".
        headers.put("Authorization", "Bearer " + mAccessToken);
        headers.put(CONTENT_TYPE_HEADER, "application/json");
        // Risk profiling headers go in last, so they replace any header above that has the same
        // name.
        headers.putAll(getRiskProfilingHeaders());
        // The path is appended by plain string concatenation, so the base URL must end with a
        // slash. Without one, the base's last path segment would run straight into "v2".
        return new HttpClient.Request("RequestIdentityProofingQuestions",
                new URL(accountsServerBaseUrl + "v2/oauth2codes/get_oow_challenges?idp_flow_type=SignIn"),
                HttpClient.Request.Method.POST, headers, new GetOOWQuestionsRequest().toData());
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws Exception {
        // handleResponseError throws in every case, so only a 200 response reaches the parsing
        // below.
        if (response.getStatusCode() != 200) {
            handleResponseError(response);
        }
        GetOOWQuestionsResponse.IdentityProofingQuestionSet questionSet = new GetOOWQuestionsResponse(response.getContent()).getQuestionSet();
        // Each handled response builds a new answer set, starting from that response's encrypted
        // session id, and replaces any earlier set.
        questionAnswerSet = new IdentityProofingQuestionAnswerSet(questionSet.getEncryptedSessionId());
        // Questions keep the order the response lists them in. Each one is added with its id and
        // all of its choices.
        for (GetOOWQuestionsResponse.IdentityProofingQuestion question : questionSet.getQuestions()) {
            IdentityProofingQuestionAnswerSet.IdentityProofingQuestionAnswer questionAnswer =
                    new IdentityProofingQuestionAnswerSet.IdentityProofingQuestionAnswer(question.getQuestionText());
            questionAnswer.setQuestionId(question.getQuestionId());
            questionAnswer.getChoices().addAll(question.getChoices());
            questionAnswerSet.addQuestion(questionAnswer);
        }
    }
}
