/*
 * A WEB-role server object that runs stored or supplied HTTP requests over its client connection.
 * The constructor fixes the requested server type, defaulting to HTTP, and moves this server's
 * stored requests out of the old namespace. doInitServerType lets the client factory's
 * "ServerType" property override that type. executeRequest resolves a request, limits its timeout,
 * applies parameters, customizes it and runs it on the current HTTPConnection. checkBeforeDrop
 * refuses a drop while stored requests exist, unless cascade removes them.
 */
package com.alvitra.ds.schema.server.web;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.mf.DataspaceMFSession;
import com.alvitra.ds.schema.server.AbstractVirtualClientServerObject;
import com.alvitra.ds.schema.server.ServerRole;
import com.alvitra.ds.session.Session;
import com.alvitra.lib.http.client.HTTPConnection;
import com.alvitra.runtime.mf.admin.obj.ObjectConfigurationException;
import com.alvitra.sdo.http.HTTPRequest;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.SemanticLexiconProcessor;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WebServerObject
        extends AbstractVirtualClientServerObject
        implements SLCallable {

    /**
     * Holds the constructor's type, or "HTTP" when it was null; doInitServerType copies it into
     * serverType before any factory override.
     */
    private final String serverTypeSpecified;

    public enum WebServerTypePredefined {
        HTTP("HTTP"),
        OAPI("OAPI"),
        JIRA("JIRA")
        ;

        private final String name;

        WebServerTypePredefined(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matching ignores case, so "oapi" gives OAPI; any other name, null included, throws a
         * DataspaceException listing the allowed constants.
         */
        public static WebServerTypePredefined fromName(String name) {
            for (WebServerTypePredefined value : WebServerTypePredefined.values()) {
                if (value.getName().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            throw new DataspaceException("Invalid server type '" + name + "' " +
                    "specified. Allowed values: " +
                    Stream.of(WebServerTypePredefined.values()).map(v -> v.name())
                            .collect(Collectors.joining(",")));
        }
    }

    public WebServerObject(DataspaceStore store, NameManager.ObjectName name, String serverType) {
        super(store, name, ServerRole.WEB);
        this.serverTypeSpecified = serverType != null ? serverType : WebServerTypePredefined.HTTP.getName();
        // Runs on every construction, for this object's schema and name.
        HTTPRequestRepositoryUtils.moveRequestsFromOldNamespace(name.schema.name, name.name);
    }

    @Override
    protected void doInitServerType() {
        serverType = serverTypeSpecified;
        // A factory property wins over the constructor value; with no factory or no property the
        // constructor value stays.
        if (clientFactory != null && clientFactory.getProperty("ServerType") != null) {
            serverType = clientFactory.getProperty("ServerType");
        }
    }

    @Override
    protected SemanticLexiconProcessor doCreateLexiconProcessor() {
        return new WebServerLexiconProcessor(DataspaceStore.getContext(), this);
    }

    public Object executeRequest(Session session, Object request, long timeout,
                                 final Map<String, String> parametersMap) {

        // A String is taken as a request name and looked up under this server; any other non-null
        // object must be an HTTPRequest, or the cast below fails.
        if (request instanceof String) {
            try {
                request = HTTPRequestRepositoryUtils.lookupHttpRequest(
                        getObjectName(), request.toString());
            }
            catch (ObjectConfigurationException exception) {
                throw new DataspaceException("Failed to get HTTP request object.", exception);
            }
        }

        if (request == null) {
            throw new DataspaceException("Specified HTTP request doesn't exist.");
        }

        HTTPRequest httpRequest = (HTTPRequest) request;

        // The timeout argument is in milliseconds and the request's timeout is in seconds. For
        // example, 30000 against 60 gives 30000 < 60000, so the request gets 28 seconds; 2500
        // gives 2 - 2 = 0, raised to the minimum of 1.
        if (timeout != 0
                && (httpRequest.getTimeout() == 0 || timeout < httpRequest.getTimeout() * 1000L)) {
            // datastream command timeout overrides HTTPRequest's timeout if it was not set or greater than datastream timeout.
            // Subtract 2 seconds to make http client timeout less than session's timeout.
            httpRequest.setTimeout((int) Math.max(1, timeout/1000 - 2));
        }

        HTTPConnection localClientConnection = (HTTPConnection) getClientConnection();

        // A null connection means the client is not started, so no request can run.
        if (localClientConnection == null) {
            throw new DataspaceException("Server is not running or in not valid state.");
        }

        try {
            if (parametersMap != null) {
                httpRequest.setParameterValues(parametersMap);
            }
            // The customized request returned here is the one executed, replacing the original
            // reference.
            httpRequest = httpRequest.customize();
            return localClientConnection.execute(httpRequest);
        }
        catch (Exception exception) {
            throw new DataspaceException("Failed to execute HTTP request.", exception);
        }
    }

    @Override
    public void checkBeforeDrop(Session session, boolean cascade) {
        try {
             // With cascade, the whole request context for this server is removed; if the
             // repository cannot be read, the exception is swallowed and the drop is not blocked.
             if (HTTPRequestRepositoryUtils.listHttpRequests(getObjectName()).size() > 0) {
                if (!cascade) {
                    throw new DataspaceException("Cannot remove WEB server while HTTP requests " +
                            "exist under this server. Remove requests manually or use cascade option.");
                }
                else {
                    HTTPRequestRepositoryUtils.removeContext(getObjectName());
                }
             }
        } catch (ObjectConfigurationException e) {
            // If the request repository cannot be read there is nothing to do here.
        }
    }

    @Override
    public boolean isNativeContext(MFSession session) {
        // Only dataspace MF sessions count as native contexts.
        return session instanceof DataspaceMFSession;
    }

}
