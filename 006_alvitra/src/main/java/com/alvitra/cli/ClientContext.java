package com.alvitra.cli;

import com.alvitra.Trace;
import com.alvitra.lib.analyzer.TypeAnalyzerFactory;
import com.alvitra.lib.loader.ClassLoaderRegistry;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerFactory;
import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.mf.admin.ObjectMediationFactoryManager;
import com.alvitra.omf.serializer.AliasManager;
import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.runtime.RuntimeState;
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
import com.alvitra.sef.discovery.DiscoveryLink;
import com.alvitra.sef.discovery.DiscoveryModule;
import com.alvitra.sef.discovery.DiscoveryModuleFactory;
import com.alvitra.sef.dispatcher.AbstractClientContext;
import com.alvitra.sef.dispatcher.AbstractOMFManager;
import com.alvitra.slex.slang.SLSessionException;
import com.alvitra.slex.slang.SpecialSLSession;

import java.util.List;
import java.util.UUID;

/**
 * The <code>ClientContext</code> singleton class is a top-level client context object.
 * <p>
 * This class provides <code>getInstance()</code> method which is used to obtain
 * reference to its instance. This <code>getInstance()</code> method throws a 
 * <code>RuntimeException</code> if initialization of the <code>ClientContext</code>
 * instance failed.
 * <p>
 * Upon initialization, the <code>ClientContext</code> instance will perform the
 * following services:
 * <ul>
 *  <li> initialize the fabric context factory and package manifest manager
 *  <li> initialize <code>OMF</code> services
 *  <li> initialize semantic types and datagram factories
 *  <li> initialize the type analyzer, authentication and discovery modules
 * </ul>
 * <p>
 * Upon shutting down, the <code>ClientContext</code> performs the following services:
 * <ul>
 *  <li> close all special sessions
 *  <li> destroy the discovery module and type analyzer factory
 *  <li> shut down <code>OMF</code> services
 *  <li> destroy the fabric context factory
 * </ul>
 *
 */
public class ClientContext extends AbstractClientContext {
    // ClientContext instance must be a System Singleton object, and as such no 
    // further instances of this class can be constructed.
    private static volatile ClientContext instance = null;
    
    public final static String STROOT = "alvitra.install.root";
    /**
     * The separator and STROOT are read once, when the class loads. ST_ROOT is null when the
     * variable is not set.
     */
    public final static String SEPARATOR = System.getProperty("file.separator");
    private final static String ST_ROOT = System.getenv("STROOT");

    /**
     * Method used by various clients to obtain a reference to the singleton instance of the
     * <code>ClientContext</code> container.
     * @return a singleton <code>ClientContext</code> reference
     * @exception ClientContextRuntimeException
     */
    public static ClientContext getInstance() throws ClientContextRuntimeException {

         // double-checked locking
         if(instance == null) { 
             synchronized (ClientContext.class) {
                 if(instance == null) {
                     // If the constructor throws, instance stays null, so a later call tries
                     // construction again instead of returning a half-built context.
                     instance = new ClientContext();
                 }
             }
         }

         // shutdown() never clears instance, so after shutdown this returns the same shut-down
         // context.
         return instance;
    }
    
    // methods to allow access to protected methods of AbstractClientContext
    @Override
    public final String getDomain() {
    	return super.getDomain();
    }
    
    @Override
    public final UUID getFabricUID() {
    	return super.getFabricUID();
    }
    
    @Override
    public final DatagramFactoryManager getDatagramFactoryManager() {
    	return super.getDatagramFactoryManager();
    }
    
    @Override
    public final DatagramPrototypeCache getDatagramPrototypeCache() {
    	return super.getDatagramPrototypeCache();
    }

    @Override
    public final DatagramPrototypeFactory getDatagramPrototypeFactory() {
    	return super.getDatagramPrototypeFactory();
    }
    
    @Override
    public final SemanticTypeCache getSemanticTypeCache() {
    	return super.getSemanticTypeCache();
    }

    @Override
    public final SemanticTypeFactory getSemanticTypeFactory() {
    	return super.getSemanticTypeFactory();
    }
    
    @Override
    public final AliasManager getSemanticAliasManager() {
    	return super.getSemanticAliasManager();
    }

    @Override
    public DiscoveryModuleFactory getDiscoveryModuleFactory() {
    	return super.getDiscoveryModuleFactory();
    }

    @Override
    public DiscoveryModule getDiscoveryModule() {
        return super.getDiscoveryModule();
    }
    
    @Override
    public TypeAnalyzerFactory getTypeAnalyzerFactory() {
    	return super.getTypeAnalyzerFactory();
    }

    @Override
    public SDRManagerFactory getSDRManagerFactory() {
    	return super.getSDRManagerFactory();
    }
    
    @Override
    public ObjectMediationFactoryManager getObjectMediationFactoryManager() {
    	// Returns the field directly rather than going through super; it is the same manager used
    	// by the serializer factory lookups below.
    	return omfManager;
    }
    
    @Override
    public AnnotationManager getAnnotationManager() {
    	return omfManager.getAnnotationManager();
    }
    
    @Override
    public AdvisoryDatagramFactory getAdvisoryDatagramFactory() {
        // The factory is looked up by name on each call. The cast assumes the entry registered
        // under this name is an AdvisoryDatagramFactory; any other type throws ClassCastException.
        return (AdvisoryDatagramFactory)datagramFactoryManager.lookupDatagramFactory("AdvisoryDatagramFactory");
    }
    
