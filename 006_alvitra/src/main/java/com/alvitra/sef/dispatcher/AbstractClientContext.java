/*
 * Builds and tears down the services a client process needs: serializers of three notations
 * through an OMF manager, datagram factories, semantic type and prototype caches, type analysis
 * and discovery. Subclasses supply the OMF manager, the datagram factory manager and the handling
 * of init failures, while the FabricContext base runs the init and destroy steps. Several steps
 * read fields that an earlier step set, so they work only in that order. Most services end up in
 * fields read through protected getters, which return null until their step has run.
 */
package com.alvitra.sef.dispatcher;

import com.alvitra.Trace;
import com.alvitra.cli.ClientLoaderRegistry;
import com.alvitra.lib.analyzer.TypeAnalyzerFactory;
import com.alvitra.lib.loader.ClassLoaderRegistry;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerFactory;
import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;
import com.alvitra.omf.mf.admin.ObjectMediationFactoryManager;
import com.alvitra.omf.serializer.AliasManager;
import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.sdo.AbstractDatagramFactoryManager;
import com.alvitra.sdo.AnnotationManager;
import com.alvitra.sdo.advisory.AdvisoryDatagramFactory;
import com.alvitra.sdo.event.EventDatagramFactory;
import com.alvitra.sdo.event.OpaqueDatagramFactory;
import com.alvitra.sdo.excp.ExceptionDatagramFactory;
import com.alvitra.sdo.mf.admin.DatagramFactoryManager;
import com.alvitra.sdo.mf.admin.DatagramPrototypeCache;
import com.alvitra.sdo.mf.admin.DatagramPrototypeFactory;
import com.alvitra.sdo.mf.admin.SDRManagerFactory;
import com.alvitra.sdo.mf.admin.SemanticTypeCache;
import com.alvitra.sdo.mf.admin.SemanticTypeFactory;
import com.alvitra.sef.discovery.DiscoveryModule;
import com.alvitra.sef.discovery.DiscoveryModuleFactory;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.slex.slang.SLSessionException;
import com.alvitra.slex.slang.SpecialSLSession;

import java.util.UUID;

/**
 * The base of the client context: the services a client starts, in the order the context calls
 * their init steps, and shuts down again. The domain is the setting {@value #DOMAIN_PROPERTY}.
 */
public abstract class AbstractClientContext extends FabricContext {
    public static final String DOMAIN_PROPERTY = "alvitra.domain";

    private String domain;
    private UUID fabricUID;
    private DatagramPrototypeCache datagramPrototypeCache;
    private SemanticTypeFactory semanticTypeFactory;
    private SemanticTypeCache semanticTypeCache;
    private AliasManager semanticAliasManager;
    private SDRManagerFactory sdrManagerFactory;
    private DiscoveryModuleFactory discoveryModuleFactory;
    private TypeAnalyzerFactory typeAnalyzerFactory;

    protected AbstractOMFManager omfManager;
    protected AbstractDatagramFactoryManager datagramFactoryManager;
    protected DatagramPrototypeFactory datagramPrototypeFactory;
    protected XSerializer xSerializer;
    protected JSerializer jSerializer;
    protected JSONSerializer jsonSerializer;
    protected ClientLoaderRegistry loaderRegistry;
    protected DiscoveryModule discoveryModule;

    /**
     * Passes the name "client" and null to FabricContext; the init steps, not the constructor,
     * create the services, so every field is null right after construction.
     */
    protected AbstractClientContext() {
        super("client", null);
    }

    protected abstract AbstractOMFManager createOMFManager();

    protected abstract AbstractDatagramFactoryManager createDatagramFactoryManager() throws Exception;

    protected abstract void processInitException(Throwable exception, String entity, int errorCode);

    public abstract ObjectMediationFactoryManager getObjectMediationFactoryManager();

    public abstract AnnotationManager getAnnotationManager();

    public abstract AdvisoryDatagramFactory getAdvisoryDatagramFactory();

    public abstract OpaqueDatagramFactory getOpaqueDatagramFactory();

    public abstract ExceptionDatagramFactory getExceptionDatagramFactory();

    public abstract EventDatagramFactory getEventDatagramFactory();

    public abstract XSerializer getXSerializer();

    public abstract JSerializer getJSerializer();

    public abstract JSONSerializer getJSONSerializer();

    public abstract XSerializerFactory getXSerializerFactory();

    public abstract JSerializerFactory getJSerializerFactory();

    public abstract JSONSerializerFactory getJSONSerializerFactory();

    public abstract ClassLoaderRegistry getClassLoaderRegistry();

    protected String getDomain() {
        return domain;
    }

    protected UUID getFabricUID() {
        return fabricUID;
    }

    /**
     * Returns the field set by initDatagramFactories, typed as the admin interface; it is null
     * before that step.
     */
    protected DatagramFactoryManager getDatagramFactoryManager() {
        return datagramFactoryManager;
    }

    protected DatagramPrototypeCache getDatagramPrototypeCache() {
        return datagramPrototypeCache;
    }

    protected DatagramPrototypeFactory getDatagramPrototypeFactory() {
        return datagramPrototypeFactory;
    }

    protected SemanticTypeCache getSemanticTypeCache() {
        return semanticTypeCache;
    }

    protected SemanticTypeFactory getSemanticTypeFactory() {
        return semanticTypeFactory;
    }

    protected AliasManager getSemanticAliasManager() {
        return semanticAliasManager;
    }

    protected DiscoveryModuleFactory getDiscoveryModuleFactory() {
        return discoveryModuleFactory;
    }

    protected DiscoveryModule getDiscoveryModule() {
        return discoveryModule;
    }

