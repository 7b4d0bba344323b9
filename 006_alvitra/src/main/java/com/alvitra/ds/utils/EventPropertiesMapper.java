/*
 * Turns the properties of an event datagram into the columns of a dataspace table. compile()
 * resolves an optional prototype and applies the include and exclude settings to get three ordered
 * groups: enum-based system properties, getter-based system properties and user properties. From
 * these it builds the column types and the SQL fragments for names, placeholders and key and
 * non-key assignments. getColumnDefinitions and doSetColumnValues then walk the same groups in the
 * same order, so column N, type N and parameter N always line up. setPrimaryKeyColumns must run
 * before compile, and compile before everything else.
 */
package com.alvitra.ds.utils;

import com.alvitra.Trace;
import com.alvitra.ds.AbstractDataspace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStoreManager;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.NameManager.ObjectName;
import com.alvitra.ds.core.CollectionWindowType;
import com.alvitra.ds.schema.collection.Collection;
import com.alvitra.ds.schema.collection.qspace.equeue.EventQueueCollection;
import com.alvitra.ds.schema.collection.qspace.pqueue.ProcessQueueCollection;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.schema.table.Table;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.NumberType;
import com.alvitra.ds.types.OtherType;
import com.alvitra.ds.types.TimestampData;
import com.alvitra.ds.types.Type;
import com.alvitra.ds.types.Types;
import com.alvitra.ds.utils.EventSystemPropertiesGetters.SystemPropertyGetter;
import com.alvitra.repository.types.Prototype;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.AdvisoryEventDatagram;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.EventPropertyValidator;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.SDOException;
import com.alvitra.sdo.advisory.SystemAdvisories;
import com.alvitra.sdo.enums.PropertyType;
import com.alvitra.sdo.event.AuditEvent;
import com.alvitra.sdo.mf.admin.DatagramFactory;
import com.alvitra.sef.exchange.FabricAddress;
import com.alvitra.sef.moderator.ComponentReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is stateful: compile fills the lists and fragments once, and the other methods
 * only read them.
 */
public class EventPropertiesMapper {
    /**
     * Holds one type for each compiled column, in this order: system properties, getter-based
     * properties, user properties. getColumnDefinitions reads it by a running index, so it must
     * stay in step with those lists.
     */
    protected List<Type> columnTypes = new ArrayList<Type>();
    /**
     * Holds the prototype name. When it is null, no prototype is looked up and no getter-based
     * properties can be resolved.
     */
    protected String prototype = null;
    /**
     * Holds the sample datagram built from the prototype. It is non-null only when that event is
     * an EventDatagram. Its presence decides whether user property types are resolved and whether
     * unknown names are rejected.
     */
    protected EventDatagram prototypeDatagram = null;
    /**
     * A null include list means all properties are included. A "*" entry also means all, and any
     * other entries are added on top.
     */
    protected List<String> includeProps = null;
    protected List<String> excludeProps = null;
    /**
     * Used only to give EventExpiration a default value when a time-window collection receives an
     * event without an expiration.
     */
    private WindowCollection windowCollection;
    protected List<String> primaryKeyColumns = null;

    /**
     * Stays null unless a prototype is found. In that case include names that are not enum values
     * can never become getter-based properties.
     */
    protected EventSystemPropertiesGetters eventSystemPropertiesGetters = null;

    /**
     * Holds the SQL fragments built by compile. The column and parameter lists keep a trailing
     * comma; the two assignment lists do not.
     */
    protected String columnList = "";
    protected String paramsList = "";
    protected String pKeyColumnList = "";
    protected String notPKeyColumnList = "";

    protected List<SystemProperty> systemProps = new ArrayList<SystemProperty>();
    protected List<String> userProps = new ArrayList<String>();
    /**
     * A LinkedHashMap, so iteration follows insertion order. compile, getColumnDefinitions and
     * doSetColumnValues all depend on that order being the same each time.
     */
    protected LinkedHashMap<String, SystemPropertyGetter> systemUserProps = new LinkedHashMap<String, SystemPropertyGetter>();

