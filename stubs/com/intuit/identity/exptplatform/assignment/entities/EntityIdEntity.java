/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.assignment.entities;

/**
 * The entity (user, device, ...) an assignment is for.
 */
public class EntityIdEntity {
    private final String id;

    private EntityIdEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static class Builder {
        private String id;

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public EntityIdEntity build() {
            return new EntityIdEntity(id);
        }
    }
}
