/*
 * Builds a Fabric Resource Module backup of the running node. execute applies the path rule,
 * clears a tmp.frm in the startup directory and has generateFrm fill it; unless the definition is
 * transient, it then downloads that file to the requested path and deletes it. generateFrm adds
 * content in a fixed order: the working directory, an optional deployment descriptor, TFCache
 * under an exclusive lock, dataspace data while the store is locked and a checkpoint thread runs,
 * htcache, and scripts last. The dataspace store is reached through a private DataspaceManager
 * field read by reflection.
 */
package com.alvitra.runtime.mf.operation.frm;

import com.alvitra.ds.CheckpointManager;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.lib.concurrent.FabricThread;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.loader.Helper;
import com.alvitra.repository.cache.TFCache;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sef.dataspace.DataspaceManager;
import com.alvitra.sef.dataspace.Store;
import com.alvitra.sef.dispatcher.AbstractBackupNodeOperation;
import com.alvitra.sef.dispatcher.AbstractFrmNodeOperation;
import com.alvitra.sef.utils.Utils;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileSessionContext;
import com.alvitra.slex.lang.DSLStatement;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The 'backup' operation is served here. It backs up the current node into an FRM file.
 */
public class BackupNodeOperation extends AbstractBackupNodeOperation<RuntimeContext>{

    private static final String NAME = "backup";
    private static final String ALIAS = "backup node";
    /**
     * Handle to the private store field of DataspaceManager, resolved and made accessible once in
     * the static block; if that fails, class initialization throws and the operation cannot be
     * loaded.
     */
    private static final Field STORE_FIELD;
    static {
        try {
            STORE_FIELD = DataspaceManager.class.getDeclaredField("store");
            STORE_FIELD.setAccessible(true);
        } catch (Throwable e) {
            throw new RuntimeException("Initialization of BackupNodeOperation failed.");
        }
    }

    public BackupNodeOperation() {
        super(NAME, ALIAS);

        syntax.setDescription("Backs up the current node into the Fabric Resource Module file.");

        syntax.setExamples(
                "backup at 'C:/Alvitra/resources/Node.frm'" + "\n" +
                        "backup manifest TestManifest at 'C:/Alvitra/resources/Node.frm' no data");
    }

    @Override
    protected SLResponse execute(AbstractFrmNodeOperation.Definition def, MFSession session,
                                 long timeout) throws Exception {
        Definition definition = (Definition) def;

        // Absolute FRM paths on the server side must be explicitly allowed.
        boolean isServerSide = (session.getSLSessionData().getSLFileSessionContext() == SLFileSessionContext.SERVER) &&
                new File(definition.getFrmPath()).isAbsolute();
        // The check receives true only when the session's file context is SERVER and the FRM path
        // is absolute; a relative path or a non-server session passes false.
        checkFullPathAllowed(isServerSide);

        // The node's working directory and the temporary FRM file inside it.
        File workDir = new File(callable.getStartupDir());
        // The name is fixed inside the startup directory, so any file left there by an earlier run
        // is deleted before generateFrm writes to it.
        File frmFile = new File(workDir, "tmp.frm");
        frmFile.delete();

        try {
            //backup
            generateFrm(definition, session, workDir, getManifest(callable, definition.getManifestName()), frmFile);

            //non transient mode
            if (!definition.isTransient) {
                // Only non-transient backups are copied to the requested path; a transient run
                // leaves tmp.frm in the working directory.
                downloadFrm(session, frmFile, createFrmPath(definition.getFrmPath()));
            }
        } finally {
            // Runs even when generation or download throws, so a failed non-transient run does not
            // keep tmp.frm; transient runs keep it in every case.
            if (!definition.isTransient) {
                // Delete the temporary FRM file.
                frmFile.delete();
            }
        }

        // Short pause before returning the response.
        Utils.sleep(100);

        // The response is empty; progress and non-fatal errors were reported through SL messages
        // raised during generation.
        return new SLResponse();
    }