    @Override
	public OpaqueDatagramFactory getOpaqueDatagramFactory() {
        return (OpaqueDatagramFactory)datagramFactoryManager.lookupDatagramFactory("OpaqueDatagramFactory");
	}
    
    @Override
    public ExceptionDatagramFactory getExceptionDatagramFactory() {
        return (ExceptionDatagramFactory)datagramFactoryManager.lookupDatagramFactory("ExceptionDatagramFactory");
    }
    
    @Override
    public EventDatagramFactory getEventDatagramFactory() {
        return (EventDatagramFactory)datagramFactoryManager.lookupDatagramFactory("EventDatagramFactory");
    }

    @Override
    public XSerializer getXSerializer() {
    	// These return the serializer instances held in fields, while the factory getters below
    	// look up the OMF manager by name on each call.
    	return xSerializer;
    }
    
    @Override
    public JSerializer getJSerializer() {
    	return jSerializer;
    }
    
    @Override
    public JSONSerializer getJSONSerializer() {
    	return jsonSerializer;
    }
    
    @Override
    public XSerializerFactory getXSerializerFactory() {
        return (XSerializerFactory)omfManager.lookupSerializerFactory("XSerializer");
    }
    
    @Override
	public JSerializerFactory getJSerializerFactory() {
        return (JSerializerFactory)omfManager.lookupSerializerFactory("JSerializer");
	}
    
    @Override
	public JSONSerializerFactory getJSONSerializerFactory() {
        return (JSONSerializerFactory)omfManager.lookupSerializerFactory("JSONSerializer");
	}
    
    public ClientLoaderRegistry getLoaderRegistry() {
        // This is the same object as getClassLoaderRegistry(), typed as the client registry.
        return loaderRegistry;
    }
    
    @Override
    public ClassLoaderRegistry getClassLoaderRegistry() {
    	return loaderRegistry;
    }

    @Override
    public final ClassLoader getSystemClassLoaderChain() {
        return super.getSystemClassLoaderChain();
    }

    
    // public accessors
    public List<DiscoveryLink> discover() {
        return discoveryModule.discover();
    }
    
    /**
     * Shuts down the <code>ClientContext</code> and its services.
     */
    public void shutdown() throws ClientContextException {
        Trace.logInfo(this, "Client Context shutting down...");
        
        // set the shutdown flag
        ClientState.setState(false);
 	    // close all Special SL Sessions
	    closeSpecialSessions();

        // destroy DiscoveryModule
        destroyDiscoveryModule();
	    // destroy TypeAnalyzerFactory
        destroyTypeAnalyzerFactory();
        // destroy ObjectMediationFactoryManager
        destroyOMFManager();
        // destroy FabricContextFactory
        destroyFabricContextFactory();
        
	    Trace.logInfo(this, "Client Context shut down.");
    }
    

    /**
     * A <code>ClientContext</code> object is initialized as a singleton container component 
     * on the client side. It fails to initialize if an active runtime context is detected.
     */
    protected ClientContext() {
        // a client context cannot be created while a runtime context is active.
        if (RuntimeState.isActive()) {
            // The check comes before ClientState is set, so a refused client context leaves the
            // state flag untouched.
            Trace.logError(this, "Client Context failed to initialize. Active Runtime Context detected.");
            throw new ClientContextRuntimeException("Client Context failed to initialize. Active Runtime Context detected.");
        }
        
        // set the startup flag
        ClientState.setState(true);

        // The first failing step stops the rest. Its exception is logged and rethrown as the cause
        // of a ClientContextRuntimeException, which getInstance() passes on to callers.
        try {
	        // initialize FabricContextFactory
        	// note: this piece of code has to be executed first to ensure runtime environment
        	// is correctly setup for subsequent components.
	        initFabricContextFactory();
	
	        // initialize PackageManifestManager
	        initPackageManifestManager();
	        
	        // initialize SemanticType Factory
	        initSemanticTypeFactory();
            
	        initOMFManager();
	        
	        // initialize System Semantic Types
	        initSystemSemanticTypes();
	
	        // initialize DatagramFactories
	        initDatagramFactories();
	
	        // initialize TypeAnalyzer Factory
	        initTypeAnalyzerFactory();
	
	        // initialize authentication module
	        initAuthenticationModule();
	
	        // initialize Discovery Module
	        initDiscoveryModule();
        } catch (Exception exception) {
        	ClientState.setState(false);
        	Trace.logError(this, "Initialization of Client Context failed.");
        	Trace.logException(this, exception, true);
        	throw new ClientContextRuntimeException("Initialization of Client Context failed.", exception);
        }
    }

    
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ managers creation and initialization ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    @Override
    protected AbstractOMFManager createOMFManager() {
    	return new ClientOMFManager();
    }
    
	@Override
	protected AbstractDatagramFactoryManager createDatagramFactoryManager() throws Exception {
		// The factory manager receives this context and the prototype factory held at the time of
		// this call.
		return new ClientDatagramFactoryManager(this, datagramPrototypeFactory);
	}
	
    @Override
    protected void processInitException(Throwable exception, String entity, int errorCode) {
        // The error code is not part of the thrown exception; only the entity name and the cause
        // are kept.
        throw new ClientContextRuntimeException(entity + " initialization failed.", exception);
    }
    
    @Override
    public SpecialSLSession createDiagnosticSession(String url, String userName, String password, long timeout) 
            throws SLSessionException
    {
        return super.createDiagnosticSession(url, userName, password, timeout);
    }
    
    @Override
    public SpecialSLSession createActivatorSession(String url, String userName, String password, long timeout) 
            throws SLSessionException
    {
        return super.createActivatorSession(url, userName, password, timeout);
    }

}
