/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.assignment.entities;

/**
 * The treatment of an experiment an entity is assigned to.
 */
public class Treatment {
    private final int experimentId;
    private final String experimentName;
    private final int experimentVersion;
    private final int id;
    private final String treatmentName;
    private final String payload;

    public Treatment(int experimentId, String experimentName, int experimentVersion, int id, String treatmentName, String payload) {
        this.experimentId = experimentId;
        this.experimentName = experimentName;
        this.experimentVersion = experimentVersion;
        this.id = id;
        this.treatmentName = treatmentName;
        this.payload = payload;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public int getExperimentVersion() {
        return experimentVersion;
    }

    public int getId() {
        return id;
    }

    public String getTreatmentName() {
        return treatmentName;
    }

    public String getPayload() {
        return payload;
    }
}
