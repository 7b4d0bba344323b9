/*
 * Gathers what the dumped schema objects depend on and writes the export data for those
 * dependencies. `add` looks at each object. Server objects yield client or database factories and
 * packages. File tables yield file descriptors and semantic types. All other objects, and file
 * tables as well, have their cascading references walked for semantic types, event prototypes,
 * functions, aspects and facets. Exportable items go into `artifacts`, grouped by type in
 * insertion order. Referenced schema objects go into `dataspaceDeps`. `dump` then writes one byte
 * record per non-ignored artifact through the owning `SchemaDumper`.
 */
package com.alvitra.ds.utils.schemaserialization;

import com.alvitra.ds.NameManager;
import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.ds.schema.collection.fspace.table.FileTableCollection;
import com.alvitra.ds.schema.server.NoSqlServerObject;
import com.alvitra.ds.schema.server.ServerObject;
import com.alvitra.ds.schema.server.VirtualServerObject;
import com.alvitra.ds.schema.server.web.WebServerObject;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.utils.schemaserialization.artifact.AbstractArtifact;
import com.alvitra.ds.utils.schemaserialization.artifact.ArtifactExporter;
import com.alvitra.ds.utils.schemaserialization.artifact.ArtifactFactory;
import com.alvitra.ds.utils.schemaserialization.artifact.BaseArtifact;
import com.alvitra.ds.utils.schemaserialization.artifact.PackageArtifact;
import com.alvitra.lib.analyzer.EventAnalyzer;
import com.alvitra.lib.file.FileDescriptor;
import com.alvitra.lib.file.FileDescriptorRecord;
import com.alvitra.lib.file.RecordTypeDefinition;
import com.alvitra.repository.types.SemanticType;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.slex.lang.AbstractDSLOperation;

