/*
 * Builds an Android form from a Survey and turns the user's input back into submission entries.
 * After setSurvey and setRequestParams, initUIComponents inflates one LinearLayout holding a group
 * of views for each question. Each input view takes the question id as its view id, except
 * checkboxes, which take answer ids; setInputTypeAndValidation sets the keyboard type of text
 * fields. setSendButton attaches submitListner, whose click resets hasFormErrors and calls
 * setEntries. setEntries finds the same views by id, re-runs the format checks and fills the
 * shared entries object, which reaches the listener only when no field reported a format error.
 */
package com.intuit.mobile.sdk.survey;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.mobile.sdk.survey.types.Answer;
import com.intuit.mobile.sdk.survey.types.Answers;
import com.intuit.mobile.sdk.survey.types.Entries;
import com.intuit.mobile.sdk.survey.types.Entry;
import com.intuit.mobile.sdk.survey.types.Question;
import com.intuit.mobile.sdk.survey.types.Survey;
import com.intuit.mobile.sdk.survey.types.Validation;
import com.intuit.mobile.sdk.survey.types.Validations;
import com.intuit.mobile.sdk.survey.util.CustomAdapter;
import com.intuit.mobile.sdk.survey.wrappers.NpsIntentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the survey, request options and built view tree in fields so that the submit path can read
 * back the same views that initUIComponents created.
 */
public class SurveyWidget {
    private static final String TAG = "SurveyNPSWidget";
    private static final String ASTRIK_STR = "*";
    private static final String SPACE_STR = " ";
    private Context context;
    LinearLayout view;
    private Survey survey;
    private String feedbackMsg = null;
    /**
     * Receives the result of each submit; it can be set at any time before the send button is
     * clicked.
     */
    private SurveyNPSWidgetListerner listerner;
    /**
     * Set to true by setInputTypeAndValidation when a phone or email field fails its format check
     * during submit. It is reset at the start of every click, so errors from an earlier attempt do
     * not block a later one.
     */
    private boolean hasFormErrors = false;
    private String packageName;
    /**
     * Copied from the request params. When true, text-like questions show their text as a hint
     * inside the field instead of as a separate label, and hidden questions carry their text as
     * the field value.
     */
    private boolean isEditViewInline;
    /**
     * Read at build time for pre-filled text answers and at submit time for hidden-field values,
     * both looked up by question id.
     */
    NpsIntentWrapper.RequestParams params;
    int maxRatingId;


    private View.OnClickListener submitListner = new View.OnClickListener() {

        // hasFormErrors must be cleared before setEntries, because setEntries only ever sets it to
        // true. A missing required answer does not block sending: the listener still receives the
        // entries with valid false. Any format error found during setEntries suppresses sendSurvey
        // for this click.
        public void onClick(View v) {
            // Without a listener nothing is collected or validated; the click only logs.
            if (null == listerner) {
                Log.e(TAG, "SurveyNPSWidgetListerner is NULL !!!");
            } else {
                // Make a global var to examine whether we passed validation or not
                hasFormErrors = false;

                // Collect the entries and check the required questions
                boolean valid = setEntries();
                // Test for global validation flag for form errors
                if(!hasFormErrors)
                    listerner.sendSurvey(valid, entries);
            }
        }
    };
    /**
     * A single Entries object is shared with the listener. setEntries replaces its list on every
     * submit, so the listener receives the same instance each time, holding the latest answers.
     */
    final Entries entries = new Entries();

    /**
     * Only stores the context. setSurvey and setRequestParams must also be called before
     * initUIComponents, which reads the survey, params, packageName and isEditViewInline.
     */
    public SurveyWidget(Context context) {
        this.context = context;
    }

