/*
 * Supplies the event-building functions that trigger expressions can call, each as an inner entry
 * that gives metadata, a name, a parameter code array, a return-type resolver and a runtime
 * evaluator. Return types are resolved from the first parameter expression, which is evaluated
 * early so the resulting event type carries its event id. At run time getResult checks the
 * evaluated arguments, asks the session's event datagram factory for a blank event, fills in its
 * properties and, where an event is given as an extra argument, copies its correlation id, group
 * id and key through the shared static copyEIM. Every failure surfaces as a DataspaceException,
 * with lower-level causes wrapped.
 */
package com.alvitra.ds.trigger.event;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.parser.expression.Expression;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.EventType;
import com.alvitra.ds.types.Type;
import com.alvitra.ds.types.Types;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.omf.mapper.ConverterPlugin;
import com.alvitra.omf.mapper.mf.ConverterPluginManager;
import com.alvitra.omf.mapper.mf.ConverterPluginManagerException;
import com.alvitra.sdo.AdvisoryEventDatagram;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.ExceptionEventDatagram;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.OpaqueDatagram;
import com.alvitra.sdo.SecurityViolationException;
import com.alvitra.sdo.enums.AcknowledgeAction;
import com.alvitra.sdo.enums.FileState;
import com.alvitra.sdo.enums.Severity;
import com.alvitra.sdo.event.AcknowledgementEvent;
import com.alvitra.sdo.event.AuditEvent;
import com.alvitra.sdo.event.BytesEvent;
import com.alvitra.sdo.event.ExceptionEvent;
import com.alvitra.sdo.event.FileEvent;
import com.alvitra.sdo.event.MailEvent;
import com.alvitra.sdo.mf.admin.DatagramFactoryException;
import com.alvitra.sef.dataspace.DataspaceManager;
import com.alvitra.sef.evtrigger.function.expression.function.EventFunctionsUnit;
import com.alvitra.sef.evtrigger.function.expression.function.FunctionMetaData;
import com.alvitra.sef.evtrigger.function.expression.function.FunctionsUnitType;
import com.alvitra.sef.evtrigger.function.types.TypeFactory;
import com.alvitra.sef.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Event function unit to specifically handle functions that create events.
 */
public class EventsFunctionUnit extends FunctionUnit {

    /**
     * Package-private constructor that registers ten entries with the parent unit under the EVENTS
     * unit type; a new function entry only becomes part of this unit once it is added here.
     */
    EventsFunctionUnit() {
        super(FunctionsUnitType.EVENTS);
        addEntry(new CreateAckUnitEntry());
        addEntry(new CreateAckForEventIdUnitEntry());
        addEntry(new CreateEventUnitEntry());
        addEntry(new CreateAuditEventUnitEntry());
        addEntry(new CreateMailEventUnitEntry());
        addEntry(new CreateFileEventUnitEntry());
        addEntry(new CreateFileContentUnitEntry());
        addEntry(new CreateExceptionEventUnitEntry());
        addEntry(new CopyEIMUnitEntry());
        addEntry(new ConvertUnitEntry());
    }

    /**
     * Abstract FunctionUnitEntry class for Event functions.
     */
    abstract class AbstractEventFunctionUnitEntry<T> extends AbstractFunctionUnitEntry {

        /**
         * Shared factory step for every entry: asks the session's event datagram factory for an
         * empty event of the given id, which the caller then fills in.
         */
        protected T createEvent(Session session, String eventId) {
            T event = null;
            // The cast to T is unchecked because of generic erasure, so a factory result of the
            // wrong class is not caught here; it fails later at the caller's own explicit cast,
            // such as (MailEvent) in the mail entry.
            try {
                // create very blank event here
                event = (T)session.sessionContext.
                            eventDatagramFactory.createEvent(eventId);
            }
            catch(DatagramFactoryException de) {
                // The factory's checked DatagramFactoryException is rethrown as a
                // DataspaceException that names the event id, so callers only deal with the one
                // exception type.
                throw new DataspaceException("Failed to create event ["+eventId+"] instance.", de);
            }
            return event;
        }

    }

