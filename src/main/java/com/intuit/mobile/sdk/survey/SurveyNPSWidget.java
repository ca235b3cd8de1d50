/*
 * Builds an Android survey form from a Survey model, reads the user's input back into Entries and
 * hands them to a listener. The caller sets the survey with setSurvey and the request params with
 * setRequestParams, then calls initUIComponents, which inflates one block of views per question
 * into an inner vertical layout and adds a send button at the end. Each input view gets its
 * question id as its view id; check boxes get their answer id instead. When send is tapped,
 * setEntries finds those views again with findViewById, validates the text fields and builds the
 * entry list. The list is only passed to sendSurvey if validation raised no error.
 */
package com.intuit.mobile.sdk.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.intuit.mobile.sdk.survey.types.Answer;
import com.intuit.mobile.sdk.survey.types.Answers;
import com.intuit.mobile.sdk.survey.types.Entries;
import com.intuit.mobile.sdk.survey.types.Entry;
import com.intuit.mobile.sdk.survey.types.Question;
import com.intuit.mobile.sdk.survey.types.Survey;
import com.intuit.mobile.sdk.survey.types.Validation;
import com.intuit.mobile.sdk.survey.types.Validations;
import com.intuit.mobile.sdk.survey.wrappers.NpsIntentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Survey NPS Widget ( implemented class for Inflating Survey content )
 */
public class SurveyNPSWidget extends LinearLayout {
    private static final String TAG = "SurveyNPSWidget";
    /**
     * The views built below live inside this layout, and the find-by-id calls in setEntries search
     * from here.
     */
    private String feedbackMsg = null;
    private Context context;
    private Survey survey;
    private SurveyNPSWidgetListerner listerner;
    /**
     * Written by setInputTypeAndValidation when a phone or email field fails its check. The send
     * handler resets it before each pass, so an error from an earlier tap does not block a later
     * one.
     */
    private boolean hasFormErrors = false;
    /**
     * Passed to Util.getStyleRID when the NPS rating labels are styled; comes from the request
     * params.
     */
    private String packageName;
    /**
     * When true, text fields show the question text as a hint and no label is added above them.
     * Hidden fields instead carry the question text as their value.
     */
    private boolean isEditViewInline;
    NpsIntentWrapper.RequestParams params;
    int maxRatingId;

