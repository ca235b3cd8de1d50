/*
 * Tests the upload-history screen end to end against a document service started for the test. A
 * user is signed in and their id is fetched, then three uploads of two workflow types are posted.
 * The list is checked to show only the current type's items, newest first, under a header. The
 * static DocServiceConstants values (doc type, category, user id) are shared by the uploads and by
 * the activity, so each is set before the step that reads it. A second activity, opened under a
 * type with no uploads, checks the empty-history message.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthUserService;
import com.intuit.qbes.mobilescanner.snapnstore.realm.CategoryConstant;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;
import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.DocServiceServer;
import standin.LocalHosts;

@RunWith(RobolectricTestRunner.class)
public class DownLoadReceiptListActivityTest {

    /**
     * Posts one small file under the given workflow and blocks until it gets an answer. Doc type
     * and category go into DocServiceConstants first, so the request is built with them. A status
     * of 0 means no answer yet and -1 means an error, so the wait ends on either outcome and the
     * assert then demands 201.
     */
    private static void upload(String workflow, String fileName) throws Exception {
        DocServiceConstants.Companion.setAttachmentDocType(workflow);
        DocServiceConstants.Companion.setCategory(CategoryConstant.Receipt_category.value);
        File image = File.createTempFile("snap", ".jpg");
        Files.write(image.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        int[] status = new int[1];
        new DocServiceClient().uploadReceiptImage(image, "image/jpeg", "tid", false, false, "US", "memo", fileName)
                .subscribe(response -> status[0] = response.code(), error -> status[0] = -1);
        SignedInUser.await(() -> status[0] != 0);
        assertEquals(201, status[0]);
    }

    /** The history lists the signed-in user's uploads of the current type, newest first, under the day's header. */
    @Test
    public void historyListsTheUsersUploadsOfTheType() throws Exception {
        SignedInUser.signIn("history@example.com");
        // Sign-in set this property to the sign-in server's address. The document service is
        // handed the same address, so both sides of the test use one identity server.
        String identity = System.getProperty(HttpClient.SERVER_URL_PROPERTY);
        DocServiceServer.start(identity);
        // The user's id, which the search asks for, comes as after sign-in from v1/users/me.
        LocalHosts.point("accounts.platform.intuit.com", identity.replaceAll("/$", ""));
        // Clearing the id first lets the wait below tell when the users/me answer has arrived. An
        // id left over from an earlier test would end that wait at once.
        DocServiceConstants.Companion.setUserID("");
        AuthUserService.getUserInfoFromIUSServer();
        SignedInUser.await(() -> !DocServiceConstants.Companion.getUserID().isEmpty());
        // Two receipts around a bill: the list must leave out the bill and show dinner above
        // lunch, because dinner is uploaded last.
        upload(WorkflowConstant.Receipt_workflow.value, "lunch.jpg");
        upload(WorkflowConstant.Bill_workflow.value, "power bill.jpg");
        upload(WorkflowConstant.Receipt_workflow.value, "dinner.jpg");
        // Makes the screen's type explicit rather than relying on whichever workflow the last
        // upload happened to set.
        DocServiceConstants.Companion.setAttachmentDocType(WorkflowConstant.Receipt_workflow.value);

        Context context = RuntimeEnvironment.getApplication();
        DownLoadReceiptListActivity activity = Robolectric.buildActivity(DownLoadReceiptListActivity.class,
                DownLoadReceiptListActivity.buildIntent(context, true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.uploadedImagesList);
        // Three items means the day's header plus the two receipts. The adapter fills in later, so
        // the wait keeps idling the main looper until the count is reached.
        SignedInUser.await(() -> list.getAdapter().getItemCount() == 3);
        // Measuring and laying the list out at a fixed phone-sized frame creates the child views
        // that getChildAt reads below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Child 0 is the header; the uploads follow it in newest-first order.
        assertEquals("Today", ((TextView) list.getChildAt(0).findViewById(R.id.categoryName)).getText().toString());
        assertEquals("dinner.jpg", ((TextView) list.getChildAt(1).findViewById(R.id.uploadImageName)).getText().toString());
        assertEquals("lunch.jpg", ((TextView) list.getChildAt(2).findViewById(R.id.uploadImageName)).getText().toString());
        assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.uploadTimeView)).getText().toString().startsWith("Uploaded on: "));

        // No documents of the type: the history says so.
        DocServiceConstants.Companion.setAttachmentDocType(WorkflowConstant.Document_workflow.value);
        // A second screen, under the document workflow for which nothing was uploaded, must show
        // the empty-history message instead of rows.
        DownLoadReceiptListActivity empty = Robolectric.buildActivity(DownLoadReceiptListActivity.class,
                DownLoadReceiptListActivity.buildIntent(context, true)).setup().get();
        TextView message = empty.findViewById(R.id.uploadHistoryMessage);
        // The message only turns visible once the search answer is handled, so the test waits for
        // it before reading the text.
        SignedInUser.await(() -> message.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Nothing uploaded yet", message.getText().toString());
    }
}
