package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;

/**
 * One question of a Survey. questionTypeId is the 1-based Util.QuestionTypeID; Answers and
 * Validations keep the capitalised JSON names of the other containers.
 */
public class Question implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String questionText;
    protected Long questionTypeId;
    protected Long displayOrder;
    protected boolean required;
    protected Answers Answers;
    protected Validations Validations;

    public Long getId() {
        return id;
    }

    public String getQuestionText() {
        return questionText;
    }

    public Long getQuestionTypeId() {
        return questionTypeId;
    }

    public Long getDisplayOrder() {
        return displayOrder;
    }

    public boolean isRequired() {
        return required;
    }

    public Answers getAnswers() {
        return Answers;
    }

    public Validations getValidations() {
        return Validations;
    }
}