    /**
     * Send button handler. With no listener it only logs. Otherwise it clears the error flag,
     * rebuilds the entries (which also validates), and calls sendSurvey with the shared entries
     * only if no field failed; the first argument is always true.
     */
    private OnClickListener submitListner = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(listerner == null) {
                Log.e(TAG,"SurveyNPSWidgetListerner is NULL !!!");
            }else{
                hasFormErrors = false ;

                setEntries();
                if(!hasFormErrors){
                    listerner.sendSurvey(true,entries);
                }
            }
        }
    };

    /**
     * Fills the parent's width and height and stacks children vertically, as does the two-argument
     * constructor below.
     */
    public SurveyNPSWidget(Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public SurveyNPSWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Unlike the other constructors, this one sets no layout params or orientation, so those come
     * from the super constructor and the XML attributes.
     */
    public SurveyNPSWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Works in two modes. With isValidation false it only sets the field's input type, and for
     * phone and email rules it clears any error. With isValidation true it leaves the input type
     * alone and checks the trimmed text against the platform's PHONE or EMAIL_ADDRESS pattern. On
     * a mismatch it sets an error on the field and raises hasFormErrors. Empty text always passes.
     * Every rule in the list is applied in order, so with several rules the last matching case
     * decides the input type.
     */
    private void setInputTypeAndValidation(Question question, EditText editText, boolean isValidation) {
        Validations validations = question.getValidations();
        List<Validation> validationList;
        if (validations == null) {
            Log.e(TAG, "Validation object is null");
            return;
        }

        validationList = validations.getValidations();

        // validations.getValidations() is dereferenced here without a null check, so a Validations
        // holding a null list throws.
        if (validationList.isEmpty()) {
            Log.i(TAG, "no validation information");
            return;
        }

        for (Validation validationObj : validationList) {
            if (validationObj != null) {
                Long attribId = validationObj.getAttributeId();


                Log.i(TAG, " validation information &" + " attribute id-" + attribId);
                // attribute ids: 1-2 text, 3-4 phone, 5-6 number, 7 uri, 8 email
                switch (attribId.intValue()) {
                    case 1:
                    case 2:
                        if (!isValidation) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        break;
                    case 3:
                    case 4:
                        if (!isValidation) {
                            editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        }
                        Log.d(TAG, "----" + android.util.Patterns.PHONE.matcher(editText.getText().toString()).matches());
                        if (isValidation) {
                            // Only non-empty text is checked. For example, "   " trims to "" and
                            // passes, while "abc" fails the phone pattern, shows the phone message
                            // and marks the form as having errors.
                            if (editText.getText().toString().trim().length() > 0 && !android.util.Patterns.PHONE.matcher(editText.getText().toString().trim()).matches()) {
                                editText.setError(getResources().getString(R.string.product_survey_phone_validation_msg));
                                hasFormErrors = true;
                            }
                        } else {
                            editText.setError(null);
                        }
                        break;
                    case 5:
                    case 6:
                        if (!isValidation) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        break;
                    case 7:
                        if (!isValidation) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                        }
                        break;
                    case 8:
                        if (!isValidation) {
                            // The attribute value must be non-null here, or equals throws. Only
                            // the value "defaultemail" gives an email keyboard; any other value
                            // for rule 8 gives a URI keyboard and is never checked as an email.
                            if (validationObj.getAttributeValue().equals("defaultemail")) {
                                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            } else {
                                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                            }
                        }

                        Log.d(TAG, "----" + android.util.Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches());
                        // When validating a rule-8 field whose value is not "defaultemail",
                        // control falls to the else branch and clears the field's error.
                        if (isValidation && validationObj.getAttributeValue().equals("defaultemail")) {
                            if (editText.getText().toString().trim().length() > 0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
                                editText.setError(getResources().getString(R.string.product_survey_email_validation_msg));
                                hasFormErrors = true;
                            }
                        } else {
                            editText.setError(null);
                        }

                        break;
                }
            }
        }
    }


    /**
     * Inflating Survey Questions into views
     */
    public void initUIComponents() {
        // Inflated with a null parent, so layout params from the XML root are not applied until it
        // is added to this widget at the end.
        @SuppressLint("InflateParams")
        LinearLayout mainLL = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_linear_layout, null);
        List<Question> questionList = survey.getQuestions().getQuestions();

        for (int i = 0; i < questionList.size(); i++) {
            final Question questionObj = questionList.get(i);

            Integer questionTypeId = questionObj.getQuestionTypeId().intValue();
            Log.w(TAG, "Question Type ID-" + questionTypeId);
            // Question type ids are 1-based positions in Util.QuestionTypeID: id 1 maps to the
            // first constant. An id of 0 or above the constant count throws
            // ArrayIndexOutOfBoundsException.
            switch (Util.QuestionTypeID.values()[questionTypeId - 1]) {
                case QUESTION_TYPE_ID_Text: {
                    EditText editText;

                    if (!isEditViewInline) {
                        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                        textView.setText(questionObj.getQuestionText());
                        mainLL.addView(textView);
                    }

                    editText = (EditText) LayoutInflater.from(context).inflate(R.layout.product_survey_editview, null);
                    // The question id becomes the view id so setEntries can find this field again.
                    // The same applies to the password, text area, radio group, spinner and hidden
                    // fields below.
                    editText.setId(questionObj.getId().intValue());

                    // Called in setup mode only to pick the keyboard type; validation runs later,
                    // from setEntries.
                    setInputTypeAndValidation(questionObj, editText,false);
                    if(isEditViewInline){
                        editText.setHint(questionObj.getQuestionText());
                    }
                    mainLL.addView(editText);
                    // Each visible question block ends with this inflated RelativeLayout, placed
                    // between blocks.
                    RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_relative_layout, null);
                    mainLL.addView(rl);
                    break;
                }

                case QUESTION_TYPE_ID_Password: {
                    EditText editText;

                    if (!isEditViewInline) {
                        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                        textView.setText(questionObj.getQuestionText());
                        mainLL.addView(textView);
                    }

                    editText = (EditText) LayoutInflater.from(context).inflate(R.layout.product_survey_editview, null);
                    editText.setId(questionObj.getId().intValue());

                    // The input type from the rules is read back to choose the password variant.
                    // For example, a number rule (id 5 or 6) gives TYPE_CLASS_NUMBER, which
                    // becomes a numeric password. Any other class becomes a text password.
                    setInputTypeAndValidation(questionObj, editText,false);
                    if ((editText.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    } else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    if(isEditViewInline){
                        editText.setHint(questionObj.getQuestionText());
                    }
                    mainLL.addView(editText);
                    RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_relative_layout, null);
                    mainLL.addView(rl);
                    break;
                }

                case QUESTION_TYPE_ID_Text_area: {
                    EditText editText;

                    if (!isEditViewInline) {
                        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                        textView.setText(questionObj.getQuestionText());
                        mainLL.addView(textView);
                    }

                    editText = (EditText) LayoutInflater.from(context).inflate(R.layout.product_survey_answer_multi_line_edit_text_view, null);
                    editText.setId(questionObj.getId().intValue());
                    setInputTypeAndValidation(questionObj, editText, false);

                    if(isEditViewInline){
                        editText.setHint(questionObj.getQuestionText());
                    }
                    mainLL.addView(editText);
                    final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_relative_layout, null);
                    mainLL.addView(rl);
                    break;
                }

                case QUESTION_TYPE_ID_Radio: {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                    textView.setText(questionObj.getQuestionText());
                    mainLL.addView(textView);

                    final RelativeLayout ratingLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_radio_grp_rating_ayout, null);
                    ratingLayout.setGravity(15);

                    // The group's id is the question id. It is also used as the anchor for the
                    // label layout rules below.
                    RadioGroup radioGroup = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.product_survey_radio_grp_layout, null);
                    radioGroup.setId(questionObj.getId().intValue());
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                        }
                    });
                    // Populate the answers into the RadioButtons
                    final Answers optionAnswers = questionObj.getAnswers();

                    // This return leaves initUIComponents itself, not just this case, so neither
                    // the later questions nor the send button are added; the checkbox and select
                    // cases do the same.
                    if (optionAnswers == null || optionAnswers.getAnswers() == null || optionAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        return;
                    }
                    List<Answer> optionAnswersLst = optionAnswers.getAnswers();

                    String leastText = context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_least);
                    String extremeText = context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_extreme);
                    boolean isSet = false;
                    for (int j = 0; j < optionAnswersLst.size(); j++) {
                        final Answer answerObj = optionAnswersLst.get(j);

                        RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.product_survey_radio_grp_style, null);
                        // The button's view id is the answer id. In setEntries, the group's
                        // checked button id is therefore stored directly as the answer id.
                        radioButton.setId(answerObj.getId().intValue());
                        radioButton.setText(answerObj.getAnswerText());
                        radioGroup.addView(radioButton);

                        // The first answer is checked first. An answer reading "10" is checked
                        // again later, and RadioGroup keeps only one button checked, so "10" ends
                        // up selected if present. For answers "0".."10", the first is checked and
                        // then "10" replaces it.
                        if(j== 0 || answerObj.getAnswerText().equals("10")){
                            radioButton.setChecked(true);
                        }

                        // Only the first answer is looked at, because isSet becomes true on the
                        // first pass either way. If the list starts with "10", the least and
                        // extreme label texts are swapped so each label stays at the matching end
                        // of the scale.
                        if(!isSet) {
                            if (answerObj.getAnswerText().equals("10")){
                                leastText = context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_extreme);
                                extremeText = context.getString(R.string.com_intuit_mobile_android_sdk_password_rating_least);
                                isSet = true;

                            }else{
                                isSet = true;
                            }
                        }
                    }

                    ratingLayout.addView(radioGroup);

                    // The two end-of-scale labels are added only for the "template.nps" template
                    // and only for the question with display order 1.
                    if(survey.getTemplateId() != null && survey.getTemplateId().equals("template.nps") && questionObj.getDisplayOrder() == 1){
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ContextThemeWrapper(context,Util.getStyleRID(context,packageName,"product_survey_recommend_not_recommend_layout", R.style.product_survey_recommend_not_recommend_layout)), null);
                        // The left label sits below the radio group and lines up with its start
                        // edge.
                        lp.addRule(RelativeLayout.BELOW,radioGroup.getId());
                        lp.addRule(RelativeLayout.ALIGN_LEFT,radioGroup.getId());
                        lp.addRule(RelativeLayout.ALIGN_START, radioGroup.getId());
                        lp.setMargins(0,10,0,0);

                        TextView textView1 = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_recommend_not_recommend_rating, null);
                        textView1.setText(leastText);
                        textView1.setId(R.id.text_view_least);

                        TextView textView2 = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_recommend_not_recommend_rating, null);
                        textView2.setText(extremeText);
                        textView2.setId(R.id.text_view_extream);

                        ratingLayout.addView(textView1,lp);

                        lp = new RelativeLayout.LayoutParams(new ContextThemeWrapper(context,Util.getStyleRID(context,packageName,"product_survey_recommend_not_recommend_layout", R.style.product_survey_recommend_not_recommend_layout)), null);
                        // The right label lines up with the bottom of the left label and with the
                        // group's end edge, so both labels sit on one row under the scale.
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM,textView1.getId());
                        lp.addRule(RelativeLayout.ALIGN_RIGHT,radioGroup.getId());
                        lp.addRule(RelativeLayout.ALIGN_END,radioGroup.getId());
                        lp.setMargins(0,10,0,0);

                        ratingLayout.addView(textView2,lp);
                    }

                    mainLL.addView(ratingLayout);
                    RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_relative_layout, null);
                    mainLL.addView(rl);
                    break;
                }

                case QUESTION_TYPE_ID_Checkbox: {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                    textView.setText(questionObj.getQuestionText());

                    mainLL.addView(textView);
                    final Answers optionAnswers = questionObj.getAnswers();

                    if (optionAnswers == null || optionAnswers.getAnswers() == null || optionAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        return;
                    }
                    final List<Answer> optionAnswersLst = optionAnswers.getAnswers();
                    Log.e(TAG, "checkBoxAnswersLst-" + optionAnswersLst.size());

                    for (int j = 0; j < optionAnswersLst.size(); j++) {
                        final Answer answerObj = optionAnswersLst.get(j);

                        CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.product_survey_question_type_checkbox, null);
                        // Each check box takes its answer id as its view id. setEntries finds it
                        // by that id, which means answer ids must be unique in the whole form.
                        checkBox.setId(answerObj.getId().intValue());
                        Log.d(TAG, "checkBoxAnswersLst-" + answerObj.getAnswerText());
                        checkBox.setText(answerObj.getAnswerText());
                        // Check boxes are added straight to the main layout, not inside a group,
                        // so each one is independent.
                        mainLL.addView(checkBox);
                    }
                    RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_relative_layout, null);
                    mainLL.addView(rl);
                    break;
                }

                case QUESTION_TYPE_ID_Select: {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                    textView.setText(questionObj.getQuestionText());
                    mainLL.addView(textView);

                    Spinner spinner = (Spinner) LayoutInflater.from(context).inflate(R.layout.product_survey_question_type_spinner, null);
                    spinner.setId(questionObj.getId().intValue());
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    final Answers optionAnswers = questionObj.getAnswers();

                    if (optionAnswers == null || optionAnswers.getAnswers() == null || optionAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        return;
                    }
                    final List<Answer> optionAnswersLst = optionAnswers.getAnswers();
                    // The adapter keeps the answer list's order, so spinner position n matches
                    // answer n. setEntries relies on this to map the selection back to an answer
                    // id.
                    List<String> spinnerAnswer = new ArrayList<>();
                    for (int j = 0; j < optionAnswersLst.size(); j++)
                        spinnerAnswer.add(optionAnswersLst.get(j).getAnswerText());

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerAnswer);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                    mainLL.addView(spinner);
                    RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.product_survey_relative_layout, null);
                    mainLL.addView(rl);
                    break;
                }

                case QUESTION_TYPE_ID_List:
                    break;

                case QUESTION_TYPE_ID_File:
                    break;

                // Hidden questions add views with visibility GONE, so they take no space. With
                // inline editing the question text becomes the field's value. No spacer layout
                // follows this block.
                case QUESTION_TYPE_ID_Hidden:{
                    if (!isEditViewInline) {
                        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_survey_textview, null);
                        textView.setText(questionObj.getQuestionText());
                        textView.setVisibility(GONE);
                        mainLL.addView(textView);
                    }

                    EditText editText = (EditText) LayoutInflater.from(context).inflate(R.layout.product_survey_editview, null);
                    editText.setId(questionObj.getId().intValue());
                    editText.setVisibility(GONE);
                    if(isEditViewInline){
                        editText.setText(questionObj.getQuestionText());
                    }
                    mainLL.addView(editText);
                }

                break;
                default:
                    Log.w(TAG, "Not Support or Not Implemented for:" + questionTypeId);
                    break;
            }
        }
        // The send button is appended after all questions, so it sits at the bottom of the form.
        Button btnSend = (Button) LayoutInflater.from(context).inflate(R.layout.product_survey_btn_action_send, null);
        btnSend.setOnClickListener(submitListner);
        mainLL.addView(btnSend);
        // The form becomes visible only at this point. Calling initUIComponents a second time
        // would add a second full form below the first.
        addView(mainLL);
    }

    /**
     * Shared by setEntries and the send handler; its entry list is replaced on every send tap.
     */
    final Entries entries = new Entries();

    /**
     * Collects the UI element data into the entries
     */
    private void setEntries() {
        final List<Entry> entrysLst = new ArrayList<>();
        List<Question> questionList = survey.getQuestions().getQuestions();

        for (int i = 0; i < questionList.size(); i++) {
            final Question questionObj = questionList.get(i);

            Integer questionTypeId = questionObj.getQuestionTypeId().intValue();

            int questionId = questionObj.getId().intValue();
            switch (Util.QuestionTypeID.values()[questionTypeId - 1]) {
                case QUESTION_TYPE_ID_Text: {
                    final EditText editText = (EditText) findViewById(questionObj.getId().intValue());
                    // Validation runs even for empty fields, but it passes them, so the error flag
                    // is only raised for non-empty text that fails a check.
                    setInputTypeAndValidation(questionObj, editText,true);
                    if(editText.getText().toString().trim().length() != 0) {
                        Entry entry = new Entry();
                        entry.setQuestionId((long) questionObj.getId());
                        entry.setAnswerText(editText.getText().toString());
                        entrysLst.add(entry);
                        Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId() + ",Value-" + editText.getText().toString());
                    }
                    break;
                }
                case QUESTION_TYPE_ID_Hidden:{
                    final EditText editText = (EditText) findViewById(questionObj.getId().intValue());
                    setInputTypeAndValidation(questionObj, editText,true);
                    // Hidden answers come from the request params, not from the hidden field. An
                    // entry is added only when params hold a non-empty hidden field collection,
                    // and the value is looked up by the question id.
                    if(params != null && params.hiddenFieldsList != null && !params.hiddenFieldsList.isEmpty()){
                        Entry entry = new Entry();
                        entry.setQuestionId((long) questionId);
                        entry.setAnswerText(params.hiddenFieldsList.get(questionId));
                        entrysLst.add(entry);
                        Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId() + ",Value-" + editText.getText().toString());
                    }
                    break;
                }
                case QUESTION_TYPE_ID_Password: {
                    final EditText editText = (EditText) findViewById(questionObj.getId().intValue());
                    setInputTypeAndValidation(questionObj, editText,true);
                    if(editText.getText().toString().trim().length() != 0) {
                        Entry entry = new Entry();
                        entry.setQuestionId((long) questionObj.getId());
                        entry.setAnswerText(editText.getText().toString());
                        entrysLst.add(entry);
                        Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId());
                    }
                    break;
                }

                case QUESTION_TYPE_ID_Text_area: {
                    final EditText editText = (EditText) findViewById(questionObj.getId().intValue());
                    setInputTypeAndValidation(questionObj, editText,true);
                    if(editText.getText().toString().trim().length() != 0) {
                        Entry entry = new Entry();
                        entry.setQuestionId((long) questionId);
                        // Text area answers go into the multiline field of the entry rather than
                        // the answer text.
                        entry.setMultilineText(editText.getText().toString());
                        entrysLst.add(entry);
                        Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId() + ",Value-" + editText.getText().toString());
                    }
                    break;
                }

                case QUESTION_TYPE_ID_Radio: {
                    final Entry entry = new Entry();
                    entry.setQuestionId((long) questionObj.getId());

                    final RadioGroup radioGroup = (RadioGroup) findViewById(questionObj.getId().intValue());
                    // The checked button's view id is the answer id set in initUIComponents.
                    // RadioGroup returns -1 when nothing is checked, and that value would be
                    // stored as the answer id; the initial selection in initUIComponents normally
                    // avoids this.
                    int selectedOptionID = radioGroup.getCheckedRadioButtonId();
                    entry.setAnswerId(Long.valueOf(radioGroup.getCheckedRadioButtonId()));
                    entrysLst.add(entry);

                    final RadioButton btmSelectOptionButton = (RadioButton) radioGroup.findViewById(selectedOptionID);

                    Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId() + ",Value-" + radioGroup.getCheckedRadioButtonId());
                    break;
                }

                case QUESTION_TYPE_ID_Checkbox: {
                    final Answers optionAnswers = questionObj.getAnswers();

                    if (optionAnswers == null || optionAnswers.getAnswers() == null || optionAnswers.getAnswers().size() == 0) {
                        Log.e(TAG, "Question doesn't have any answers");
                        break;
                    }
                    final List<Answer> optionAnswersLst = optionAnswers.getAnswers();

                    // One entry is added per checked box, each with the same question id. A
                    // question with no boxes checked adds no entries.
                    for (int j = 0; j < optionAnswersLst.size(); j++) {
                        final Answer answerObj = optionAnswersLst.get(j);
                        final Entry entry = new Entry();
                        entry.setQuestionId((long) questionObj.getId());

                        CheckBox checkBox = (CheckBox) findViewById(answerObj.getId().intValue());
                        if (checkBox.isChecked()) {
                            entry.setAnswerId((long) answerObj.getId());
                            entrysLst.add(entry);
                            Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId() + ",Value-" + checkBox.getText().toString());
                        }
                    }
                    break;
                }

                case QUESTION_TYPE_ID_Select: {
                    final Entry entry = new Entry();
                    entry.setQuestionId((long) questionId);

                    final Spinner spinner = (Spinner) findViewById(questionObj.getId().intValue());
                    // The selected position indexes the answer list. For example, position 2 gives
                    // the third answer's id. With no selection the position is -1, and get throws.
                    entry.setAnswerId((long) questionObj.getAnswers().getAnswers().get(spinner.getSelectedItemPosition()).getId());  // spinner items follow the answer list order
                    entrysLst.add(entry);

                    Log.w(TAG, "Question Type ID-" + questionTypeId + ",Question ID-" + questionObj.getId() + ",Value-" + spinner.getSelectedItem().toString());
                    break;
                }

                case QUESTION_TYPE_ID_List:
                    break;
                case QUESTION_TYPE_ID_File:
                    break;
                default:
                    Log.w(TAG, "Not Support or Not Implemented for:" + questionId);
                    break;
            }
        }
        // The old list is replaced rather than added to, so entries from an earlier tap are not
        // sent twice.
        entries.setEntries(entrysLst);
    }

    public void setSurvey(Survey survey){
        this.survey = survey;
    }

    public void setListerner(SurveyNPSWidgetListerner listerner){
        this.listerner = listerner;
    }

    /**
     * params must be non-null; its package name and inline-edit flag are copied out here, so call
     * this before initUIComponents for them to take effect.
     */
    public void setRequestParams(NpsIntentWrapper.RequestParams params) {
        this.params = params;
        this.packageName = params.packageName;
        this.isEditViewInline = params.isEditViewInline;
    }

}
