/*
 * Turns a UTF-8 JSON reply into an encrypted session id and a set of identity proofing questions,
 * each with its answer choices. The constructor does all the parsing: it reads only the keys that
 * are present and leaves the defaults otherwise. JSON errors are logged rather than thrown. The
 * session id is copied into the question set, so callers can read it from either object. The
 * question and set types are inner classes, so each instance belongs to an enclosing response.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestidentityproofingquestions;

import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOOWQuestionsResponse {

    /**
     * JSON key names used by the parser.
     */
    private final String KEY_ENCRYPTED_SESSION_ID = "encryptedSessionId";
    private final String KEY_OOW_QUESTION_ANSWERS = "outOfWalletQuestionAnswers";
    private final String KEY_OOW_QUESTION_ANSWER = "outOfWalletQuestionAnswer";
    private final String KEY_QUESTION = "question";
    private final String KEY_CHOICES = "choices";
    private final String KEY_CHOICE = "choice";
    private final String KEY_CHOICE_ID = "choiceId";
    private final String KEY_CHOICE_TEXT = "choiceText";
    private final String QUESTION_ID = "questionId";

    private String encryptedSessionId;
    private IdentityProofingQuestionSet questionSet = new IdentityProofingQuestionSet();

    /**
     * "UTF8" is an accepted alias for UTF-8; an UnsupportedEncodingException from decoding is the
     * one failure raised before the try block.
     */
    public GetOOWQuestionsResponse(byte[] data) throws JSONException, UnsupportedEncodingException {
        String jsonString = new String(data, "UTF8");

        // Any JSONException, even one thrown partway through the question list, is logged and
        // swallowed. In that case the session id may already be set while the question list stays
        // empty, because setQuestions runs only after the whole array is processed.
        try {
            JSONObject jsonRoot = new JSONObject(jsonString);

            if (jsonRoot.has(KEY_ENCRYPTED_SESSION_ID)) {
                this.encryptedSessionId = jsonRoot.getString(KEY_ENCRYPTED_SESSION_ID);
                this.questionSet.setEncryptedSessionId(this.encryptedSessionId);
            }

            // Expected nesting:
            // {"outOfWalletQuestionAnswers":{"outOfWalletQuestionAnswer":[question, ...]}}; if
            // either level is missing, the question list stays empty.
            if (jsonRoot.has(KEY_OOW_QUESTION_ANSWERS)) {
                JSONObject oowQuestionAnswersTag = jsonRoot.getJSONObject(KEY_OOW_QUESTION_ANSWERS);
                if (oowQuestionAnswersTag.has(KEY_OOW_QUESTION_ANSWER)) {
                    JSONArray questionAnswers = oowQuestionAnswersTag.getJSONArray(KEY_OOW_QUESTION_ANSWER);

                    this.questionSet.setQuestions(processQuestionAnswerJSONArray(questionAnswers));
                }
            }
        } catch (JSONException ex) {
            Logger.getInstance().logError(this.getClass().getSimpleName() + ": Failed to parse server response! Exception:" + ex.toString());
        }
    }

    public String getEncryptedSessionId(){
        return this.encryptedSessionId;
    }

    public IdentityProofingQuestionSet getQuestionSet() {
        return questionSet;
    }

    private List<IdentityProofingQuestion> processQuestionAnswerJSONArray(JSONArray questionAnswers) throws JSONException {
        List<IdentityProofingQuestion> identityProofingQuestions = new ArrayList<>();


        for (int i = 0; i < questionAnswers.length(); i++) {

            // Each element must be a JSON object; any other element raises ClassCastException,
            // which the constructor's JSONException handler does not catch.
            JSONObject question = (JSONObject) questionAnswers.get(i);
            IdentityProofingQuestion identityQuestion = new IdentityProofingQuestion();

            if (question.has(KEY_QUESTION)) {
                identityQuestion.setQuestionText(question.getString(KEY_QUESTION));
            }

            if (question.has(QUESTION_ID)) {
                identityQuestion.setQuestionId(question.getString(QUESTION_ID));
            }

            // Choices are nested as {"choices":{"choice":[{"choiceId":...,"choiceText":...},
            // ...]}}.
            if (question.has(KEY_CHOICES)) {

                JSONObject choices = question.getJSONObject(KEY_CHOICES);

                if (choices.has(KEY_CHOICE)) {

                    JSONArray choicesArray = choices.getJSONArray(KEY_CHOICE);

                    for(int j = 0; j< choicesArray.length();j++){

                        JSONObject choice = choicesArray.getJSONObject(j);
                        // optString returns an empty string for a missing id or text, so every
                        // array entry still becomes a choice, in array order.
                        identityQuestion.addChoice(new IdentityProofingQuestionAnswerSet.IdentityProofingChoice(choice.optString(KEY_CHOICE_ID), choice.optString(KEY_CHOICE_TEXT)));
                    }
                }
            }

            // Each array element becomes a question, even one with no recognised keys (null text
            // and id), so the list length equals the array length.
            identityProofingQuestions.add(identityQuestion);
        }

        return identityProofingQuestions;
    }

    /**
     * Starts with an empty list, so getQuestions returns a non-null list unless setQuestions is
     * given null.
     */
    public class IdentityProofingQuestionSet {

        private String encryptedSessionId;
        private List<IdentityProofingQuestion> questions = new ArrayList<>();

        public String getEncryptedSessionId() {
            return encryptedSessionId;
        }

        public void setEncryptedSessionId(String encryptedSessionId) {
            this.encryptedSessionId = encryptedSessionId;
        }

        public List<IdentityProofingQuestion> getQuestions() {
            return questions;
        }

        public void setQuestions(List<IdentityProofingQuestion> questions) {
            this.questions = questions;
        }
    }

    /**
     * One question with its choices; the list is appended to in the order choices are parsed and
     * returned directly, not copied.
     */
    public class IdentityProofingQuestion {

        private String questionText;
        private String questionId;
        private List<IdentityProofingQuestionAnswerSet.IdentityProofingChoice> choices = new ArrayList<>();

        public String getQuestionText() {
            return questionText;
        }

        public String getQuestionId() {
            return this.questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setQuestionText(String questionText) {
            this.questionText = questionText;
        }

        public void addChoice(IdentityProofingQuestionAnswerSet.IdentityProofingChoice choiceToAdd) {
            choices.add(choiceToAdd);
        }

        public List<IdentityProofingQuestionAnswerSet.IdentityProofingChoice> getChoices() {
            return choices;
        }
    }
}
