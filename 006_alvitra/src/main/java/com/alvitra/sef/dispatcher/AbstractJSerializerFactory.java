package com.alvitra.sef.dispatcher;

import com.alvitra.lib.loader.FabricClassLoader;
import com.alvitra.omf.FactoryManagerException;
import com.alvitra.omf.java.SerialSchema;
import com.alvitra.omf.java.SerialSupport;
import com.alvitra.omf.mf.admin.ObjectMediationAliasManager;
import com.alvitra.omf.serializer.AbstractSerializerFactory;
import com.alvitra.repository.types.SemanticType;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base class for JSerializerFactory.
 *
 */
public abstract class AbstractJSerializerFactory extends AbstractSerializerFactory {

    /**
     * Reference to <tt>ClassLoader.classes</tt> field.
     */
    private static final Field CLASSES_FIELD;

    static {
        // Reads the private ClassLoader field "classes" by reflection. Only a missing field is
        // wrapped; a failing setAccessible propagates as is. Either way the exception escapes the
        // static initializer, so this class fails to initialise and later uses end in
        // NoClassDefFoundError.
        try {
            CLASSES_FIELD = ClassLoader.class.getDeclaredField("classes");
            CLASSES_FIELD.setAccessible(true);
        } catch (NoSuchFieldException nsfe) {
            throw new RuntimeException("Initialization of JSerializerFactory failed.", nsfe);
        }
    }

    /**
     * Constructs a <tt>JSerializerFactory</tt> instance.
     *
     * @param omfManager The OMF manager instance.
     * @param omfAliasManager The OMF alias manager instance.
     */
    protected AbstractJSerializerFactory(AbstractOMFManager omfManager,
                                         ObjectMediationAliasManager omfAliasManager) {
        super(omfManager, omfAliasManager);
    }

    // #############################################################################################
    // Abstract methods public interface
    // #############################################################################################

    /**
     * Removes a <tt>ClassLoader</tt> instance.
     *
     * @param classLoaderToRemove The class loader to remove.
     * @param removeFromFactories The list of semantic types to remove from.
     */
    protected abstract void removeClassLoader(FabricClassLoader classLoaderToRemove,
                                              List<SemanticType> removeFromFactories);

    /**
     * Adds <tt>SerialSupport</tt> object to a list of OMF classes which applicable for serialization.
     *
     * @param omfTypeClass The SLOM runtime class.
     * @param serialSupport An instance of serial support for a given class.
     */
    protected abstract void addSystemSerialSupport(Class omfTypeClass, SerialSupport serialSupport)
            throws FactoryManagerException;

    /**
     * Adds an object serial schema.
     *
     * Object serialVersionUID/serialSchema will get saved at the OMF manager level.
     *
     * @param fqname   "Full-qualified" java name, e.g. com.alvitra.sef.SLStatement.ObjectKeyDef.
     * @param suid     Serial version uid (java class field).
     * @param ss       Serial schema.
     */
    protected void addSerialSchema(String fqname, long suid, SerialSchema ss) {
        // Without an OMF manager the schema is dropped without notice.
        if (omfManager != null) {
            omfManager.addSerialSchema(fqname, suid, ss);
        }
    }

    /**
     * Returns serial schema for the object serialVersionUID/serialSchema from the OMF manager.
     *
     * @param fqname   "Full-qualified" java name, e.g. com.alvitra.sef.SLStatement.ObjectKeyDef.
     * @param suid     Serial version uid (java class field).
     */
    protected SerialSchema getSerialSchema(String fqname, long suid) {
        // Without an OMF manager this returns null rather than throwing.
        return (omfManager != null) ? omfManager.getSerialSchema(fqname, suid) : null;
    }

    /**
     * Clears the object serialVersionUID/serialSchema pairs in the OMF manager.
     */
    protected void clearSerialSchemas() {
        // Does nothing without an OMF manager.
        if (omfManager != null) {
            omfManager.clearSerialSchemas();
        }
    }

    /**
     * Gets the list of applicable versions of the class serial support.
     *
     * @param className The name of the class.
     * @return The list of applicable versions of the class serial support.
     */
    protected abstract List<Long> getOldSerialSupportVersions(String className);

    /**
     * Returns the number of created serial support objects for a given class.
     *
     * @return The count of already created serial support objects.
     */
    protected abstract Map<String, Integer> getOldSerialSupportCount();

    /**
     * Gets the list of applicable versions of the class loaders.
     *
     * @param className The name of the class.
     * @return The list of applicable versions of the class loaders.
     */
    protected abstract List<Long> getOldLoaderVersions(String className);

    /**
     * Returns the number of loaded class loaders for a given class.
     *
     * @return The count of loaded class loaders.
     */
    protected abstract Map<String, Integer> getOldLoaderCount();

    // #############################################################################################
    //  Helpers                                                                                    #
    // #############################################################################################

    /**
     * Gets a list of all loaded classes into a class loader.
     *
     * @param classLoader The class loader.
     * @return The list of classes.
     */
    @SuppressWarnings("unchecked")
    protected Vector<Class> getClasses(ClassLoader classLoader) throws Exception {
        // Returns the loader's own Vector, not a copy, so it keeps changing as the loader defines
        // classes. Iterate it only while holding its lock or after copying it. A null loader
        // throws NullPointerException, and the element type is unchecked.
        return (Vector<Class>) CLASSES_FIELD.get(classLoader);
    }

}
