// Stand-in for Realm's configuration (see io/realm/Realm): names the store (its file) and the key
// it is opened with.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final byte[] encryptionKey;

    private RealmConfiguration(File file, byte[] encryptionKey) {
        this.file = file;
        this.encryptionKey = encryptionKey;
    }

    public static class Builder {
        private File directory;
        private String name = "default.realm";
        private byte[] encryptionKey;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            this.encryptionKey = key;
            return this;
        }

        /** The in-memory schema never changes within a process, so no migration is ever needed. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name), encryptionKey);
        }
    }
}
