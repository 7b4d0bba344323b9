package com.alvitra.sef.scheduler;

import com.alvitra.Trace;
import com.alvitra.ds.AbstractDataspace;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.lib.selector.SelectorFormatException;
import com.alvitra.lib.selector.parser.SelectorParser;
import com.alvitra.lib.utils.MacroProcessor;
import com.alvitra.lib.utils.StringUtils;
import com.alvitra.lib.utils.TimeWindow;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.event.AcknowledgementEvent;
import com.alvitra.sdo.event.EventDatagramFactory;
import com.alvitra.sdo.event.MailEvent;
import com.alvitra.sdo.operation.Operation;
import com.alvitra.sef.EventConsumer;
import com.alvitra.sef.EventReceiver;
import com.alvitra.sef.FabricComponent;
import com.alvitra.sef.FabricEventListener;
import com.alvitra.sef.dispatcher.AbstractSchedulerImpl;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.security.ComponentOwner;
import com.alvitra.sef.security.Group;
import com.alvitra.sef.security.User;
import com.alvitra.sef.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;

/**
 * This is an internal class which provides access to various
 * system resources while processing particular requests.
 */
public class SchedulerImpl extends AbstractSchedulerImpl {

	/**
	 * Scheduler parameters.
	 */
	private Map <String, String> parameters = new HashMap <String, String> ();

	/**
	 * Scheduler database store.
	 */
	private transient SchedulerStore store;

	/**
	 * Processes the internal parameters in a String value.
	 */
	private transient MacroProcessor macroProcessor;

	/**
	 * JSON serializer of Scheduler messages in notification mails.
	 */
	private transient JSONSerializer emailSerializer;

	/**
	 * Current state of Scheduler.
	 */
	private transient SchedulerState state = SchedulerState.NOT_INITIALIZED;

	/**
	 * Mutex to synchronize all operations.
	 */
	private transient Object mutex = new Object();

	/**
	 * Mutex to synchronize all operations with templates.
	 */
	private transient Object templateMutex = new Object();

	/**
	 * Start of Template name.
	 */
	private static final String TEMPLATE_START = "$t:{";

	/**
	 * End of Template name.
	 */
	private static final String TEMPLATE_END = "}";

	/**
	 * Name of default Template.
	 */
	private static final String DEFAULT_TEMPLATE_NAME = "Default";

	/**
	 * Default value of the 'notify.subject' template.
	 */
	private static final String DEFAULT_NOTIFY_SUBJECT_TEMPLATE_VALUE =
		"[$gvar:(SYS.system)] [$gvar:(SYS.sys_type)] [@nodeName] [@advisoryType]" +
		" [JOB:@jobName] Scheduler Status";

	/**
	 * Default value of the 'notify.body' template.
	 */
	private static final String DEFAULT_NOTIFY_BODY_TEMPLATE_VALUE =
		"@fullAdvisory";

	/**
	 * Default value of the subject and body parameters.
	 */
	private static final String DEFAULT_TEMPLATE_PARAMETER =
		TEMPLATE_START + DEFAULT_TEMPLATE_NAME + TEMPLATE_END;

	//////////////////////////
	// CONSTRUCTOR
	//////////////////////////

	/**
	 * Default constructor.
	 */
	protected SchedulerImpl() {
	}

