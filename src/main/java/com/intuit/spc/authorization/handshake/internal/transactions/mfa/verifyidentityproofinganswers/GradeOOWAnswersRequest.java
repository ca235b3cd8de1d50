/*
 * Turns an IdentityProofingQuestionAnswerSet into the nested maps of a grade-answers request body
 * and holds the encrypted session ID and an OAuth2 code request beside them. The transaction
 * builds this object, attaches the OAuth2 code request through the setter, and calls the inherited
 * toData to get the bytes it posts. The constructor does all the conversion at once, so later
 * changes to the answer set are not reflected.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers;

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFARequest;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.KeepClassMembers;

/**
 * Keeps the class members from being removed or renamed by ProGuard.
 */
@KeepClassMembers
public class GradeOOWAnswersRequest extends BaseMFARequest
{
    private static final String ANSWER = "answer";
    private static final String CHOICE = "choice";
    private static final String CHOICES = "choices";
    private static final String CHOICE_ID = "choiceId";
    private static final String CHOICE_TEXT = "choiceText";
    private static final String OUTOFWALLETQUESTIONANSWER = "outOfWalletQuestionAnswer";
    private static final String QUESTION = "question";
    private static final String QUESTION_ID = "questionId";

    private String encryptedSessionId;
    private Map outOfWalletQuestionAnswers;
    private OAuth2CodeRequest oauth2CodeRequest;

    public OAuth2CodeRequest getOauth2CodeRequest() {
        return oauth2CodeRequest;
    }

    public void setOauth2CodeRequest(OAuth2CodeRequest oauth2CodeRequest) {
        this.oauth2CodeRequest = oauth2CodeRequest;
    }

    public GradeOOWAnswersRequest(
        IdentityProofingQuestionAnswerSet identityProofingQuestionAnswerSet)
    {
        // Clears the user ID inherited from BaseMFARequest for this request.
        this.setUserId(null);
        this.encryptedSessionId = identityProofingQuestionAnswerSet.getEncryptedSessionId();
        this.outOfWalletQuestionAnswers = transformQuestionSet(identityProofingQuestionAnswerSet);
    }

    /**
     * Builds {outOfWalletQuestionAnswer: [ {question, answer, questionId, choices: {choice: [
     * {choiceId, choiceText}, ... ]}}, ... ]}, with one list entry per question in the order
     * given. An empty question set still yields the key with an empty list.
     */
    private Map<String, List<Map<String, Object>>> transformQuestionSet(
        IdentityProofingQuestionAnswerSet identityProofingQuestionAnswerSet)
    {
        Map<String, List<Map<String, Object>>> outOfWalletQuestionAnswers = new HashMap<>();
        List<Map<String, Object>> outOfWalletQuestionAnswerList = new ArrayList<>();
        for(IdentityProofingQuestionAnswerSet.IdentityProofingQuestionAnswer answer : identityProofingQuestionAnswerSet.getQuestions())
        {
            Map<String, Object> map = new HashMap<>();
            map.put(QUESTION, answer.getQuestionText());
            map.put(ANSWER, answer.getAnswer());
            map.put(QUESTION_ID, answer.getQuestionId());
            List<Map<String, String>> choicesList = new ArrayList<>();
            for(IdentityProofingQuestionAnswerSet.IdentityProofingChoice choice : answer.getChoices())
            {
                Map<String, String> choiceMap = new HashMap<>();
                choiceMap.put(CHOICE_ID, choice.getId());
                choiceMap.put(CHOICE_TEXT, choice.getText());
                choicesList.add(choiceMap);
            }
            // The choices list is wrapped in one more map under "choice" rather than stored
            // directly under "choices".
            Map<String, List<Map<String, String>>> choices = new HashMap<>();
            choices.put(CHOICE, choicesList);
            map.put(CHOICES, choices);
            outOfWalletQuestionAnswerList.add(map);
        }
        outOfWalletQuestionAnswers.put(OUTOFWALLETQUESTIONANSWER, outOfWalletQuestionAnswerList);

        return outOfWalletQuestionAnswers;
    }
}