    /**
     * Runs in two modes over the question's validation rules. With isvalidation false (while
     * building) it sets the field's input type from each rule's attribute id and clears phone and
     * email errors. With isvalidation true (on submit) it leaves the input type alone and checks
     * phone and email formats, setting an error on the field and hasFormErrors. Blank text always
     * passes here; required answers are checked in setEntries. Rules are applied in list order, so
     * the last rule that sets an input type wins.
     */
    private void setInputTypeAndValidation(Question question, EditText editText, boolean isvalidation) {

        Validations rules = question.getValidations();
        // A question with no Validations object keeps the layout's default input type and is never
        // format-checked.
        if (rules == null) {
            Log.e(TAG, "Validation object is null");
            return;
        } else {
            List<Validation> validations = rules.getValidations();

            if (validations.isEmpty()) {
                Log.i(TAG, "no validation information");
                return;
            } else {
                for (Validation validation : validations) {
                    if (validation != null) {
                        Long attributeId = validation.getAttributeId();
                        Log.i(TAG, " validation information & attribute id-" + attributeId);
                        // Attribute ids select the input type; phone (3, 4) and email (8) are also validated
                        switch (attributeId.intValue()) {
                            // Ids 1 and 2 only select plain text input, 5 and 6 numeric input, and
                            // 7 a URI keyboard; ids outside 1 to 8 fall to default and change
                            // nothing.
                            case 1:
                                if (!isvalidation) {
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                                break;
                            case 2:
                                if (!isvalidation) {
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                                break;
                            case 3:
                            case 4:
                                if (!isvalidation) {
                                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                                }
                                Log.d(TAG,
                                        "----" + android.util.Patterns.PHONE.matcher(editText
                                                .getText().toString()).matches());
                                // For phone number validation use android already existing
                                // "PHONE.matcher()"
                                if (isvalidation) {
                                    // Trimmed input is checked, so surrounding spaces do not cause
                                    // a phone error, and a blank field is accepted. For example,
                                    // text with no digits such as "abc" fails the PHONE matcher
                                    // and shows the phone message, while an empty string sets
                                    // nothing.
                                    String phone = editText.getText().toString().trim();
                                    if (phone.length() > 0
                                            && !android.util.Patterns.PHONE.matcher(phone).matches()) {
                                        editText.setError(context.getResources().getString(
                                                R.string.product_survey_phone_validation_msg));
                                        hasFormErrors = true;
                                    }
                                } else {
                                    // Reached only in build mode, where any error already on the
                                    // field is cleared.
                                    editText.setError(null);
                                }
                                break;

                            case 5:
                            case 6:
                                if (!isvalidation) {
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }
                                break;
                            case 7:
                                if (!isvalidation) {
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                                }
                                break;
                            case 8:
                                if (!isvalidation) {

                                    // Only the attribute value "defaultemail" gets the email
                                    // keyboard and, on submit, the email format check. Any other
                                    // value under id 8 gets a URI keyboard and no format check.
                                    if (validation.getAttributeValue().equals("defaultemail")) {
                                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    } else {
                                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                                    }

                                }
                                // For email validation use android already existing
                                // "EMAIL_ADDRESS.matcher()"
                                Log.d(TAG,
                                        "----"
                                                + android.util.Patterns.EMAIL_ADDRESS.matcher(
                                                editText.getText().toString()).matches());
                                // Applies the same trimmed, blank-accepting check as the phone
                                // case, using the EMAIL_ADDRESS matcher.
                                if (isvalidation && validation.getAttributeValue().equals("defaultemail")) {
                                    String email = editText.getText().toString().trim();
                                    if (email.length() > 0
                                            && !android.util.Patterns.EMAIL_ADDRESS
                                            .matcher(email).matches()) {
                                        editText.setError(context.getResources().getString(
                                                R.string.product_survey_email_validation_msg));
                                        hasFormErrors = true;
                                    }
                                } else {
                                    // Reached in build mode and also on submit when the value is
                                    // not "defaultemail", so such fields have any error cleared on
                                    // submit.
                                    editText.setError(null);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefixes the question text with an asterisk and a space and colors only the first character
     * red, marking a required question. For "Email" the result is "* Email", with the red span
     * covering index 0 to 1.
     */
    private SpannableStringBuilder createSpannableBuilder(String questionText) {
        SpannableStringBuilder requiredBuilder = new SpannableStringBuilder();
        requiredBuilder.append(ASTRIK_STR).append(SPACE_STR).append(questionText);
        requiredBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return requiredBuilder;
    }

    /**
     * Null until initUIComponents has run; each call to initUIComponents replaces it with a new
     * tree.
     */
    public LinearLayout getView() {
        return view;
    }

    /**
     * The root layout is inflated with the scroll view only supplying layout parameters
     * (attachToRoot is false), so the caller must add getView() to the scroll view itself.
     * Questions are rendered in list order, and most rendered questions end with a RelativeLayout
     * inflated from product_survey_relative_layout. setSurvey and setRequestParams must be called
     * first.
     */
    public void initUIComponents(ScrollView mainScrollView) {
        view = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.product_survey_linear_layout, mainScrollView, false);
        view.setId(R.id.product_survey_child_linear_layout);

        String surveyDescription = survey.getDescription();
        // The description is shown, rendered from HTML, only when it has non-whitespace content.
        if (surveyDescription != null && surveyDescription.trim().length() > 0) {
            TextView surveyDescriptionTextView = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.product_survey_description, view, false);
            surveyDescriptionTextView.setText(Html.fromHtml(surveyDescription));
            surveyDescriptionTextView.setId(R.id.product_survey_description);
            view.addView(surveyDescriptionTextView);
        }
        List<Question> questionLst = survey.getQuestions().getQuestions();
        for (int index = 0; index < questionLst.size(); index++) {
            Question question = questionLst.get(index);
            Integer questionTypeId = question.getQuestionTypeId().intValue();
            Log.w(TAG,
                    "Question Type ID-"
                            + questionTypeId);
            Integer qID = question.getId().intValue();
            Log.d(TAG, "Question ID-" + qID);
            // Question type ids are 1-based positions in Util.QuestionTypeID: id 1 selects the
            // first declared constant and id 2 the second. An id of 0, or one above the number of
            // constants, throws ArrayIndexOutOfBoundsException. setEntries uses the same lookup,
            // so the two switches must stay in step.
            Util.QuestionTypeID questionType = Util.QuestionTypeID.values()[questionTypeId - 1];
            switch (questionType) {
                case QUESTION_TYPE_ID_Text: {
                    // In inline mode no label is added; the question text becomes the field's hint
                    // further down.
                    if (!isEditViewInline) {
                        TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.product_survey_textview, view, false);
                        if (question.isRequired()) {
                            qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                        } else {
                            qsnTextView.setText(question.getQuestionText());
                        }
                        view.addView(qsnTextView);
                    }
                    EditText editText = (EditText) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_editview, view, false);
                    // The question id doubles as the view id; setEntries finds this field again
                    // with findViewById on the same id.
                    editText.setId(question.getId().intValue());
                    setInputTypeAndValidation(question, editText, false);
                    if(isEditViewInline){
                        editText.setHint(question.getQuestionText());
                    }if (null != params.preFilledList && !params.preFilledList.isEmpty()) {
                        if(params.preFilledList.containsKey(qID)) {
                            editText.setText(params.preFilledList.get(qID));
                        }
                    }
                    view.addView(editText);

                    RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
                            .from(context).inflate(R.layout.product_survey_relative_layout, view, false);
                    view.addView(relativeLayout);

                }
                    break;
                // Built like a text question, except that it never takes a pre-filled value and
                // its input type is then forced to a password variant.
                case QUESTION_TYPE_ID_Password: {
                    if (!isEditViewInline) {
                        TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.product_survey_textview, view, false);
                        if (question.isRequired()) {
                            qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                        } else {
                            qsnTextView.setText(question.getQuestionText());
                        }
                        view.addView(qsnTextView);
                    }
                    EditText editText = (EditText) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_editview,
                            view, false);
                    editText.setId(question.getId().intValue());
                    setInputTypeAndValidation(question, editText, false);
                    // The mask keeps only the class bits set by setInputTypeAndValidation. A
                    // numeric rule (ids 5 or 6) gives a numeric password field, while any other
                    // class, including phone, gives a text password field.
                    if ((editText.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    } else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    if(isEditViewInline){
                        editText.setHint(question.getQuestionText());
                    }
                    view.addView(editText);

                    RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
                            .from(context).inflate(R.layout.product_survey_relative_layout, view,
                                    false);
                    view.addView(relativeLayout);
                }
                    break;
                case QUESTION_TYPE_ID_Radio: {
                    TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_textview, view, false);
                    if (question.isRequired()) {
                        qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                    } else {
                        qsnTextView.setText(question.getQuestionText());
                    }
                    view.addView(qsnTextView);

                    RelativeLayout relativeLayoutRating = (RelativeLayout) LayoutInflater
                            .from(context).inflate(R.layout.product_survey_radio_grp_rating_ayout, view, false);
                    relativeLayoutRating.setGravity(RelativeLayout.CENTER_VERTICAL);

                    // The group carries the question id so setEntries can find it. Its buttons
                    // carry answer ids, so the checked button id read on submit is itself the
                    // answer id.
                    RadioGroup radioGroup = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.product_survey_radio_grp_layout, view, false);
                    radioGroup.setId(question.getId().intValue());
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                        }
                    });
                    Answers qAnswers = question.getAnswers();
                    if (null == qAnswers || null == qAnswers.getAnswers()
                            || qAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        // This leaves the switch, so only this question is skipped and later
                        // questions are still rendered.
                        break;
                    } else {
                        List<Answer> answerLst = qAnswers.getAnswers();
                        String leftRadioButtonValue = null;
                        String rightRadioButtonValue = null;
                        // Scale labels default to the survey's own left and right ratings and fall
                        // back to the library's least and extreme strings.
                        if (qAnswers.getLeftRating() != null) {
                            leftRadioButtonValue = qAnswers.getLeftRating();
                        } else {
                            leftRadioButtonValue = this.context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_least);
                        }
                        if (qAnswers.getRightRating() != null) {
                            rightRadioButtonValue = qAnswers.getRightRating();
                        } else {
                            rightRadioButtonValue = this.context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_extreme);
                        }
                        boolean isSetAnswers = false;
                        for (int i = 0; i < answerLst.size(); i++) {
                            Answer answer = answerLst.get(i);
                            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(
                                    R.layout.product_survey_radio_grp_style, view, false);
                            radioButton.setId(answer.getId().intValue());
                            // Button text prefers the answer value and falls back to the answer
                            // text.
                            radioButton.setText(answer.getAnswerValue() != null ? answer
                                    .getAnswerValue() : answer.getAnswerText());
                            radioGroup.addView(radioButton);
                            // Only the first answer is inspected. If its text is exactly "10", the
                            // labels become extreme on the left and least on the right, overriding
                            // any ratings the survey supplied. For answers ordered "0" to "10"
                            // nothing changes; for "10" down to "0" the labels swap.
                            if (!isSetAnswers) {
                                if (answer.getAnswerText().equals("10")) {
                                    leftRadioButtonValue = this.context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_extreme);
                                    rightRadioButtonValue = this.context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_least);
                                }
                                isSetAnswers = true;
                            }
                        }
                        relativeLayoutRating.addView(radioGroup);

