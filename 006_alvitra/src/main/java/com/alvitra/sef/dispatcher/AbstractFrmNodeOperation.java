package com.alvitra.sef.dispatcher;

import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.lib.concurrent.worker.SingleTaskWorker;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.PseudoSLResponse;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.FabricException;
import com.alvitra.sef.deploy.DeploymentAdvisory;
import com.alvitra.sef.deploy.DeploymentAdvisoryType;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileInputStream;
import com.alvitra.slex.file.SLFileInputStreamFactory;
import com.alvitra.slex.file.SLFileSessionContext;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.OperationTag;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract operation that is aware of FRM based SEF nodes.
 *
 */
public abstract class AbstractFrmNodeOperation<T extends RuntimeContext> extends AbstractOperation<T> {

    protected boolean isAsync = true;
    protected AbstractDSLOperation.ProgressMonitor progressMonitor;

    /**
     * Constructs a <tt>AbstractFrmNodeOperation</tt> instance.
     */
    protected AbstractFrmNodeOperation() {
        super();
    }

    /**
     * Constructs a <tt>AbstractFrmNodeOperation</tt> instance.
     *
     * @param isAdministrative Whether the operation is administrative.
     */
    protected AbstractFrmNodeOperation(boolean isAdministrative) {
        super(isAdministrative, false);
    }

    // #############################################################################################
    //  AbstractOperation implementation                                                           #
    // #############################################################################################

    protected void createDSLSyntax (String name) {
        super.createDSLSyntax(name);
        syntax.addTag(OperationTag.frm);
    }

    /**
     * Checks run on the caller's thread in both modes, so a failed check always reaches the caller
     * as an exception. Only execution itself moves to a worker thread, and only when the
     * definition is async.
     */
    public SLResponse invoke(final SLStatement stmt, final MFSession session, long timeout)
            throws Exception {

        Definition definition = (Definition) stmt;

        if (definition.isAsync()) {
            checkBeforeExecute(definition, session);

            // The logger context belongs to the calling thread. It is captured here and installed
            // again in the worker at the start of doExecute.
            final SLOperationLogger.SLOperationLoggerContext sloLoggerContext = SLOperationLogger.getCurrentContext();

            SingleTaskWorker executor = new SingleTaskWorker("FRM:AsyncOperation.Executor",
                    "Executes FRM operation asynchronously.") {
                protected void doExecute() throws FabricException {
                    // The monitor is created on the worker thread and kept in a shared field, so
                    // the stop, sleep and wake-up helpers can reach it from within execute.
                    progressMonitor = new AbstractDSLOperation.ProgressMonitor(AbstractFrmNodeOperation.this, session);
                    try {
                        SLOperationLogger.setCurrentContext(sloLoggerContext);
                        progressMonitor.start();
                        SLResponse response = AbstractFrmNodeOperation.this.execute(definition, session, timeout);
                        // A failure response reports its text when present, otherwise its
                        // exception. With neither set, no error message is raised.
                        if (!response.isOK()) {
                            stopProgressMonitor();
                            if (response.getText() != null) {
                                raiseSLMessageError(response.getText(), session);
                            } else if (response.getException() != null) {
                                // but if an error STILL occurred  ( a failure response )
                                raiseSLMessageError(response.getException(), session);
                            }
                        }
                    } catch (Exception e) {
                        // This also catches a failure thrown by raiseSLMessageError in the
                        // response branch, which is then raised again as an error message.
                        stopProgressMonitor();
                        raiseSLMessageError(e, session);
                    } finally {
                        // This runs even when a failure branch already stopped the monitor. The
                        // repeat call does nothing because stopProgressMonitor nulls the field.
                        stopProgressMonitor();
                        // this will clear any pending SLMessage
                        raiseSLMessage(null, session);
                        // Releases the logger state bound to this session on the worker thread, on
                        // every exit path.
                        SLOperationLogger.unsetCurrentSession(session);
                    }
                }
            };
            executor.start();

            // returns at once, the operation goes on in the background
            return new PseudoSLResponse();
        } else {
            checkBeforeExecute(definition, session);

            // this will NOT return until the operation is done
            return execute(definition, session, timeout);
        }
    }

    /**
     * Hook for subclasses. It runs on the calling thread before execute in both modes; the default
     * checks nothing.
     */
    protected void checkBeforeExecute(Definition stmt, final MFSession session) throws Exception {
    }

    /**
     * Hook for subclasses that does the actual work. In async mode it runs on the worker thread,
     * and a non-OK response is turned into an error message there. The default returns a plain
     * SLResponse.
     */
    protected SLResponse execute(Definition stmt, final MFSession session, long timeout)
            throws Exception {
        return new SLResponse();
    }