    /**
     * Both key lists stay null until setPrimaryKeyColumns runs. Any method that reads them needs
     * that call first.
     */
    protected List<SystemProperty> pKeySystemProps = null;
    protected List<String> pKeyUserProps = null;
    protected List<SystemProperty> notPKeySystemProps = new ArrayList<>();
    protected List<String> notPKeyUserProps = new ArrayList<>();

    /**
     * Each constant's name() is used as the column name, and include and exclude entries are
     * matched to it case-sensitively through valueOf.
     */
    public enum SystemProperty {
        EventSource,
        EventId,
        EventKey,
        EventGroupId,
        CorrelationId,
        EventReplyTo,
        EventForwardTo,
        Timestamp,
        EventExpiration,
        ProcessId
    }

    /**
     * Only stores the settings; all resolution is deferred to compile.
     */
    public EventPropertiesMapper(String prototype, List<String> includeProps, List<String> excludeProps, WindowCollection windowCollection) {
        this.prototype = prototype;
        this.includeProps = includeProps;
        this.excludeProps = excludeProps;
        this.windowCollection = windowCollection;
    }

    /**
     * Resets all four key and non-key lists. Because compile appends to these lists, this must be
     * called before compile; calling it afterwards leaves the key lists empty.
     */
    public void setPrimaryKeyColumns(List<String> primaryKeyColumns) {
        this.primaryKeyColumns = primaryKeyColumns;
        this.pKeySystemProps = new ArrayList<>();
        this.pKeyUserProps = new ArrayList<>();

        this.notPKeySystemProps = new ArrayList<>();
        this.notPKeyUserProps = new ArrayList<>();
    }

