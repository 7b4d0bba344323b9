/*
 * Processes requests made to a service component, passing each incoming datagram to the
 * superclass's request handling and supplying the hooks it overrides. Through invokeOtherRequest,
 * service-call events carry an SLServiceCall whose operation either invokes a named event handler
 * or queries and changes the handlers, triggers and events held by the service context; any other
 * event goes to the one InvokeDelegate registered for its event id. For a handler invocation, the
 * request data is checked against the handler's semantic type, may be wrapped into a request event
 * carrying properties or EIM header data, and is handed to the handler's delegate. While a request
 * or DSL completion runs, a DirectServiceAccessor for this proxy is registered in
 * ParentAccessorHolder and then reset. The proxy builds its own ServiceMFSession at construction
 * and closes it in close.
 */
package com.alvitra.sef.dispatcher;

import com.alvitra.Trace;
import com.alvitra.ds.stable.rplmethod.RPLMethodsCache;
import com.alvitra.ds.stable.rplmethod.RPLMethodsCacheImpl;
import com.alvitra.lib.filter.FilterMap;
import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.ExceptionEventDatagram;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.event.OpaqueEvent;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.sys.Text;
import com.alvitra.sdo.utils.EIMObject;
import com.alvitra.sef.ConfigurationProperty;
import com.alvitra.sef.FabricRequestException;
import com.alvitra.sef.accessor.FabricComponentAccessorException;
import com.alvitra.sef.enums.ComponentState;
import com.alvitra.sef.security.ComponentOwner;
import com.alvitra.service.osf.evh.EventHandler;
import com.alvitra.slex.AbstractMFSession;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.SLSessionData;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class is used to process SL calls that are made to the service.
 * The common logic is in the superclass.
 */
class ServiceAccessorProxy extends AbstractAccessorProxy
{
    /** The service implementation context. */
    private ServiceContextImpl context;

    /** Session of the proxy. */
    private ServiceMFSession session;

    /** Map of current "service event handler -> InvokeDelegate" bindings by handler name. */
    private Map<String, InvokeDelegate> invokeDelegates;

    /** Map of current "service event handler -> InvokeDelegate" bindings by event id. */
    private FilterMap<InvokeDelegate> invokeDelegatesByEventId;


    /**
     * Constructs a new ServiceAccessorProxy instance.
     *
     * @param sessionName attribute for the SL session.
     * @param componentName attribute for the SL session.
     * @param owner attribute for the SL session.
     * @param isRouted attribute for the SL session.
     * @param context service context.
     * @param slSessionName name of the SL session.
     * @param slSessionData user session information used by SL language extensions.
     */
    ServiceAccessorProxy(String sessionName, String componentName, ComponentOwner owner, boolean isRouted,
            ServiceContextImpl context, String slSessionName, SLSessionData slSessionData)
    {
        // The superclass is built from the context's lexicon processor holder before any field
        // here is set, so nothing the superclass constructor does can see this class's fields
        // assigned yet.
        super(context.getLexiconProcessorHolder());

        String defaultDataspaceName = null;
        // The session dataspace comes from the service's advanced property "sessionDataspace"; its
        // value is turned into a string and trimmed, so a value of "  DS1 " gives "DS1".
        ConfigurationProperty serviceProperty = context.getServiceConfiguration().getAdvancedProperty("sessionDataspace");
        if (serviceProperty != null && serviceProperty.getValue() != null)
        {
            defaultDataspaceName = String.valueOf(serviceProperty.getValue()).trim();
        }
        // A missing property, a null value, or a value that is empty or only blanks (for example "
        // ") all fall back to the dataspace name "SDS".
        if (defaultDataspaceName == null || defaultDataspaceName.trim().isEmpty())
        {
            defaultDataspaceName = "SDS";
        }

        this.context = context;
        // The session takes the component attributes from the caller plus the context's inner
        // context and full name, and the dataspace name chosen above.
        session = new ServiceMFSession(sessionName, componentName, owner, isRouted, context.context,
            slSessionName, context.getFullName(), defaultDataspaceName);
        session.setSLSessionData(slSessionData);
        // The handler-name map serves SL service calls (getInvokeDelegate), while the event-id map
        // serves plain events in invokeOtherRequest; both are whatever objects the context
        // returns.
        invokeDelegates = context.getInvokeDelegates();
        invokeDelegatesByEventId = context.getInvokeDelegatesByEventId();
    }

