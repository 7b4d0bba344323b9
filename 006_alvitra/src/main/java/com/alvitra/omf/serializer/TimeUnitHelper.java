/*
 * Registers the TimeUnit constant classes with the OMF serializer, as alias names and as serial
 * support. A non-public factory method is looked up by reflection once, when the class loads, and
 * the same Method is then reused for every registration. addAlias links one alias name to each
 * constant's runtime class. addSerialSupport calls the reflected method once per constant class,
 * giving each call its own TimeUnitSerialSupport instance, and wraps any failure in a
 * FactoryManagerException.
 */
package com.alvitra.omf.serializer;

import com.alvitra.omf.FactoryManagerException;
import com.alvitra.omf.java.JSerializerFactory;
import com.alvitra.omf.java.SerialSupport;
import com.alvitra.omf.java.defaults.TimeUnitSerialSupport;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * <p><tt>TimeUnitHelper</tt> adds <tt>TimeUnit</tt> serial support to OMF Java Serializer
 * Factory.
 */
public class TimeUnitHelper {
    
    /**
     * Handle to JSerializerFactory.addSystemSerialSupport(Class, SerialSupport), resolved once in
     * the static block and shared by every addSerialSupport call.
     */
    private static final Method ADD_SYSTEM_SERIAL_SUPPORT;
    static {
        try {
            ADD_SYSTEM_SERIAL_SUPPORT = JSerializerFactory.class.getDeclaredMethod(
                    "addSystemSerialSupport", Class.class, SerialSupport.class);
            // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke call
            // this one regardless of its access modifier.
            ADD_SYSTEM_SERIAL_SUPPORT.setAccessible(true);
        } catch (Exception e) {
            // A failed lookup aborts class initialization, so the first use of TimeUnitHelper
            // throws ExceptionInInitializerError and later uses throw NoClassDefFoundError.
            throw new RuntimeException("Initialization of TimeUnitHelper failed.", e);
        }
    }

    
    /**
     * <p>
     * Adds predefined alias types for the <tt>TimeUnit</tt> constant classes.
     * <p>
     * @param  aliasManager a <tt>AliasManager</tt> instance
     * @throws FactoryManagerException in case of failure
     */
    static void addAlias(AliasManager aliasManager)
            throws FactoryManagerException {
        // Each alias is keyed to the runtime class of its constant, which is TimeUnit itself
        // unless that constant declares its own body.
        SerializerUtils.doAlias(aliasManager, "TimeUnit$NANOSECONDS", TimeUnit.NANOSECONDS.getClass());
        SerializerUtils.doAlias(aliasManager, "TimeUnit$MICROSECONDS", TimeUnit.MICROSECONDS.getClass());
        SerializerUtils.doAlias(aliasManager, "TimeUnit$MILLISECONDS", TimeUnit.MILLISECONDS.getClass());
        SerializerUtils.doAlias(aliasManager, "TimeUnit$SECONDS", TimeUnit.SECONDS.getClass());
        SerializerUtils.doAlias(aliasManager, "TimeUnit$MINUTES", TimeUnit.MINUTES.getClass());
        SerializerUtils.doAlias(aliasManager, "TimeUnit$HOURS", TimeUnit.HOURS.getClass());
        SerializerUtils.doAlias(aliasManager, "TimeUnit$DAYS", TimeUnit.DAYS.getClass());
    }
    
    /**
     * <p>Adds <tt>TimeUnit</tt> serial support to the factory for each
     * <tt>TimeUnit</tt> constant class.
     * <p>
     * @param  factory a JSerializerFactory instance
     * @throws FactoryManagerException in case of failure
     */
    public static void addSerialSupport(JSerializerFactory factory)
            throws FactoryManagerException {
        try {
            // The seven registrations run in order, and the first failing invoke skips the rest
            // while earlier ones stay registered.
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.NANOSECONDS.getClass(), 
                    new TimeUnitSerialSupport());
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.MICROSECONDS.getClass(), 
                    new TimeUnitSerialSupport());
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.MILLISECONDS.getClass(), 
                    new TimeUnitSerialSupport());
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.SECONDS.getClass(), 
                    new TimeUnitSerialSupport());
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.MINUTES.getClass(), 
                    new TimeUnitSerialSupport());
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.HOURS.getClass(), 
                    new TimeUnitSerialSupport());
            ADD_SYSTEM_SERIAL_SUPPORT.invoke(
                    factory, 
                    TimeUnit.DAYS.getClass(), 
                    new TimeUnitSerialSupport());
        } catch (Exception e) {
            // Any exception lands here, including an InvocationTargetException wrapping an error
            // thrown inside the factory method, and it is rethrown with the numeric code 3000 and
            // the original cause.
            throw new FactoryManagerException(
                    3000
                    , e);
        }
    }
}