    /**
     * Compile event collection prototype
     *
     * @param collection the collection for which prototype is compiled
     * @throws DataspaceException
     */
    public void compile(Collection collection) throws DataspaceException {


        // Starts true so that a "*" expansion without a prototype includes EventId. It is set to
        // false once a prototype name is given, and then EventId is added only when the collection
        // is null.
        boolean eventIdFromIncludeProps = true;

        // For a process queue, CorrelationId is swapped for ProcessId, and a ProcessId column is
        // required later.
        boolean isProcessQueue = (collection instanceof ProcessQueueCollection) ? true : false;

        if (this.prototype != null) {
            eventIdFromIncludeProps = false;
            // The runtime context supplies both the prototype cache and the datagram factories
            // used to build a sample event.
            RuntimeContext runtimeCtx = DataspaceStoreManager.getRuntimeContext();
            Prototype eventPrototype = runtimeCtx.getDatagramPrototypeCache().lookupPrototype(this.prototype);

            // An unknown name is an error only if it contains none of "*", "#" or "&". Names with
            // those characters are accepted even though no sample event or getters are created for
            // them.
            if (eventPrototype == null &&
                    !this.prototype.contains("*") && !this.prototype.contains("#") && !this.prototype.contains("&")) {
                throw new DataspaceException("Specified prototype '" + this.prototype + "' does not exist.");
            }

            if (eventPrototype != null) {
                // The factory is looked up by the prototype's model name. When there is none,
                // system advisory prototypes are the fallback.
                DatagramFactory factory = runtimeCtx.getDatagramFactoryManager().lookupDatagramFactoryByModel(eventPrototype.getModelName());
                ImmutableEventDatagram event = null;
                if (factory != null) {
                    try {
                        event = factory.createEvent(this.prototype);
                    } catch (Exception error) {
                        Trace.logError(EventQueueCollection.class, error.getMessage());
                        throw new DataspaceException(error);
                    }
                } else {
                    if (SystemAdvisories.isSystem(this.prototype)) {
                        event = (ImmutableEventDatagram) SystemAdvisories.getEventPrototypes().get(this.prototype);
                    } else {
                        throw new DataspaceException("Unable to resolve Datagram Factory for specified prototype '" + this.prototype + "' with '" + eventPrototype.getModelName() + "' model.");
                    }
                }
                if (event instanceof EventDatagram) {
                    this.prototypeDatagram = (EventDatagram) event;
                }
                // Getters are built from the sample event even when it is not an EventDatagram, so
                // getter-based properties can exist while prototypeDatagram stays null.
                this.eventSystemPropertiesGetters = new EventSystemPropertiesGetters(event);
            }
        }

        boolean excludeAll = false;

        // Expansion happens before exclusion on purpose, so the exclude step can remove names from
        // the full set.
        if (this.includeProps != null) {
            if (this.includeProps.contains("*")) {
                addAllSystemAndUserProperties(this.prototypeDatagram, eventIdFromIncludeProps, collection, isProcessQueue);
            }
        } else {
            addAllSystemAndUserProperties(this.prototypeDatagram, eventIdFromIncludeProps, collection, isProcessQueue);
        }

        // Only an exclude list of exactly ["*"] clears everything. Explicit includes are added
        // after the clear, so include ["*","Price"] with exclude ["*"] leaves just Price. The
        // getter-based map is empty at this point, so nothing is lost from it.
        if (this.excludeProps != null && this.excludeProps.size() == 1 && this.excludeProps.get(0).equals("*")) {
            excludeAll = true;
            this.systemProps.clear();
            this.userProps.clear();
        }

        if (this.includeProps != null) {
            for (String property : this.includeProps) {
                if ("*".equals(property)) {
                    continue;
                }
                // Names are tried in this order: an enum system property, then a prototype getter,
                // then a user property.
                try {
                    SystemProperty prop = SystemProperty.valueOf(property);
                    // For example, on a process queue an include of "CorrelationId" is stored as
                    // ProcessId, so the ProcessId check below passes.
                    if (isProcessQueue && prop == SystemProperty.CorrelationId) {
                        prop = SystemProperty.ProcessId;
                    }
                    this.systemProps.add(prop);
                } catch (IllegalArgumentException error) {
                    if (this.eventSystemPropertiesGetters != null && this.eventSystemPropertiesGetters.existsSystemProperty(property)) {
                        this.systemUserProps.put(property, this.eventSystemPropertiesGetters.getSystemPropertyGetter(property));
                    } else {
                        // With no prototype datagram, any unknown name is accepted as a user
                        // property and typed as a string later.
                        if (this.prototypeDatagram == null || this.prototypeDatagram.getEventPropertyNames().contains(property)) {
                            this.userProps.add(property);
                        } else {
                            throw new DataspaceException("Unknown property '" + property + "' inclusion for Event Prototype " + ((this.prototype != null) ? this.prototype : "unknown") + " specified.");
                        }
                    }
                }
            }
        }

        if (this.excludeProps != null && !excludeAll) {
            for (String property : this.excludeProps) {
                try {
                    // remove() drops only the first match. The CorrelationId-to-ProcessId mapping
                    // is not applied here, so on a process queue excluding CorrelationId leaves
                    // ProcessId in place.
                    SystemProperty prop = SystemProperty.valueOf(property);
                    this.systemProps.remove(prop);
                } catch (IllegalArgumentException e) {
                    // A user property can be excluded only when a prototype datagram lists it.
                    // Without one, any non-enum exclude name throws.
                    if (this.prototypeDatagram != null && this.prototypeDatagram.getEventPropertyNames().contains(property)) {
                        this.userProps.remove(property);
                    } else {
                        throw new DataspaceException("Unknown property '" + property + "' specified.");
                    }
                }
            }
        }

        // Builds all four fragments in a single pass, so their column order matches the order of
        // columnTypes.
        StringBuilder buffer = new StringBuilder();
        StringBuilder paramsBuffer = new StringBuilder();
        StringBuilder pKeyColumnListBuffer = new StringBuilder();
        StringBuilder notPKeyColumnListBuffer = new StringBuilder();

        boolean hasProcessId = false;

        for (SystemProperty property : this.systemProps) {
            switch (property) {
                // There is no break after this case. ProcessId falls through and gets the same
                // string type as the other identifier-like properties.
                case ProcessId:
                    hasProcessId = true;
                case EventId:
                case CorrelationId:
                case EventGroupId:
                case EventKey:
                case EventForwardTo:
                case EventReplyTo:
                case EventSource:
                    this.columnTypes.add(Type.STRING);
                    break;
                // Only these two properties become timestamp columns. Their values are converted
                // with session.getSqlTimestamp in doSetColumnValues.
                case Timestamp:
                case EventExpiration:
                    this.columnTypes.add(Type.SQL_TIMESTAMP);
            }

            buffer.append("[").append(property.name()).append("],");
            paramsBuffer.append("?,");

            // A column is a key only when its exact enum name is in primaryKeyColumns. Everything
            // else, including every column when no keys are set, goes to the non-key list.
            if ((this.primaryKeyColumns != null) && (this.primaryKeyColumns.contains(property.name()))) {
                this.pKeySystemProps.add(property);
                pKeyColumnListBuffer.append("[").append(property.name()).append("] = ?,");
            } else {
                this.notPKeySystemProps.add(property);
                notPKeyColumnListBuffer.append("[").append(property.name()).append("] = ?,");
            }
        }

        // This check runs after exclusion, so dropping ProcessId from a process queue fails here.
        if (isProcessQueue && !hasProcessId) {
            throw new DataspaceException("Process queue collection requires ProcessId column. It can't be excluded.");
        }

        for (Map.Entry<String, SystemPropertyGetter> entry : this.systemUserProps.entrySet()) {
            Type columnType = null;

            try {
                // The SQL type comes from the getter's Java return type. If that type cannot be
                // mapped, an OtherType that wraps the Java class is used instead.
                columnType = Types.getParameterSQLType(null, entry.getValue().getType());
            } catch (Exception e) {
                columnType = new OtherType(entry.getValue().getType().getSimpleName(), entry.getValue().getType());
            }

            this.columnTypes.add(columnType);
            buffer.append("[").append(entry.getKey()).append("],");
            paramsBuffer.append("?,");


            // Getter-based keys go only into the SQL fragment, not into the key lists.
            // doSetColumnValues sorts them into key and non-key parameters by checking
            // primaryKeyColumns again.
            if ((this.primaryKeyColumns != null) && (this.primaryKeyColumns.contains(entry.getKey()))) {
                pKeyColumnListBuffer.append("[").append(entry.getKey()).append("] = ?,");
            } else {
                notPKeyColumnListBuffer.append("[").append(entry.getKey()).append("] = ?,");
            }
        }

        for (String userProperty : this.userProps) {
            Type columnType = Type.STRING;
            // A user property whose type cannot be read is logged and kept as a string column
            // rather than failing the compile.
            if (this.prototypeDatagram != null) {
                try {
                    columnType = resolveSQLType(userProperty, this.prototypeDatagram);
                } catch (SDOException e) {
                    Trace.logError(this, "Unable to define type of '" + userProperty + "' event property. Using varchar type. Cause: " + e.getMessage());
                }
            }
            this.columnTypes.add(columnType);
            buffer.append("[").append(userProperty).append("],");
            paramsBuffer.append("?,");

            if ((this.primaryKeyColumns != null) && (this.primaryKeyColumns.contains(userProperty))) {
                this.pKeyUserProps.add(userProperty);
                pKeyColumnListBuffer.append("[").append(userProperty).append("] = ?,");
            } else {
                this.notPKeyUserProps.add(userProperty);
                notPKeyColumnListBuffer.append("[").append(userProperty).append("] = ?,");
            }
        }

        // Only the assignment fragments lose their trailing comma. For example, keys [EventId]
        // give "[EventId] = ?", while columnList stays "[EventId],[Timestamp],[Price]," and
        // paramsList stays "?,?,?,".
        if (pKeyColumnListBuffer.length() > 0) {
            if (pKeyColumnListBuffer.charAt(pKeyColumnListBuffer.length() - 1) == ',') {
                pKeyColumnListBuffer.setLength(pKeyColumnListBuffer.length() - 1);
            }
        }

        if (notPKeyColumnListBuffer.length() > 0) {
            if (notPKeyColumnListBuffer.charAt(notPKeyColumnListBuffer.length() - 1) == ',') {
                notPKeyColumnListBuffer.setLength(notPKeyColumnListBuffer.length() - 1);
            }
        }

        this.columnList = buffer.toString();
        this.paramsList = paramsBuffer.toString();
        this.pKeyColumnList = pKeyColumnListBuffer.toString();
        this.notPKeyColumnList = notPKeyColumnListBuffer.toString();
    }

