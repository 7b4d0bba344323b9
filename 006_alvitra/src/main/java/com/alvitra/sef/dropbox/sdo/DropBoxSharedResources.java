package com.alvitra.sef.dropbox.sdo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files of a drop box shared by resource id, each until its expiry time.
 */
public class DropBoxSharedResources {
    private final Map<String, DropBoxSharedResource> resources = new ConcurrentHashMap<>();

    public DropBoxSharedResource getResourceById(String resourceId) {
        return resources.get(resourceId);
    }

    /** One shared file: its path in the drop box and when the share ends (0: never). */
    public static class DropBoxSharedResource {
        private final String path;
        private final long expirationTime;

        public DropBoxSharedResource(String path, long expirationTime) {
            this.path = path;
            this.expirationTime = expirationTime;
        }

        public String getPath() {
            return path;
        }

        public boolean isExpired() {
            return expirationTime > 0 && System.currentTimeMillis() > expirationTime;
        }
    }
}
