/*
 * A single shared factory holds two concurrent maps: one from class to support and one from name
 * to serializer. JSerializer asks it for the support of each object's exact runtime class when
 * writing, and calls loadClass and then getSerialSupport for each class name it reads. The
 * constructor first registers the defaults and then the time unit supports. Lookup never walks the
 * class hierarchy: an unregistered JDK class that is neither an enum nor an array has no support
 * and fails with 3020.
 */
package com.alvitra.omf.java;

import com.alvitra.cli.ds.collection.Aspects;
import com.alvitra.ds.replication.ReplicationException;
import com.alvitra.lib.utils.ArraySet;
import com.alvitra.lib.utils.CIString;
import com.alvitra.lib.utils.OrderedMap;
import com.alvitra.omf.FactoryManagerException;
import com.alvitra.omf.java.defaults.*;
import com.alvitra.omf.json.utils.TokenizedJson;
import com.alvitra.omf.serializer.TimeUnitHelper;
import com.alvitra.omf.xml.xstream.converters.ConversionException;
import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.rowset.RowArray;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sdo.rowset.RowSetProxy;
import com.alvitra.sdo.tuple.CollectionTupleSet;
import com.alvitra.sef.dropbox.OutputStreamProxy;
import com.alvitra.sdo.tuple.TripleSet;
import com.alvitra.sdo.tuple.TupleSet;
import com.alvitra.slex.SizeUnit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the Java serializers and holds the serial support of each type they write. The system
 * supports of the defaults package are registered when the factory is made; an enum, an array or
 * a class of the application with no support of its own gets one generated on first use.
 */
public class JSerializerFactory {
    /**
     * Created eagerly when the class initializes. The instance fields below are set before the
     * constructor body runs, so addDefaults can already fill supports.
     */
    private static final JSerializerFactory INSTANCE = new JSerializerFactory();

    /**
     * Keyed by exact Class object. It holds both the registered defaults and the supports
     * generated later, which are cached here for reuse.
     */
    private final Map<Class<?>, SerialSupport> supports = new ConcurrentHashMap<>();
    /**
     * A later createSerializer under the same name replaces the earlier entry.
     */
    private final Map<String, JSerializer> serializers = new ConcurrentHashMap<>();
    /**
     * Makes the supports for enums, arrays and application classes on first use.
     */
    private final Generator generator = new Generator(this);

    public static JSerializerFactory getInstance() {
        return INSTANCE;
    }

