/*
 * Runs the FidoController singleton's deleteLocalRegistrations on the task's background path and
 * returns any exception in Result.error rather than throwing it. The call runs while holding the
 * object from getSynchronization(), so it cannot overlap with other tasks that lock that same
 * object.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.deregistration;

import com.intuit.spc.authorization.handshake.internal.fido.FidoController;
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;

public class DeleteAllLocalRegistrationsAsyncTask extends AuthorizationTask<DeleteAllLocalRegistrationsAsyncTask.TaskArgs, Void, DeleteAllLocalRegistrationsAsyncTask.Result> {

    @Override
    protected Result doInBackground(TaskArgs... args) {
        DeleteAllLocalRegistrationsAsyncTask.Result result = new DeleteAllLocalRegistrationsAsyncTask.Result();

        synchronized (getSynchronization()) {
            FlightRecorder.INSTANCE.recordLogMessage("INFO", "Calling " +
                    "FidoController::deleteLocalRegistrations() from " +
                    "DeleteAllLocalRegistrationsAsyncTask", FlightRecorder.Topic.FIDO);
            try {
                FidoController.getInstance().deleteLocalRegistrations();
            } catch (Exception error) {
                // Every exception type is kept here. The TaskArgs passed in are never read.
                result.error = error;
            }

            return result;
        }
    }

    @Override
    protected void onPostExecute(DeleteAllLocalRegistrationsAsyncTask.Result result) {

    }

    public static class TaskArgs {

    }

    public static class Result {
        public Exception error;
    }
}
