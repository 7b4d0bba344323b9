/*
 * Compares a schema dump file against the live dataspace, sorting each item into a status. It
 * reads the manifest, then the encryption header, then one dependency record per non-ignored
 * manifest name, then object definitions until end of stream. Each definition compares itself
 * through `def.compare`. Results are grouped by object type in the order first seen. The session's
 * current dataspace and SDS flag are changed during the run and always restored at the end.
 */
package com.alvitra.ds.utils.schemaserialization;

import com.alvitra.ds.AbstractDataspace;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.utils.schemaserialization.artifact.AbstractArtifact;
import com.alvitra.ds.utils.schemaserialization.artifact.ArtifactExporter;
import com.alvitra.ds.utils.schemaserialization.artifact.ArtifactImporter;
import com.alvitra.ds.utils.schemaserialization.manifest.ManifestEntity;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

public class SchemaComparator extends AbstractSchemaSerializationReader {

    /**
     * One compared item. Dependency results use the short constructor, so their definitions and
     * timestamps stay null.
     */
    public static class SchemaComparatorResult {
        private SchemaComparatorStatus status;
        private int type;
        private String name;
        private String dumpDefinition;
        private String dataspaceDefinition;
        private Timestamp dumpLastModifiedTimestamp;
        private Timestamp dataspaceLastModifiedTimestamp;

        public enum SchemaComparatorStatus {
            OK("OK"),
            NOK("Not OK"),
            MISSING_IN_TARGET_DATASPACE("Missing in Target"),
            MISSING_IN_SOURCE_DUMP("Missing in Source");
            private final String displayName;

            SchemaComparatorStatus(String displayName) {
                this.displayName = displayName;
            }

            public String getDisplayName() {
                return displayName;
            }
        }

        public SchemaComparatorResult(SchemaComparatorStatus status, int type, String name) {
            this.status = status;
            this.type = type;
            this.name = name;
        }

        public SchemaComparatorResult(SchemaComparatorStatus status, int type, String name, String dumpDefinition,
                String dataspaceDefinition, Timestamp dumpLastModifiedTimestamp,
                Timestamp dataspaceLastModifiedTimestamp) {
            this(status, type, name);
            this.dumpDefinition = dumpDefinition;
            this.dataspaceDefinition = dataspaceDefinition;
            this.dumpLastModifiedTimestamp = dumpLastModifiedTimestamp;
            this.dataspaceLastModifiedTimestamp = dataspaceLastModifiedTimestamp;
        }

        public SchemaComparatorStatus getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDumpDefinition() {
            return dumpDefinition;
        }

        public String getDataspaceDefinition() {
            return dataspaceDefinition;
        }

        public Timestamp getDumpLastModifiedTimestamp() {
            return dumpLastModifiedTimestamp;
        }

        public Timestamp getDataspaceLastModifiedTimestamp() {
            return dataspaceLastModifiedTimestamp;
        }
    }

    /**
     * Static and not final, so a change applies to every comparator; `getBatchSize` returns it.
     */
    protected static int DEFAULT_BATCH_SIZE = 100;

    protected String dataspaceName;


    protected boolean ignoreFlobs;
    protected boolean artifactGlobal = true;

    public SchemaComparator(Session session, String filename) throws Exception {
        super(session, filename, false, null, null);
        // Encryption mode code used by this reader.
        this.cryptMode = 2;
        // Compression is inferred from a ".gz" extension, not passed by the caller.
        this.compressed = FilenameUtils.getExtension(filename).equals("gz");
    }

