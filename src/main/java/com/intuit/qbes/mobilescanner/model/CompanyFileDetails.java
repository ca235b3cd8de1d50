package com.intuit.qbes.mobilescanner.model;

/**
 * The company file this device is paired with (one row of CompanyFileInfo): its realm id, name,
 * the device's id with the warehouse server and the warehouse user chosen on this device (0 for
 * none).
 */
public class CompanyFileDetails {

    private String realmID;
    private String companyName;
    private String deviceGUID;
    private long selectedUserId;

    public CompanyFileDetails(String realmID, String companyName, String deviceGUID, long selectedUserId) {
        this.realmID = realmID;
        this.companyName = companyName;
        this.deviceGUID = deviceGUID;
        this.selectedUserId = selectedUserId;
    }

    public String getRealmID() {
        return realmID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDeviceGUID() {
        return deviceGUID;
    }

    public long getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(long selectedUserId) {
        this.selectedUserId = selectedUserId;
    }
}