    /**
     * Nulling the field makes later stop, sleep and wake-up calls no-ops until a new monitor is
     * created.
     */
    protected void stopProgressMonitor () {
        if (progressMonitor!=null) {
            progressMonitor.stop();
            progressMonitor=null;
        }
    }

    protected void sleepProgressMonitor () {
        if (progressMonitor!=null)
            progressMonitor.sleep();
    }

    protected void wakeUpProgressMonitor () {
        if (progressMonitor!=null)
            progressMonitor.wakeUp();
    }

    /**
     * This method raises a deployment advisory with global scope.
     *
     * @param callable The runtime context instance.
     * @throws FabricException In case of an error.
     */
    protected static <T extends AbstractRuntimeContext> void raiseDeploymentAdvisory(T callable,
            DeploymentAdvisoryType type, String nodeName, String mnodeName) throws FabricException {
        try {
            FabricConnection fabricConnection = callable.getFabricConnection();
            // Only an AbstractFabricConnection can raise the advisory. Any other connection type,
            // including null, makes this call do nothing.
            if (fabricConnection instanceof AbstractFabricConnection) {
                DeploymentAdvisory da = new DeploymentAdvisory(type, nodeName, mnodeName);
                AbstractFabricConnection fc = (AbstractFabricConnection) fabricConnection;
                fc.raiseSystemAdvisory(da, EventScope.GLOBAL);
            }
        } catch (Exception exception) {
            // Every failure, checked or not, is wrapped in a FabricException with the original as
            // cause.
            throw new FabricException("Raising of asynchronous SLMessage failed.", exception);
        }
    }

    // #############################################################################################
    //  Helper methods                                                                             #
    // #############################################################################################

    /**
     * Returns the path of a frm file
     *
     * @param filePath The file path.
     * @return The frm file path.
     */
    protected static String createFrmPath(String filePath) {
        // The suffix check ignores case: "plan" becomes "plan.frm", "plan.FRM" is kept as is, and
        // "plan.txt" becomes "plan.txt.frm". A null path throws NullPointerException.
        if (!filePath.toLowerCase().endsWith(".frm")) {
            filePath += ".frm";
        }
        return filePath;
    }

    /**
     * Opens a FRM input stream
     *
     * @param session <tt>MFSession</tt> instance.
     * @param statement an instance of extended statement
     * @return The FRM input stream.
     * @throws Exception In case of an error.
     */
    protected InputStream openFrmInputStream(MFSession session, Definition statement) throws Exception {
        // Uses the file context held in the session's SL data.
        return openFrmInputStream(session, statement, session.getSLSessionData().getSLFileSessionContext());
    }

    /**
     * Opens a FRM input stream
     *
     * @param session <tt>MFSession</tt> instance.
     * @param statement an instance of extended statement
     * @param fileSessionContext The session file context instance.
     * @return The FRM input stream.
     * @throws Exception In case of an error.
     */
    protected InputStream openFrmInputStream(MFSession session, final Definition statement,
             SLFileSessionContext fileSessionContext) throws Exception {

        String frmPath = createFrmPath(statement.getFrmPath());

        SLFileInputStream inputStream =
                new SLFileInputStreamFactory().create(fileSessionContext, session, frmPath);

        // Only an IOException from open is rewrapped, keeping just its message and the resolved
        // .frm path. The IOException itself is not attached as cause.
        try {
            inputStream.open();
        } catch (IOException io) {
            throw new Exception("Opening FRM file '" + frmPath + "' failed. Cause: " + io.getMessage());
        }

        // The buffer size follows the session's transfer buffer size. Closing the returned stream
        // also closes the underlying FRM stream, and the caller owns it.
        return new BufferedInputStream(inputStream, session.getSLSessionData().getTransferBufferSize());
    }

     // #############################################################################################
     // operation definition                                                                       #
     // #############################################################################################

    public static class Definition extends AbstractSLStatement {

        private String nodeName;
        private String frmPath;
        private boolean isAsync = true;

        /**
         * The isAsync flag passed here decides whether invoke runs execute on a worker thread and
         * returns at once.
         */
        protected Definition(String operationName, String nodeName, String frmPath, boolean isAsync) {
            super(operationName);
            this.nodeName = nodeName;
            this.frmPath = frmPath;
            this.isAsync = isAsync;
        }

        public String getNodeName() {
            return nodeName;
        }

        public String getFrmPath() {
            return frmPath;
        }

        public boolean isAsync () {
            return isAsync;
        }
    }
}