    private JSerializerFactory() {
        try {
            // A FactoryManagerException from either step becomes an IllegalStateException, which
            // aborts the creation of INSTANCE.
            addDefaults();
            TimeUnitHelper.addSerialSupport(this);
        } catch (FactoryManagerException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public JSerializer createSerializer(String name) {
        // The name is used only as the key here; a serializer is kept even when another one
        // already had that name.
        JSerializer serializer = new JSerializer(name, this);
        serializers.put(name, serializer);
        return serializer;
    }

    public JSerializer lookupSerializer(String name) {
        // Returns null for a name never passed to createSerializer.
        return serializers.get(name);
    }

    /** The support of the class; 3020 when it has none. */
    public SerialSupport getSerialSupport(Class<?> clazz) throws JSerializerException {
        // Passes the class's own loader, which is null for classes of the bootstrap loader.
        SerialSupport support = getSerialSupport(clazz, clazz.getClassLoader());
        // Null comes back only for a JDK class without a registered support, e.g.
        // java.util.HashMap.
        if (support == null) {
            throw new JSerializerException(3020, "No serial support for class '" + clazz.getName() + "'.", null);
        }
        return support;
    }

    /**
     * The support of the class, generated on first use for an enum, an array, or a class of the
     * application; null for a JDK class that has no system support.
     */
    synchronized SerialSupport getSerialSupport(Class<?> clazz, ClassLoader loader) throws JSerializerException {
        // The lock on this method makes the lookup, the generation and the store one step, so two
        // threads cannot both generate a support for the same class.
        SerialSupport support = supports.get(clazz);
        // The lookup matches the exact class only, so java.io.FileNotFoundException does not reuse
        // the IOException support. Because it is a JDK class, it gets null here and 3020 from the
        // public method. Enums and arrays are generated even when they come from the JDK.
        if (support == null && (clazz.isEnum() || clazz.isArray() || !isJdkClass(clazz))) {
            support = generator.generateSerialSupport(clazz, 0L, loader, null);
            // Caching the generated support means the generator runs at most once per class for
            // this factory.
            supports.put(clazz, support);
        }
        return support;
    }

    private static boolean isJdkClass(Class<?> clazz) {
        // The name must start with one of the prefixes followed directly by a dot. java.util.UUID
        // and jdk.internal.X match, but javassist.CannotCompileException does not, so it counts as
        // an application class.
        return clazz.isPrimitive() || clazz.getName().matches("(java|javax|jdk|sun|com\\.sun)\\..*");
    }

    /** The semantic type of a class; classes have none until the repository names one. */
    SemanticType lookupSemanticClassFull(Class<?> clazz) {
        // Always null here, so every caller must accept a missing semantic type.
        return null;
    }

    Class<?> loadClass(String className) throws JSerializerException {
        try {
            // Passing false loads the class without running its static initializers. Only names
            // visible to this factory's own loader resolve; any other name fails with 3015.
            return Class.forName(className, false, getClass().getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new JSerializerException(3015, "Class '" + className + "' not found.", exception);
        }
    }

    private void addSystemSerialSupport(Class<?> clazz, SerialSupport serialSupport) throws FactoryManagerException {
        register(clazz, serialSupport);
    }

    /**
     * Setting objectClass lets AbstractSerialSupport.instantiate, and NumberSerialSupport, know
     * which class they build. A later registration for the same class replaces the earlier one.
     */
    private SerialSupport register(Class<?> clazz, SerialSupport support) {
        if (support instanceof AbstractSerialSupport) {
            ((AbstractSerialSupport) support).objectClass = clazz;
        }
        supports.put(clazz, support);
        return support;
    }

    /**
     * Each entry binds one exact class. A subclass that is not listed is not covered by its
     * parent's entry.
     */
    private void addDefaults() throws FactoryManagerException {
        addSystemSerialSupport(ArrayIndexOutOfBoundsException.class, new ArrayIndexOutOfBoundsExceptionSerialSupport());
        addSystemSerialSupport(java.util.ArrayList.class, new ArrayListSerialSupport());
        addSystemSerialSupport(ArraySet.class, new ArraySetSerialSupport());
        addSystemSerialSupport(Aspects.class, new AspectsSerialSupport());
        addSystemSerialSupport(java.math.BigDecimal.class, new BigDecimalSerialSupport());
        addSystemSerialSupport(java.math.BigInteger.class, new BigIntegerSerialSupport());
        addSystemSerialSupport(java.net.BindException.class, new BindExceptionSerialSupport());
        addSystemSerialSupport(Boolean.class, new BooleanSerialSupport());
        addSystemSerialSupport(byte[].class, new ByteArraySerialSupport());
        addSystemSerialSupport(Byte.class, new ByteSerialSupport());
        addSystemSerialSupport(CIString.class, new CIStringSerialSupport());
        addSystemSerialSupport(javassist.CannotCompileException.class, new CannotCompileExceptionSerialSupport());
        addSystemSerialSupport(Character.class, new CharacterSerialSupport());
        addSystemSerialSupport(ClassCastException.class, new ClassCastExceptionSerialSupport());
        addSystemSerialSupport(ClassNotFoundException.class, new ClassNotFoundExceptionSerialSupport());
        addSystemSerialSupport(CollectionTupleSet.class, new CollectionTupleSetSerialSupport());
        addSystemSerialSupport(ConcurrentHashMap.class, new ConcurrentHashMapSerialSupport());
        addSystemSerialSupport(java.net.ConnectException.class, new ConnectExceptionSerialSupport());
        addSystemSerialSupport(ConversionException.class, new ConversionExceptionSerialSupport());
        addSystemSerialSupport(java.util.Date.class, new DateSerialSupport());
        addSystemSerialSupport(Double.class, new DoubleSerialSupport());
        addSystemSerialSupport(java.io.EOFException.class, new EOFExceptionSerialSupport());
        addSystemSerialSupport(Enum.class, new EnumSerialSupport());
        addSystemSerialSupport(Error.class, new ErrorSerialSupport());
        addSystemSerialSupport(Exception.class, new ExceptionSerialSupport());
        addSystemSerialSupport(NullPointerException.class, new NullPointerExceptionSerialSupport());
        addSystemSerialSupport(NumberFormatException.class, new NumberFormatExceptionSerialSupport());
        addSystemSerialSupport(Object.class, new ObjectSerialSupport());
        addSystemSerialSupport(OrderedMap.class, new OrderedMapSerialSupport());
        addSystemSerialSupport(OutOfMemoryError.class, new OutOfMemoryErrorSerialSupport());
        addSystemSerialSupport(OutputStreamProxy.class, new OutputStreamProxySerialSupport());
        addSystemSerialSupport(java.util.Properties.class, new PropertiesSerialSupport());
        addSystemSerialSupport(ReplicationException.class, new ReplicationExceptionSerialSupport());
        addSystemSerialSupport(RowArray.class, new RowArraySerialSupport());
        addSystemSerialSupport(RowSet.class, new RowSetSerialSupport());
        addSystemSerialSupport(RowSetProxy.class, new RowSetProxySerialSupport());
        addSystemSerialSupport(RuntimeException.class, new RuntimeExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLDataException.class, new SQLDataExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLException.class, new SQLExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLFeatureNotSupportedException.class, new SQLFeatureNotSupportedExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLIntegrityConstraintViolationException.class, new SQLIntegrityConstraintViolationExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLInvalidAuthorizationSpecException.class, new SQLInvalidAuthorizationSpecExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLNonTransientConnectionException.class, new SQLNonTransientConnectionExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLNonTransientException.class, new SQLNonTransientExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLSyntaxErrorException.class, new SQLSyntaxErrorExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLTransactionRollbackException.class, new SQLTransactionRollbackExceptionSerialSupport());
        addSystemSerialSupport(java.sql.SQLTransientException.class, new SQLTransientExceptionSerialSupport());
        addSystemSerialSupport(SecurityException.class, new SecurityExceptionSerialSupport());
        addSystemSerialSupport(Short.class, new ShortSerialSupport());
        addSystemSerialSupport(SizeUnit.class, new SizeUnitSerialSupport());
        addSystemSerialSupport(java.net.SocketException.class, new SocketExceptionSerialSupport());
        addSystemSerialSupport(java.sql.Date.class, new SqlDateSerialSupport());
        addSystemSerialSupport(java.sql.Time.class, new SqlTimeSerialSupport());
        addSystemSerialSupport(java.sql.Timestamp.class, new SqlTimestampSerialSupport());
        addSystemSerialSupport(StackOverflowError.class, new StackOverflowErrorSerialSupport());
        addSystemSerialSupport(StackTraceElement.class, new StackTraceElementSerialSupport());
        addSystemSerialSupport(StringIndexOutOfBoundsException.class, new StringIndexOutOfBoundsExceptionSerialSupport());
        addSystemSerialSupport(String.class, new StringSerialSupport());
        addSystemSerialSupport(Throwable.class, new ThrowableSerialSupport());
        addSystemSerialSupport(java.util.concurrent.TimeoutException.class, new TimeoutExceptionSerialSupport());
        addSystemSerialSupport(TokenizedJson.class, new TokenizedJsonSerialSupport());
        addSystemSerialSupport(java.util.TreeMap.class, new TreeMapSerialSupport());
        addSystemSerialSupport(java.util.TreeSet.class, new TreeSetSerialSupport());
        addSystemSerialSupport(TripleSet.class, new TripleSetSerialSupport());
        addSystemSerialSupport(TupleSet.class, new TupleSetSerialSupport());
        addSystemSerialSupport(java.util.UUID.class, new UUIDSerialSupport());
        addSystemSerialSupport(java.util.Vector.class, new VectorSerialSupport());
        addSystemSerialSupport(java.util.zip.ZipException.class, new ZipExceptionSerialSupport());
        addSystemSerialSupport(java.io.IOException.class, new IOExceptionSerialSupport());
        addSystemSerialSupport(IllegalArgumentException.class, new IllegalArgumentExceptionSerialSupport());
        // Three separate instances are needed because each records its own objectClass. With one
        // shared instance, the last registration would make all three read a Float.
        addSystemSerialSupport(Integer.class, new NumberSerialSupport());
        addSystemSerialSupport(Long.class, new NumberSerialSupport());
        addSystemSerialSupport(Float.class, new NumberSerialSupport());
    }

    /** Integer, Long and Float, which the defaults leave to the serializer itself. */
    private static class NumberSerialSupport extends AbstractSerialSupport {
        @Override
        public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
            try {
                // An Integer is written as 4 bytes and a Long as 8.
                if (object instanceof Integer) {
                    output.writeInt((Integer) object);
                } else if (object instanceof Long) {
                    output.writeLong((Long) object);
                } else {
                    // This support is registered only for Integer, Long and Float, so anything
                    // that is neither Integer nor Long here is a Float, written as 4 bytes.
                    output.writeFloat((Float) object);
                }
            } catch (IOException exception) {
                throw new JSerializerException(3014, exception);
            }
        }

        @Override
        public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
            try {
                // The value is read entirely here, using the class this instance was registered
                // for.
                if (objectClass == Integer.class) {
                    return input.readInt();
                }
                // The Object casts keep each branch boxed on its own. Without them the conditional
                // would promote the long to float, so 9007199254740993 would read back as
                // 9.007199E15.
                return objectClass == Long.class ? (Object) input.readLong() : (Object) input.readFloat();
            } catch (IOException exception) {
                throw new JSerializerException(3015, exception);
            }
        }

        /**
         * Nothing remains to read, because instantiate already consumed the whole value and the
         * boxed result cannot be changed.
         */
        @Override
        public void deserialize(Object object, DataInputStream input, JSerializer serializer) {
        }
    }
}