    /**
     * Create Ack function entry representation.
     */
    class CreateAckUnitEntry extends AbstractEventFunctionUnitEntry<AcknowledgementEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateAckFunction.metadata;
        }

        /**
         * The code array is read by machinery outside this unit; its segments follow the same
         * layout as in the entries whose segments are labelled by argument.
         */
        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                 774, 788,
                                 842, 2, 774, 788,
                                 772 };
        }

        @Override
        public String getName() {
            return "createAck";
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            return Types.getParameterSQLType(session, AcknowledgementEvent.class);
        }

        /**
         * Requires an EventDatagram as the event to acknowledge and a Boolean flag; an acknowledge
         * action is applied only when a third argument exists and is an AcknowledgeAction,
         * otherwise it is silently ignored.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            // Only EventDatagram passes this check, so other ImmutableEventDatagram kinds such as
            // an exception datagram are rejected before the factory is called.
            if( !(args[0] instanceof EventDatagram) ) {
                throw new DataspaceException("Invalid data type passed to 'createAck' function at first parameter. Should be EventDatagram type.");
            }
            if( !(args[1] instanceof Boolean) ) {
                throw new DataspaceException("Invalid data type passed to 'createAck' function at second parameter. Should be Boolean type.");
            }
            // Any exception from the factory or from setAction is wrapped into one
            // DataspaceException with a generic message.
            try {
                AcknowledgementEvent result = session.sessionContext.
                    eventDatagramFactory.createAcknowledgement((EventDatagram)args[0], (Boolean)args[1]);
                if( args.length > 2 && args[2] instanceof AcknowledgeAction ) {
                    result.setAction((AcknowledgeAction)args[2]);
                }
                return result;
            }
            catch(Exception e) {
                throw new DataspaceException("Creating Acknowledgement Event failed.", e);
            }
        }

    }

    /**
     * CreateAckforEventId function entry representation.
     */
    class CreateAckForEventIdUnitEntry extends AbstractEventFunctionUnitEntry<AcknowledgementEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateAckForEventIdFunction.metadata;
        }

        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  772 };
        }

        @Override
        public String getName() {
            return "createAckForEventId";
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            return Types.getParameterSQLType(session, AcknowledgementEvent.class);
        }

        /**
         * Builds an acknowledgement from an event id string alone, with no source event; the
         * factory does the work and any failure it raises is wrapped.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            if( !(args[0] instanceof String) ) {
                throw new DataspaceException("Invalid data type passed to 'createAckForEventId' function at second parameter. Should be String type.");
            }
            try {
                return session.sessionContext.
                    eventDatagramFactory.createAcknowledgement((String)args[0]);
            }
            catch(Exception e) {
                throw new DataspaceException("Creating Acknowledgement Event failed.", e);
            }
        }

    }

    /**
     * CreateEvent function entry representation.
     */
    class CreateEventUnitEntry extends AbstractEventFunctionUnitEntry<AuditEvent> {

    	/**
    	 * Unlike the other entries, this one owns its metadata: one String argument named eventId
    	 * and an event return type from TypeFactory.
    	 */
    	private final FunctionMetaData metadata = new FunctionMetaData( "createEvent",
    			TypeFactory.createEventType(),
                FunctionMetaData.Arguments.builder().add("eventId", TypeFactory.STRING, "result Event Id").build(),
                "Creates and returns an instance of an event with specified eventId."
        );

        @Override
        public FunctionMetaData getMetaData() {
            return metadata;
        }

        @Override
        public String getName() {
            return "createEvent";
        }

        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  772 };
        }

        /**
         * Evaluates the first parameter expression while the return type is being resolved, so it
         * must produce a String or the cast fails; the id is stored on the type returned by
         * getParameterSQLType.
         */
        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            Type type = Types.getParameterSQLType(session, ImmutableEventDatagram.class);
            String eventId = (String)params[0].getValue(session);
            ((EventType)type).setEventId(eventId);
            return type;
        }

        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            // Creates a blank event of the requested id with no properties set; the class returned
            // depends entirely on what the factory maps that id to.
            String eventId = checkArgumentType(args, 0, String.class);
            return createEvent(session, eventId);
        }

    }

    /**
     * CreateAuditEvent function entry representation.
     */
    class CreateAuditEventUnitEntry extends AbstractEventFunctionUnitEntry<AuditEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateAuditEventFunction.metadata;
        }

        @Override
        public String getName() {
            return "createAuditEvent";
        }

        /**
         * Three required segments followed by an optional fourth one for the source event whose
         * identifiers are copied.
         */
        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,      // eventId
                                  774, 788,      // audit message
                                  774, 788,      // severity
                                  842, 2, 774, 788,    // eim
                                  772
                                };
        }

        /**
         * Applies transformEventId here as well as in getResult, so the resolved type and the
         * created event agree on the id, for example both use event.audit.sql when the caller
         * passes sql.
         */
        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            Type type = Types.getParameterSQLType(session, AuditEvent.class);
            String eventId = (String)params[0].getValue(session);
            ((EventType)type).setEventId(transformEventId(eventId));
            return type;
        }

        /**
         * Arguments are checked in order: id, then a String message, then a Severity; an event is
         * created only after both checks pass, and the id is transformed before creation.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            String eventId = checkArgumentType(args, 0, String.class);
            if( args[1] instanceof String ) {
                String auditMessage = (String)args[1];
                if( args[2] instanceof Severity ) {
                    Severity severity = (Severity)args[2];
                    // The cast assumes the factory maps every audit event id, including
                    // caller-supplied ones that transformEventId leaves unchanged, to an
                    // AuditEvent; any other class raises ClassCastException here.
                    AuditEvent auditEvent = (AuditEvent)createEvent(session, transformEventId(eventId));
                    try {
                        auditEvent.setAuditData(auditMessage);
                        auditEvent.setSeverity(severity);
                    }
                    catch(SecurityViolationException se) {
                        throw new DataspaceException("Failed to set audit event ["+transformEventId(eventId)+"] properties.", se);
                    }
                    // The fourth argument is optional; when it is missing or not an event, the
                    // audit event keeps whatever identifiers the factory gave it.
                    if( args.length > 3 && args[3] instanceof ImmutableEventDatagram ) {
                        copyEIM((ImmutableEventDatagram)args[3], auditEvent);
                    }
                    return auditEvent;
                }
                else {
                    throw new DataspaceException("Invalid argument is passed as the third parameter to 'createAuditEvent'. Should be string.");
                }
            }
            else {
                throw new DataspaceException("Invalid argument is passed as the second parameter to 'createAuditEvent'. Should be string.");
            }
        }

        /**
         * Maps four short aliases to full audit event ids, e.g. default becomes event.audit and
         * process becomes event.audit.process; any other id is returned as given, so full ids also
         * work. A null id throws NullPointerException at the first equals call.
         */
        protected String transformEventId(String eventId) {
            if( eventId.equals("default") ) {
                return "event.audit";
            }
            else if( eventId.equals("sql") ) {
                return "event.audit.sql";
            }
            else if( eventId.equals("process") ) {
                return "event.audit.process";
            }
            else if( eventId.equals("user") ) {
                return "event.audit.user";
            }
            return eventId;
        }

    }

    /**
     * CreateMailEvent function entry representation.
     */
    class CreateMailEventUnitEntry extends AbstractEventFunctionUnitEntry<MailEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateMailEventFunction.metadata;
        }

        @Override
        public String getName() {
            return "createMailEvent";
        }

        /**
         * Five required String segments followed by two optional ones, matching the optional cc
         * and source event handled in getResult.
         */
        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,      // eventId
                                  774, 788,      // subject
                                  774, 788,      // body
                                  774, 788,      // contentType
                                  774, 788,      // to
                                  842, 2, 774, 788,      // cc
                                  842, 2, 774, 788,      // eim
                                  772
                                };
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            Type type = Types.getParameterSQLType(session, MailEvent.class);
            String eventId = (String)params[0].getValue(session);
            ((EventType)type).setEventId(eventId);
            return type;
        }

        /**
         * Arguments 0 to 4 are read unconditionally, so fewer than five arguments will fail inside
         * checkArgumentType; cc is read only when a sixth argument exists.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            String eventId = checkArgumentType(args, 0, String.class);
            String subject = checkArgumentType(args, 1, String.class);
            String body = checkArgumentType(args, 2, String.class);
            String contentType = checkArgumentType(args, 3, String.class);
            String toRecipients = checkArgumentType(args, 4, String.class);
            String ccRecipients = null;
            if( args.length > 5 ) {
                ccRecipients = checkArgumentType(args, 5, String.class);
            }
            // A null content type falls back to text/html, so callers may pass null to get HTML
            // mail.
            if( contentType == null ) {
                contentType = "text/html";
            }
            // Recipients are checked before the event is created, so a missing list fails without
            // asking the factory for an event.
            if( toRecipients == null || toRecipients.length() == 0 ) {
                throw new DataspaceException("Recipients are not set for 'createMailEvent'.");
            }

            MailEvent mailEvent = (MailEvent)createEvent(session, eventId);
            try {
                mailEvent.setSubject(subject);
                mailEvent.setBody(body);
                mailEvent.setContentType(contentType);
                // Splits on commas with no trimming, so "a@x,b@y" gives two entries while "a@x,
                // b@y" keeps the leading space on the second address.
                mailEvent.setTo(Arrays.asList(toRecipients.split(",")));
                // A null or empty cc string leaves cc unset rather than storing an empty list.
                if( ccRecipients != null && ccRecipients.length() > 0 ) {
                    mailEvent.setCc(Arrays.asList(ccRecipients.split(",")));
                }
            }
            catch(SecurityViolationException se) {
                throw new DataspaceException("Failed to set mail event ["+eventId+"] properties.", se);
            }
            // The source event for identifiers sits at index 6, after cc, so cc must be given
            // (even as null) to reach it.
            if( args.length > 6 && args[6] instanceof ImmutableEventDatagram ) {
                copyEIM((ImmutableEventDatagram)args[6], mailEvent);
            }

            return mailEvent;
        }

    }

    /**
     * CreateFileEvent function entry representation.
     */
    class CreateFileEventUnitEntry extends AbstractEventFunctionUnitEntry<FileEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateFileEventFunction.metadata;
        }

        @Override
        public String getName() {
            return "createFileEvent";
        }

        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  774, 788,
                                  772 };
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            Type type = Types.getParameterSQLType(session, FileEvent.class);
            String eventId = (String)params[0].getValue(session);
            ((EventType)type).setEventId(eventId);
            return type;
        }

        /**
         * Creates an event of the given id and initialises it from the path as a File in STATIC
         * state; the path is not checked here, so any failure comes from init and is wrapped with
         * the event id.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            String eventId = checkArgumentType(args, 0, String.class);
            String filepath = checkArgumentType(args, 1, String.class);
            FileEvent fileEvent = (FileEvent)createEvent(session, eventId);
            try {
                fileEvent.init(new File(filepath), FileState.STATIC);
            }
            catch(Exception e) {
                throw new DataspaceException("Failed to init file event ["+eventId+"].", e);
            }
            return fileEvent;
        }

    }

    /**
     * CreateFileContent function entry representation.
     */
    class CreateFileContentUnitEntry extends AbstractEventFunctionUnitEntry<BytesEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateFileContentFunction.metadata;
        }

        @Override
        public String getName() {
            return "createFileContent";
        }

        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  774, 788,
                                  772 };
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            Type type = Types.getParameterSQLType(session, BytesEvent.class);
            String eventId = (String)params[0].getValue(session);
            ((EventType)type).setEventId(eventId);
            return type;
        }

        /**
         * Reads the whole file into a bytes event; the second argument may be a FileEvent, whose
         * absolute name gives the path, or a plain path String.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            String eventId = checkArgumentType(args, 0, String.class);
            String filepath = null;
            FileEvent fileEvent = null;
            // Keeping fileEvent non-null only in this branch is what later decides whether
            // identifiers are copied, so a String path never carries identifiers.
            if( args[1] instanceof FileEvent ) {
                fileEvent = (FileEvent)args[1];
                try {
                    filepath = fileEvent.getAbsoluteFileName();
                }
                catch(SecurityViolationException e) {
                    throw new DataspaceException("Failed to extract filename.", e);
                }
            }
            else if( args[1] instanceof String ) {
                filepath = (String)args[1];
            }
            else {
                // Reports the actual class name of the bad argument, or the word null, to make the
                // message useful for debugging expressions.
                String type = args[1]!=null?args[1].getClass().getSimpleName():"null";
                throw new DataspaceException("Invalid argument type, should be String or FileEvent, but passed '"+type+"'.");
            }

            BytesEvent bytesEvent = (BytesEvent)createEvent(session, eventId);
            try {
                // The file is read before copyEIM, so a read failure leaves no identifiers copied
                // and the half-built event is dropped.
                bytesEvent.setBytes(FileIOUtils.getFileContent(new File(filepath)));
                if( fileEvent != null ) {
                    copyEIM(fileEvent, bytesEvent);
                }
            }
            catch(Exception e) {
                // Utils.getCause is used to find a FileNotFoundException among the exception's
                // causes, so a missing file wrapped by FileIOUtils still gets the dedicated
                // message.
                Throwable cause = Utils.getCause(e, FileNotFoundException.class);
                if( cause instanceof FileNotFoundException ) {
                    // This message, unlike the generic one below it, passes explicit code values
                    // rather than the cause, and adds a hint about escaping Windows backslashes in
                    // expression strings.
                    throw new DataspaceException("Failed to init file event ["+eventId+"]. Cause: File '"+filepath+"' not found.\n\nIn Windows systems, make sure to escape paths using \\\\ characters.", "00000", 452);
                }
                throw new DataspaceException("Failed to init file event ["+eventId+"].", e);
            }
            return bytesEvent;
        }

    }

    /**
     * CreateExceptionEvent function entry representation.
     */
    class CreateExceptionEventUnitEntry extends AbstractEventFunctionUnitEntry<ExceptionEvent> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CreateExceptionEventFunction.metadata;
        }

        @Override
        public String getName() {
            return "createExceptionEvent";
        }

        /**
         * Only the first segment is required; the three labelled ones are optional, matching the
         * length checks in getResult.
         */
        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  842, 2, 774, 788,      // error code
                                  842, 2, 774, 788,      // severity
                                  842, 2, 774, 788,      // eim
                                  772
                                };
        }

        /**
         * The event id is fixed rather than taken from a parameter, so every call resolves to the
         * same exception event type.
         */
        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            Type type = Types.getParameterSQLType(session, ExceptionEvent.class);
            ((EventType)type).setEventId("event.exception");
            return type;
        }

        /**
         * Every argument is optional and type-tested: a value of the wrong type is ignored rather
         * than rejected, leaving the factory's default for that property.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            ExceptionEvent exceptionEvent = (ExceptionEvent)createEvent(session, "event.exception");
            if( args[0] instanceof String ) {
                exceptionEvent.setErrorMessage((String)args[0]);
            }
            // Any Number is accepted and reduced with intValue, so 3.9 becomes error code 3 and a
            // Long above the int range wraps around.
            if( args.length > 1 && args[1] instanceof Number ) {
                exceptionEvent.setErrorCode(((Number)args[1]).intValue());
            }
            if( args.length > 2 && args[2] instanceof Severity ) {
                exceptionEvent.setSeverity((Severity)args[2]);
            }
            // Identifiers are copied last, after message, code and severity, and only when a
            // source event is given.
            if( args.length > 3 && args[3] instanceof ImmutableEventDatagram ) {
                copyEIM((ImmutableEventDatagram)args[3], exceptionEvent);
            }
            return exceptionEvent;
        }

    }

    /**
     * CopyEIM function entry representation.
     */
    class CopyEIMUnitEntry extends AbstractEventFunctionUnitEntry<ImmutableEventDatagram> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.CopyEIMFunction.metadata;
        }

        @Override
        public String getName() {
            return "copyEIM";
        }

        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  842, 2, 774, 788,
                                  772
                                };
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            return Type.SQL_ALL_TYPES;
        }

        /**
         * Copies the identifiers from the first event onto the second in place; the function has
         * no value of its own, so it returns null and its return type is resolved as
         * SQL_ALL_TYPES.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            ImmutableEventDatagram fromEvent = checkArgumentType(args, 0, ImmutableEventDatagram.class);
            ImmutableEventDatagram toEvent = checkArgumentType(args, 1, ImmutableEventDatagram.class);
            copyEIM(fromEvent, toEvent);
            return null;
        }

    }

    /**
     * Convert function entry representation.
     */
    class ConvertUnitEntry extends AbstractEventFunctionUnitEntry<Object> {

        @Override
        public FunctionMetaData getMetaData() {
            return EventFunctionsUnit.ConvertFunction.metadata;
        }

        @Override
        public String getName() {
            return "convert";
        }

        /**
         * The first segment is the converter name and the second is the value to convert.
         */
        @Override
        public short[] getParameters() {
            return new short[] { 786, 788,
                                  774, 788,
                                  772
                                };
        }

        @Override
        public Type resolveReturnDataType(Session session, Expression[] params) {
            return Type.OTHER;
        }

        /**
         * Steps run in a fixed order: read the name, get the plugin manager from the dataspace
         * context, check the plugin exists, create it, then convert; each step fails with its own
         * message, so the first problem found is the one reported.
         */
        @Override
        public Object getResult(Session session, Object[] args, Expression[] nodes) {
            ConverterPlugin converterPlugin = null;
            String converterName = checkArgumentType(args, 0, String.class);
            if( converterName == null ) {
                throw new DataspaceException("Unable to resolve converter name for '"+getName()+"'.");
            }

            ConverterPluginManager converterPluginManager = DataspaceManager.getContext().getConverterPluginManager();
            if( converterPluginManager == null ) {
                throw new DataspaceException("Converter plugin manager is not available.");
            }

            if( !converterPluginManager.existsConverterPlugin(converterName) ) {
                throw new DataspaceException("Converter plugin '"+converterName+"' does not exist.");
            }

            try {
                // A new converter plugin is created on every call; no instance is cached between
                // evaluations.
                converterPlugin = converterPluginManager.createConverterPlugin(converterName);
            }
            catch(ConverterPluginManagerException cpme) {
                throw new DataspaceException("Unable to create converter '"+converterName+"'.", cpme);
            }

            try {
                // The second argument is handed to the plugin unchanged, and the return type is
                // resolved only as OTHER because the result class depends on the plugin.
                return converterPlugin.convert( args[1] );
            }
            catch(Exception e) {
                throw new DataspaceException("Conversion failed.", e);
            }
        }

    }

    /**
     * Copies correlation id, event group id and event key by testing each datagram against four
     * concrete kinds in turn, since the values are read and written through each kind's own
     * methods. An OpaqueDatagram source gives no correlation id, so a null one is written to
     * targets that have that field.
     */
    private static void copyEIM(ImmutableEventDatagram from, ImmutableEventDatagram to) {
        String eventKey = null;
        String eventGroupId = null;
        byte[] correlationIdAsBytes = null;
        // The first matching branch wins, so an object that is of more than one kind is read as
        // the earliest one listed.
        if( from instanceof EventDatagram ) {
            correlationIdAsBytes = ((EventDatagram)from).getCorrelationIdAsBytes();
            eventGroupId = ((EventDatagram)from).getEventGroupId();
            eventKey = ((EventDatagram)from).getEventKey();
        }
        else if( from instanceof ExceptionEventDatagram ) {
            correlationIdAsBytes = ((ExceptionEventDatagram)from).getCorrelationIdAsBytes();
            eventGroupId = ((ExceptionEventDatagram)from).getEventGroupId();
            eventKey = ((ExceptionEventDatagram)from).getEventKey();
        }
        else if( from instanceof AdvisoryEventDatagram ) {
            correlationIdAsBytes = ((AdvisoryEventDatagram)from).getCorrelationIdAsBytes();
            eventGroupId = ((AdvisoryEventDatagram)from).getEventGroupId();
            eventKey = ((AdvisoryEventDatagram)from).getEventKey();
        }
        else if( from instanceof OpaqueDatagram ) {
            eventGroupId = ((OpaqueDatagram)from).getEventGroupId();
            eventKey = ((OpaqueDatagram)from).getEventKey();
        }
        // Values are written even when null, so a source of none of the four kinds clears the
        // target's existing identifiers; a target of none of the kinds is left untouched.
        if( to instanceof EventDatagram ) {
            ((EventDatagram)to).setCorrelationIdAsBytes(correlationIdAsBytes);
            ((EventDatagram)to).setEventGroupId(eventGroupId);
            ((EventDatagram)to).setEventKey(eventKey);
        }
        else if( to instanceof ExceptionEventDatagram ) {
            ((ExceptionEventDatagram)to).setCorrelationIdAsBytes(correlationIdAsBytes);
            ((ExceptionEventDatagram)to).setEventGroupId(eventGroupId);
            ((ExceptionEventDatagram)to).setEventKey(eventKey);
        }
        else if( to instanceof AdvisoryEventDatagram ) {
            ((AdvisoryEventDatagram)to).setCorrelationIdAsBytes(correlationIdAsBytes);
            ((AdvisoryEventDatagram)to).setEventGroupId(eventGroupId);
            ((AdvisoryEventDatagram)to).setEventKey(eventKey);
        }
        else if( to instanceof OpaqueDatagram ) {
            ((OpaqueDatagram)to).setEventGroupId(eventGroupId);
            ((OpaqueDatagram)to).setEventKey(eventKey);
        }
    }

}
