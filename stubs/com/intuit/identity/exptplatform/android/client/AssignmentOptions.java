/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

/**
 * Whether an assignment may be asked of the remote service when the cache has none.
 */
public class AssignmentOptions {
    private final boolean allowRemoteAssgmnts;

    private AssignmentOptions(boolean allowRemoteAssgmnts) {
        this.allowRemoteAssgmnts = allowRemoteAssgmnts;
    }

    public boolean isAllowRemoteAssgmnts() {
        return allowRemoteAssgmnts;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean allowRemoteAssgmnts;

        public Builder allowRemoteAssgmnts(boolean allow) {
            allowRemoteAssgmnts = allow;
            return this;
        }

        public Builder allowDynamicWLBL(boolean allow) {
            return this;
        }

        public Builder existingPersistentAssgmntsOnly(boolean only) {
            return this;
        }

        public Builder includePersistentAssgmnts(boolean include) {
            return this;
        }

        public Builder includeRemoteTaggedIds(boolean include) {
            return this;
        }

        public Builder runningPersistentExptsOnly(boolean only) {
            return this;
        }

        public AssignmentOptions build() {
            return new AssignmentOptions(allowRemoteAssgmnts);
        }
    }
}