	/**
	 * Initializes the Email serializer.
	 */
	protected void initEmailSerializer(final JSONSerializer emailSerializer) {
		// The pretty-printing variant is what is kept and later used to serialize advisories for
		// @fullAdvisory. This must run before any mail that carries an advisory is resolved.
		this.emailSerializer = emailSerializer.withPrettyPrint(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void init() throws Exception {
		// The mutexes and the macro processor are transient, and Java does not run field
		// initializers on deserialization. They are recreated here so that a deserialized instance
		// never synchronizes on null.
		super.init();
		state = SchedulerState.INITIALIZING;
		macroProcessor = new MacroProcessor();
		mutex = new Object();
		templateMutex = new Object();
		// A store failure during normal init does not propagate. initStore leaves the Scheduler
		// SUSPENDED, and recover() can retry later.
		initStore(false);
	} //init

	/**
	 * Initializes the Scheduler store.
	 */
	private void initStore(final boolean recovery) throws Exception {
		// A fresh store is created on every call. Templates are initialized in the same step, so a
		// successful init or recovery always leaves both default notify templates present.
		try {
			store = new SchedulerStore(this);
			store.init();
			initTemplates();

		} catch (final Exception eException) {
			// During recovery the failure is rethrown to the caller of recover(). The state stays
			// SUSPENDED because open() is never reached, so recovery can be retried.
			if (recovery) {
				Trace.logError(this, "Scheduler recovery failed.");
				throw eException;

			} else {
				// Suspending here makes checkState() reject every guarded operation until
				// recover() succeeds.
				setState(SchedulerState.SUSPENDED);
				Trace.logException(this, eException, true);
				Trace.logError(this, "Initialization of Scheduler failed.");
			}
		}
	} //initStore

	//////////////////////////
	// MAIN LIFE CYCLE
	//////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void open() {
		// Opening the store and switching to ACTIVE happen under the same lock that guarded
		// operations take, so none of them sees ACTIVE before the store is open.
		synchronized (mutex) {
			store.open();
			state = SchedulerState.ACTIVE;
		}
	} //open

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void destroy() {
		synchronized (mutex) {
			// DESTROYING is set first so that checkState() rejects new operations while the store
			// is torn down. Nulling the store makes a second destroy() skip it.
			state = SchedulerState.DESTROYING;
			if (store != null) {
				store.destroy();
				store = null;
			}

			super.destroy();
			state = SchedulerState.DESTROYED;
		}
	} //destroy

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Scheduler getScheduler(final String session) {
		// Each call returns a new proxy bound to the given session. Rights are evaluated per call
		// through that session.
		return new SchedulerProxy(this, session);
	} //getScheduler

	//////////////////////////
	// STATE MANAGEMENT
	//////////////////////////

	/**
	 * Sets current Scheduler state.
	 */
	protected void setState(final SchedulerState state) {
		this.state = state;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected SchedulerState getState() {
		return state;
	}

	/**
	 * Checks that Scheduler is in the <i>ACTIVE</i> state.
	 */
	protected void checkState() throws SchedulerException {
		// Every state other than ACTIVE is rejected, including INITIALIZING and SUSPENDED.
		if (state != SchedulerState.ACTIVE)
			throw new SchedulerException(6151,
					"Scheduler not active (in " + state + " state).");
	} //checkState

	/**
	 * Recovers Scheduler after certain exception.
	 */
	@Override
	protected void recover() throws Exception {
		// Recovery is allowed only from SUSPENDED. It re-creates the store and reopens it under
		// the main mutex, so no guarded operation interleaves with it.
		synchronized (mutex) {
			if (state != SchedulerState.SUSPENDED)
				throw new SchedulerException(6151,
						"Scheduler not in SUSPENDED state.");

			Trace.logInfo(this, "Scheduler Recovery...");
			initStore(true);
			open();
			Trace.logInfo(this, "Scheduler recovered.");
		}
	} //recover

	//////////////////////////
	// PARAMETER MANAGEMENT
	//////////////////////////

	/**
	 * Creates the parameters map if it is missing and saves it.
	 */
	private void initParameters() {
		// The map is saved only when it had to be created. An existing map, even an empty one, is
		// left as is.
		boolean bNeedSave = false;
		if (parameters == null) {
			parameters = new HashMap <String, String> ();
			bNeedSave = true;
		}

		if (bNeedSave)
			update();
	} //initParameters

	/**
	 * Sets default parameter if it is not present yet.
	 *
	 * @param  sParameterName   Parameter name.
	 * @param  sDefaultValue    Default value.
	 *
	 * @return True - if parameter was added.
	 */
	@SuppressWarnings("unused")
	private boolean setDefaultParameter(final String sParameterName,
			final String sDefaultValue) {
		if (!parameters.containsKey(sParameterName)) {
			parameters.put(sParameterName, sDefaultValue);
			return true;
		}
		return false;
	} //setDefaultParameter

	/**
	 * Gets Scheduler parameter value.
	 */
	String getParameter(final String parameterName) {
		return parameters.get(parameterName);
	} //getParameter

	/**
	 * Gets resolved Scheduler parameter value.
	 *
	 * @param  parameterName     Parameter name.
	 *
	 * @return Parameter value after internal macros processing.
	 */
	String getResolvedParameter(final String parameterName) {
		// The value is passed through the macro processor every time it is read. Stored values
		// keep their macros unexpanded.
		return macroProcessor.process(parameters.get(parameterName));
	} //getResolvedParameter

	/**
	 * Sets Scheduler parameter value.
	 *
	 * @throws <tt>SchedulerException</tt> if <tt>parameterName</tt> is not
	 *             defined or User has insufficient rights.
	 */
	void setParameter(final String parameterName,
			final String parameterValue,
			final String session) throws SchedulerException {

		synchronized (mutex) {
			final String oldValue = getParameter(parameterName);
			// Only parameters that already exist can be set. There is no way to add a new
			// parameter through this method.
			if (oldValue == null)
				throw new SchedulerException(6008,
						"Unknown Scheduler parameter '" + parameterName + "'.");

			// An unchanged value is a no-op and needs no rights. Only a real change requires an
			// administrator and triggers a save. A null new value counts as a change.
			if (!oldValue.equals(parameterValue)) {
				if (!getUser(session).isAdministrator())
					throwInsufficientRights("User '" + session + "' has insufficient rights for this operation.");
				parameters.put(parameterName, parameterValue);
				update();
			}
		}
	} //setParameter

	/**
	 * Gets list of Scheduler parameters.
	 */
	List <String> listParameters() {
		// A copy of the key set is returned, so callers cannot alter the parameter map through it.
		return new ArrayList <String> (parameters.keySet());
	}

	//////////////////////////
	// TIME WINDOW MANAGEMENT
	//////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addTimeWindow(final TimeWindow timeWindow) throws SchedulerException {
		super.addTimeWindow(timeWindow);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doAddTimeWindow(final TimeWindow timeWindow) throws SchedulerException {
		store.addTimeWindow(timeWindow);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void removeTimeWindow(final String timeWindowName) throws SchedulerException {
		super.removeTimeWindow(timeWindowName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doRemoveTimeWindow(final String timeWindowName) throws SchedulerException {
		return store.removeTimeWindow(timeWindowName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setTimeWindow(final TimeWindow timeWindow) throws SchedulerException {
		super.setTimeWindow(timeWindow);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doSetTimeWindow(final TimeWindow timeWindow) throws SchedulerException {
		return store.setTimeWindow(timeWindow);
	}

	/**
	 * Checks whether a TimeWindow object exists in this Scheduler.
	 *
	 * @param  timeWindowName    TimeWindow object name.
	 *
	 * @return <tt>true</tt> if this TimeWindow object exists in Scheduler, otherwise <tt>false</tt>.
	 */
	boolean existsTimeWindow(final String timeWindowName) {
		return store.existsTimeWindow(timeWindowName);
	} //existsTimeWindow

	/**
	 * Gets a TimeWindow by name.
	 */
	TimeWindow getTimeWindow(final String timeWindowName) {
		return store.getTimeWindow(timeWindowName);
	} //getTimeWindow

	/**
	 * Gets all TimeWindow objects.
	 */
	List <TimeWindow> getTimeWindows() {
		return store.getTimeWindows();
	} //getTimeWindows

	/**
	 * Gets list of TimeWindow names.
	 */
	List <String> listTimeWindows() {
		return store.listTimeWindows();
	} //listTimeWindows

	/**
	 * Gets all TimeWindows as a Map.
	 */
	@Override
	protected Map <String, TimeWindow> getTimeWindowsMap() {
		return store.getTimeWindowMap();
	} //getTimeWindowsMap

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void synchronizeTimeWindowsInSysplex(
			final Map <String, TimeWindow> bcastTimeWindowMap,
			final boolean addOnly) throws SchedulerException {

		// With addOnly, no existing Time Window is removed. Only windows from the broadcast map
		// are added.
		if (!addOnly) //remove Time Windows not present in broadcast map
			Utils.removeAll(bcastTimeWindowMap, store.getTimeWindowMap());

		//add all new Time Windows from broadcast map
		for (final TimeWindow timeWindow : bcastTimeWindowMap.values())
			store.addTimeWindow(timeWindow);
	} //synchronizeTimeWindowsInSysplex

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void synchronizeTimeWindowsInNode(final Map <String, TimeWindow> timeWindowMap)
			throws SchedulerException {

		for (final TimeWindow timeWindow : timeWindowMap.values())
			store.addOrUpdateTimeWindow(timeWindow);
	} //synchronizeTimeWindowsInNode

	//////////////////////////
	// METASET MANAGEMENT
	//////////////////////////

	/**
	 * Creates new Metaset object.
	 */
	Metaset createMetaset(final String metasetName,
			final String description,
			final Map <String, Object> valueMap,
			final boolean isStatic,
			final String session) throws SchedulerException {

		// Name check, creation and store insert all happen under the mutex, so two concurrent
		// creates with the same name cannot both pass checkMetasetName.
		synchronized (mutex) {
			checkState();
			checkMetasetName(metasetName);

			// The owner is the session user's name.
			final Metaset metaset = new Metaset(metasetName, getUser(session).getName().toString(), isStatic);
			metaset.setDescription(description);
			metaset.addPredefinedValues(valueMap, false);
			metaset.init(this);
			addMetaset(metaset);
			// The caller gets a clone. Later changes to the returned object do not touch the
			// stored Metaset.
			return doCopy(metaset);
		}
	} //createMetaset

	/**
	 * Checks Metaset name.
	 */
	private void checkMetasetName(final String metasetName) throws SchedulerException {
		checkName(metasetName);
		if (store.existsMetaset(metasetName))
			throw new SchedulerException(6154,
					Metaset.getPrintName(metasetName) + " already exists.");
	} //checkMetasetName

	/**
	 * Adds new Metaset.
	 */
	private void addMetaset(final Metaset metaset) throws SchedulerException {
		// The OID is regenerated until no stored Metaset has it. Name uniqueness has already been
		// checked separately.
		while (store.existsMetaset(metaset.getOID()))
			metaset.setOID(); //generate new OID

		store.addMetaset(metaset);
	} //addMetaset

	/**
	 * Updates Metaset.
	 */
	Metaset updateMetaset(final String originalName,
			final String newDescription,
			final Map <String, Object> newValueMap,
			final Boolean newIsStatic,
			final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			// Throws 6153 when the Metaset is missing, and fails the owner rights check before
			// anything is modified.
			final Metaset dbMetaset = getExistingMetaset(originalName, getUser(session));
			dbMetaset.setDescription(newDescription);
			dbMetaset.addPredefinedValues(newValueMap, true);
			dbMetaset.setStatic(newIsStatic);
			dbMetaset.onUpdate();

			store.updateMetaset(dbMetaset);
			return doCopy(dbMetaset);
		}
	} //updateMetaset

	/**
	 * Gets Metaset from store.
	 */
	private Metaset getExistingMetaset(final String metasetName,
			final User sessionUser) throws SchedulerException {

		final Metaset metaset = doGetMetaset(metasetName);
		if (metaset == null)
			throw new SchedulerException(6153,
					Metaset.getPrintName(metasetName) + " does not exist.");
		return checkRights(sessionUser, metaset);
	} //getExistingMetaset

	/**
	 * Drops Metaset.
	 */
	void dropMetaset(final String metasetName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final Metaset metaset = doGetMetaset(metasetName);
			// Dropping an unknown Metaset is silently ignored. For an existing one, administrator
			// rights are required.
			if (metaset != null) {
				checkRights(session);
				// A Metaset still referenced by a Task List (by OID) or a Dataspace (by name)
				// cannot be dropped.
				if (hasAssociatedTaskList(metaset) || hasAssociatedDataspace(metaset))
					throw new SchedulerException(6152,
							metaset.getPrintName()
									+ " attached at least to one Task List or Dataspace and cannot be dropped.");
				store.removeMetaset(metaset.getOID());
			}
		}
	} //dropMetaset

	/**
	 * Checks whether a Metaset object exists in this Scheduler.
	 *
	 * @param  metasetName       Metaset object name.
	 *
	 * @return <tt>true</tt> if this Metaset object exists in Scheduler, otherwise <tt>false</tt>.
	 */
	public boolean existsMetaset(final String metasetName) {
		return store.existsMetaset(metasetName);
	} //existsMetaset

	/**
	 * Gets Metaset by name.
	 */
	public Metaset getMetaset(final String metasetName) {
		return doCopy(doGetMetaset(metasetName));
	} //getMetaset

	/**
	 * Gets Metaset by OID.
	 */
	public Metaset getMetaset(final UUID metasetOID) {
		return doCopy(doGetMetaset(metasetOID));
	} //getMetaset

	/**
	 * Gets list of Metaset objects.
	 */
	public List <Metaset> getMetasets() {
		return store.getMetasets().stream()
				.map(metaset -> doCopy(metaset))
				.collect(Collectors.toList());
	} //getMetasets

	/**
	 * Gets list of Metaset names.
	 */
	public List <String> listMetasets() {
		return store.listMetasetNames();
	} //listMetasets

	/**
	 * Gets Metaset by OID.
	 */
	Metaset doGetMetaset(final UUID metasetOID) {
		return store.getMetaset(metasetOID);
	} //doGetMetaset

	/**
	 * Gets Metaset by name.
	 */
	Metaset doGetMetaset(final String metasetName) {
		return store.getMetaset(metasetName);
	} //doGetMetaset

	/**
	 * Does copying of Metaset object for external access.
	 */
	Metaset doCopy(final Metaset source) {
		// Null passes through as null, so lookups of unknown names return null rather than
		// throwing.
		return source != null ? source.clone() : null;
	} //doCopy

	/**
	 * Gets true if currently Metaset is used by at least one Task List, otherwise - false.
	 */
	private boolean hasAssociatedTaskList(final Metaset metaset) {
		return store.getTaskLists().stream()
				.anyMatch(taskList -> Utils.equalsNullSafe(taskList.getMetasetOID(), metaset.getOID()));
	} //hasAssociatedTaskList

	/**
	 * Gets true if currently Metaset is used by at least one Dataspace, otherwise - false.
	 */
	private boolean hasAssociatedDataspace(final Metaset metaset) {
		// The cast assumes every dataspace returned by the manager is an AbstractDataspace.
		return getContext().getDataspaceManager().getDataspaces().stream()
				.anyMatch(dataspace -> Utils.equalsNullSafe(
						((AbstractDataspace) dataspace).getMetasetName(), metaset.getName()));
	} //hasAssociatedDataspace

	//////////////////////////
	// TASK LIST MANAGEMENT
	//////////////////////////

	/**
	 * Creates new TaskList object.
	 */
	TaskList createTaskList(final String taskListName,
			final String source,
			final String session) throws SchedulerException {
		return doCreateTaskList(taskListName, source, null, false, session);
	} //createTaskList

	/**
	 * Creates new TaskList object.
	 */
	TaskList createTaskList(final String taskListName,
			final TaskList source,
			final boolean asModel,
			final String session) throws SchedulerException {
		return doCreateTaskList(taskListName, null, source, asModel, session);
	} //createTaskList

	/**
	 * Creates new TaskList object by name or as a copy of existing TaskList.
	 *
	 * @throws <tt>SchedulerException</tt> if TaskList name is already used, or source TaskList
	 *             not found and cannot be created.
	 */
	private TaskList doCreateTaskList(final String taskListName,
			final String source,
			final TaskList sourceObject,
			final boolean asModel,
			final String session) throws SchedulerException {

		synchronized (mutex) {
			checkState();
			checkTaskListName(taskListName);

			// When copying by name, the source is looked up in the store and must exist (6135).
			// When copying from an object, that object is used as given.
			final TaskList taskList = createTaskListInstance(taskListName, source, sourceObject,
					asModel, getUser(session).getName().toString());

			taskList.init(this);
			addTaskList(taskList);
			// The returned TaskList is a session-bound copy, not the stored instance.
			return doCopy(taskList, session);
		}
	} //doCreateTaskList

	/**
	 * Creates TaskList instance.
	 */
	private TaskList createTaskListInstance(final String taskListName,
			final String source,
			TaskList sourceObject,
			final boolean asModel,
			final String owner) throws SchedulerException {

		// A source name takes precedence over a source object. createTaskList passes only one of
		// them.
		if (source != null) {
			sourceObject = doGetTaskList(source);
			if (sourceObject == null)
				throw new SchedulerException(6135,
						TaskList.getPrintName(source) + " does not exist.");
		}

		//if source of the copy is specified create copy, otherwise create new Task List
		return sourceObject != null ? new TaskList(taskListName, sourceObject, asModel, owner) : new TaskList(
				taskListName, owner);
	} //createTaskListInstance

	/**
	 * Adds TaskList to Scheduler store after general checks and initialization.
	 */
	private void addTaskList(final TaskList taskList) throws SchedulerException {
		//generate new OID until it is unique
		while (store.existsTaskList(taskList.getOID()))
			taskList.setOID(); //generate new OID

		store.addTaskList(taskList);
	} //addTaskList

	/**
	 * Checks TaskList name.
	 */
	private void checkTaskListName(final String taskListName) throws SchedulerException {
		checkName(taskListName);
		if (store.existsTaskList(taskListName))
			throw new SchedulerException(6136,
					TaskList.getPrintName(taskListName) + " already exists.");
	} //checkTaskListName

	/**
	 * Drops TaskList.
	 */
	void dropTaskList(final String taskListName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			// An unknown Task List is silently ignored. Rights are checked only when it exists.
			final TaskList taskList = getTaskListOrNull(taskListName, session);
			if (taskList != null) {
				// Only a DISABLED Task List can be dropped.
				if (taskList.getState() != TaskListState.DISABLED)
					throw new SchedulerException(6138,
							taskList.getPrintName() + " is enabled and cannot be dropped.");

				// The entry is removed from the store before onDrop() is called on the instance.
				store.removeTaskList(taskList.getOID());
				taskList.onDrop();
			}
		}
	} //dropTaskList

	/**
	 * Updates TaskList definition.
	 */
	void updateTaskList(final TaskList source, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final User sessionUser = getUser(session);
			// The stored Task List is found by the OID of the source, not by its name.
			final TaskList taskList = getExistingTaskList(source.getOID(), sessionUser);
			// Updates are refused while the Task List is enabled. The definition is copied from
			// the source and then saved; store failures propagate here, unlike in doUpdate.
			taskList.checkDisabled();
			taskList.update(source);
			doUpdateWithException(taskList);
		}
	} //updateTaskList

	/**
	 * Set owner of TaskList.
	 */
	void setTaskListOwner(final String taskListName,
			final String ownerName,
			final String session) throws SchedulerException {

		synchronized (mutex) {
			checkState();
			final User sessionUser = getUser(session);
			// Only administrators may assign an owner. getOwner also resolves the new owner name.
			final ComponentOwner newOwner = getOwner(sessionUser, ownerName);
			final TaskList taskList = getExistingTaskList(taskListName, sessionUser);
			final ScheduledJob job = taskList.getJob();
			// A Job using this Task List keeps working only if its owner has rights over the new
			// Task List owner; otherwise the change is refused.
			if ((job != null) && (!hasRights(job.getOwner(), newOwner)))
				throwInsufficientRights(TaskList.getPrintName(taskListName) + " is set for "
						+ AbstractJob.getPrintName(job.getName())
						+ ". Owner of this Job has insufficient rights compared to the new owner of the Task List.");

			taskList.setOwner(newOwner);
		}
	} //setTaskListOwner

	/**
	 * Enables TaskList.
	 */
	void enableTaskList(final String taskListName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			getExistingTaskList(taskListName, session).enable();
		}
	} //enableTaskList

	/**
	 * Disables TaskList.
	 */
	void disableTaskList(final String taskListName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			getExistingTaskList(taskListName, session).disable();
		}
	} //disableTaskList

	/**
	 * Checks whether a TaskList object exists in this Scheduler.
	 *
	 * @param  taskListName      TaskList object name.
	 *
	 * @return <tt>true</tt> if this TaskList object exists in Scheduler, otherwise <tt>false</tt>.
	 */
	boolean existsTaskList(final String taskListName) {
		return store.existsTaskList(taskListName);
	} //existsTaskList

	/**
	 * Gets TaskList by name.
	 */
	TaskList getTaskList(final String taskListName, final String session) {
		return doCopy(doGetTaskList(taskListName), session);
	} //getTaskList

	/**
	 * Gets TaskList by OID.
	 */
	TaskList getTaskList(final UUID taskListOID, final String session) {
		return doCopy(doGetTaskList(taskListOID), session);
	} //getTaskList

	/**
	 * Gets list of TaskList objects.
	 */
	List <TaskList> getTaskLists(final String session) {
		return store.getTaskLists().stream()
				.map(taskList -> doCopy(taskList, session))
				.collect(Collectors.toList());
	} //getTaskLists

	/**
	 * Gets list of TaskList names.
	 */
	List <String> listTaskListNames() {
		return store.listTaskListNames();
	} //listTaskListNames

	/**
	 * Directly executes Task List.
	 */
	TaskListState executeTaskList(final String taskListName,
			final Metaset metaset,
			final ExecutionListener executionListener,
			final Date untilDate,
			final String session) throws SchedulerException {

		// Preparation runs under the mutex, but executeDirect runs after it is released, so a long
		// execution does not block other Scheduler operations.
		final TaskList taskList = prepareExecution(taskListName, metaset, session, untilDate);
		return taskList.executeDirect(executionListener);
	} //executeTaskList

	/**
	 * Directly executes Task.
	 */
	TaskListState executeTask(final String taskListName,
			final String taskName,
			final Metaset metaset,
			final ExecutionListener executionListener,
			final Date untilDate,
			final String session) throws SchedulerException {

		final AbstractTask task = prepareExecution(taskListName, taskName, metaset, session, untilDate);
		return task.executeDirect(executionListener);
	} //executeTask

	/**
	 * Interface used to prepare object for execution before starting.
	 */
	private interface ExecutableObjectPreparer {
		AbstractExecutableObject prepare() throws SchedulerException;
	} //ExecutableObjectPreparer

	/**
	 * Prepares object for execution and starts execution in the separate thread.
	 */
	private String startObject(final ExecutableObjectPreparer preparer,
			final String session,
			final String entity) throws SchedulerException {
		// Preparation, including state and rights checks, runs in the caller's thread, so its
		// exceptions reach the caller. Only the execution itself moves to the new thread.
		final AbstractExecutableObject object = preparer.prepare();
		// The EID is taken before the thread starts, so it is available to the caller even if
		// execution has not begun.
		final String eid = object.getEID().toString();
		executeInThread(object, entity);
		return eid;
	} //startObject

	/**
	 * Executes Task List in separate thread.
	 */
	String startTaskList(final String taskListName,
			final Metaset metaset,
			final Date untilDate,
			final String session) throws SchedulerException {

		return startObject(() -> prepareExecution(taskListName, metaset, session, untilDate), session, "TaskList");
	} //startTaskList

	/**
	 * Executes Task in separate thread.
	 */
	String startTask(final String taskListName,
			final String taskName,
			final Metaset metaset,
			final Date untilDate,
			final String session) throws SchedulerException {

		return startObject(() -> prepareExecution(taskListName, taskName, metaset, session, untilDate), session, "Task");
	} //startTask

	/**
	 * Prepares Task List object for execution.
	 */
	private TaskList prepareExecution(final String taskListName,
			final Metaset metaset,
			final String session,
			final Date untilDate) throws SchedulerException {

		synchronized (mutex) {
			checkState();
			final TaskList taskList = getExistingTaskList(taskListName, session);
			prepareExecution(taskList, metaset, session, null, null, untilDate);
			return taskList;
		}
	} //prepareExecution

	/**
	 * Prepares Task object for execution.
	 */
	private AbstractTask prepareExecution(final String taskListName,
			final String taskName,
			final Metaset metaset,
			final String session,
			final Date untilDate) throws SchedulerException {

		synchronized (mutex) {
			checkState();
			final TaskList taskList = getExistingTaskList(taskListName, session);
			final AbstractTask task = getExistingTask(taskList, taskName);
			prepareExecution(task, metaset, session, null, null, untilDate);
			return task;
		}
	} //prepareExecution

	/**
	 * Prepares Task List or Task for execution.
	 */
	void prepareExecution(final AbstractExecutableObject worker,
			final Metaset metaset,
			final String session,
			final ExecutionMode mode,
			final Date startDate,
			final Date untilDate) throws SchedulerException {
		// The mutex is reentrant, so callers that already hold it can call this method.
		synchronized (mutex) {
			worker.prepareExecution(metaset, session, mode, startDate, untilDate);
		}
	} //prepareExecution

	/**
	 * Creates thread for executing Task List or Task directly.
	 */
	private void executeInThread(final AbstractExecutableObject worker,
			final String entity) {
		// The worker waits 100 ms, marks the new thread as its execution thread and runs without a
		// listener. The caller has already received the EID.
		FabricThreadManager.getInstance().createThread(
				"FSYS:Scheduler.Executor:" + entity,
				"Directly executes a " + entity.toLowerCase() + ".",
				() -> {
					Utils.sleep(100L);
					worker.setExecutionThread();
					worker.executeDirect(null);
				}).start();
	} //executeInThread

	/**
	 * Stops execution of Task List.
	 */
	void stopTaskList(final String taskListName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final TaskList taskList = getExistingTaskList(taskListName, session);
			// Stopping a Task List or Task that is not running is rejected by checkRunning().
			taskList.checkRunning();
			taskList.stop();
		}
	} //stopTaskList

	/**
	 * Stops execution of Task.
	 */
	void stopTask(final String taskListName, final String taskName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final TaskList taskList = getExistingTaskList(taskListName, session);
			final AbstractTask task = getExistingTask(taskList, taskName);
			task.checkRunning();
			task.stop();
		}
	} //stopTask