    @Override
    public ImmutableEventDatagram onRequest(ImmutableEventDatagram request) throws FabricRequestException
    {
        // A new accessor wrapping this proxy is offered to ParentAccessorHolder, which keeps it
        // only if no service accessor is set yet.
        DirectServiceAccessor accessor = new DirectServiceAccessor(this);
        ParentAccessorHolder.setServiceAccessorIfNotSet(accessor);
        try
        {
            return super.onRequest(request);
        }
        finally
        {
            // The reset runs in finally so the accessor is cleared even when processing throws;
            // the same instance is passed so the holder can match it.
            ParentAccessorHolder.resetServiceAccessor(accessor);
        }
    }

    @Override
    protected ImmutableEventDatagram invokeDSLCompletionRequest(String parameter, MFSession session) throws Exception
    {
        // Same register-and-reset pattern as onRequest, applied to DSL completion requests.
        DirectServiceAccessor accessor = new DirectServiceAccessor(this);
        ParentAccessorHolder.setServiceAccessorIfNotSet(accessor);
        try
        {
            return super.invokeDSLCompletionRequest(parameter, session);
        }
        finally
        {
            ParentAccessorHolder.resetServiceAccessor(accessor);
        }
    }

    @Override
    protected ImmutableEventDatagram invokeOtherRequest(ImmutableEventDatagram request) throws FabricRequestException
    {
        // Requests with the event id "e.sys.sl.ServiceCall" are cast to OpaqueEvent and dispatched
        // by operation; every other event id is treated as a direct event for a handler.
        if (request.getEventId().equals("e.sys.sl.ServiceCall"))
            return invokeOperation((OpaqueEvent)request);

        try
        {
            // The filter map returns the delegates whose registration matches the event id; null
            // means none matched and gives error 6106.
            List<InvokeDelegate> delegates = invokeDelegatesByEventId.get(request.getEventId());
            if (delegates == null)
                throw new FabricComponentAccessorException(6106, "Event handler not found for event [" + request.getEventId() + "].");
            // Any count other than exactly one, including an empty list, gives error 6107, so an
            // event is never delivered to more than one delegate.
            if (delegates.size() != 1)
                throw new FabricComponentAccessorException(6107, "Too many suitable event handlers found for event [" + request.getEventId() + "].");
            // Passes true for the flag that INVOKE_BY_EVENT_HANDLER fills from isEvent, because the
            // request arrived here already as an event.
            return (ImmutableEventDatagram)delegates.get(0).onRequest(request, true);
        }
        catch (Throwable error)
        {
            // FabricRequestException passes through unchanged; any other Throwable, including
            // Errors, is wrapped so callers only ever see FabricRequestException.
            if (error instanceof FabricRequestException)
                throw (FabricRequestException)error;
            throw new FabricRequestException(error);
        }
    }