    protected TypeAnalyzerFactory getTypeAnalyzerFactory() {
        return typeAnalyzerFactory;
    }

    protected SDRManagerFactory getSDRManagerFactory() {
        return sdrManagerFactory;
    }

    protected ClassLoader getSystemClassLoaderChain() {
        return loaderRegistry.getSystemClassLoaderChain();
    }

    protected void initFabricContextFactory() {
        // With the system property unset the domain is "default"; starting with
        // -Dalvitra.domain=test makes it "test".
        domain = System.getProperty(DOMAIN_PROPERTY, "default");
        // A new random id is drawn on each call, so each start of the client gets its own fabric
        // id.
        fabricUID = UUID.randomUUID();
        // getSystemClassLoaderChain reads this registry, so it works only after this step and
        // before destroyFabricContextFactory clears it.
        loaderRegistry = new ClientLoaderRegistry();
        Trace.logInfo(this, "Client of domain " + domain + ", fabric id " + fabricUID + ".");
    }

    /** A client loads no packages of its own, so there is no package manifest to read. */
    protected void initPackageManifestManager() {
    }

    protected void initSemanticTypeFactory() {
        semanticTypeFactory = new SemanticTypeFactory();
        semanticAliasManager = new AliasManager();
        sdrManagerFactory = new SDRManagerFactory();
    }

    protected void initOMFManager() {
        try {
            omfManager = createOMFManager();
            // start must come before the lookups below, because the factories are looked up by the
            // names "XSerializer", "JSerializer" and "JSONSerializer", and in AbstractOMFManager a
            // lookup of an unregistered name gives null.
            omfManager.start();
            // Each lookup result is cast to the expected factory type; a wrong type throws
            // ClassCastException and a null result a NullPointerException, both runtime exceptions
            // handled below. All three serializers are created under the name "ClientContext".
            xSerializer = ((XSerializerFactory) omfManager.lookupSerializerFactory("XSerializer")).createSerializer("ClientContext");
            jSerializer = ((JSerializerFactory) omfManager.lookupSerializerFactory("JSerializer")).createSerializer("ClientContext");
            jsonSerializer = ((JSONSerializerFactory) omfManager.lookupSerializerFactory("JSONSerializer"))
                    .createSerializer("ClientContext", JsonNotation.TYPE);
        } catch (RuntimeException exception) {
            // Only runtime exceptions are caught; they go to the subclass with the entity "OMF
            // Manager" and code 0, and any serializer not yet created stays null.
            processInitException(exception, "OMF Manager", 0);
        }
    }

    protected void initSystemSemanticTypes() {
        semanticTypeCache = new SemanticTypeCache();
        datagramPrototypeFactory = new DatagramPrototypeFactory();
        datagramPrototypeCache = new DatagramPrototypeCache();
    }

    protected void initDatagramFactories() {
        try {
            datagramFactoryManager = createDatagramFactoryManager();
        } catch (Exception exception) {
            processInitException(exception, "Datagram Factory Manager", 0);
        }
        // Registers the four built-in factories, each the shared instance from its getInstance,
        // under a name equal to its class name.
        datagramFactoryManager.registerDatagramFactory("EventDatagramFactory", EventDatagramFactory.getInstance());
        datagramFactoryManager.registerDatagramFactory("AdvisoryDatagramFactory", AdvisoryDatagramFactory.getInstance());
        datagramFactoryManager.registerDatagramFactory("OpaqueDatagramFactory", OpaqueDatagramFactory.getInstance());
        datagramFactoryManager.registerDatagramFactory("ExceptionDatagramFactory", ExceptionDatagramFactory.getInstance());
    }

    protected void initTypeAnalyzerFactory() {
        // Takes the shared instance rather than building one; destroyTypeAnalyzerFactory later
        // destroys it and clears the field.
        typeAnalyzerFactory = TypeAnalyzerFactory.getInstance();
    }

    /** A client signs in on each session it opens, so there is no module to start here. */
    protected void initAuthenticationModule() {
    }

    protected void initDiscoveryModule() {
        discoveryModuleFactory = new DiscoveryModuleFactory();
        // The factory is kept in its own field, so both getDiscoveryModuleFactory and
        // getDiscoveryModule answer after this step.
        discoveryModule = discoveryModuleFactory.createDiscoveryModule();
    }

    /**
     * No node of this part offers diagnostic or activator sessions (the node's management service
     * is not in it), so opening one is refused.
     */
    protected SpecialSLSession createDiagnosticSession(String url, String userName, String password, long timeout)
            throws SLSessionException {
        // Always throws, whatever the arguments; the message names the URL.
        throw new SLSessionException("No diagnostic session service at " + url + ".");
    }

    protected SpecialSLSession createActivatorSession(String url, String userName, String password, long timeout)
            throws SLSessionException {
        throw new SLSessionException("No activator session service at " + url + ".");
    }

    /** None can be opened (see above), so none is open at shutdown. */
    protected void closeSpecialSessions() {
    }

    protected void destroyDiscoveryModule() {
        // Reads the field set by initDiscoveryModule, so it relies on that step having run.
        discoveryModule.destroy();
    }

    protected void destroyTypeAnalyzerFactory() {
        // The field is cleared after destroy, so getTypeAnalyzerFactory returns null from then on.
        typeAnalyzerFactory.destroy();
        typeAnalyzerFactory = null;
    }

    protected void destroyOMFManager() {
        // AbstractOMFManager's shutdown empties its factory map; the serializers already created
        // from those factories stay in their fields.
        omfManager.shutdown();
    }

    protected void destroyFabricContextFactory() {
        // After this, getSystemClassLoaderChain can no longer be called, as it reads the cleared
        // registry.
        loaderRegistry = null;
    }
}
