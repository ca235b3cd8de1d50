/*
 * Signed-out landing screen for generic documents, built on FragmentBase, which supplies the click
 * handling and the login and sign-up callbacks. It inflates the document layout and labels the
 * title, subheading and buttons with the document_name resource instead of the static document
 * type. Only the capture and history buttons get this fragment as listener, so their clicks go to
 * FragmentBase.onClick.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;

public class PreLoginSnapFragmentDocument extends FragmentBase  {

    public Button mSnapDocument;

    public Button mViewHistory;

    public TextView mLearnMore;
    TextView mVersionText;
    ImageView mImageView;
    TextView mSignedOutHeading;
    TextView mSignedOutSubHeading1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_document_capture, container, false);
        // Unlike the receipt and bill screens, this does not assign the static document type, so
        // it keeps whatever an earlier screen set.
        getActivity().setTitle(String.format(getResources().getString(R.string.combined_title), getResources().getString(R.string.document_name)));
        mVersionText = contentView.findViewById(R.id.versionText);
        mVersionText.setText(R.string.version_phoenix);
        mImageView = contentView.findViewById(R.id.imgDocumentCapture);
        mImageView.setImageResource(R.drawable.man_svg);

        // Text
        mSignedOutHeading = contentView.findViewById(R.id.signedOutHeading);
        // The heading gets the literal "doc", while the other texts use the document_name
        // resource.
        mSignedOutHeading.setText(String.format(getResources().getString(R.string.signedOutHeadingText), "doc"));
        mSignedOutSubHeading1 = contentView.findViewById(R.id.signedOutDocSubHeading1);
        mSignedOutSubHeading1.setText(String.format(getResources().getString(R.string.signedOutSubHeadingTextDoc1), getResources().getString(R.string.document_name)));
        // The same field is reused for the second subheading view, so from here on it refers to
        // that view.
        mSignedOutSubHeading1 = contentView.findViewById(R.id.signedOutDocSubHeading2);
        mSignedOutSubHeading1.setText(getResources().getString(R.string.signedOutSubHeadingTextDoc2));
        mSnapDocument = contentView.findViewById(R.id.btn_snapCapturePreLogin);
        mSnapDocument.setText(String.format(getResources().getString(R.string.snapReceiptButton), getResources().getString(R.string.document_name)));
        mViewHistory = contentView.findViewById(R.id.btn_snapHistory);
        mViewHistory.setText(String.format(getResources().getString(R.string.snapHistoryButton), getResources().getString(R.string.document_name)));

        // Clicks on these two buttons reach the inherited FragmentBase.onClick, which handles
        // these ids.
        InstrumentationCallbacks.setOnClickListenerCalled(mSnapDocument, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHistory, this);
        return contentView;
    }
}