	/**
	 * Completes executing Task.
	 */
	void completeTask(final String nodeName,
			final String taskListName,
			final String taskName,
			final String userName,
			final Map <String, Object> eventFacets,
			final boolean failed,
			final boolean expired) throws SchedulerException {

		// Builds the completion event and raises it with GLOBAL scope. nodeName and taskName are
		// optional and are set only when non-null. Any failure is wrapped as 6151.
		try {
			final SchedulerCompletionEvent event = (SchedulerCompletionEvent) EventDatagramFactory.getInstance()
					.createEvent("event.Scheduler.Completion");
			if (nodeName != null)
				event.setEventStringProperty("nodeName", nodeName);

			event.setEventStringProperty("listName", taskListName);
			if (taskName != null)
				event.setEventStringProperty("taskName", taskName);

			event.setEventStringProperty("userName", userName);
			event.setFailed(failed);
			event.setExpired(expired);

			// Each facet is copied onto the event as an object property. A null or empty map adds
			// nothing.
			if (MapUtils.isNotEmpty(eventFacets))
				for (final Map.Entry <String, Object> entry : eventFacets.entrySet())
					event.setObject(entry.getKey(), entry.getValue());

			raiseEvent(event, EventScope.GLOBAL);

		} catch (final Exception eException) {
			throw new SchedulerException(6151, eException);
		}
	} //completeTask

	/**
	 * Gets Task from Task List by name.
	 */
	private AbstractTask getExistingTask(final TaskList taskList,
			final String taskName) throws SchedulerException {

		// An unknown Task name raises 6145, naming the Task List.
		final AbstractTask task = (AbstractTask) taskList.getTask(taskName);
		if (task == null)
			throw new SchedulerException(6145,
					"Task [" + taskName + "] does not exist in " + taskList.getPrintName() + ".");
		return task;
	} //getExistingTask

	/**
	 * Does copying of TaskList object for external access.
	 */
	TaskList doCopy(final TaskList source, final String session) {
		// A copy is made for the given session. Null gives null.
		return source != null ? new TaskList(source, session) : null;
	} //doCopy

	/**
	 * Updates taskList in Scheduler store.
	 */
	void doUpdate(final TaskList taskList) {
		// Store failures are logged and swallowed here, so the calling execution path continues.
		// Use doUpdateWithException when the caller must see them.
		try {
			doUpdateWithException(taskList);

		} catch (final SchedulerException eException) {
			Trace.logException(this, eException, true);
			Trace.logError(this, "Update Task List [" + taskList.getOID() + "] failed.");
		}
	} //doUpdate