    /**
     * Adds the standard system properties in a fixed order, then every property the prototype
     * declares, in the order the datagram gives them.
     */
    private void addAllSystemAndUserProperties(EventDatagram eventDatagram, boolean eventIdFromIncludeProps, Collection collection, boolean isProcessQueue) {
        // add all possible system props
        if (eventIdFromIncludeProps || collection == null)
            this.systemProps.add(SystemProperty.EventId);

        // A process queue gets ProcessId where other collections get CorrelationId, so the two
        // never appear together from this expansion.
        if (isProcessQueue) {
            this.systemProps.add(SystemProperty.ProcessId);
        } else {
            this.systemProps.add(SystemProperty.CorrelationId);
        }

        this.systemProps.add(SystemProperty.EventGroupId);
        this.systemProps.add(SystemProperty.EventKey);
        this.systemProps.add(SystemProperty.EventSource);
        this.systemProps.add(SystemProperty.EventReplyTo);
        this.systemProps.add(SystemProperty.EventForwardTo);
        this.systemProps.add(SystemProperty.EventExpiration);
        this.systemProps.add(SystemProperty.Timestamp);

        // add all from prototype
        if (eventDatagram != null) {
            // With no prototype datagram, "*" adds no user properties; only the system set is
            // used.
            for (String property : eventDatagram.getEventPropertyNames())
                this.userProps.add(property);
        }
    }

