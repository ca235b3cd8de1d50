package com.intuit.mobile.sdk.survey.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.intuit.mobile.sdk.survey.types.Answer;

import java.util.List;

/**
 * ArrayAdapter over a question's answers: each row (a TextView layout) shows the answer's text and
 * carries its id as the tag, which SurveyWidget reads back from the selected spinner row.
 */
public class CustomAdapter<T> extends ArrayAdapter<T> {

    public CustomAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View row, int position) {
        T item = getItem(position);
        if (item instanceof Answer && row instanceof TextView) {
            ((TextView) row).setText(((Answer) item).getAnswerText());
            row.setTag(((Answer) item).getId());
        }
        return row;
    }
}