	/***
	 * Updates taskList in Scheduler store (internal variant).
	 */
	private void doUpdateWithException(final TaskList taskList) throws SchedulerException {
		synchronized (mutex) {
			store.updateTaskList(taskList);
		}
	} //doUpdateWithException

	//////////////////////////
	// TASK LIST EXECUTION
	//////////////////////////

	/**
	 * Adds Execution to Task List Execution Queue.
	 */
	void addExecution(final UUID taskListOID,
			final TaskListExecution execution,
			final long backlogInterval) throws SchedulerException {
		// New executions are accepted only while ACTIVE. Unlike most writes, this does not take
		// the mutex.
		checkState();
		store.addExecution(taskListOID, execution, backlogInterval);
	} //addExecution

	/**
	 * Gets Execution instance from Executions Queue.
	 */
	TaskListExecution getExecution(final UUID taskListOID, final UUID eid) throws SchedulerException {
		return store.getExecution(taskListOID, eid);
	} //getExecution

	/**
	 * Gets Execution instance from Executions Queue.
	 */
	TaskListExecution getExecution(final String taskListName, final UUID eid) throws SchedulerException {
		return getExecution(getExistingTaskListOID(taskListName), eid);
	} //getExecution

	/**
	 * Gets Execution instance from Executions Queue.
	 */
	TaskListExecution getExecution(final UUID taskListOID, final String eid) throws SchedulerException {
		// UUID.fromString throws IllegalArgumentException for a malformed execution id.
		return getExecution(taskListOID, UUID.fromString(eid));
	} //getExecution

	/**
	 * Gets Execution instance from Executions Queue.
	 */
	TaskListExecution getExecution(final String taskListName, final String eid) throws SchedulerException {
		return getExecution(getExistingTaskListOID(taskListName), eid);
	} //getExecution

	/**
	 * Gets all Executions for all TaskLists grouped by TaskList OIDs, in a given interval.
	 */
	Map <UUID, List <TaskListExecution>> getAllExecutions(final Date startTime,
			final Date untilTime,
			final boolean ascendOrder) throws SchedulerException {
		return store.getAllExecutions(startTime, untilTime, ascendOrder);
	} //getAllExecutions

	/**
	 * Gets all matching Executions for all TaskLists grouped by TaskList OIDs, in a given interval.
	 */
	Map <UUID, List <TaskListExecution>> getAllExecutions(final Date startTime,
			final Date untilTime,
			final String condition) throws SchedulerException {
		return getAllExecutions(startTime, untilTime, getConditionExpression(condition));
	} //getAllExecutions

	/**
	 * Gets all matching Executions for all TaskLists grouped by TaskList OIDs, in a given interval.
	 */
	Map <UUID, List <TaskListExecution>> getAllExecutions(final Date startTime,
			final Date untilTime,
			final SelectorExpression conditionExpression) throws SchedulerException {
		// Filtered results are always read in ascending order. Task Lists left with no matching
		// executions are omitted from the map, whereas a null condition returns the store result
		// as is.
		final Map <UUID, List <TaskListExecution>> all = getAllExecutions(startTime, untilTime, true);
		if (conditionExpression == null)
			return all;

		final Map <UUID, List <TaskListExecution>> filtered = new HashMap <UUID, List <TaskListExecution>> ();
		all.forEach((taskListOID, executions) -> {
			final List <TaskListExecution> filteredExecutions = filterByTaskFacets(executions, conditionExpression);
			if (!filteredExecutions.isEmpty()) {
				filtered.put(taskListOID, filteredExecutions);
			}
		});
		return filtered;
	} //getAllExecutions

	/**
	 * Gets Executions of Task List.
	 */
	List <TaskListExecution> getExecutions(final String taskListName, final boolean ascendOrder)
			throws SchedulerException {
		return getExecutions(getExistingTaskListOID(taskListName), ascendOrder);
	} //getExecutions

	/**
	 * Gets Executions of Task List.
	 */
	List <TaskListExecution> getExecutions(final UUID taskListOID, final boolean ascendOrder)
			throws SchedulerException {
		return store.getExecutions(taskListOID, ascendOrder);
	} //getExecutions

	/**
	 * Gets Executions of Task List in given interval.
	 */
	List <TaskListExecution> getExecutions(final UUID taskListOID,
			final Date startTime,
			final Date untilTime,
			final boolean ascendOrder) throws SchedulerException {
		// No interval bounds at all means the whole history of the Task List.
		if ((startTime == null) && (untilTime == null))
			return getExecutions(taskListOID, ascendOrder);
		else
			return store.getExecutions(taskListOID, startTime, untilTime, ascendOrder);
	} //getExecutions

	/**
	 * Gets Executions of Task List in given interval.
	 */
	List <TaskListExecution> getExecutions(final String taskListName,
			final Date startTime,
			final Date untilTime,
			final boolean ascendOrder) throws SchedulerException {
		return getExecutions(getExistingTaskListOID(taskListName), startTime, untilTime, ascendOrder);
	} //getExecutions

	/**
	 * Gets Executions of Task List in given interval filtered by facets.
	 */
	List <TaskListExecution> getExecutions(final String taskListName,
			final Date startTime,
			final Date untilTime,
			final String condition) throws SchedulerException {
		return getExecutions(getExistingTaskListOID(taskListName), startTime, untilTime, condition);
	} //getExecutions

	/**
	 * Gets Executions of Task List in given interval filtered by facets.
	 */
	List <TaskListExecution> getExecutions(final UUID taskListOID,
			final Date startTime,
			final Date untilTime,
			final String condition) throws SchedulerException {
		final SelectorExpression conditionExpression = getConditionExpression(condition);
		// Always ascending. The condition is parsed before anything is read, so an invalid
		// condition fails with 6155 without touching the store.
		final List <TaskListExecution> executions = getExecutions(taskListOID, startTime, untilTime, true);
		return filterByTaskFacets(executions, conditionExpression);
	} //getExecutions

	/**
	 * Parses specified condition into a selector expression.
	 * Returns null if condition is null.
	 */
	private static SelectorExpression getConditionExpression(final String condition) throws SchedulerException {
		// A null condition means no filtering. A syntax error is reported as 6155 with the parser
		// exception as its cause.
		if (condition != null) {
			try {
				return SelectorParser.parse(condition);

			} catch (final SelectorFormatException exception) {
				throw new SchedulerException(6155,
						"Condition is not valid.", exception);
			}
		}
		return null;
	} //getConditionExpression

	/**
	 * If specified condition expression is not null, reduces list of executions by Task facets.
	 * Otherwise returns given list of executions as is.
	 */
	static List <TaskListExecution> filterByTaskFacets(final List <TaskListExecution> executions,
			final SelectorExpression condition) {
		// With a null condition, the same list instance is returned. Otherwise a new list is
		// returned.
		return condition == null ?
				executions :
				executions.stream()
						.filter(execution -> execution.matchesTaskCondition(condition))
						.collect(Collectors.toList());
	} //filterByTaskFacets

	/**
	 * Gets specified portion of Task List Executions.
	 */
	List <TaskListExecution> getExecutions(final String taskListName, final int from, final int to)
			throws SchedulerException {
		// Only when both bounds are negative is the full ascending list returned. A single
		// negative bound is passed to the store unchanged.
		if ((from < 0) && (to < 0))
			return getExecutions(taskListName, true);
		else
			return store.getExecutions(getExistingTaskListOID(taskListName), from, to);
	} //getExecutions

	/**
	 * Gets total number of Executions for specified Task List.
	 */
	int getExecutionsNumber(final String taskListName) throws SchedulerException {
		return store.getExecutionsNumber(getExistingTaskListOID(taskListName));
	} //getExecutionsNumber

	/**
	 * Gets number of Executions for specified Task List in given interval.
	 */
	int getExecutionsNumber(final String taskListName,
			final Date startTime,
			final Date untilTime) throws SchedulerException {
		if ((startTime == null) && (untilTime == null))
			return getExecutionsNumber(taskListName);
		else
			return store.getExecutionsNumber(getExistingTaskListOID(taskListName), startTime, untilTime);
	} //getExecutionsNumber

	/**
	 * Gets last Execution for specified TaskList.
	 */
	TaskListExecution getLastExecution(final UUID taskListOID) {
		return store.getLastExecution(taskListOID);
	} //getLastExecution

	/**
	 * Gets last Execution for specified TaskList.
	 */
	TaskListExecution getLastExecution(final String taskListName) throws SchedulerException {
		return getLastExecution(getExistingTaskListOID(taskListName));
	} //getLastExecution

	/**
	 * Gets list of last Executions of Task List.
	 */
	List <TaskListExecution> getLastExecutions(final UUID taskListOID,
			final int number,
			final boolean ascendOrder) throws SchedulerException {
		return store.getLastExecutions(taskListOID, number, ascendOrder);
	} //getLastExecutions

	/**
	 * Gets list of last Executions of Task List.
	 */
	List <TaskListExecution> getLastExecutions(final String taskListName,
			final int number,
			final boolean ascendOrder) throws SchedulerException {
		return getLastExecutions(getExistingTaskListOID(taskListName), number, ascendOrder);
	} //getLastExecutions

	/**
	 * Removes Executions by Task List.
	 */
	void purgeExecutions(final String taskListName, final String session) throws SchedulerException {
		// Purging requires ACTIVE and owner rights on the Task List.
		checkState();
		store.removeExecutions(getExistingTaskListOID(taskListName, session));
	} //purgeExecutions

	/**
	 * Removes Executions by Task List in specified interval.
	 */
	void purgeExecutions(final String taskListName,
			final Date startTime,
			final Date untilTime,
			final String session) throws SchedulerException {
		checkState();
		if ((startTime == null) && (untilTime == null))
			purgeExecutions(taskListName, session);
		else
			store.removeExecutions(getExistingTaskListOID(taskListName, session), startTime, untilTime);
	} //purgeExecutions

	/**
	 * Updates TaskList Execution in Scheduler store.
	 */
	void doUpdate(final UUID taskListOID, final TaskListExecution execution) {
		try {
			doUpdateWithException(taskListOID, execution);

		} catch (final SchedulerException eException) {
			Trace.logException(this, eException, true);
			Trace.logError(this, "Update Execution [" + execution.getEID() + "] failed.");
		}
	} //doUpdate

	/**
	 * Updates TaskList Execution in Scheduler store (internal variant).
	 */
	void doUpdateWithException(final UUID taskListOID, final TaskListExecution execution) throws SchedulerException {
		store.updateExecution(taskListOID, execution);
	} //doUpdateWithException

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Operation <?> getDSLOperation(final String dsl) throws SchedulerException {
		return super.getDSLOperation(dsl);
	}

	//////////////////////////
	// JOB MANAGEMENT
	//////////////////////////

	/**
	 * Creates SINGLE Job.
	 */
	SingleJob createSingleJob(final String jobName, final String source, final String session) throws SchedulerException {
		return (SingleJob) doCreateJob(JobType.SINGLE, jobName, source, null, session);
	} //createSingleJob