    /**
     * The list keeps its trailing comma, so callers trim it or append to it.
     */
    public String getColumnsNames() {
        return this.columnList;
    }

    public String getParamsList() {
        return this.paramsList;
    }

    /**
     * Adds the compiled columns to the table in compile order; compile must have run first.
     */
    public void addPropertyColumns(Table table) {
        for (ColumnSchema column : getColumnDefinitions(table.getObjectName())) {
            table.addColumn(column);
        }
    }

    public List<ColumnSchema> getColumnDefinitions(ObjectName tableName) {
        List<ColumnSchema> columns = new ArrayList<ColumnSchema>();
        // The index starts at -1 and is pre-incremented across all three loops. The third user
        // column after 9 system columns and 1 getter column therefore reads columnTypes[12].
        int index = -1;
        // system columns
        for (SystemProperty sysProp : this.systemProps) {
            ObjectName columnName = NameManager.newInfoSchemaColumnName(sysProp.name(), tableName);
            ColumnSchema column = new ColumnSchema(columnName, this.columnTypes.get(++index), true, false, null);
            columns.add(column);
        }

        // The getter-based columns sit between the system and user columns, just as they do in
        // compile's buffers.
        for (Map.Entry<String, SystemPropertyGetter> entry : this.systemUserProps.entrySet()) {
            ObjectName columnName = NameManager.newInfoSchemaColumnName(entry.getKey(), tableName);
            ColumnSchema column = new ColumnSchema(columnName, this.columnTypes.get(++index), true, false, null);
            columns.add(column);
        }
        // user defined columns
        for (String userProp : this.userProps) {
            ObjectName columnName = NameManager.newInfoSchemaColumnName(userProp, tableName);
            ColumnSchema column = new ColumnSchema(columnName, this.columnTypes.get(++index), true, false, null);
            columns.add(column);
        }
        return columns;
    }

    /**
     * Set values of the columns
     */
    public int setColumnValues(Session session, ImmutableEventDatagram eventDatagram, Object[] params, int offset, AbstractDataspace dataspace) throws SQLException {
        // Fills a parameter for every compiled column, in column order.
        return doSetColumnValues(session, eventDatagram, params, offset, dataspace, this.systemProps, this.userProps);
    }

