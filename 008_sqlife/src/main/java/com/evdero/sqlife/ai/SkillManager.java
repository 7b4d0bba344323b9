/*
 * Manages skill folders under one root: it lists them with descriptions, imports them from a
 * folder or a ZIP, removes them and renames them. Every name is resolved against the root fixed at
 * construction.
 */
package com.evdero.sqlife.ai;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * Skills the assistant can use. Each skill is a folder under the root whose SKILL.md describes
 * it; a "description:" line gives the description, else the first non-blank line does.
 */
public class SkillManager {
    private final Path root;

    public record Skill(String name, String description) {
    }

    public SkillManager(Path root) {
        this.root = root;
    }

    public static Path defaultRoot() {
        return Path.of(System.getProperty("user.home"), ".sqlife", "skills");
    }

    public List<Skill> userManagedSkills() {
        var skills = new ArrayList<Skill>();
        // A missing root gives an empty list rather than an error.
        if (!Files.isDirectory(root)) return skills;
        try (var folders = Files.list(root)) {
            // Sorting by path lists skills in name order; plain files at the top level are
            // ignored.
            for (var folder : folders.filter(Files::isDirectory).sorted().toList()) {
                skills.add(new Skill(folder.getFileName().toString(), description(folder.resolve("SKILL.md"))));
            }
        } catch (IOException e) {
            // A failure to list the folder returns the skills collected so far, which is an empty
            // list.
            return skills;
        }
        return skills;
    }

    private static String description(Path file) {
        try {
            // A missing or unreadable SKILL.md gives an empty description.
            var lines = Files.readAllLines(file);
            for (var line : lines) {
                if (line.startsWith("description:")) return line.substring("description:".length()).trim();
            }
            // Blank lines and "---" fences are skipped, so a file starting with "---" then "name:
            // x" has the description "name: x".
            return lines.stream().map(String::trim).filter(line -> !line.isEmpty() && !line.equals("---"))
                    .findFirst().orElse("");
        } catch (IOException e) {
            return "";
        }
    }

    public void importFolder(Path folder) throws IOException {
        var target = root.resolve(folder.getFileName().toString());
        if (Files.exists(target)) throw new IOException("Skill exists: " + target.getFileName());
        Files.createDirectories(root);
        try (var files = Files.walk(folder)) {
            // `Files.walk` yields parents before children, so the folder itself is copied first as
            // the target and each directory exists before its files; `copy` fails if a file
            // already exists.
            for (var source : files.toList()) {
                Files.copy(source, target.resolve(folder.relativize(source).toString()));
            }
        }
    }

    /** The ZIP's entries go into a folder named after the file; entries leaving it are refused. */
    public void importZip(Path zip) throws IOException {
        // The extension is stripped case-insensitively, so "Tools.ZIP" becomes "Tools".
        var name = zip.getFileName().toString().replaceFirst("(?i)\\.zip$", "");
        var target = root.resolve(name).normalize();
        if (Files.exists(target)) throw new IOException("Skill exists: " + name);
        try (var in = new ZipInputStream(Files.newInputStream(zip))) {
            for (var entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                var file = target.resolve(entry.getName()).normalize();
                // Without normalizing and this check, an entry like "../x" would resolve to
                // root/x, outside the skill's folder, and be written there; here it is refused.
                if (!file.startsWith(target)) throw new IOException("Bad entry: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(file);
                } else {
                    // Parents are created because an archive may list files without separate
                    // directory entries.
                    Files.createDirectories(file.getParent());
                    // The stream copies only the bytes of the current entry.
                    Files.copy(in, file);
                }
            }
        }
    }

    public void remove(String name) throws IOException {
        var folder = root.resolve(name);
        if (!Files.exists(folder)) return;
        try (var files = Files.walk(folder)) {
            // Reverse path order deletes children before their parents, so each directory is empty
            // when it is removed.
            for (var file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
        }
    }

    public void rename(String oldName, String newName) throws IOException {
        // Without a replace option the move fails if a skill named `newName` already exists.
        Files.move(root.resolve(oldName), root.resolve(newName));
    }
}
