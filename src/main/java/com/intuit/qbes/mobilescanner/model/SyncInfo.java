/*
 * Mutable holder of sync state keyed by a guid: the last sync time, the last user tag and the last
 * bin tag, all kept as strings, plus the kind of sync.
 */
package com.intuit.qbes.mobilescanner.model;

public class SyncInfo {
    private String guid;
    /**
     * These four fields start null and stay null until their setters are called, so readers must
     * handle a null value; no default time or tag is supplied.
     */
    private String lastSyncTime = null;
    private String lastUserTag = null;
    private SyncType syncType = null;
    private String lastBinTag = null;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getLastUserTag() {
        return lastUserTag;
    }

    public void setLastUserTag(String lastUserTag) {
        this.lastUserTag = lastUserTag;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }

    public String getLastBinTag() {
        return lastBinTag;
    }

    public void setLastBinTag(String lastBinTag) {
        this.lastBinTag = lastBinTag;
    }
}
