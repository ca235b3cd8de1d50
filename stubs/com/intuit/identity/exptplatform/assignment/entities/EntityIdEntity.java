/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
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