    public Map<ObjectType, List<SchemaComparatorResult>> compareDataspace() throws Exception {

        // The current dataspace and SDS flag are saved here and restored in `finally`, even on
        // error.
        NameManager.ObjectName initialDataspaceName = session.getCurrentDataspaceName();

        boolean isSDS = session.isSDSRuntimeSession();

        Map<ObjectType, List<SchemaComparatorResult>> result = new LinkedHashMap<>();
        try (InputStream input = getInputStream()) {

            long start = System.currentTimeMillis();
            logger.log("\n", true);

            if (!verbose) {
                logger.log("    Comparing... ", true);
            }
            logger.log("    Loading Manifest... ");
            // Must come before `initEncryption` and `readEncryptHeader`, because it sets
            // `passwordProtected`, which both the decrypting reads and the header check consult.
            manifestDefinition = readManifest(input);
            logger.log("OK\n");

            initEncryption();

            readEncryptHeader(input);

            // Dependency records come right after the header in the stream, so they must be read
            // before any object definition.
            compareDependencies(input, result);

             // If `dataspaceName` names an existing dataspace, it becomes current and the session
             // is marked non-SDS before objects are compared. Otherwise the session is left as it
             // was.
             AbstractDataspace ds =  (AbstractDataspace) session.dataspaceStore.schemaManager.findSchema(dataspaceName);

              if (ds != null) {
                  session.setCurrentDataspaceName(ds.getObjectName());
                  session.setSDSRuntimeSession(false);
              }

            SchemaObjectDef def;
            // `readObjectDefinition` returns null at end of stream, which ends the loop.
            while ((def = readObjectDefinition(input)) != null) {
                try {
                    ObjectType defType = ObjectType.getByCode(def.type);

                    // The definition reads its own remaining data from `input` while comparing.
                    SchemaComparatorResult defCompareResult = def.compare(this, session, input);

                    result.putIfAbsent(defType, new ArrayList<>());
                    result.get(defType).add(defCompareResult);
                } catch (Exception e) {
                    if (ignoreErrors) {
                        logger.logError("    " + e.getMessage() + "\n", false);
                        // With `ignoreErrors`, the failed object's remaining data is skipped so
                        // the next read starts at the next definition. Without it, the exception
                        // ends the comparison.
                        def.skip(this, session, input);
                    } else {
                        throw e;
                    }
                }
            }
        } finally {
            session.setCurrentDataspaceName(initialDataspaceName);
            session.setSDSRuntimeSession(isSDS);

        }
        return result;
    }

    /**
     * For each dependency type in the order from `DumpLoadUtil`, each non-ignored manifest name
     * matches one byte record in the stream. The artifact is re-exported from the live dataspace
     * and compared byte for byte. A match is OK, a difference is NOK, and an absent artifact is
     * missing in target.
     */
    private void compareDependencies(InputStream input, Map<ObjectType, List<SchemaComparatorResult>> result) throws Exception {
        ArtifactImporter artifactImporter = new ArtifactImporter(session, logger);
        ArtifactExporter artifactExporter = new ArtifactExporter(session, logger);
        for (Map.Entry<ObjectType, List<ManifestEntity>> entry : DumpLoadUtil.getDumpedDependentObjectsInOrder(manifestDefinition).entrySet()) {
            List<String> names = entry.getValue().stream().filter(e -> !e.isIgnore()).map(ManifestEntity::getName).collect(
                    Collectors.toList());

            AbstractArtifact.Type artType = AbstractDependency.TYPE_ARTIFACT.get(entry.getKey());

            for (String name : names) {
                logger.log("    Comparing dependency " + entry.getKey().getName() + " " + name + "... " + "OK" + "\n");
                // The record is read before the existence check, so the stream stays aligned even
                // when the artifact is missing.
                byte[] bytes = readBytes(input);
                result.putIfAbsent(entry.getKey(), new ArrayList<>());
                if (artifactImporter.existArtifact(artType, name)) {
                    // Exported with errors ignored, using a one-name set, the same way
                    // `DependencyDumper.dump` exports each artifact.
                    byte[] thisBytes = artifactExporter.export(artType, new HashSet<>(Collections.singletonList(name)), true);
                    if (Arrays.equals(bytes, thisBytes)) {
                        result.get(entry.getKey()).add(new SchemaComparatorResult(SchemaComparatorResult.SchemaComparatorStatus.OK, entry.getKey().getCode(), name));
                    } else {
                        result.get(entry.getKey()).add(new SchemaComparatorResult(SchemaComparatorResult.SchemaComparatorStatus.NOK, entry.getKey().getCode(), name));
                    }
                } else {
                    result.get(entry.getKey()).add(new SchemaComparatorResult(SchemaComparatorResult.SchemaComparatorStatus.MISSING_IN_TARGET_DATASPACE, entry.getKey().getCode(), name));
                }
            }
        }
    }

    public int getBatchSize() {
        return DEFAULT_BATCH_SIZE;
    }

    public void setDataspaceName(String dataspaceName) {
        this.dataspaceName = dataspaceName;
    }

    public void setArtifactGlobal(boolean artifactGlobal) {
        this.artifactGlobal = artifactGlobal;
    }

    public void setIgnoreDependencies(boolean ignoreDeps) {
        // Stored on the session data, not on this comparator, so it applies to anything else that
        // uses the same session.
        session.sessionData.setIgnoreDependencies(ignoreDeps);

    }

    public void setIgnoreFlobs(boolean ignoreFlobs) {this.ignoreFlobs = ignoreFlobs;}
}
