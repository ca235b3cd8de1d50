/*
 * Exercises the task model's conversions: parsing a page of tasks and single tasks from JSON, and
 * round-tripping a task through its own JSON writer and an Android Parcel. It also matches a
 * scanned barcode to a line item and reads server error bodies. Each test builds its input inline,
 * so the tests share no state.
 */
package com.intuit.qbes.mobilescanner.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.intuit.qbes.mobilescanner.Errors.Error;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void aPageOfTasksKeepsItsCursorAndTheTasksTheirDates() {
        // The modified timestamp is parsed into a date; formatting it back with the network date
        // format must give the same text, so parsing and formatting must agree.
        TaskPage page = TaskPage.taskPageFromJSON("{\"tasks\":[{\"id\":3,\"taskType\":3,\"status\":\"CountInProgress\"," +
                "\"modifiedTimestamp\":\"2026-12-01 10:00:00\"}],\"remaining\":150,\"nextCursor\":\"c2\"}");
        assertEquals(150, page.getRemaining());
        assertEquals("c2", page.getNextCursor());
        assertEquals(Status.CountInProgress, page.getTasks()[0].getStatus());
        assertEquals("2026-12-01 10:00:00",
                android.text.format.DateFormat.format(NetworkHeaders.DATEFORMAT, page.getTasks()[0].getModifiedTimestamp()).toString());
        // Text that is not JSON, or a tasks field that is not an array, yields null rather than an
        // exception.
        assertNull(TaskPage.taskPageFromJSON("Service Unavailable"));
        assertNull(Task.tasksFromJSON("{\"tasks\":1}"));
    }

    @Test
    public void aTaskSurvivesJsonAndParcelWithItsLines() {
        Task task = Task.taskFromJSON("{\"id\":1,\"assigneeId\":7,\"status\":\"Picked\",\"lineitems\":[{\"id\":11,\"status\":\"Picked\",\"qtyPicked\":2}]}");
        // Writes the parsed task back to JSON and parses that again, so status and line items must
        // survive the writer.
        Task posted = Task.taskFromJSON(Task.JSONStringFromtask(task));
        assertEquals(Status.Picked, posted.getLineitems().get(0).getmItemStatus());

        Parcel parcel = Parcel.obtain();
        posted.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise createFromParcel would start reading after
        // the written data.
        parcel.setDataPosition(0);
        Task back = Task.CREATOR.createFromParcel(parcel);
        assertEquals(7, back.getAssigneeId());
        assertEquals(2.0, back.getLineitems().get(0).getQtyPicked(), 0);
    }

    @Test
    public void aScannedBarcodeFindsItsLine() {
        // The line item goes through a Parcel first, so the matching below runs on the rebuilt
        // copy.
        LineItem bolt = LineItem.CREATOR.createFromParcel(parcelOf(new LineItem(11, "111")));
        // indexOf uses equals: a probe with id -1 and the same barcode finds index 0, and another
        // barcode gives -1, so the test expects equality to follow the barcode, not the id.
        assertEquals(0, java.util.Arrays.asList(bolt).indexOf(new LineItem(-1L, "111")));
        assertEquals(-1, java.util.Arrays.asList(bolt).indexOf(new LineItem(-1L, "222")));
    }

    @Test
    public void serverErrorBodiesGiveTheirCodes() {
        // The code in the body must match the code that the device-not-authorized message carries.
        List<Error> errors = Error.errorsFromJson("[{\"code\":\"PRC-1000\",\"message\":\"Device is not linked\"}]");
        assertEquals(PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED.getMessageCode(), errors.get(0).getCode());
        // A body that is not a JSON array of errors gives null.
        assertNull(Error.errorsFromJson("java.net.ConnectException: refused"));
    }

    /**
     * Writes the item into a fresh Parcel and rewinds it, so it is ready to be read.
     */
    private static Parcel parcelOf(LineItem item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