    private OpaqueEvent invokeOperation(OpaqueEvent request) throws FabricRequestException
    {
        try
        {
            SLResponse response = new SLResponse();
            // The event's data is the SLServiceCall; its parameters are a positional array whose
            // meaning depends on the operation, with index 0 usually a handler or trigger name.
            SLServiceCall serviceCall = (SLServiceCall)request.getData();
            switch (serviceCall.getOperation())
            {
                case INVOKE_BY_EVENT_HANDLER:
                    // Handlers can be invoked only while the service is STARTED or SUSPECT; any
                    // other state fails with 6078 and the current state in the message.
                    if (context.getState() != ComponentState.STARTED && context.getState() != ComponentState.SUSPECT)
                        throwException(6078, "Service " + context.getFullName() + " is unavailable. State=" + context.getState() + ".");
    
                    // getEventHandler throws 6103 if the name is unknown, so eventHandler is
                    // non-null after this line.
                    String eventHandlerName = (String)serviceCall.getParameters()[0];
                    EventHandler eventHandler = getEventHandler(eventHandlerName);
                    if (!eventHandler.isValid())
                        throwException(6104, "Event handler '" + eventHandlerName + "'" + inService() + " is invalid.");

                    Object requestData = serviceCall.getParameters()[1];
                    // Null request data is accepted only when the handler's request type is
                    // "Void"; otherwise it fails with 6004.
                    if (requestData == null)
                    {
                        if (!eventHandler.getRequestSemanticType().equals("Void"))
                            throwException(6004, "Request data for event handler '" + eventHandlerName + 
                                "'" + inService() + " is null, but should be of type '" + eventHandler.getRequestSemanticType() + "'.");
                    }
                    else
                    {
                        // The semantic type is looked up from the runtime class of the request
                        // data; a class with no registered type fails with 6024.
                        SemanticType semanticType = context.getSemanticTypeCache().lookupSemanticClass(requestData.getClass());
                        if (semanticType == null)
                            throwException(6024, "Semantic type not found for request data class '" + requestData.getClass()
                                .getName() + "' when invoking event handler '" + eventHandlerName + "'" + inService() + ".");
    
                        if (!semanticType.getTypeName().equals(eventHandler.getRequestSemanticType()))
                        {
                            // Text data may still match when unwrapped to its string content
                            if (requestData.getClass() == Text.class)
                            {
                                // For example, a Text holding "abc" becomes the String "abc", and
                                // the String class's semantic type is compared again; non-Text
                                // data keeps its type, so the second check fails and reports 6024.
                                requestData = ((Text)requestData).getText();
                                semanticType = context.getSemanticTypeCache().lookupSemanticClass(requestData.getClass());
                            }
                            if (!semanticType.getTypeName().equals(eventHandler.getRequestSemanticType()))
                            {
                                throwException(6024, "Request data type '" + semanticType.getTypeName()
                                    + "' does not match with event handler '" + eventHandlerName + "' request type '" + eventHandler.getRequestSemanticType() + "'" + inService() + ".");
                            }
                        }
                    }

                    // isEvent is taken before any wrapping, so it records whether the caller
                    // passed a datagram itself, not whether one is built below; the delegate
                    // receives this flag.
                    boolean isEvent = (requestData instanceof ImmutableEventDatagram);
                    // Wrapping into a new request event happens only for non-datagram, non-null
                    // data of a non-Void type when the handler declares a request event id;
                    // otherwise the raw object goes on.
                    if (!isEvent && eventHandler.getRequestEventId() != null && requestData != null && !eventHandler.getRequestSemanticType().equals("Void"))
                    {
                        Map<String, Object> properties = null;
                        // A Map in parameter 2 supplies event properties for the new event; any
                        // other object there is not treated as properties.
                        if (serviceCall.getParameters().length > 2 && serviceCall.getParameters()[2] instanceof Map)
                        {
                            properties = (Map<String, Object>)serviceCall.getParameters()[2];
                        }
                        requestData = createRequestEvent(eventHandler.getRequestEventId(), requestData, properties);
                    }

                    // An EIMObject in parameter 2 copies its header fields onto the datagram,
                    // whether it was passed in by the caller or built just above.
                    if (serviceCall.getParameters().length > 2 &&
                        (requestData instanceof ImmutableEventDatagram) && (serviceCall.getParameters()[2] instanceof EIMObject))
                    {
                        setEIMData((ImmutableEventDatagram)requestData, (EIMObject)serviceCall.getParameters()[2]);
                    }

                    InvokeDelegate invokeDelegate = getInvokeDelegate(eventHandlerName);
                    // Datagrams go to the delegate's onRequest with the isEvent flag; other data,
                    // such as null for a Void handler, goes through invokeRequest.
                    if (requestData instanceof ImmutableEventDatagram)
                    {
                        response.setObject(invokeDelegate.onRequest((ImmutableEventDatagram)requestData, isEvent));
                    }
                    else
                    {
                        response.setObject(invokeRequest(invokeDelegate, requestData));
                    }
                    break;
    
                case LOOKUP_EVENT_HANDLER:
                    eventHandlerName = (String)serviceCall.getParameters()[0];
                    if (context.existsEventHandler(eventHandlerName))
                        response.setObject(context.getEventHandler(eventHandlerName));
                    break;

                case LOOKUP_EVENT_HANDLER_BY_METHOD:
                    String methodName = (String)serviceCall.getParameters()[0];
                    // setObject is called once for each handler whose method name equals the
                    // parameter, in the order of the context's handler collection; none matching
                    // leaves the response object unset.
                    context.getEventHandlers().stream().filter(eh -> eh.getMethodName().equals(methodName)).forEach(response::setObject);
                    break;
    
                case IS_EVENT_HANDLER_VALID:
                    // Reads the isValid field directly; an unknown name fails with 6103 through
                    // getEventHandler.
                    response.setObject(getEventHandler((String)serviceCall.getParameters()[0]).isValid);
                    break;
    
                case GET_EVENT_HANDLERS:
                    response.setObject(context.getEventHandlers());
                    break;
    
                case LIST_EVENT_HANDLERS:
                    response.setObject(context.listEventHandlers());
                    break;
    
                case LIST_ACTIVE_EVENTS:
                    response.setObject(context.listActiveEvents());
                    break;

                case GET_EVENT_HANDLER_PARAMETER_NAME:
                    {
                        String parameterName = null;
                        // A null handler or missing service class leaves the response object null
                        // instead of failing.
                        EventHandler eh = context.getEventHandler((String)serviceCall.getParameters()[0]);
                        if (eh != null)
                        {
                            Class<?> serviceClass = context.getServiceClass();
                            if (serviceClass != null)
                            {
                                // getMethods lists only public methods, inherited ones included,
                                // and just those with the handler's method name and one parameter
                                // count; findAny picks any match if several exist. Reflected
                                // parameter names are the compiled names, such as arg0 unless the
                                // class keeps parameter names.
                                parameterName = Arrays.stream(serviceClass.getMethods())
                                    .filter(m -> m.getName().equals(eh.getMethodName()) && m.getParameterCount() == 1)
                                    .map(m -> m.getParameters()[0].getName())
                                    .findAny().orElse(null);
                            }
                        }
                        response.setObject(parameterName);
                    }
                    break;

                case GET_EVENT_HANDLER_METHOD_INFO:
                    {
                        RPLMethodsCache.RPLMethodInfo methodInfo = null;
                        EventHandler eh = context.getEventHandler((String)serviceCall.getParameters()[0]);
                        if (eh != null)
                        {
                            Class<?> serviceClass = context.getServiceClass();
                            if (serviceClass != null)
                            {
                                // Uses the same name-and-one-parameter match as above, then builds
                                // the method info from the reflected Method; any miss leaves the
                                // response null.
                                Method m = Arrays.stream(serviceClass.getMethods())
                                    .filter(_m -> _m.getName().equals(eh.getMethodName()) && _m.getParameterCount() == 1)
                                    .findAny().orElse(null);
                                if (m != null)
                                {
                                    methodInfo = RPLMethodsCacheImpl.getRPLMethodInfo(m);
                                }
                            }
                        }
                        response.setObject(methodInfo);
                    }
                    break;
    
                case GET_EVENT_TRIGGER_DEFINITION:
                    response.setObject(context.getEventTriggerDefinition((String)serviceCall.getParameters()[0]));
                    break;
    
                case GET_EVENT_TRIGGER_SYNTAX:
                    response.setObject(context.getEventTriggerSyntax((String)serviceCall.getParameters()[0]));
                    break;
    
                case ADD_EVENT_TRIGGER:
                    // Trigger-changing operations such as this one set no response object, so the
                    // response event carries none.
                    context.addEventTrigger((String)serviceCall.getParameters()[0]);
                    break;
    
                case ALTER_EVENT_TRIGGER:
                    context.alterEventTrigger((String)serviceCall.getParameters()[0]);
                    break;
    
                case ENABLE_EVENT_TRIGGER:
                    context.enableEventTrigger((String)serviceCall.getParameters()[0]);
                    break;
    
                case DISABLE_EVENT_TRIGGER:
                    context.disableEventTrigger((String)serviceCall.getParameters()[0]);
                    break;
    
                case REMOVE_EVENT_TRIGGER:
                    context.removeEventTrigger((String)serviceCall.getParameters()[0]);
                    break;
    
                case GET_EVENT_TRIGGER_DEFINITIONS:
                    response.setObject(context.getEventTriggerDefinitions());
                    break;
    
                case REMOVE_ALL_EVENT_TRIGGERS:
                    context.removeAllEventTriggers();
                    break;
    
                case GET_LAST_ERROR:
                    response.setObject(context.getLastError((String)serviceCall.getParameters()[0]));
                    break;
    
                case GET_TRIGGER_STATE:
                    response.setObject(context.getTriggerState((String)serviceCall.getParameters()[0]));
                    break;
    
                case GET_TRIGGER_ACTION_TIME:
                    response.setObject(context.getTriggerActionTime((String)serviceCall.getParameters()[0]));
                    break;
    
                case COMPILE_EVENT_TRIGGER:
                    context.compileEventTrigger((String)serviceCall.getParameters()[0]);
                    break;
    
                case GET_TRIGGER_AUTO_ENABLE:
                    response.setObject(context.isEventTriggerAutoEnable((String)serviceCall.getParameters()[0]));
                    break;
    
                case SET_TRIGGER_AUTO_ENABLE:
                    // Parameter 1 must be a Boolean here; any other type fails the cast and is
                    // wrapped as a FabricRequestException by the catch below.
                    context.setEventTriggerAutoEnable((String)serviceCall.getParameters()[0], (Boolean)serviceCall.getParameters()[1]);
                    break;
    
                case GET_EVENT_TRIGGER_DATA:
                    response.setObject(context.getEventTriggerData((String)serviceCall.getParameters()[0]));
                    break;
    
                case LIST_EVENT_TRIGGERS:
                    response.setObject(context.listEventTriggers());
                    break;
    
                case HAS_EVENT_TRIGGERS:
                    response.setObject(context.hasEventTriggers());
                    break;
    
                case EXIST_EVENT_TRIGGER:
                    response.setObject(context.existsEventTrigger((String)serviceCall.getParameters()[0]));
                    break;

                case HAS_SINK_EVENTS:
                    response.setObject(context.hasSinkEvents());
                    break;
    
                case LIST_SINK_EVENTS:
                    response.setObject(context.listSinkEvents());
                    break;
                    
                case LIST_ACTIONABLE_EVENTS:
                    response.setObject(context.listActionableEvents());
                    break;
                    
                case HAS_ACTIONABLE_EVENTS:
                    response.setObject(context.hasActionableEvents());
                    break;
                    
                case EXISTS_ACTIONABLE_EVENTS:
                    response.setObject(context.existsActionableEvent((String)serviceCall.getParameters()[0]));
                    break;
            }
            // Each operation reaches this point, whether or not it set a result, and the
            // superclass turns the SLResponse into the reply event.
            return createResponseEvent(response);
        }
        catch (Throwable error)
        {
            // Same wrapping rule as in invokeOtherRequest: FabricRequestException passes through
            // and anything else is wrapped.
            if (error instanceof FabricRequestException)
                throw (FabricRequestException)error;
            throw new FabricRequestException(error);
        }
    }