                        // Scale labels are drawn only for the question with display order 1 in a
                        // survey whose template id is "template.nps"; other radio questions show
                        // just the buttons.
                        if (survey.getTemplateId() != null && survey.getTemplateId().equals("template.nps")) {
                            if (question.getDisplayOrder() == 1) {
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(new ContextThemeWrapper(context, Util.getStyleRID(context, packageName, "product_survey_recommend_not_recommend_layout",
                                        R.style.product_survey_recommend_not_recommend_layout)), null);
                                // The least label sits below the radio group, aligned to its
                                // left/start edge with a 10-pixel top margin, since setMargins
                                // takes pixels.
                                layoutParams1.addRule(RelativeLayout.BELOW, radioGroup.getId());
                                layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, radioGroup.getId());
                                layoutParams1.addRule(RelativeLayout.ALIGN_START, radioGroup.getId());
                                layoutParams1.setMargins(0, 10, 0, 0);

                                TextView leastRatedTextView = (TextView) LayoutInflater.from(context).inflate(
                                        R.layout.product_survey_recommend_not_recommend_rating, null);
                                leastRatedTextView.setText(leftRadioButtonValue);
                                // The fixed id lets layoutParams2 align the extreme label to this
                                // label's bottom.
                                leastRatedTextView.setId(R.id.text_view_least);

                                TextView extremeRatedTextView = (TextView) LayoutInflater.from(context).inflate(
                                        R.layout.product_survey_recommend_not_recommend_rating, null);
                                extremeRatedTextView.setText(rightRadioButtonValue);
                                extremeRatedTextView.setId(R.id.text_view_extream);

                                relativeLayoutRating.addView(leastRatedTextView, layoutParams1);

                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(new ContextThemeWrapper(context, Util.getStyleRID(context, packageName, "product_survey_recommend_not_recommend_layout",
                                        R.style.product_survey_recommend_not_recommend_layout)), null);
                                // The extreme label shares the least label's bottom line and
                                // aligns to the group's right/end edge, so the two labels sit at
                                // opposite ends of the scale.
                                layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, leastRatedTextView.getId());
                                layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, radioGroup.getId());
                                layoutParams2.addRule(RelativeLayout.ALIGN_END, radioGroup.getId());
                                layoutParams2.setMargins(0, 10, 0, 0);

                                relativeLayoutRating.addView(extremeRatedTextView, layoutParams2);
                            }
                        }
                    }
                    // Reached only when the question has answers; the empty case has already left
                    // the switch, so the group never enters the view and setEntries then finds no
                    // group.
                    view.addView(relativeLayoutRating);

                    RelativeLayout relativeLayoutNotification = (RelativeLayout) LayoutInflater
                            .from(context).inflate(R.layout.product_survey_relative_layout, view,
                                    false);
                    view.addView(relativeLayoutNotification);
                }
                    break;
                case QUESTION_TYPE_ID_Checkbox: {
                    TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_textview, view, false);
                    if (question.isRequired()) {
                        qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                    } else {
                        qsnTextView.setText(question.getQuestionText());
                    }
                    view.addView(qsnTextView);

                    Answers qAnswers = question.getAnswers();
                    if (null == qAnswers || null == qAnswers.getAnswers()
                            || qAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        // As in the radio case, this skips only this question and later
                        // questions are still rendered.
                        break;
                    } else {
                        List<Answer> checkBoxAnswersLst = qAnswers.getAnswers();
                        Log.e(TAG, "checkBoxAnswersLst-" + checkBoxAnswersLst.size());

                        for (int i = 0; i < checkBoxAnswersLst.size(); i++) {
                            Answer answer = checkBoxAnswersLst.get(i);
                            CheckBox checkbox = (CheckBox) LayoutInflater.from(context).inflate(
                                    R.layout.product_survey_question_type_checkbox, view,
                                    false);
                            // Each checkbox takes the answer id as its view id, not the question
                            // id, and setEntries looks each box up by that same answer id.
                            checkbox.setId(answer.getId().intValue());
                            Log.d(TAG, "checkBoxAnswersLst-" + answer.getAnswerText());
                            checkbox.setText(answer.getAnswerText());

                            view.addView(checkbox);
                        }

                        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
                                .from(context).inflate(R.layout.product_survey_relative_layout,
                                        view, false);
                        view.addView(relativeLayout);
                    }
                }
                    break;
                case QUESTION_TYPE_ID_Select: {
                    TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_textview, view, false);
                    if (question.isRequired()) {
                        qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                    } else {
                        qsnTextView.setText(question.getQuestionText());
                    }
                    view.addView(qsnTextView);

                    Spinner spinner = (Spinner) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_question_type_spinner, view, false);
                    spinner.setId(question.getId().intValue());
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    Answers qAnswers = question.getAnswers();
                    if (null == qAnswers || null == qAnswers.getAnswers()
                            || qAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        // As in the radio case, this skips only this question and later
                        // questions are still rendered.
                        break;
                    } else {
                        // CustomAdapter supplies the rows. setEntries reads the answer id from the
                        // tag of the selected row view, so whatever the adapter stores there
                        // decides what gets submitted.
                        ArrayAdapter<Answer> customAdapter = new CustomAdapter<Answer>(context,
                                R.layout.product_survey_spinner, qAnswers.getAnswers());
                        customAdapter
                                .setDropDownViewResource(R.layout.product_survey_spinner_dropdown_item);
                        spinner.setAdapter(customAdapter);
                        // The spinner is added only when answers exist; otherwise setEntries finds
                        // no view with this id and skips the question.
                        view.addView(spinner);

                        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
                                .from(context).inflate(R.layout.product_survey_relative_layout,
                                        view, false);
                        view.addView(relativeLayout);
                    }
                }
                    break;
                // File questions produce no views here and no entries in setEntries.
                case QUESTION_TYPE_ID_File: {

                }
                    break;
                case QUESTION_TYPE_ID_List: {

                    TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_textview, view, false);
                    if (question.isRequired()) {
                        qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                    } else {
                        qsnTextView.setText(question.getQuestionText());
                    }
                    view.addView(qsnTextView);

                    ListView listView = (ListView) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_listview, view, false);
                    listView.setId(question.getId().intValue());

                    Answers qAnswers = question.getAnswers();
                    if (null == qAnswers || null == qAnswers.getAnswers()
                            || qAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        // As in the radio case, this skips only this question and later
                        // questions are still rendered.
                        break;
                    } else {
                        ArrayAdapter<Answer> arrayAdapter = new CustomAdapter<Answer>(context,
                                R.layout.product_survey_list_text_view, qAnswers.getAnswers());
                        InstrumentationCallbacks.setOnItemClickListenerCalled(listView, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            }
                        });
                        listView.setAdapter(arrayAdapter);
                        // Multiple choice mode lets several rows be checked at once; setEntries
                        // reads them back through getCheckedItemPositions.
                        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        view.addView(listView);

                        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(
                                context).inflate(R.layout.product_survey_relative_layout, view,
                                false);
                        view.addView(relativeLayout);
                    }
                }
                    break;
                case QUESTION_TYPE_ID_Text_area: {
                    if (!isEditViewInline) {
                        TextView qsnTextView = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.product_survey_textview, view, false);
                        if (question.isRequired()) {
                            qsnTextView.setText(createSpannableBuilder(question.getQuestionText()));
                        } else {
                            qsnTextView.setText(question.getQuestionText());
                        }
                        view.addView(qsnTextView);
                    }
                    // Same as the text case, but with a multi-line field, no pre-filled value, and
                    // submission as multiline text rather than answer text.
                    EditText editText = (EditText) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_answer_multi_line_edit_text_view,
                            view, false);
                    editText.setId(question.getId().intValue());
                    setInputTypeAndValidation(question, editText, false);
                    if(isEditViewInline){
                        editText.setHint(question.getQuestionText());
                    }
                    view.addView(editText);

                    RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
                            .from(context).inflate(R.layout.product_survey_relative_layout, view,
                                    false);
                    view.addView(relativeLayout);
                } break;
                case QUESTION_TYPE_ID_Hidden: {
                    // The label is always GONE and is only added outside inline mode. In inline
                    // mode the question text is stored as the field's value. Either way, the value
                    // submitted comes from params.hiddenFieldsList, not from this field.
                    if (!isEditViewInline) {
                        TextView questionTextView = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.product_survey_textview, view, false);
                        questionTextView.setText(question.getQuestionText());
                        questionTextView.setVisibility(View.GONE);
                        view.addView(questionTextView);
                    }
                    EditText editHiddenText = (EditText) LayoutInflater.from(context).inflate(
                            R.layout.product_survey_editview, view, false);
                    editHiddenText.setId(question.getId().intValue());
                    editHiddenText.setVisibility(View.GONE);
                    if(isEditViewInline) {
                        editHiddenText.setText(question.getQuestionText());
                    }
                    view.addView(editHiddenText);
                }
                    break;

                default:
                    Log.w(TAG, "Not Support or Not Implemented for:" + questionTypeId);
                    break;
            }
        }

    }

    /**
     * A null button is ignored. The submit listener and the button are passed together to
     * InstrumentationCallbacks.setOnClickListenerCalled instead of being set on the button
     * directly.
     */
    public void setSendButton(Button send_btn){
        if(null==send_btn){
            return;
        }
        InstrumentationCallbacks.setOnClickListenerCalled(send_btn, submitListner);
    }


    /**
     * Walks the questions in the same order and with the same type mapping as initUIComponents,
     * finding each input view by the id given to it there. It builds entries for answered text
     * fields, checked radio buttons, checked boxes, spinner rows and list rows, and hidden
     * questions. It returns false if any required question is unanswered; format errors go
     * separately through hasFormErrors. It must run after initUIComponents, since it searches
     * view.
     */
    private boolean setEntries() {
        // A new list is built on every call and then installed in the shared entries object, so
        // answers from an earlier submit never linger.
        List<Entry> answers = new ArrayList<Entry>();
        List<Question> questionLst = this.survey.getQuestions().getQuestions();

        boolean valid = true;

        for (int index = 0; index < questionLst.size(); index++) {
            Question question = questionLst.get(index);

            Integer questionTypeId = question.getQuestionTypeId().intValue();

            int qID = question.getId().intValue();

            // The same 1-based lookup as in initUIComponents; an out-of-range type id throws here
            // as well.
            Util.QuestionTypeID questionType = Util.QuestionTypeID.values()[questionTypeId - 1];
            switch (questionType) {
                case QUESTION_TYPE_ID_Text: {
                    EditText editText = (EditText) view.findViewById(question.getId().intValue());
                    // Validation runs before the blank check, so phone and email errors appear
                    // even on optional fields. A blank field gets no error text, and a blank
                    // required field only sets valid to false.
                    setInputTypeAndValidation(question, editText, true);

                    if (editText.getText().toString().trim().length() == 0) {
                        if (question.isRequired()) {
                            valid = false;
                        }
                    } else {
                        Entry answerEntrySubmitType = new Entry();
                        answerEntrySubmitType.setQuestionId(question.getId());
                        // The untrimmed text is submitted, and trimming is used only for the blank
                        // check: "  hi " is sent as typed, while "   " counts as empty.
                        answerEntrySubmitType.setAnswerText(editText.getText().toString());
                        answers.add(answerEntrySubmitType);
                        Log.w(TAG, "Question Type ID-"
                                + questionTypeId + ",Question ID-" + question.getId() + ",Value-"
                                + editText.getText().toString());
                    }
                }
                    break;
                case QUESTION_TYPE_ID_Password: {
                    EditText editText = (EditText) view.findViewById(question.getId().intValue());
                    setInputTypeAndValidation(question, editText, true);

                    if (editText.getText().toString().trim().length() == 0) {
                        if (question.isRequired()) {
                            valid = false;
                        }
                    } else {
                        Entry answerEntrySubmitType = new Entry();
                        answerEntrySubmitType.setQuestionId(question.getId());
                        answerEntrySubmitType.setAnswerText(editText.getText().toString());
                        answers.add(answerEntrySubmitType);
                        // Unlike the text case, this log line leaves out the typed value.
                        Log.w(TAG, "Question Type ID-"
                                + questionTypeId + ",Question ID-" + question.getId());
                    }
                }
                    break;
                case QUESTION_TYPE_ID_Radio: {
                    RadioGroup radioGroup = (RadioGroup) view.findViewById(question.getId().intValue());
                    // A radio question with no answers has no group in the view, so it is skipped
                    // without affecting valid.
                    if (radioGroup == null) {
                        break;
                    }
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    // -1 is RadioGroup's value for no selection. Any other value is a button id,
                    // which initUIComponents set to the answer id, so it is submitted as the
                    // answer id directly.
                    if (selectedId == -1) {
                        if (question.isRequired()) {
                            valid = false;
                        }
                    } else {
                        Entry answerEntrySubmitType = new Entry();
                        answerEntrySubmitType.setQuestionId(question.getId());
                        answerEntrySubmitType.setAnswerId(Long.valueOf(selectedId));
                        answers.add(answerEntrySubmitType);
                    }
                    Log.w(TAG, "Question Type ID-"
                            + questionTypeId + ",Question ID-" + question.getId() + ",Value-"
                            + selectedId);
                }
                    break;
                case QUESTION_TYPE_ID_Checkbox: {
                    Answers qAnswers = question.getAnswers();

                    if (null == qAnswers || null == qAnswers.getAnswers()
                            || qAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                    } else {
                        // Becomes true once any box is checked, and a required question with no
                        // checked box sets valid to false. For answers 11, 12 and 13 with 11 and
                        // 13 checked, two entries are added, both carrying this question's id.
                        boolean isModifiedToCheckedOneOnly = false;
                        List<Answer> checkBoxAnswersLst = qAnswers.getAnswers();

                        for (int i = 0; i < checkBoxAnswersLst.size(); i++) {
                            Answer answer = checkBoxAnswersLst.get(i);

                            Entry answerEntrySubmitType = new Entry();
                            answerEntrySubmitType.setQuestionId(question.getId());
                            CheckBox checkbox = (CheckBox) view.findViewById(answer.getId().intValue());
                            if (checkbox.isChecked()) {
                                answerEntrySubmitType.setAnswerId(answer.getId());
                                answers.add(answerEntrySubmitType);
                                isModifiedToCheckedOneOnly = true;
                                Log.w(TAG, "Question Type ID-"
                                        + questionTypeId + ",Question ID-" + question.getId()
                                        + ",Value-" + checkbox.getText().toString());
                            }
                        }
                        if (!isModifiedToCheckedOneOnly && question.isRequired()) {
                            valid = false;
                        }
                    }
                }
                break;
                case QUESTION_TYPE_ID_Select: {
                    Spinner spinner = (Spinner) view.findViewById(question.getId().intValue());
                    if (spinner == null) {
                        break;
                    }
                    // The selected row view's tag must be a Long answer id. Any other tag, or
                    // none, means nothing is submitted and a required question fails.
                    TextView selectedView = (TextView) spinner.getSelectedView();
                    String textMsg = selectedView.getText().toString();
                    Object selected = selectedView.getTag();
                    if(selected instanceof Long) {
                        Entry answerEntrySubmitType = new Entry();
                        answerEntrySubmitType.setQuestionId(Long.valueOf(qID));
                        answerEntrySubmitType.setAnswerId((Long)selected);
                        answers.add(answerEntrySubmitType);

                    }else {
                        Log.e(TAG,"Spinner Answer ID in compatible");
                        if (question.isRequired()) {
                            valid = false;
                        }
                    }

                    Log.w(TAG, "Question Type ID-"
                            + questionTypeId + ",Question ID-" + question.getId() + ",Answer Text-"
                            + textMsg + ",Value-" + selected);

                    break;
                }
                case QUESTION_TYPE_ID_File: {

                }
                    break;
                case QUESTION_TYPE_ID_List: {
                    ListView listView = (ListView) view.findViewById(question.getId().intValue());
                    if (listView == null) {
                        break;
                    }
                    SparseBooleanArray sparceBooleanArray = listView.getCheckedItemPositions();
                    // getCheckedItemPositions can hold positions whose value is false, such as
                    // rows checked and then unchecked, so checked rows are counted by value rather
                    // than by size. For {0: true, 3: false}, size is 2 but checkedCount is 1, and
                    // only position 0 is submitted.
                    short size = (short) sparceBooleanArray.size();
                    short checkedCount = 0;
                    for (byte i = 0; i < size; i++) {
                        if (sparceBooleanArray.valueAt(i)) {
                            checkedCount++;
                        }
                    }
                    // With no checked positions, a required list question fails.
                    if (checkedCount == 0) {
                        if (question.isRequired()) {
                            valid = false;
                        }
                    }else{
                        for (byte i = 0; i < size; i++) {
                            // keyAt gives an adapter position. Only checked items that are Answer
                            // objects are submitted.
                            Object item = listView.getItemAtPosition(sparceBooleanArray
                                    .keyAt(i));
                            if(item instanceof Answer && sparceBooleanArray.valueAt(i)) {
                                Entry answerEntrySubmitType = new Entry();
                                answerEntrySubmitType.setQuestionId((long) qID);
                                Answer answer = (Answer) item;
                                answerEntrySubmitType.setAnswerId(answer.getId());
                                answers.add(answerEntrySubmitType);

                                Log.w(TAG,
                                        "Question Type ID-"
                                                + questionTypeId + ",Question ID-" + qID
                                                + ",Value-" + answer.getId());
                            }
                        }
                    }
                }
                break;
                case QUESTION_TYPE_ID_Text_area: {
                    EditText editText = (EditText) view.findViewById(question.getId().intValue());
                    setInputTypeAndValidation(question, editText, true);

                    if (editText.getText().toString().trim().length() == 0) {
                        if (question.isRequired()) {
                            valid = false;
                        }
                    } else {
                        Entry answerEntrySubmitType = new Entry();
                        answerEntrySubmitType.setQuestionId((long)qID);
                        // Text-area answers go into the Entry's multiline text instead of its
                        // answer text.
                        answerEntrySubmitType.setMultilineText(editText.getText().toString());
                        answers.add(answerEntrySubmitType);
                        Log.w(TAG, "Question Type ID-"
                                + questionTypeId + ",Question ID-" + question.getId() + ",Value-"
                                + editText.getText().toString());
                    }
                }
                    break;
                case QUESTION_TYPE_ID_Hidden: {
                    EditText editText = (EditText) view.findViewById(question.getId().intValue());
                    setInputTypeAndValidation(question, editText, true);

                    // Every hidden question gets an entry whenever the hidden-fields map is
                    // non-empty, holding the map's value for this question id; the EditText's own
                    // text is only logged. The validation call above also runs on the hidden
                    // field, which matters only if the question carries phone or email rules.
                    if (null != params && null != params.hiddenFieldsList && !params.hiddenFieldsList.isEmpty()) {
                        Entry answerEntrySubmitType = new Entry();
                        answerEntrySubmitType.setQuestionId((long)qID);
                        answerEntrySubmitType.setAnswerText(params.hiddenFieldsList.get(qID));
                        answers.add(answerEntrySubmitType);
                        Log.w(TAG, "Question Type ID-"
                                + questionTypeId + ",Question ID-" + question.getId() + ",Value-"
                                + editText.getText().toString());
                    }
                }
                    break;

                default:
                    Log.w(TAG, "Not Support or Not Implemented for:" + qID);
                    break;
            }
        }
        // Installs the new list even when valid is false or format errors were found, so entries
        // always reflects the latest attempt.
        this.entries.setEntries(answers);

        return valid;
    }

    /**
     * Must be called before initUIComponents and setEntries, which both read the question list
     * from it.
     */
    public void setSurvey(Survey result) {
        this.survey = result;
    }

    public void setListerner(SurveyNPSWidgetListerner listerner) {
        this.listerner = listerner;
    }

    /**
     * packageName and isEditViewInline are copied now, while preFilledList and hiddenFieldsList
     * are read through params when they are used. Must be called before initUIComponents, and
     * params must not be null, since its fields are read here.
     */
    public void setRequestParams(NpsIntentWrapper.RequestParams params) {
        this.params = params;
        this.packageName = params.packageName;
        this.isEditViewInline = params.isEditViewInline;

    }
}