	/**
	 * Creates SINGLE Job.
	 */
	SingleJob createSingleJob(final String jobName, final SingleJob source, final String session) throws SchedulerException {
		return (SingleJob) doCreateJob(JobType.SINGLE, jobName, null, source, session);
	} //createSingleJob

	/**
	 * Creates REPEATING Job.
	 */
	RepeatingJob createRepeatingJob(final String jobName, final String source, final String session) throws SchedulerException {
		return (RepeatingJob) doCreateJob(JobType.REPEATING, jobName, source, null, session);
	} //createRepeatingJob

	/**
	 * Creates REPEATING Job.
	 */
	RepeatingJob createRepeatingJob(final String jobName, final RepeatingJob source, final String session) throws SchedulerException {
		return (RepeatingJob) doCreateJob(JobType.REPEATING, jobName, null, source, session);
	} //createRepeatingJob

	/**
	 * Creates new Job object.
	 */
	public ScheduledJob createJob(final String jobName, final ScheduledJob source, final String session) throws SchedulerException {
		return doCreateJob(source.getType(), jobName, null, source, session);
	} //createJob

	/**
	 * Creates Job by name or as a copy of existing Job.
	 *
	 * @throws <tt>SchedulerException</tt> if Job name is already used or source Job not found and
	 *             cannot be created.
	 */
	private AbstractJob doCreateJob(final JobType type,
			final String jobName,
			final String source,
			final ScheduledJob sourceObject,
			final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			checkJobName(jobName);
			final AbstractJob job = createJobInstance(type, jobName, source, sourceObject, getUser(session).getName().toString());
			job.init(this);
			addJob(job);
			return doCopy(job);
		}
	} //doCreateJob

	/**
	 * Creates Job instance.
	 */
	private AbstractJob createJobInstance(final JobType type,
			final String jobName,
			final String source,
			ScheduledJob sourceObject,
			final String owner) throws SchedulerException {

		// A source named by string must exist (6114) and have the requested type (6118). With an
		// object source, the type comes from the caller.
		if (source != null) {
			sourceObject = getJob(source);
			if (sourceObject == null)
				throw new SchedulerException(6114,
						AbstractJob.getPrintName(source) + " does not exist.");
			if (sourceObject.getType() != type)
				throw new SchedulerException(6118,
						AbstractJob.getPrintName(source) + " is not " + type + " Job.");
		}

		//if source of the copy is specified create copy, otherwise create new Job
		if (sourceObject != null)
			return type == JobType.SINGLE ? new SingleJob(jobName, (SingleJob) sourceObject, owner) :
					new RepeatingJob(jobName, (RepeatingJob) sourceObject, owner);
		else
			return type == JobType.SINGLE ? new SingleJob(jobName, owner) :
					new RepeatingJob(jobName, owner);
	} //createJobInstance

	/**
	 * Adds Job to Scheduler store after general checks and initialization.
	 */
	private void addJob(final AbstractJob job) throws SchedulerException {
		//generate new OID until it is unique
		while (store.existsJob(job.getOID())) {
			job.setOID(); //generate new OID
		}

		store.addJob(job);
	} //addJob

	/**
	 * Checks Job name.
	 */
	private void checkJobName(final String jobName) throws SchedulerException {
		checkName(jobName);
		if (store.existsJob(jobName))
			throw new SchedulerException(6115,
					AbstractJob.getPrintName(jobName) + " already exists.");
	} //checkJobName

	/**
	 * Drops Job.
	 */
	void dropJob(final String jobName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final AbstractJob job = getJob(jobName, session);
			// An unknown Job is silently ignored.
			if (job != null) {
				// Only an ENABLED Job is refused. Every other state can be dropped.
				if (job.getState() == JobState.ENABLED)
					throw new SchedulerException(6116,
							job.getPrintName() + " is enabled and cannot be dropped.");

				doDropJob(job);
			}
		}
	} //dropJob

	/**
	 * Does internal Drop of Job ignoring Job State.
	 */
	private void doDropJob(final AbstractJob job) throws SchedulerException {
		// No state check here. Purge relies on this to remove FINISHED Jobs.
		store.removeJob(job.getOID());
		job.onDrop();
	}

	/**
	 * Updates Job object.
	 */
	void updateJob(final AbstractJob source, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final User sessionUser = getUser(session);
			// Found by the OID of the source. The Job must be disabled before its definition is
			// replaced and saved.
			final AbstractJob job = getExistingJob(source.getOID(), sessionUser);
			job.checkDisabled();
			job.update(source);
			doUpdateWithException(job);
		}
	} //updateJob

	/**
	 * Sets Job owner.
	 */
	void setJobOwner(final String jobName, final String ownerName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final User sessionUser = getUser(session);
			// Only administrators may change the owner.
			final ComponentOwner newOwner = getOwner(sessionUser, ownerName);
			final AbstractJob job = getExistingJob(jobName, sessionUser);
			final TaskList taskList = job.taskList;
			// The new owner must have rights over the owner of the Job's Task List.
			if ((job.taskList != null) && (!hasRights(newOwner, taskList.getOwner())))
				throwInsufficientRights(AbstractJob.getPrintName(jobName) + " has " +
						TaskList.getPrintName(job.getTaskListName()) +
						". New owner of the Job has insufficient rights for this Task List.");
			job.setOwner(newOwner);
		}
	} //setJobOwner

	/**
	 * Sets Job Task List.
	 */
	void setJobTaskList(final String jobName, final String taskListName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			final User sessionUser = getUser(session);
			final AbstractJob job = getExistingJob(jobName, sessionUser);
			// A null Task List name detaches the Job from any Task List.
			final TaskList taskList = taskListName != null ? getExistingTaskList(taskListName, sessionUser) : null;
			// The Job's current owner must have rights over the Task List owner.
			if ((taskList != null) && (!hasRights(job.getOwner(), taskList.getOwner())))
				throwInsufficientRights("Owner of " + AbstractJob.getPrintName(jobName) +
						" has insufficient rights for " + TaskList.getPrintName(taskListName) + ".");
			job.setTaskList(taskList);
		}
	} //setJobTaskList

	/**
	 * Enables Job.
	 */
	void enableJob(final String jobName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			getExistingJob(jobName, session).enable();
		}
	} //enableJob

	/**
	 * Disables Job.
	 */
	void disableJob(final String jobName, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			getExistingJob(jobName, session).disable();
		}
	} //disableJob

	/**
	 * Checks whether a Job object exists in this Scheduler.
	 *
	 * @param  jobName           Job object name.
	 *
	 * @return <tt>true</tt> if this Job object exists in Scheduler, otherwise <tt>false</tt>.
	 */
	boolean existsJob(final String jobName) {
		return store.existsJob(jobName);
	} //existsJob

	/**
	 * Gets Job by name.
	 */
	ScheduledJob getJob(final String jobName) {
		return doCopy(doGetJob(jobName));
	} //getJob

	/**
	 * Gets Job by OID.
	 */
	ScheduledJob getJob(final UUID jobOID) {
		return doCopy(doGetJob(jobOID));
	} //getJob

	/**
	 * Gets list of Job objects.
	 */
	List <ScheduledJob> getJobs() {
		return store.getJobs().stream()
				.map(job -> doCopy(job))
				.collect(Collectors.toList());
	} //getJobs

	/**
	 * Gets list of Job names.
	 */
	List <String> listJobs() {
		return store.listJobNames();
	} //listJobs

	/**
	 * Gets list of Jobs matching to given time.
	 */
	List <ScheduledJob> getJobs(final Date date) {
		return getJobs().stream()
				.filter(job -> ((AbstractJob) job).matches(date))
				.map(job -> doCopy((AbstractJob) job))
				.collect(Collectors.toList());
	} //getJobs

	/**
	 * Gets list of Jobs matching to given time interval.
	 */
	List <ScheduledJob> getJobs(final Date fromTime, final Date untilTime) {
		// Without both bounds every Job is returned, and no time filtering is done.
		if ((fromTime == null) && (untilTime == null))
			return getJobs();

		final TimeWindow timeWindow = new TimeWindow(fromTime, untilTime);
		return getJobs().stream()
				.filter(job -> ((AbstractJob) job).matches(timeWindow))
				.map(job -> doCopy((AbstractJob) job))
				.collect(Collectors.toList());
	} //getJobs

	/**
	 * Purges by owner all Jobs in FINISHED state in Scheduler store.
	 */
	void purgeJobs(final String session) {
		synchronized (mutex) {
			try {
				// An inactive Scheduler or an unknown session makes the purge a silent no-op.
				checkState();
				final User sessionUser = getUser(session);
				store.getJobs().stream()
						.filter(job -> matchesForPurge(job, sessionUser))
						.forEach(this::dropJobQuiet);
			} catch (final SchedulerException eException) {
				//Do nothing
			}
		}
	} //purgeJobs

	/**
	 * Purges by owner all Jobs in FINISHED state matching to specified time from Scheduler store.
	 */
	void purgeJobs(final Date date, final String session) {
		synchronized (mutex) {
			try {
				checkState();
				final User sessionUser = getUser(session);
				store.getJobs().stream()
						.filter(job -> matchesForPurge(job, sessionUser) && job.matches(date))
						.forEach(this::dropJobQuiet);
			} catch (final SchedulerException eException) {
				//Do nothing
			}
		}
	} //purgeJobs

	/**
	 * Purges by owner all Jobs in FINISHED state in specified time range from Scheduler store.
	 */
	void purgeJobs(final Date fromTime, final Date untilTime, final String session) {
		synchronized (mutex) {
			// The nested call takes the same reentrant mutex.
			if ((fromTime == null) && (untilTime == null))
				purgeJobs(session);

			else
				try {
					checkState();
					final User sessionUser = getUser(session);
					final TimeWindow timeWindow = new TimeWindow(fromTime, untilTime);
					store.getJobs().stream()
							.filter(job -> matchesForPurge(job, sessionUser) && job.matches(timeWindow))
							.forEach(this::dropJobQuiet);
				} catch (final SchedulerException eException) {
					//Do nothing
				}
		}
	} //purgeJobs

	/**
	 * Checks whether specified Job matches to the purging criteria.
	 */
	private boolean matchesForPurge(final ScheduledJob job, final User sessionUser) {
		// Only FINISHED Jobs whose owner matches the session user are purged.
		return (job.getState() == JobState.FINISHED) && matchesOwner(sessionUser, job);
	} //matchesForPurge

	/**
	 * Checks whether current session User is the owner of specified Job.
	 */
	private boolean matchesOwner(final User sessionUser, final ScheduledJob job) {
		try {
			final ComponentOwner owner = getOwner(job.getOwner());
			// An administrator matches every Job. A User owner must have the same name as the
			// session user. A Group owner requires the session user to be a member.
			return sessionUser.isAdministrator() || (
					(owner instanceof User) ?
							(sessionUser.getName().equals(owner.getName())) : sessionUser.isMemberOf(owner.getName().toString()));

		} catch (final SchedulerException eException) {
			// An owner that cannot be resolved never matches, so such Jobs are kept.
			return false;
		}
	} //matchesOwner

	/**
	 * Drops Job in silent mode.
	 */
	private void dropJobQuiet(final ScheduledJob job) {
		try {
			doDropJob((AbstractJob) job);

		} catch (final SchedulerException eException) {
			Trace.logException(this, eException, true);
		}
	} //dropJobQuiet

	/**
	 * Does copying of Job object for external access.
	 */
	AbstractJob doCopy(final AbstractJob source) {
		// Callers receive a copy, never the stored Job.
		return source != null ? source.copy() : null;
	} //doCopy

	/**
	 * Updates Job in Scheduler store.
	 */
	void doUpdate(final AbstractJob job) {
		try {
			doUpdateWithException(job);

		} catch (final SchedulerException eException) {
			Trace.logException(this, eException, true);
			Trace.logError(this, "Update Job '" + job.getName() + "' failed.");
		}
	} //doUpdate

	/**
	 * Updates Job in Scheduler store (internal variant).
	 */
	private void doUpdateWithException(final AbstractJob job) throws SchedulerException {
		synchronized (mutex) {
			store.updateJob(job);
		}
	} //doUpdateWithException

	//////////////////////////
	// TRIGGER MANAGEMENT
	//////////////////////////

	/**
	 * Creates new Trigger.
	 */
	EventTaskTrigger createTrigger(final String triggerName, final String source, final String session) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			checkTriggerName(triggerName);
			// The owner is resolved from the session string through getOwner, not getUser.
			final EventTaskTrigger trigger = createTriggerInstance(triggerName, source, getOwner(session).getName().toString());
			trigger.init(this);
			addTrigger(trigger);
			// The stored Trigger instance is returned, not a copy.
			return trigger;
		}
	} //createTrigger

	/**
	 * Creates new Trigger instance.
	 *
	 * @throws SchedulerException if Trigger object with such name does not exist.
	 */
	private EventTaskTrigger createTriggerInstance(final String triggerName,
			final String source,
			final String owner) throws SchedulerException {

		if (source != null) {
			final EventTaskTrigger sourceTrigger = getTrigger(source);
			if (sourceTrigger == null)
				throw new SchedulerException(6121,
						"Trigger [" + source + "] does not exist.");

			return new EventTaskTrigger(triggerName, sourceTrigger, owner);

		} else {
			return new EventTaskTrigger(triggerName, owner);
		}
	} //createTriggerInstance

	/**
	 * Adds Trigger to Scheduler store.
	 */
	private void addTrigger(final EventTaskTrigger trigger) throws SchedulerException {
		//generate new OID until it is unique
		while (store.existsTrigger(trigger.getOID()))
			trigger.setOID(); //generate new OID

		store.addTrigger(trigger);
	} //addTrigger

	/**
	 * Checks Trigger name.
	 */
	private void checkTriggerName(final String triggerName) throws SchedulerException {
		checkName(triggerName);
		if (store.existsTrigger(triggerName))
			throw new SchedulerException(6122,
					"Trigger [" + triggerName + "] already exists.");
	} //checkTriggerName

	/**
	 * Drops Trigger.
	 *
	 * @throws SchedulerException if Trigger is enabled.
	 */
	void dropTrigger(final String triggerName) throws SchedulerException {
		synchronized (mutex) {
			checkState();
			// Unknown Trigger names are ignored. An enabled Trigger is refused with 6123.
			doDropTrigger(getTrigger(triggerName));
		}
	} //dropTrigger

	/**
	 * Drops Trigger.
	 *
	 * @throws SchedulerException if Trigger is enabled.
	 */
	private void doDropTrigger(final EventTaskTrigger trigger) throws SchedulerException {
		if (trigger != null) {
			if (trigger.isEnabled())
				throw new SchedulerException(6123,
						"Trigger [" + trigger.getName() + "] is enabled and cannot be dropped.");
			store.removeTrigger(trigger.getOID());
		}
	} //doDropTrigger

	/**
	 * Checks whether a Trigger object exists in this Scheduler.
	 *
	 * @param  triggerName    Trigger object name.
	 *
	 * @return <tt>true</tt> if this Trigger object exists in Scheduler, otherwise <tt>false</tt>.
	 */
	boolean existsTrigger(final String triggerName) {
		return store.existsTrigger(triggerName);
	} //existsTrigger

	/**
	 * Gets Trigger object by name.
	 */
	EventTaskTrigger getTrigger(final String triggerName) {
		// The stored instance is returned, not a copy.
		return store.getTrigger(triggerName);
	} //getTrigger

	/**
	 * Gets list of Triggers.
	 */
	List <EventTaskTrigger> getTriggers() {
		return store.getTriggers();
	} //getTriggers

	/**
	 * Gets list of Trigger names.
	 */
	List <String> listTriggers() {
		return store.listTriggerNames();
	} //listTriggers

	/**
	 * Updates modified Trigger in Scheduler store.
	 */
	void update(final EventTaskTrigger trigger) {
		try {
			updateWithException(trigger);

		} catch (final SchedulerException eException) {
			Trace.logException(this, eException, true);
			Trace.logError(this, "Update Trigger [" + trigger.getOID() + "] failed.");
		}
	} //update

	/**
	 * Updates modified Trigger in Scheduler store (internal variant).
	 */
	void updateWithException(final EventTaskTrigger trigger) throws SchedulerException {
		synchronized (mutex) {
			// Trigger updates are stored only while ACTIVE. Through update(), failures are just
			// logged.
			checkState();
			store.updateTrigger(trigger);
		}
	} //updateWithException

	//////////////////////////
	// TEMPLATE MANAGEMENT
	//////////////////////////

	/**
	 * Initializes templates.
	 *
	 * @throws SchedulerException
	 */
	private void initTemplates() throws SchedulerException {

		initDefaultTemplate(NotifyTemplateType.SUBJECT, DEFAULT_NOTIFY_SUBJECT_TEMPLATE_VALUE);
		initDefaultTemplate(NotifyTemplateType.BODY, DEFAULT_NOTIFY_BODY_TEMPLATE_VALUE);
	} //initTemplates

	/**
	 * Initializes default template.
	 *
	 * @param  type              Default template type.
	 * @param  defaultValue      Default template value.
	 *
	 * @throws SchedulerException
	 */
	private void initDefaultTemplate(final NotifyTemplateType type, final String defaultValue) throws SchedulerException {

		// Default templates are added only when missing, so edited default values survive a
		// re-initialization.
		final String defaultName = type.getFullName(DEFAULT_TEMPLATE_NAME);
		if (!store.existsTemplate(TemplateType.NOTIFY, defaultName))
			store.addTemplate(TemplateType.NOTIFY, defaultName, defaultValue);
	} //initDefaultTemplate

	/**
	 * Adds new template.
	 *
	 * @param  type              Notify Template type.
	 * @param  name              Template name.
	 * @param  value             Template value.
	 * @param  session           Session.
	 *
	 * @throws SchedulerException
	 */
	void addTemplate(final TemplateType type, final String name, final String value, final String session) throws SchedulerException {
		// State and administrator checks run before the template lock is taken.
		checkState();
		checkRights(session);
		// Existence check and write run under templateMutex, so concurrent template operations
		// cannot both pass the check.
		synchronized (templateMutex) {
			if (store.existsTemplate(type, name))
				throw new SchedulerException(6150,
						"Template [" + type.getFullName(name) + "] already exists.");
			store.addTemplate(type, name, value);
		}
	} //addTemplate

	/**
	 * Removes template.
	 *
	 * @param  type              Notify Template type.
	 * @param  name              Template name.
	 * @param  session           Session.
	 *
	 * @throws SchedulerException if template is 'notify' default template.
	 */
	void removeTemplate(final TemplateType type, final String name, final String session) throws SchedulerException {
		checkState();
		checkRights(session);
		// The default subject and body notify templates cannot be dropped. resolveSubjectOrBody
		// falls back to them.
		if (type == TemplateType.NOTIFY)
			if (name.equals(NotifyTemplateType.SUBJECT.getFullName(DEFAULT_TEMPLATE_NAME)) ||
					name.equals(NotifyTemplateType.BODY.getFullName(DEFAULT_TEMPLATE_NAME)))
				throw new SchedulerException(6151,
						"Template [" + type.getFullName(name) + "] cannot be dropped.");

		synchronized (templateMutex) {
			// Removing a missing template is silently ignored.
			if (store.existsTemplate(type, name))
				store.removeTemplate(type, name);
		}
	} //removeTemplate

	/**
	 * Sets template value.
	 *
	 * @param  type              Template type.
	 * @param  name              Template name.
	 * @param  value             Template value.
	 * @param  session           Session.
	 *
	 * @throws SchedulerException if notify template does not exist.
	 */
	void setTemplate(final TemplateType type, final String name, final String value, final String session) throws SchedulerException {
		checkState();
		checkRights(session);
		synchronized (templateMutex) {
			// A template must exist before it can be set. Use addTemplate to create one.
			if (!store.existsTemplate(type, name))
				throw new SchedulerException(6149,
						"Template [" + type.getFullName(name) + "] does not exist.");
			store.setTemplate(type, name, value);
		}
	} //setTemplate

	/**
	 * Gets template.
	 */
	String getTemplate(final TemplateType type, final String name) {
		return store.getTemplate(type, name);
	} //getTemplate

	/**
	 * Checks whether a template exists in this Scheduler.
	 *
	 * @param  name              Template name.
	 *
	 * @return <tt>true</tt> if this template exists in Scheduler, otherwise <tt>false</tt>.
	 */
	boolean existsTemplate(final TemplateType type, final String name) {
		return store.existsTemplate(type, name);
	} //existsTemplate

	/**
	 * Gets list of Template names.
	 */
	List <String> listTemplates(final TemplateType type) {
		return store.listTemplates(type);
	} //listTemplates

	//////////////////////////
	// UTILITIES
	//////////////////////////

	static void checkName(final String objectName) throws SchedulerException {
		// Null or empty names give 6005. Other names must then pass the semantic name check
		// (6007).
		if (StringUtils.isEmpty(objectName))
			throw new SchedulerException(6005, "Name cannot be null or empty string.");

		validateName(objectName);
	}

	static void validateName(final String objectName) throws SchedulerException {
		if (!StringUtils.validateSemanticName(objectName))
			throw new SchedulerException(6007,
					"Name '" + objectName + "' contains invalid characters.");
	} //validateName

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected FabricComponent getComponent() {
		return super.getComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EventConsumer createEventConsumer(final String name,
			final FabricEventListener listener,
			final String eventPattern,
			final String contentPath,
			final EventScope scope) throws Exception {
		return super.createEventConsumer(name, listener, eventPattern, contentPath, scope);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EventConsumer createEventAsyncConsumer(final String name,
			final FabricEventListener listener,
			final String eventPattern,
			final String contentPath,
			final EventScope scope) throws Exception {
		return super.createEventAsyncConsumer(name, listener, eventPattern, contentPath, scope);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void completeSinkEventFlow(final EventConsumer eventConsumer, final EventTaskTrigger eventTaskTrigger) {
		super.completeSinkEventFlow(eventConsumer, eventTaskTrigger);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void raiseEvent(final EventDatagram event, final EventScope scope) throws Exception {
		super.raiseEvent(event, scope);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AcknowledgementEvent raiseRequest(final SchedulerEvent event,
			final EventScope scope,
			final long timeout) throws Exception {
		return super.raiseRequest(event, scope, timeout);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void raiseAcknowledgement(final AcknowledgementEvent event, final EventScope scope) throws Exception {
		super.raiseAcknowledgement(event, scope);
	}

	/**
	 * {@inheritDoc}
	 */
	protected SchedulerAdvisory raiseAdvisory(final SchedulerAdvisoryType type,
			final String jobName,
			final String taskListName,
			final String taskName,
			final TaskListExecution taskListExecution,
			final Map <String, Object> taskFacets,
			final EventScope scope) {

		// The advisory carries the node name and is raised with the given scope before being
		// returned.
		final SchedulerAdvisory advisory = new SchedulerAdvisory(type, getContext().getName(), jobName, taskListName,
				taskName, taskListExecution, taskFacets);
		super.raiseAdvisory(advisory, scope);
		return advisory;
	}

	/**
	 * {@inheritDoc}
	 */
	protected SchedulerAdvisory raiseException(final Throwable cause,
			final String jobName,
			final String taskListName,
			final String taskName,
			final TaskListExecution taskListExecution,
			final EventScope scope) {

		// The exception is raised with the given scope. The returned TASK_EXECUTION_FAILED
		// advisory is only built, not raised.
		final SchedulerException exception = new SchedulerException(cause, jobName,
				taskListName, taskName, taskListExecution);
		super.raiseException(exception, scope);
		return new SchedulerAdvisory(SchedulerAdvisoryType.TASK_EXECUTION_FAILED, getContext().getName(),
				jobName, taskListName, taskName, taskListExecution, null);
	}

	/**
	 * Raises notification MailEvent.
	 * 
	 * @param parameter
	 *            Recipients.
	 * @param scope
	 *            Event scope.
	 */
	protected void raiseMailEvent(final String parameter,
			final String subjectParameter,
			final String bodyParameter,
			final SchedulerAdvisory advisory,
			final EventScope scope) {
		// Any failure while building or raising the mail, including a Throwable, is logged and
		// never passed to the caller. A notification failure cannot break the operation that
		// triggered it.
		try {
			final MailEvent event = (MailEvent) getContext().getEventDatagramFactory()
					.createEvent("event.Scheduler.Email");
			// The body is sent as plain text. The pretty-printed JSON of @fullAdvisory is meant to
			// be read as is.
			event.setContentType("text/plain");
			setTo(event, parameter, advisory);
			setSubject(event, subjectParameter, advisory);
			setBody(event, bodyParameter, advisory);
			super.raiseEvent(event, scope);

		} catch (final Throwable tException) {
			Trace.logException(this, tException, true);
			Trace.logError(this, "Raising Scheduler Mail Event failed.");
		}
	} //raiseMailEvent

	/**
	 * Sets "To" of a mail event. Resolves macros.
	 * 
	 * @param event
	 *            Mail event.
	 * @param parameter
	 *            Parameter value.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	private void setTo(final MailEvent event,
			final String parameter,
			final SchedulerAdvisory advisory) throws Exception {
		final String to = resolveTo(parameter, advisory);
		// The resolved recipient list is split on ";", so several addresses can be given in one
		// parameter.
		if (!StringUtils.isEmpty(to))
			event.setTo(StringUtils.split(to, ";"));
	}

	/**
	 * Sets "Subject" of a mail event. Resolves macros.
	 * 
	 * @param event
	 *            Mail event.
	 * @param parameter
	 *            Parameter value.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	private void setSubject(final MailEvent event,
			final String parameter,
			final SchedulerAdvisory advisory) throws Exception {
		event.setSubject(resolveSubject(parameter, advisory));
	}

	/**
	 * Sets body of a mail event. Resolves macros.
	 * 
	 * @param event
	 *            Mail event.
	 * @param parameter
	 *            Parameter value.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	private void setBody(final MailEvent event, final String parameter, final SchedulerAdvisory advisory) throws Exception {
		event.setBody(resolveBody(parameter, advisory));
	}

	/**
	 * Resolves "to" parameter.
	 * 
	 * @param parameter
	 *            Parameter.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	String resolveTo(final String parameter, final SchedulerAdvisory advisory) throws Exception {
		// An empty "to" parameter yields null and has no default template. setTo then leaves the
		// recipients of the event unset.
		return !StringUtils.isEmpty(parameter) ?
				resolve(NotifyTemplateType.TO, parameter, advisory) :
				null;
	} //resolveTo

	/**
	 * Resolves "subject" parameter.
	 * 
	 * @param parameter
	 *            Parameter.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	String resolveSubject(final String parameter, final SchedulerAdvisory advisory) throws Exception {
		return resolveSubjectOrBody(NotifyTemplateType.SUBJECT, parameter, advisory);
	} //resolveSubject

	/**
	 * Resolves "body" parameter.
	 * 
	 * @param parameter
	 *            Parameter.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	String resolveBody(final String parameter, final SchedulerAdvisory advisory) throws Exception {
		return resolveSubjectOrBody(NotifyTemplateType.BODY, parameter, advisory);
	} //resolveBody

	/**
	 * Resolves "subject" or "body" parameter.
	 * 
	 * @param parameter
	 *            Parameter.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	private String resolveSubjectOrBody(final NotifyTemplateType type,
			final String parameter,
			final SchedulerAdvisory advisory) throws Exception {
		String result = null;
		if (!StringUtils.isEmpty(parameter))
			result = resolve(type, parameter, advisory);

		// The "$t:{Default}" template is used when the parameter is empty or resolves to an empty
		// string. A subject or body is therefore never left empty while the default template of
		// that type exists.
		return StringUtils.isEmpty(result) ?
				resolve(type, DEFAULT_TEMPLATE_PARAMETER, advisory) :
				result;
	} //resolveSubjectOrBody

	/**
	 * Resolves parameter.
	 * 
	 * @param parameter
	 *            Parameter.
	 * @param advisory
	 *            Advisory.
	 * 
	 * @throws Exception
	 */
	private String resolve(final NotifyTemplateType type,
			final String parameter,
			final SchedulerAdvisory advisory) throws Exception {
		// The order is fixed. Template references are expanded first, then the macro processor
		// runs on the result, then the @ macros are replaced. Template values are inserted before
		// the macro processor runs, so both kinds of macros are replaced inside them.
		return resolveSpecialMacros(resolveValue(resolveTemplates(type, parameter, 0)), advisory);
	} //resolve

	/**
	 * Resolves templates.
	 * 
	 * @param source
	 *            Source parameter value with templates.
	 * @param iStart
	 *            Template macro start position.
	 * 
	 * @return Parameter value with resolved Templates.
	 */
	String resolveTemplates(final NotifyTemplateType type, final String source, final int iStart) {
		// Expands every "$t:{name}" reference, left to right, with the NOTIFY template stored
		// under type.getFullName(name). For example, with a template A whose value is "1",
		// "x$t:{A}y" gives a reference at 1 and a closing brace at 6. The prefix plus value is
		// "x1", the string becomes "x1y", and the scan resumes at position 2. Text after a "$t:{"
		// with no closing brace is returned unchanged.
		int start = iStart;
		final int iTemplateStart = source.indexOf(TEMPLATE_START, start);
		if (iTemplateStart != -1) {
			// "$t:{" contains no closing brace, so the first "}" found from here is the one that
			// ends this reference.
			final int iTemplateEnd = source.indexOf(TEMPLATE_END, iTemplateStart + TEMPLATE_END.length());
			if (iTemplateEnd != -1) {
				final String templateName = source.substring(iTemplateStart + TEMPLATE_START.length(), iTemplateEnd);
				final String templateValue = getTemplate(TemplateType.NOTIFY, type.getFullName(templateName));
				if (templateValue != null) {
					final String recycledResult = source.substring(0, iTemplateStart) + templateValue;
					final String continuationParameter = recycledResult + source.substring(iTemplateEnd + TEMPLATE_END
							.length());
					// The scan resumes at the end of the inserted value, so references inside a
					// template value are never expanded. A template that names itself therefore
					// cannot loop.
					return resolveTemplates(type, continuationParameter, recycledResult.length());

				} else
					start = iTemplateEnd + TEMPLATE_END.length();

				// An unknown template name is left in the output as literal "$t:{name}" text, and
				// the search continues after its closing brace.
				return resolveTemplates(type, source, start);
			}
		}
		return source;
	} //resolveTemplates

	/**
	 * Resolves special SCHEDULER macros through substitution.
	 * 
	 * @param parameter
	 *            Parameter.
	 * @param advisory
	 *            Advisory event.
	 * 
	 * @throws Exception
	 */
	private String resolveSpecialMacros(String parameter, final SchedulerAdvisory advisory) throws Exception {

		if (advisory != null) {
			// The replacements run in sequence. Text produced by an earlier step, including the
			// serialized advisory, is scanned again by the later ones. emailSerializer must
			// already be set by initEmailSerializer when an advisory is passed in.
			parameter = parameter.replace("@fullAdvisory", emailSerializer.serialize(advisory));
			parameter = parameter.replace("@advisoryType", advisory.getType().name());
			parameter = parameter.replace("@jobName", advisory.getJobName());
			parameter = parameter.replace("@listName", advisory.getListName());
			parameter = parameter.replace("@taskName", advisory.getTaskName());
		}

		// @nodeName is replaced even when there is no advisory.
		return parameter.replace("@nodeName", getContext().getName());
	} //resolveSpecialMacros

	/**
	 * Resolves Scheduler macros in Notify parameters through substitution.
	 * 
	 * @param value
	 *            Parameter value.
	 * 
	 * @return Resolved parameter.
	 */
	String resolveValue(final String value) {
		return macroProcessor.process(value);
	} //resolveValue

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EventReceiver createCompletionEventReceiver(final TaskList taskList) throws SchedulerException {
		return super.createCompletionEventReceiver(taskList);
	}

	//////////////////////////
	// ACCESS RIGHTS CHECKS
	//////////////////////////

	/**
	 * Gets TaskList after access rights checks.
	 */
	private TaskList getTaskListOrNull(final String taskListName, final String session) throws SchedulerException {
		return checkRights(session, doGetTaskList(taskListName));
	} //getTaskListOrNull

	/**
	 * Gets TaskList after access rights checks.
	 */
	private TaskList getExistingTaskList(final String taskListName, final String session) throws SchedulerException {
		return checkRights(session, doGetExistingTaskList(taskListName));
	} //getExistingTaskList

	/**
	 * Gets TaskList after access rights checks.
	 */
	private TaskList getExistingTaskList(final String taskListName, final User sessionUser) throws SchedulerException {
		return checkRights(sessionUser, doGetExistingTaskList(taskListName));
	} //getExistingTaskList

	/**
	 * Gets TaskList after access rights checks.
	 */
	private TaskList getExistingTaskList(final UUID taskListOID, final User sessionUser) throws SchedulerException {
		return checkRights(sessionUser, doGetExistingTaskList(taskListOID));
	} //getExistingTaskList

	/**
	 * Gets TaskList from Scheduler store.
	 */
	private TaskList doGetExistingTaskList(final String taskListName) throws SchedulerException {
		final TaskList taskList = doGetTaskList(taskListName);
		if (taskList == null)
			throw new SchedulerException(6135,
					TaskList.getPrintName(taskListName) + " does not exist.");
		return taskList;
	} //doGetExistingTaskList

	/**
	 * Gets TaskList from Scheduler store.
	 */
	private TaskList doGetExistingTaskList(final UUID taskListOID) throws SchedulerException {
		final TaskList taskList = doGetTaskList(taskListOID);
		if (taskList == null)
			throw new SchedulerException(6135,
					TaskList.getPrintName(taskListOID.toString()) + " does not exist.");
		return taskList;
	} //doGetExistingTaskList

	/**
	 * Gets TaskList from Scheduler store.
	 */
	TaskList doGetTaskList(final String taskListName) {
		return store.getTaskList(taskListName);
	} //doGetTaskList

	/**
	 * Gets TaskList from Scheduler store.
	 */
	TaskList doGetTaskList(final UUID taskListOID) {
		return store.getTaskList(taskListOID);
	} //doGetTaskList

	/**
	 * Gets TaskList OID by name.
	 */
	private UUID getExistingTaskListOID(final String taskListName) throws SchedulerException {
		return doGetExistingTaskList(taskListName).getOID();
	} //getExistingTaskListOID

	/**
	 * Gets TaskList OID by name with access rights checks.
	 */
	private UUID getExistingTaskListOID(final String taskListName, final String session) throws SchedulerException {
		return getExistingTaskList(taskListName, session).getOID();
	} //getExistingTaskListOID

	/**
	 * Gets Job after access rights checks.
	 */
	private AbstractJob getJob(final String jobName, final String session) throws SchedulerException {
		return checkRights(session, doGetJob(jobName));
	} //getJob

	/**
	 * Gets Job after access rights checks.
	 */
	private AbstractJob getExistingJob(final String jobName, final String session) throws SchedulerException {
		return checkRights(session, doGetExistingJob(jobName));
	} //getExistingJob

	/**
	 * Gets Job after access rights checks.
	 */
	private AbstractJob getExistingJob(final String jobName, final User sessionUser) throws SchedulerException {
		return checkRights(sessionUser, doGetExistingJob(jobName));
	} //getExistingJob

	/**
	 * Gets Job after access rights checks.
	 */
	private AbstractJob getExistingJob(final UUID jobOID, final User sessionUser) throws SchedulerException {
		return checkRights(sessionUser, doGetExistingJob(jobOID));
	} //getExistingJob

	/**
	 * Gets Job from Scheduler store.
	 */
	private AbstractJob doGetExistingJob(final String jobName) throws SchedulerException {
		final AbstractJob job = doGetJob(jobName);
		if (job == null)
			throw new SchedulerException(6135,
					AbstractJob.getPrintName(jobName) + " does not exist.");
		return job;
	} //doGetExistingJob

	/***
	 * Gets Job from Scheduler store.
	 */
	private AbstractJob doGetExistingJob(final UUID jobOID) throws SchedulerException {
		final AbstractJob job = doGetJob(jobOID);
		if (job == null)
			throw new SchedulerException(6135,
					AbstractJob.getPrintName(jobOID.toString()) + " does not exist.");
		return job;
	} //doGetExistingJob

	/***
	 * Gets Job from Scheduler store.
	 */
	AbstractJob doGetJob(final String jobName) {
		return store.getJob(jobName);
	} //doGetJob

	/***
	 * Gets Job from Scheduler store.
	 */
	AbstractJob doGetJob(final UUID jobOID) {
		return store.getJob(jobOID);
	} //doGetJob

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected User getUser(final String session) throws SchedulerException {
		return super.getUser(session);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ComponentOwner getOwner(final String ownerName) throws SchedulerException {
		return super.getOwner(ownerName);
	}

	/**
	 * Gets default User or Group as ComponentOwner.
	 */
	protected ComponentOwner getDefaultOwner() {
		// The security context user is the default owner.
		return getContext().getSecurityContext().getUser(); //raw internal  method returns User as a ComponentOwner
	} //getDefaultOwner

	/**
	 * Gets default ComponentOwner name.
	 */
	protected String getDefaultOwnerName() {
		return getDefaultOwner().getName().toString();
	} //getDefaultOwnerName

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean existsUser(final String session) {
		return super.existsUser(session);
	}

	/**
	 * Tries to get owner from ownerName, otherwise throws exception.
	 *
	 * @param  sessionUser    User context.
	 * @param  ownerName      Owner name.
	 *
	 * @return Found ComponentOwner.
	 *
	 * @throws SchedulerException
	 */
	protected ComponentOwner getOwner(final User sessionUser, final String ownerName) throws SchedulerException {
		// Only administrators may name an owner explicitly.
		if (!sessionUser.isAdministrator())
			throwInsufficientRights("User '" + sessionUser.getName() + "' has insufficient rights for this operation.");
		return getOwner(ownerName);
	} //getOwner

	/**
	 * Checks access rights for User and returns object itself if succeed.
	 */
	private <T extends SchedulerObject> T checkRights(final User sessionUser, final T object) throws SchedulerException {
		// A null object passes without any check. Existence must be ensured before this, as the
		// doGetExisting methods do.
		if (object != null)
			checkRights(sessionUser, object.getOwner());
		return object;
	} //checkRights

	/**
	 * Checks access rights for User and returns object itself if succeed.
	 */
	private <T extends SchedulerObject> T checkRights(final String session, final T object) throws SchedulerException {
		return checkRights(getUser(session), object);
	} //checkRights

	/**
	 * Checks access rights for User and owner name.
	 */
	protected void checkRights(final User sessionUser, final String ownerName) throws SchedulerException {
		// Called for its check that ownerName exists in the security context. The result is not
		// used.
		getOwner(ownerName); //check whether ownerName exists in security context
		if (!hasRights(sessionUser, ownerName))
			throwInsufficientRights("User '" + sessionUser.getName() + "' has insufficient rights for this operation.");
	} //checkRights

	/**
	 * Checks whether Job owner by name has enough rights for TaskList owner by name.
	 */
	protected boolean hasRights(final String jobOwnerName, final String taskListOwnerName) throws SchedulerException {
		return hasRights(getOwner(jobOwnerName), getOwner(taskListOwnerName));
	} //hasRights

	/**
	 * Checks whether Job owner by name has enough rights for TaskList owner.
	 */
	protected boolean hasRights(final String jobOwnerName, final ComponentOwner taskListOwner) throws SchedulerException {
		return hasRights(getOwner(jobOwnerName), taskListOwner);
	} //hasRights

	/**
	 * Checks whether Job owner has enough rights for TaskList owner by name.
	 */
	protected boolean hasRights(final ComponentOwner jobOwner, final String taskListOwnerName) throws SchedulerException {
		return hasRights(jobOwner, getOwner(taskListOwnerName));
	} //hasRights

	/**
	 * Checks whether Job owner has enough rights for TaskList owner.
	 */
	protected boolean hasRights(final ComponentOwner jobOwner, final ComponentOwner taskListOwner) throws SchedulerException {
		// A User Job owner is judged like a session user.
		if (jobOwner instanceof User)
			return hasRights((User) jobOwner, taskListOwner);

		else { //Job is owned by Group
			// An administrator Group has rights over everything. Otherwise a User Task List owner
			// must be a member of the Group, and a Group owner must be the same Group.
			if (jobOwner.isAdministrator())
				return true;
			else
				return (taskListOwner instanceof User) ?
						((User) taskListOwner).isMemberOf(jobOwner.getName().toString()) :
						jobOwner.getName().equals(taskListOwner.getName());
		}
	} //hasRights

	/**
	 * Checks access rights for User by owner name.
	 * 
	 * @param  Session user.
	 * @param  ownerName         Owner name.
	 */
	protected boolean hasRights(final User sessionUser, final String ownerName) throws SchedulerException {
		return hasRights(sessionUser, getOwner(ownerName));
	} //hasRights

	/**
	 * Checks access rights for User and owner.
	 * 
	 * @param  Session user.
	 * @param  owner             Owner.
	 */
	protected boolean hasRights(final User sessionUser, final ComponentOwner owner) throws SchedulerException {
		// Any owner that is not a User is treated as a Group.
		if (owner instanceof User)
			return hasRightsForUser(sessionUser, (User) owner);
		else
			return hasRightsForGroup(sessionUser, (Group) owner);
	} //hasRights

	/**
	 * Checks access rights for User and owner User.
	 * 
	 * @param  Session user.
	 * @param  ownerUser         Owner user.
	 */
	private boolean hasRightsForUser(final User sessionUser, final User ownerUser) throws SchedulerException {
		// Administrators have rights over every User-owned object. Other users only over objects
		// they own.
		return sessionUser.isAdministrator() || sessionUser.getName().equals(ownerUser.getName());
	} //hasRightsForUser

	/**
	 * Checks access rights for User and owner Group.
	 * 
	 * @param  Session user.
	 * @param  ownerGroup        Owner group.
	 */
	private boolean hasRightsForGroup(final User sessionUser, final Group ownerGroup) throws SchedulerException {
		// Administrators have rights over every Group-owned object. Other users only when they are
		// members of the Group.
		return sessionUser.isAdministrator() || sessionUser.isMemberOf(ownerGroup.getName().toString());
	} //hasRightsForGroup

	/**
	 * Checks for Administrator rights.
	 * 
	 * @throws SchedulerException if User is not allowed to perform operation.
	 */
	protected void checkRights(final String session) throws SchedulerException {
		// Administrator only. Ownership plays no part here.
		if (!getUser(session).isAdministrator())
			throwInsufficientRights("User '" + session + "' has insufficient rights for this operation.");
	} //checkRights

	//////////////////////////
	// INTERFACE
	//////////////////////////

	/**
	 * Throws exception about insufficient rights.
	 */
	protected static void throwInsufficientRights(final String message) throws SchedulerException {
		AbstractSchedulerImpl.throwInsufficientRights(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void checkSemanticType(final String type, final Object value) throws SchedulerException {
		super.checkSemanticType(type, value);
	}
} //SchedulerImpl