    /**
     * Fills only the key columns, in the same order as pKeyColumnList. It needs
     * setPrimaryKeyColumns to have been called.
     */
    public int setPrimaryKeyColumnValues(Session session, ImmutableEventDatagram eventDatagram, Object[] params, int offset, AbstractDataspace dataspace) throws SQLException {
        return doSetColumnValues(session, eventDatagram, params, offset, dataspace, this.pKeySystemProps, this.pKeyUserProps);
    }

    public int setNotPrimaryKeyColumnValues(Session session, ImmutableEventDatagram eventDatagram, Object[] params, int offset, AbstractDataspace dataspace) throws SQLException {
        return doSetColumnValues(session, eventDatagram, params, offset, dataspace, this.notPKeySystemProps, this.notPKeyUserProps);
    }


    /**
     * offset is the index of the last filled slot, and each write pre-increments it. Passing -1
     * for three columns fills slots 0 to 2 and returns 2, which the next call can take as its own
     * offset.
     */
    private int doSetColumnValues(Session session, ImmutableEventDatagram eventDatagram, Object[] params, int offset, AbstractDataspace dataspace, List<SystemProperty> pSystemProperties, List<String> pUserProperties) throws SQLException {
        EventDatagram datagram = null;
        AdvisoryEventDatagram advisoryEventDatagram = null;

        // The event may be a regular or an advisory datagram. Each getter prefers the regular form
        // and uses null when neither form has the value.
        if (eventDatagram instanceof EventDatagram) {
            datagram = (EventDatagram) eventDatagram;
        }

        if (eventDatagram instanceof AdvisoryEventDatagram) {
            advisoryEventDatagram = (AdvisoryEventDatagram) eventDatagram;
        }

        for (SystemProperty property : pSystemProperties) {
            switch (property) {
                // ProcessId and CorrelationId both take their value from getCorrelationId.
                case ProcessId:
                case CorrelationId:
                    if (datagram != null) {
                        params[++offset] = datagram.getCorrelationId();
                    } else if (advisoryEventDatagram != null) {
                        params[++offset] = advisoryEventDatagram.getCorrelationId();
                    } else {
                        params[++offset] = null;
                    }
                    break;
                // EventId and Timestamp are read from the base interface, so they are filled for
                // any datagram type.
                case EventId:
                    params[++offset] = eventDatagram.getEventId();
                    break;
                case EventGroupId:
                    if (datagram != null) {
                        params[++offset] = datagram.getEventGroupId();
                    } else if (advisoryEventDatagram != null) {
                        params[++offset] = advisoryEventDatagram.getEventGroupId();
                    } else {
                        params[++offset] = null;
                    }
                    break;
                case EventKey:
                    if (datagram != null) {
                        params[++offset] = datagram.getEventKey();
                    } else if (advisoryEventDatagram != null) {
                        params[++offset] = advisoryEventDatagram.getEventKey();
                    } else {
                        params[++offset] = null;
                    }
                    break;
                case EventForwardTo:
                    if (datagram != null) {
                        params[++offset] = datagram.getForwardTo();
                    } else {
                        params[++offset] = null;
                    }
                    break;
                case EventReplyTo:
                    if (datagram != null) {
                        params[++offset] = datagram.getReplyTo();
                    } else {
                        params[++offset] = null;
                    }
                    break;
                // The source address is resolved to a component name through the dataspace
                // moderator. An address with no matching component is stored as "Unknown"; a
                // missing dataspace or source is stored as null.
                case EventSource:
                    if (dataspace != null && eventDatagram.getEventSource() != null) {
                        FabricAddress source = new FabricAddress(eventDatagram.getEventSource());
                        ComponentReference component = dataspace.getModerator().lookupComponent(source);
                        String sourceName;
                        if (component != null) {
                            sourceName = component.getName();
                        } else {
                            sourceName = "Unknown";
                        }
                        params[++offset] = sourceName;
                    } else {
                        params[++offset] = null;
                    }
                    break;
                // Only a full EventDatagram carries an expiration; other types store null.
                case EventExpiration:
                    if (datagram != null) {
                        params[++offset] = session.getSqlTimestamp(datagram.getEventExpiration());
                        // if no events expiration for batch time window or sliding time window
                        if (datagram.getEventExpiration() == 0 &&
                                this.windowCollection != null &&
                                (this.windowCollection.getWindowType() == CollectionWindowType.BATCH_TIME_WINDOW ||
                                        this.windowCollection.getWindowType() == CollectionWindowType.SLIDING_TIME_WINDOW ) &&
                                this.windowCollection.getTimeWindowUnit() != null) {
                            // An expiration of 0 on a batch or sliding time window is replaced
                            // with now plus the window length. For example, a window of size 5
                            // with a unit of seconds gives now plus 5000 ms.
                            TimestampData current = session.getCurrentSqlTimestamp();
                            current = new TimestampData(current.getMilliseconds() + this.windowCollection.getTimeWindowUnit().toMillis(this.windowCollection.getWindowSize()),
                                    current.getNanos(), current.getZone());
                            // Writes without incrementing, because the slot was already advanced
                            // above. It overwrites the value that was just stored there.
                            params[offset] = current;
                        }
                    } else {
                        params[++offset] = null;
                    }
                    break;
                case Timestamp:
                    params[++offset] = session.getSqlTimestamp(eventDatagram.getTimestamp().getTime());
                    break;
            }
        }

        // Getter-based and user columns are filled only for a full EventDatagram. For other types
        // these slots are left untouched and the offset is not advanced past them.
        if (datagram != null) {
            // get system user properties
            for (Map.Entry<String, SystemPropertyGetter> entry : this.systemUserProps.entrySet()) {
                boolean isKeyColumn = (this.primaryKeyColumns != null) && this.primaryKeyColumns.contains(entry.getKey());
                // The list passed in is compared by identity to choose a subset. The key call
                // keeps only getter columns named as keys, the non-key call keeps only the others,
                // and the full systemProps call keeps them all.
                if ((pSystemProperties == this.pKeySystemProps && !isKeyColumn)
                        || (pSystemProperties == this.notPKeySystemProps && isKeyColumn)) {
                    continue;
                }
                try {
                    Object value = entry.getValue().get(datagram);
                    if (value != null) {
                        // Float is widened to Double, and Byte or Short to Integer. This matches
                        // the double and integer column types that resolveSQLType gives these
                        // kinds.
                        if (value instanceof Float) {
                            value = ((Float) value).doubleValue();
                        } else if (value instanceof Byte || value instanceof Short) {
                            value = ((Number) value).intValue();
                        }
                    }
                    params[++offset] = value;
                } catch (Exception e) {
                    throw new SQLException(e.getMessage());
                }
            }

            for (String property : pUserProperties) {
                try {
                    Object value = datagram.getEventObjectProperty(property);
                    // For an audit event, "Severity" is stored as the text of getSeverity() rather
                    // than as the raw property value.
                    if (eventDatagram instanceof AuditEvent && property.equals("Severity")) {
                        value = ((AuditEvent) eventDatagram).getSeverity().toString();
                    }
                    if (value != null) {
                        // Without a prototype, every user column was typed as a string, so the
                        // value is converted to its text to match.
                        if (this.prototypeDatagram == null) {
                            value = value.toString();
                        }
                        if (value instanceof Float) {
                            value = ((Float) value).doubleValue();
                        } else if (value instanceof Byte || value instanceof Short) {
                            value = ((Number) value).intValue();
                        }
                    }
                    params[++offset] = value;
                } catch (Exception e) {
                    throw new SQLException(e.getMessage());
                }
            }
        }
        return offset;
    }