    /**
     * Invoked from {@link #execute(AbstractFrmNodeOperation.Definition, MFSession, long)}.
     */
    private void generateFrm(Definition def, final MFSession session, File workDir, FrmManifest manifest, File frmFile) throws Exception {
        OutputStream output = null;
        File manifestFile = null;

        try {
            raiseSLMessage("\nGenerating Resource Module...\n", session);

            // Create the FRM output stream.
            output = openFrmOutputStream(frmFile);

            // Write the FRM manifest.
            manifestFile = new File(workDir, FrmFile.MANIFEST);
            // The manifest is serialized as XML into the working directory before any entries are
            // added; the outer finally deletes this file whether or not generation succeeds.
            Utils.writeObjectToXML(manifest, manifestFile.getAbsolutePath());

            // Create the FRM file writer with the encryption.
            FrmFileWriter fw = new FrmFileWriter(frmFile.getAbsolutePath(), output, true, def.getPassword());

            // Transient backups keep the MNode object, which FrmFile excludes by default.
            if (def.isTransient) {
                // In transient mode the MNode object is not excluded.
                fw.setExcludeMNodeObject(false);
            }

            // Errors from adding single files do not abort the backup.
            fw.setIgnoreAddFileErrors(true);

            // Add all files form the workDir.
            raiseSLMessage("\nProcessing working directory...\n", session);
            fw.processRootDir(workDir, manifest);

            // Add files from deployment directory
            String deploymentDescriptorDir = System.getProperty("alvitra.runtime.deployment.dir");
            // The deployment directory is included only when this system property is set; the
            // callback forwards the writer's progress text to the session.
            if (deploymentDescriptorDir != null) {
                fw.addDeploymentDescriptor(new File(deploymentDescriptorDir), s -> raiseSLMessage(s, session));
            }

            // Add the tfcache directory.
            raiseSLMessage("\nProcessing .tfcache directory...\n", session);
            TFCache tfcache = Helper.getTfCache();
            if (tfcache == null) {
                throw new Exception("Unable to get access to TFCache.");
            } else {
                try {
                    // Hold exclusive access to TFCache while it is processed.
                    fw.setTFCache(tfcache);
                    // The cache is processed while an exclusive lock is held, taken with a 2000 ms
                    // wait; endXLocked is reached only when processTfCache returns normally.
                    tfcache.beginXLocked(callable, 2000L);

                    fw.processTfCache(workDir, manifest, tfcache);
                    tfcache.endXLocked();

                    // Detach the TFCache from the writer.
                    fw.setTFCache(null);
                } finally {
                    // If processTfCache or endXLocked threw while the cache still reports an open
                    // transaction, that transaction is aborted here instead of being ended.
                    if (tfcache.inXact()) {
                        // Abort the transaction if it is still open.
                        tfcache.abortXLocked();
                    }
                }
            }

            // Add the dscache directory.
            raiseSLMessage("\nProcessing .dscache directory...\n", session);
            List<String> locations = new ArrayList<>();
            // FLOB locations are read before the store is locked; with the no-data option the list
            // stays empty.
            if (!def.isWithoutData()) {
                try (Connection c = callable.getDataspaceManager().getJDBCConnection("SYS_FLOBS", session.getOwner().getSecurityContext())) {
                    Statement s = c.createStatement();

                    s.execute("select LOCATION_PATH from FLOB_LOCATIONS");
                    ResultSet rs = s.getResultSet();
                    while (rs.next()) {
                        locations.add(rs.getString(1));
                    }
                } catch (Exception e) {
                    // A failed query is reported but does not stop the backup; the FRM is then
                    // built with whatever locations had been read.
                    raiseSLMessageError(e, session);
                    raiseSLMessageError("Extracting dataspace FLOBs failed.\n", session);
                }
            }

            // Read via reflection because the field is private; the cast to DataspaceStore means
            // any other Store implementation fails here with ClassCastException.
            Store store = ((Store) STORE_FIELD.get(callable.getDataspaceManager()));
            boolean locked = false;

            CheckpointManager cpManager = ((DataspaceStore) store).getCheckpointManager();

            try {
                // The thread is only created here and is started after the store lock is obtained;
                // it runs a checkpoint with the definition's no-defrag flag and a 20000 argument.
                FabricThread cpThread = FabricThreadManager.getInstance().createThread("SLANG.BackupNode:Checkpoint", "Performs checkpoint.",
                        () -> cpManager.getCheckpointExecutor().executeCheckpoint(null, def.isWithoutDefrag(), false, 20000));

                // A null latch means the lock was refused; the dataspace part is then left out,
                // but the rest of the FRM is still written.
                CountDownLatch cdl = store.lock();
                if (cdl == null) {
                    // Lock could not be acquired.
                    raiseSLMessageError("Extracting dataspace data failed.\n", session);
                } else {
                    try {
                        // Because the flag is set inside this try, the inner finally always
                        // unlocks and clears it; the outer finally unlocks only if the flag is
                        // still set.
                        locked = true;
                        cpThread.start();

                        // Add the ds directories (metadata and dataspaces).
                        if (cdl.await(60000L, TimeUnit.MILLISECONDS)) {
                            // No-data backups store only dataspace metadata; otherwise the
                            // dataspace directories and the FLOBs at the locations gathered
                            // earlier are added.
                            if (def.isWithoutData()) {
                                fw.extractDataspaceMetadata(workDir);
                            } else {
                                fw.processDirWithNamespaces(workDir, FrmEntityType.DATASPACE, manifest);
                                fw.extractDataspaceFlobs(workDir, locations, manifest);
                            }
                        } else {
                            // Lock could not be acquired.
                            raiseSLMessageError("Extracting dataspace data failed.\n", session);
                        }
                    } finally {
                        store.unlock();
                        locked = false;
                    }

                    // The checkpoint can outlive the lock; joining here makes the htcache step
                    // wait until it finishes.
                    if (cpThread.isRunning()) {
                        cpThread.join();
                    }
                }
            } finally {
                if (locked) {
                    store.unlock();
                }
            }

            // Add the htcache directory.
            raiseSLMessage("\nProcessing .htcache directory...\n", session);
            fw.processHtCacheDir(workDir, manifest);

            // Scripts are the last.
            addScripts(def, session, fw);

            // Closing the writer finishes the archive before the stream is closed in finally, so
            // every entry, scripts included, must be added before this point.
            fw.close();
            raiseSLMessage("\nResource Module generated.\n", session);
        } finally {
            if (output != null) {
                output.close();
            }
            if (manifestFile != null) {
                manifestFile.delete();
            }
        }
    }