    private ImmutableEventDatagram createRequestEvent(String eventId, Object requestData, Map<String, Object> properties) throws Exception
    {
        // The event is created by the inner context's datagram factory for the handler's request
        // event id, then filled from the data and optional properties by InvokeDelegate.fillEvent.
        ImmutableEventDatagram event = context.context.getEventDatagramFactory().createEvent(eventId);
        InvokeDelegate.fillEvent(event, requestData, properties);
        return event;
    }

    private void setEIMData(ImmutableEventDatagram event, EIMObject eimObject) throws Exception
    {
         // Only EventDatagram and ExceptionEventDatagram can take the EIM header fields; any other
         // datagram type is left unchanged.
         if (event instanceof EventDatagram)
         {
            EventDatagram evt = (EventDatagram)event;
            // Each field is copied only when non-null, so header values the event already has are
            // not overwritten with null.
            if (eimObject.getCorrelationId() != null)
                evt.setCorrelationIdAsBytes(eimObject.getCorrelationId());
            if (eimObject.getEventGroupId() != null)
                evt.setEventGroupId(eimObject.getEventGroupId());
            if (eimObject.getEventKey() != null)
                evt.setEventKey(eimObject.getEventKey());
            if (eimObject.getReplyTo() != null)
                evt.setReplyTo(eimObject.getReplyTo());
         }
         else if (event instanceof ExceptionEventDatagram)
         {
            ExceptionEventDatagram evt = (ExceptionEventDatagram)event;
            if (eimObject.getCorrelationId() != null)
                evt.setCorrelationIdAsBytes(eimObject.getCorrelationId());
            if (eimObject.getEventGroupId() != null)
                evt.setEventGroupId(eimObject.getEventGroupId());
            if (eimObject.getEventKey() != null)
                evt.setEventKey(eimObject.getEventKey());
            if (eimObject.getReplyTo() != null)
                evt.setReplyTo(eimObject.getReplyTo());
        }
    }