    /**
     * Resolve the SQL type for the specified property
     */
    protected Type resolveSQLType(String propertyName, EventDatagram eventDatagram) throws SDOException {
        // Maps the prototype's declared property kind to a column type. Byte and Short widen to
        // integer, Float widens to double, and an undeclared property becomes a string.
        PropertyType propType = eventDatagram.getEventPropertyType(propertyName);

        if (propType == null) {
            return Type.STRING;
        }

        switch (propType) {
            case Boolean:
                return Type.SQL_BOOLEAN;
            case Byte:
            case Short:
            case Integer:
                return Type.SQL_INTEGER;
            case Float:
            case Double:
                return Type.SQL_DOUBLE;
            case Long:
                return Type.LONG;
            case String:
                return Type.STRING;
            // Precision and scale come from the sample value stored in the prototype datagram, not
            // from a declared schema.
            case BigDecimal:
                Object propValue = eventDatagram.getEventObjectProperty(propertyName);
                return new NumberType(
                        3,
                        EventPropertyValidator.getBigDecimalPrecision(propValue),
                        EventPropertyValidator.getBigDecimalScale(propValue));
            default:
                throw new DataspaceException("Unable to get '" + propertyName + "' property type.");
        }
    }

    /**
     * Counts every compiled column, including getter-based ones, since it is the size of
     * columnTypes.
     */
    public int getColumnsCount() {
        return this.columnTypes.size();
    }

