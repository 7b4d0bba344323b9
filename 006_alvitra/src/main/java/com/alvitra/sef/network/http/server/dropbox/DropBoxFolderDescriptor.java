/*
 * Describes one drop box folder: its name, its FolderType, the set of organizations, a file size
 * limit and an expiration, with both numbers at -1 until set. Names are normalized when stored and
 * again when compared, so the parent, child and equality checks compare whole path segments. The
 * organization methods are synchronized and store a TreeSet, so the set is sorted and free of
 * duplicates. A null set stays null until something is added.
 */
package com.alvitra.sef.network.http.server.dropbox;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class DropBoxFolderDescriptor {
    private String name;
    private FolderType type;
    private Set<String> organizations;
    private long fileSizeLimit = -1;
    private long expiration = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // A null name throws NullPointerException inside normalizeName.
        this.name = normalizeName(name);
    }

    public FolderType getType() {
        return type;
    }

    public void setType(FolderType type) {
        this.type = type;
    }

    public long getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(long fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public synchronized Set<String> getOrganizations() {
        if (organizations == null) {
            return null;
        }

        // Returns a copy, so callers cannot change the stored set through it.
        return new TreeSet<>(organizations);
    }

    public synchronized void setOrganizations(Collection<String> organizations) {
        if (organizations == null) {
            this.organizations = null;
        }
        else {
            this.organizations = new TreeSet<>(organizations);
        }
    }

    public synchronized void setOrganizations(String... organizations) {
        setOrganizations(Arrays.asList(organizations));
    }

    public synchronized void addOrganization(String... organizations) {
        addOrganizations(Arrays.asList(organizations));
    }

    public synchronized void addOrganizations(Collection<String> organizations) {
        if (this.organizations == null) {
            // Adding to a null set first creates an empty one; removing from a null set leaves it
            // null.
            this.organizations = new TreeSet<>();
        }

        this.organizations.addAll(organizations);
    }


    public synchronized void removeOrganization(String... organizations) {
        removeOrganizations(Arrays.asList(organizations));
    }

    public synchronized void removeOrganizations(Collection<String> organizations) {
        if (this.organizations == null) {
            return;
        }

        this.organizations.removeAll(organizations);
    }

    public boolean equalsName(String name) {
        // Both sides are normalized, so "/a/./b/" and "a/b" compare equal.
        return Paths.get(normalizeName(this.name)).equals(Paths.get(normalizeName(name)));
    }

    public boolean isParentOf(String name) {
        // Path.startsWith matches whole segments: with this name "a", "a/b" gives true, "ab/c"
        // gives false, and "a" itself gives false because of equalsName.
        return Paths.get(normalizeName(name)).startsWith(Paths.get(normalizeName(this.name))) && !equalsName(name);
    }

    public boolean isChildOf(String name) {
        return Paths.get(normalizeName(this.name)).startsWith(Paths.get(normalizeName(name))) && !equalsName(name);
    }

    public static String normalizeName(String name) {
        // Leading slashes or backslashes are removed so Paths treats the name as relative; "/"
        // becomes "".
        while (name.length() > 0 && (name.charAt(0) == '/' || name.charAt(0) == '\\')) {
            name = name.substring(1);
        }
        // normalize drops "." segments and resolves "x/.." pairs, so "a/../b" becomes "b".
        name = Paths.get(name).normalize().toString();
        while (name.length() > 0 && (name.charAt(name.length() - 1) == '/' || name.charAt(name.length() - 1) == '\\')) {
            name = name.substring(0, name.length() - 1);
        }
        // Separators become '/', so the stored form uses '/' even where Paths.toString produced
        // backslashes.
        name = name.replace('\\', '/');
        return name;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DropBoxFolderDescriptor{");
        sb.append("name='").append(name).append('\'');
        sb.append(", type=").append(type);
        sb.append(", organizations=").append(organizations);
        sb.append(", fileSizeLimit=").append(fileSizeLimit);
        sb.append(", expiration=").append(expiration);
        sb.append('}');
        return sb.toString();
    }
}