    @Override
    protected Definition createDefinition(DSLStatement statement, String frmPath, boolean async, String manifestName, boolean withoutData, boolean withoutDefrag, String password) {
        // The DSL statement is not used, and manifestName is passed in the constructor parameter
        // named scriptName.
        return new BackupNodeOperation.Definition(frmPath, async, manifestName, withoutData, withoutDefrag, password);
    }

    /**
     * A static definition used for backup operation.
     */
    public static class Definition extends AbstractBackupNodeOperation.Definition {
        /**
         * False for definitions built from a statement; only the copy constructor below sets it to
         * true.
         */
        private boolean isTransient = false;

        Definition(String frmPath, boolean async, String scriptName, boolean withoutData, boolean withoutDefrag, String password) {
            super(NAME, null, frmPath, async, scriptName, withoutData, withoutDefrag, password);
        }

        /**
         * Makes a new {@link Definition definition} transient and sets the required scripts.
         *
         * @param def A definition from which this backup definition will be derived.
         */
        public Definition(AbstractBackupNodeOperation.Definition def) {
            this(def.getFrmPath(), def.isAsync(), def.getManifestName(), def.isWithoutData(), def.isWithoutDefrag(), def.getPassword());
            setMnodeScript(def.getMnodeScript());
            setTnodeScript(def.getTnodeScript());
            isTransient = true;
        }
    }
}
