package com.alvitra.runtime;

import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;
import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.repository.cli.RepositoryAccessor;
import com.alvitra.runtime.mf.operation.DescribeMlmRuntimeOperation;
import com.alvitra.runtime.mf.operation.ImportMlmOperation;
import com.alvitra.runtime.mf.operation.MergeFilesOperation;
import com.alvitra.runtime.mf.operation.dropbox.ShareFileDropBoxOperation;
import com.alvitra.runtime.mf.operation.scheduler.DescribeSchedulerOperation;
import com.alvitra.runtime.mf.operation.scheduler.SelectSchedulerSetOperation;
import com.alvitra.runtime.mf.operation.scheduler.metaset.AlterMetasetOperation;
import com.alvitra.runtime.mf.operation.scheduler.metaset.CreateMetasetOperation;
import com.alvitra.runtime.mf.operation.scheduler.metaset.DescribeMetasetOperation;
import com.alvitra.runtime.mf.operation.scheduler.tasklist.AddActionTaskToListOperation;
import com.alvitra.runtime.mf.operation.scheduler.tasklist.AddExceptionForTaskOperation;
import com.alvitra.runtime.mf.operation.scheduler.tasklist.AlterTaskListOperation;
import com.alvitra.runtime.mf.operation.trace.log.ExportLogOperation;
import com.alvitra.runtime.mf.operation.trace.log.ShowLogOperation;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sef.dropbox.DropBoxConnection;
import com.alvitra.sef.dropbox.DropBoxConnectionService;
import com.alvitra.sef.dropbox.DropBoxManager;
import com.alvitra.sef.dropbox.dsl.AbstractDropBoxConnectionOperation;
import com.alvitra.sef.dropbox.dsl.DropBoxPathParameter;
import com.alvitra.sef.dropbox.dsl.MputDropBoxOperation;
import com.alvitra.sef.dropbox.dsl.PutDropBoxOperation;
import com.alvitra.sef.dropbox.dsl.RenameDropBoxOperation;
import com.alvitra.sef.dropbox.dsl.RmDropBoxOperation;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.sef.scheduler.Scheduler;
import com.alvitra.sef.scheduler.SchedulerImpl;
import com.alvitra.sef.security.Group;
import com.alvitra.sef.security.SecurityContext;
import com.alvitra.sef.security.User;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.DSLStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The context of a running node, on which its management operations are called. Its repository
 * lies in {@code repository} under the install root (the setting {@value #INSTALL_ROOT}, default the
 * working directory).
 * <p>
 * Its operation layer runs management statements on this node: a statement is run by the
 * registered operation whose syntax it matches, in the management session given (a local one
 * for the SLANG tool and the scheduler). A drop box operation runs on a connection to the drop
 * box its path names ({@code dropbox://<dropbox name>/<path>}).
 */
public class RuntimeContext extends FabricContext implements SLCallable {
    public static final String INSTALL_ROOT = "alvitra.install.root";

    private static RuntimeContext instance;

    private final DropBoxManager dropBoxManager = new DropBoxManager(getName());

    private List<AbstractDSLOperation<?>> operations;
    private NodeScheduler scheduler;

    private RuntimeContext() {
        super("node", new SecurityContext(new User("sysadmin", new Group("Admins", true))));
    }

    /** The context of the node this JVM runs. */
    public static synchronized RuntimeContext getInstance() {
        if (instance == null) {
            instance = new RuntimeContext();
        }
        return instance;
    }

    /**
     * The node's run level; 4 is a node that runs, and a node context exists only in a node that
     * has started.
     */
    public int getRunLevel() {
        return 4;
    }

    /** The drop boxes of this node. */
    public DropBoxManager getDropBoxManagerRemote() {
        return dropBoxManager;
    }

    /** The class loader the node's classes and services are loaded from. */
    public ClassLoader getSystemClassLoaderChain() {
        return RuntimeContext.class.getClassLoader();
    }

    public PackageManifestManager getPackageManifestManager() {
        return new PackageManifestManager(getSystemClassLoaderChain());
    }

    public ServiceManager getServiceManager() {
        return new ServiceManager(getRepositoryAccessor());
    }

    /** The node's scheduler as the node's user sees it; it starts on this context when first asked for. */
    public Scheduler getScheduler() {
        return getScheduler(getUserName());
    }

    /** The node's scheduler as the user sees it. */
    public synchronized Scheduler getScheduler(String userName) {
        if (scheduler == null) {
            NodeScheduler started = new NodeScheduler();
            try {
                started.start(this);
            } catch (Exception exception) {
                throw new IllegalStateException("The scheduler cannot start: " + exception.getMessage(), exception);
            }
            scheduler = started;
        }
        return scheduler.forUser(userName);
    }

    /** The scheduler component as the node runs it (its constructor and views are the node's). */
    private static class NodeScheduler extends SchedulerImpl {
        Scheduler forUser(String userName) {
            return getScheduler(userName);
        }
    }

    /** The node's management operations, in the order statements are matched against them. */
    public synchronized List<AbstractDSLOperation<?>> getOperations() {
        if (operations == null) {
            operations = new ArrayList<>();
            registerOperation(new MergeFilesOperation());
            registerOperation(new ShowLogOperation<>(false));
            registerOperation(new ExportLogOperation<>(false));
            registerOperation(new ImportMlmOperation());
            registerOperation(new DescribeMlmRuntimeOperation());
            operations.add(new ShareFileDropBoxOperation());
            operations.add(new PutDropBoxOperation());
            operations.add(new RmDropBoxOperation());
            operations.add(new RenameDropBoxOperation());
            operations.add(new MputDropBoxOperation());
            registerOperation(new DescribeSchedulerOperation());
            registerOperation(new CreateMetasetOperation());
            registerOperation(new AlterMetasetOperation());
            registerOperation(new DescribeMetasetOperation());
            registerOperation(new SelectSchedulerSetOperation());
            registerOperation(new AlterTaskListOperation());
            registerOperation(new AddActionTaskToListOperation());
            registerOperation(new AddExceptionForTaskOperation());
        }
        return operations;
    }

    /** Adds an operation of this node, run on this context. */
    public synchronized void registerOperation(AbstractDSLOperation<? super RuntimeContext> operation) {
        operation.setCallable(this);
        getOperations().add(operation);
    }

    /** The operation whose syntax the statement matches, or null. */
    public AbstractDSLOperation<?> getOperation(String statement) {
        String[] words = statement.trim().split("\\s+");
        for (AbstractDSLOperation<?> operation : getOperations()) {
            if (operation.getSyntax().matches(words)) {
                return operation;
            }
        }
        return null;
    }

    /** Runs the statement in the session; a statement no operation matches is refused. */
    @SuppressWarnings("unchecked")
    public synchronized SLResponse execute(String statement, MFSession session, long timeout) throws Exception {
        AbstractDSLOperation<?> operation = getOperation(statement);
        if (operation == null) {
            throw new ParsingException("Unknown command '" + statement.trim() + "'.");
        }
        DSLStatement dsl = operation.getSyntax().parse(statement.trim().split("\\s+"));
        if (operation instanceof AbstractDropBoxConnectionOperation) {
            if (!dsl.existsParameter(DropBoxPathParameter.DROPBOX_NAME)) {
                throw new ParsingException("No drop box named: give the path as dropbox://<dropbox name>/<path>.");
            }
            ((AbstractDropBoxConnectionOperation<DropBoxConnectionService>) operation).setCallable(
                    new DropBoxConnection(dropBoxManager, dsl.getParameter(DropBoxPathParameter.DROPBOX_NAME).getValue()));
        }
        return operation.invoke(operation.convertDslToSl(dsl), session, timeout);
    }

    /** The node's XML serializer. */
    public XSerializer getXSerializer() {
        return XSerializerFactory.getInstance().createSerializer(getName());
    }

    /** The node's JSON serializer (type notation). */
    public JSONSerializer getJSONSerializer() {
        return JSONSerializerFactory.getInstance().createSerializer(getName(), JsonNotation.TYPE);
    }

    public RepositoryAccessor getRepositoryAccessor() {
        return new RepositoryAccessor(new File(System.getProperty(INSTALL_ROOT, "."), "repository"));
    }
}