    private Object invokeRequest(InvokeDelegate invokeDelegate, Object requestData) throws FabricRequestException
    {
        try
        {
            // Any Throwable from the delegate is converted by the delegate itself, so the
            // exception it builds reaches the caller.
            return invokeDelegate.invokeRequest(requestData);
        }
        catch (Throwable error)
        {
            throw invokeDelegate.createFabricRequestException(error);
        }
    }

    private EventHandler getEventHandler(String name) throws Exception
    {
        // Fails with 6103 and the service's full name when the context has no handler of this
        // name.
        if (!context.existsEventHandler(name))
            throw new FabricComponentAccessorException(6103, "Event handler '" + name + "' not found in service " + context.getFullName() + ".");
        return context.getEventHandler(name);
    }

    private InvokeDelegate getInvokeDelegate(String name) throws FabricRequestException
    {
        // Looks up by handler name; a missing delegate is a FabricRequestException with no error
        // code.
        InvokeDelegate invokeDelegate = invokeDelegates.get(name);
        if (invokeDelegate == null)
            throw new FabricRequestException("Invoke Delegate not found for event handler '" + name + "'.");
        return invokeDelegate;
    }

    /**
     * Always throws; because it is declared void, the statements after each call are still
     * reachable to the compiler.
     */
    private static void throwException(int errorCode, String message) throws FabricComponentAccessorException
    {
        throw new FabricComponentAccessorException(errorCode, message);
    }

    private String inService()
    {
        return " in service " + context.getFullName();
    }

    @Override
    protected void logError(Throwable error)
    {
        // The error goes both to Trace and to the service context's log, the latter with only the
        // message text after a fixed prefix.
        Trace.logException(this, error, true);
        context.logError("Processing DSL statement failed. " + error.getMessage());
    }

    @Override
    protected MFSession getMFSession()
    {
        return session;
    }

    @Override
    public void close()
    {
        // The proxy's own session is closed before the superclass releases its resources.
        session.close();
        super.close();
    }

    @Override
    protected void doInvokeInterruptRequest(String id, MFSession session) throws Exception
    {
        // The session is cast to AbstractMFSession to reach its interrupt listener, so the session
        // passed in must be of that type.
        Runnable interruptListener = ((AbstractMFSession)session).getInterruptListener();
        if (interruptListener != null)
        {
            // The listener runs once and is then cleared, so a second interrupt for the same
            // session finds none and throws "This command cannot be interrupted."
            interruptListener.run();
            ((AbstractMFSession)session).setInterruptListener(null);
        }
        else
            throw new Exception("This command cannot be interrupted.");
    }
}