    /**
     * Sums only the enum and user key lists, and reads them directly, so setPrimaryKeyColumns must
     * have been called.
     */
    public int getPrimaryKeyColumnsCount() {
        return (this.pKeySystemProps.size() + this.pKeyUserProps.size());
    }

    public int getNotPrimaryKeyColumnsCount() {
        return (this.notPKeySystemProps.size() + this.notPKeyUserProps.size());
    }

    public String getPrimaryKeyColumnNamesWithParams() {
        return this.pKeyColumnList;
    }

    public String getNotPrimaryKeyColumnNamesWithParams() {
        return this.notPKeyColumnList;
    }


    /**
     * Gives the system key names before the user key names, and returns null instead of an empty
     * list when no key matched.
     */
    public List<String> getActualPrimaryKeyColumnList() {
        List<String> result = new ArrayList<String>();

        for (SystemProperty property : this.pKeySystemProps) {
            result.add(property.name());
        }

        for (String userProp : this.pKeyUserProps) {
            result.add(userProp);
        }

        if (result.size() > 0) {
            return result;
        }
        return null;
    }

    /**
     * Calculate the position of the select state primary key parameters where they may be excluded
     */
    public int[] getPrimaryKeyColumnIndices(int offset) {
        // Returns the positions of the key columns in the full column order, each shifted by
        // offset. For example, with system [EventId, CorrelationId, Timestamp], one getter column,
        // user [a, b], keys CorrelationId and b, and offset 1, the result is [2, 6].
        int[] indices = new int[getPrimaryKeyColumnsCount()];

        int currentIndex = 0;
        int counter = 0;

        if (this.pKeySystemProps.size() > 0) {
            for (SystemProperty prop : this.systemProps) {
                // pKeySystemProps was filled in systemProps order, so matching its entries one by
                // one in a single forward walk finds them all.
                if (currentIndex < this.pKeySystemProps.size() && prop == this.pKeySystemProps.get(currentIndex)) {
                    indices[currentIndex++] = (counter + offset);
                    if (currentIndex == indices.length) {
                        return indices;
                    }
                }
                counter++;
            }
        } else {
            // With no system keys, the position skips past every system column at once.
            counter = counter + this.systemProps.size();
        }

        // Getter-based system columns sit between the system and user columns.
        counter = counter + this.systemUserProps.size();

        if (this.pKeyUserProps.size() > 0) {
            for (String prop : this.userProps) {
                // The user key index is currentIndex minus the number of system keys, because
                // indices holds the system keys first.
                if (prop.equals(this.pKeyUserProps.get(currentIndex - this.pKeySystemProps.size()))) {
                    indices[currentIndex++] = (counter + offset);
                    if (currentIndex == indices.length) {
                        return indices;
                    }
                }
                counter++;
            }

        }
        // Reached when key entries remain unmatched; those slots keep Java's default value of 0.
        return indices;
    }
}
