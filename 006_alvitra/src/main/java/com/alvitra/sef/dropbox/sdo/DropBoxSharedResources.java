package com.alvitra.sef.dropbox.sdo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The files of a drop box shared by resource id, each until its expiry time. They are kept in a
 * file beside the drop box's folder ({@code <dropbox name>.shares}), so that the HTTP server
 * serves the shares that a management session of the node made.
 */
public class DropBoxSharedResources {
    private final Path store;

    public DropBoxSharedResources(Path store) {
        this.store = store;
    }

    private synchronized Properties load() throws IOException {
        Properties shares = new Properties();
        if (Files.exists(store)) {
            try (InputStream input = Files.newInputStream(store)) {
                shares.load(input);
            }
        }
        return shares;
    }

    public DropBoxSharedResource getResourceById(String resourceId) {
        try {
            String share = load().getProperty(resourceId);
            if (share == null) {
                return null;
            }
            String[] fields = share.split("\t", 4);
            return new DropBoxSharedResource(resourceId, fields[0], Long.parseLong(fields[1]), fields[2], DropBoxSharedResource.ShareMethod.valueOf(fields[3]));
        } catch (IOException exception) {
            throw new IllegalStateException("Shares of " + store + " cannot be read: " + exception.getMessage(), exception);
        }
    }

    /** Keeps a new share. */
    public synchronized DropBoxSharedResource add(String path, String resourceId, long expirationTime, String owner,
            DropBoxSharedResource.ShareMethod shareMethod) throws IOException {
        Properties shares = load();
        shares.setProperty(resourceId, path + "\t" + expirationTime + "\t" + owner + "\t" + shareMethod);
        try (OutputStream output = Files.newOutputStream(store)) {
            shares.store(output, "shared files of the drop box");
        }
        return new DropBoxSharedResource(resourceId, path, expirationTime, owner, shareMethod);
    }

    /** One shared file: its path in the drop box and when the share ends (0: never). */
    public static class DropBoxSharedResource {
        /** Who may download it: everyone (SHARED) or registered users (PUBLIC). */
        public enum ShareMethod {
            PUBLIC, SHARED
        }

        private final String resourceId;
        private final String path;
        private final long expirationTime;
        private final String owner;
        private final ShareMethod shareMethod;

        public DropBoxSharedResource(String resourceId, String path, long expirationTime, String owner, ShareMethod shareMethod) {
            this.resourceId = resourceId;
            this.path = path;
            this.expirationTime = expirationTime;
            this.owner = owner;
            this.shareMethod = shareMethod;
        }

        public String getResourceId() {
            return resourceId;
        }

        public String getPath() {
            return path;
        }

        public boolean isExpired() {
            return expirationTime > 0 && System.currentTimeMillis() > expirationTime;
        }
    }
}
