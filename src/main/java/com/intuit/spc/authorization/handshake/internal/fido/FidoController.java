/*
 * Lazily creates one shared controller whose public adapter talks to the FIDO client SDK, and
 * forwards deletion of local FIDO registrations to that adapter.
 */
package com.intuit.spc.authorization.handshake.internal.fido;

import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;

public class FidoController {
    private static FidoController instance = null;
    public NokNokLabsAdapter nokNokLabsAdapter = new NokNokLabsAdapter();

    private FidoController() {
        FlightRecorder.INSTANCE.recordLogMessage("INFO", "Initialized NNL", FlightRecorder.Topic.FIDO);
    }

    /**
     * The first call builds the instance and records an initialization message; later calls return
     * the same object.
     */
    public static FidoController getInstance() {

        if (instance == null) {
            instance = new FidoController();
        }
        return instance;
    }

    public void deleteLocalRegistrations() throws NokNokLabsWrappedException {
        getInstance().nokNokLabsAdapter.deleteLocalRegistrations();
    }
}