import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DependencyDumper extends AbstractDependency {

    /**
     * Filled in the constructor with an empty set for each dependency type. `addArtifact` fetches
     * the set without a null check, so only those types can be added.
     */
    private Map<ObjectType, Set<BaseArtifact>> artifacts = new LinkedHashMap<>();
    /**
     * Filled lazily, and only for object types the dumper reports as available.
     */
    private Map<ObjectType, Set<SchemaObject>> dataspaceDeps = new LinkedHashMap<>();

    private SchemaDumper dumper;

    public DependencyDumper(SchemaDumper dumper) {
        // The dumper supplies the session, logger, error policy, the available types and the
        // record writer used by `dump`.
        this.dumper = dumper;
        for (ObjectType type : ObjectType.getDependencyTypes()) {
            artifacts.put(type, new LinkedHashSet<>());
        }
    }

    /**
     * Object types are handled in this order: web and NoSQL servers, then virtual servers, then
     * file tables, then all objects. Both server branches `continue`, so their references are not
     * walked.
     */
    public <T extends SchemaObject> void add(Session session, List<T> list) throws Exception {

        for (SchemaObject o : list) {

            if (o instanceof WebServerObject || o instanceof NoSqlServerObject) {
                ServerObject ws = (ServerObject) o;
                // The client factory name is built as factory type, a dot, then factory name.
                String clientName = ws.getFactoryType() + "." + ws.getFactoryName();
                addArtifact(ObjectType.CLIENT_FACTORY, clientName);

                // For any factory type other than "HTTP", a package named "client." plus the
                // factory type is added when it exists. Otherwise a notice is logged and the dump
                // goes on.
                if (!"HTTP".equals(ws.getFactoryType())) {
                    // add package dependency required by client factory
                    if (AbstractArtifact.existPackage("client." + ws.getFactoryType())) {
                        addArtifact(ObjectType.PACKAGE, "client." + ws.getFactoryType());
                    } else {
                        dumper.logger.log("\n  Package client." + ws.getFactoryType() + " doesn't exist.", false);
                    }
                }
                continue;
            } else if (o instanceof VirtualServerObject) {
                VirtualServerObject vs = (VirtualServerObject) o;
                String clientName = vs.getFactoryType() + "." + vs.getFactoryName();
                addArtifact(ObjectType.DB_FACTORY, clientName);
                continue;
            } else if (o instanceof FileTableCollection) {
                FileTableCollection ft = ((FileTableCollection) o);
                FileDescriptor fileDescriptor = ft.getFileTable().getFileDescriptor();
                // File tables with no file descriptor add nothing here but still reach the
                // reference walk below.
                if (fileDescriptor != null) {
                    addArtifact(ObjectType.FILE_DESCRIPTOR, "FileDescriptor." + ft.getFileTable().getFileDescriptorName());
                    for (FileDescriptorRecord record : fileDescriptor.getRecords()) {
                        if (record instanceof RecordTypeDefinition) {
                            addSemanticType(((RecordTypeDefinition) record).getSemanticType());
                        }
                    }
                }
            }

            NameManager.ObjectName name = o.getObjectName();
            // Local references are requested only for objects whose type code is 17.
            boolean withLocal = o.getObjectType() == 17;
            Map<NameManager.ObjectName, List<NameManager.ObjectName>> refs = session.dataspaceStore.schemaManager.
                    getCascadingReferencesFromObject(o, withLocal, true, 1, name.schema);

            // Only the keys of the reference map are used, and each key is a referenced object
            // name. Reference types not matched below are ignored.
            for (NameManager.ObjectName dep : refs.keySet()) {
                ObjectType depType = ObjectType.getByCode(dep.type);
                SchemaObject depObject = session.dataspaceStore.schemaManager
                        .getSchemaObject(dep);

                if (ObjectType.SEMANTIC_TYPE.equals(depType)) {
                    addSemanticType(dep.name);

                } else if (ObjectType.EVENT_PROTOTYPE.equals(depType)) {
                    // Event prototypes add the semantic type of their payload class. The prototype
                    // itself is added only when it is neither a system nor a predefined event. Any
                    // failure while building the event skips that reference.
                    try {
                        ImmutableEventDatagram event = RuntimeContext.getInstance().getEventDatagramFactory().createEvent(dep.name);
                        Class payloadClass = new EventAnalyzer(event).getPayLoadClass();
                        if (payloadClass != null) {
                            addSemanticType(EventAnalyzer.resolveTypeName(payloadClass));
                        }

                        boolean isSystem = AbstractDSLOperation.isSystemEvent(event.getEventId()) || AbstractDSLOperation.isPredefinedEvent(event.getEventId());
                        if (!isSystem) {
                            addArtifact(ObjectType.EVENT_PROTOTYPE, dep.name);
                        }
                    } catch (Exception e) {
                        // prototypes that cannot be created are skipped
                    }

                } else if (dep.type == 25) {
                    // References with type code 25 are recorded as `FUNCTION` dataspace
                    // dependencies.
                    addDataspaceDep(ObjectType.FUNCTION, depObject);
                } else if (ObjectType.ASPECTS.equals(depType)
                        || ObjectType.FACETS.equals(depType)) {
                    addDataspaceDep(depType, depObject);
                }
            }
        }
    }

    /**
     * Drops the object when the dumper does not offer this type, and creates the type's set on
     * first use.
     */
    private void addDataspaceDep(ObjectType type, SchemaObject name) {
        if (!dumper.isAvailableObjectType(type)) {
            return;
        }

        if (!dataspaceDeps.containsKey(type)) {
            dataspaceDeps.put(type, new LinkedHashSet<>());
        }
        dataspaceDeps.get(type)
                .add(name);
    }

    /**
     * Only non-system types found in the semantic type cache become artifacts. Unknown names,
     * where the lookup returns null, are dropped.
     */
    private void addSemanticType(String rawName) {
        SemanticType type = RuntimeContext.getInstance().getSemanticTypeCache().lookupSemanticType(rawName);
        if (type != null && !type.isSystem()) {
            addArtifact(ObjectType.SEMANTIC_TYPE, rawName);
        }
    }

    /**
     * Types are walked in constructor order. Each non-ignored artifact name is exported on its own
     * and written as a separate byte record, so a reader takes one record per name.
     */
    public void dump(OutputStream output) throws Exception {
        ArtifactExporter exporter = new ArtifactExporter(dumper.session, dumper.logger);
        for (ObjectType type : artifacts.keySet()) {
            List<String> names = artifacts.get(type).stream().filter(a -> !a.isIgnore()).map(BaseArtifact::getName).collect(Collectors.toList());
            if (!names.isEmpty()) {
                dumper.logger.log("    Processing " + type.getName() + " " + String.join(",", names) + "...");
                for (String name : names) {
                    // `dumper.ignoreErrors` is passed so the exporter follows the dumper's error
                    // policy.
                    dumper.writeBytes(output, exporter.export(TYPE_ARTIFACT.get(type), new HashSet<>(Collections.singletonList(name)), dumper.ignoreErrors));
                }
                dumper.logger.log(" OK\n");
            }

        }
    }

    private void addArtifact(ObjectType type, String name) {
        addArtifact(type, name, false);
    }

    /**
     * Packages and semantic types are dropped when the dumper does not offer their type. Other
     * types are always added.
     */
    private void addArtifact(ObjectType type, String name, boolean ignore) {
        // packages and semantic types are added only when their type is available to the dumper
        if ((type.equals(ObjectType.PACKAGE) || type.equals(ObjectType.SEMANTIC_TYPE)) && !dumper.getAvailableObjectTypes().contains(type)) {
            return;
        }

        BaseArtifact artifact = ArtifactFactory.get(type, name, ignore);
        artifacts.get(type).add(artifact);
    }

    /**
     * Each call also adds the semantic types listed by every package as ignored artifacts. These
     * are reported but skipped by `dump`, since they ship with their package. Calling `add` or
     * `addPackages` afterwards can add packages whose types are not yet included.
     */
    public Map<ObjectType, Set<BaseArtifact>> getArtifacs() {
        if (artifacts.get(ObjectType.PACKAGE) != null) {
            Set<BaseArtifact> arts = artifacts.get(ObjectType.PACKAGE);
            for (BaseArtifact art : arts) {
                PackageArtifact pkg = (PackageArtifact) art;
                for (String typeName : pkg.getSDOs()) {
                    addArtifact(ObjectType.SEMANTIC_TYPE, typeName, true);
                }
            }
        }
        return artifacts;
    }

    public Map<ObjectType, Set<SchemaObject>> getDataspaceDeps() {
        return dataspaceDeps;
    }

    /**
     * Counts include ignored artifacts, so they can be larger than the number of records `dump`
     * writes.
     */
    public Map<ObjectType, Integer> getArtifactStats() {
        Map<ObjectType, Integer> stats = new LinkedHashMap<>();
        artifacts.forEach((type, names) -> {
            stats.put(type, names.size());
        });
        return stats;
    }

    /**
     * A null list is treated as empty.
     */
    public void addPackages(List<String> packages) {
        if (packages == null) {
            return;
        }

        for (String packageName : packages) {
            addArtifact(ObjectType.PACKAGE, packageName);
        }
    }
}
