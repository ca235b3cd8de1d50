package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;

/**
 * One answer of a Response: the question it answers and either the chosen answer's id, the
 * entered text or, for a text area, the multi-line text.
 */
public class Entry implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Long questionId;
    protected Long answerId;
    protected String answerText;
    protected String multilineText;

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setMultilineText(String multilineText) {
        this.multilineText = multilineText;
    }
}
