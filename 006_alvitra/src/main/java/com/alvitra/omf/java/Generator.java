/*
 * Builds, at runtime, one serializer class per Java class by writing Java source text and
 * compiling it with Javassist into a subclass of AbstractSerialSupport, then loading it into the
 * target class's loader and returning an instance. generateSerialSupport is the entry point: enums
 * and arrays get dedicated generators, while other classes get per-field accessor fields, then
 * serialize, instantiate and deserialize methods, in that order. The Javassist class pool is
 * shared state: each class loader is registered on it once as a class path so that the generated
 * source can name the loader's types. Every generated CtClass is recorded by generated class name,
 * so detachCtClass and destroy can release it from the pool later.
 */
package com.alvitra.omf.java;

import com.alvitra.lib.loader.ClassLoaderReference;
import com.alvitra.lib.numalloc.LongNumberAllocatorSimple;
import com.alvitra.lib.utils.Pair;
import com.alvitra.repository.types.SemanticType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.compiler.Javac;

class Generator
{

    // Name of variables used in binary code

    private static final String OBJECT_PARAM = "obj";
    private static final String INPUT_VAR = "input";
    private static final String OUTPUT_VAR = "output";
    private static final String OBJECT_VAR = "object";
    private static final String FACTORY_VAR = "factory";

    /**
     * Generated class names are formed as <package>.SySerial$<SimpleName>_<n> by
     * getSerialSupportClassName.
     */
    private static final String SERIAL_SUPPORT_CLASS_PREFIX = "SySerial$";
    /**
     * Appended to a field name to form the generated accessor field, so field "count" is read
     * through "count_field".
     */
    private static final String FIELD_SUFFIX = "_field";

    // Declarations for binary code

    private static final String OBJECT_PARAM_DECL = Object.class.getName() + " " + OBJECT_PARAM;
    private static final String INPUT_VAR_DECL = DataInputStream.class.getName() + " " + INPUT_VAR;
    private static final String OUTPUT_VAR_DECL = DataOutputStream.class.getName() + " " + OUTPUT_VAR;
    private static final String FACTORY_VAR_DECL = JSerializer.class.getName() + " " + FACTORY_VAR;


    private JSerializerFactory factory;
    /**
     * Set to ClassPool.getDefault(), so every Generator works on the same process-wide pool, and
     * class paths added here stay visible to other users of that pool until removed.
     */
    private ClassPool classPool;

    /**
     * Keyed by generated serializer class name; holds the serialized class and the compiled
     * CtClass, so the CtClass can be detached from the pool later.
     */
    private final Map<String, Pair<Class, CtClass>> ctClasses = new HashMap<>();

    /**
     * One LoaderClassPath per resolved loader, guarded by synchronizing on this map, so a loader
     * is appended to the pool only once and can be removed again.
     */
    private final Map<ClassLoader, LoaderClassPath> classPaths = new HashMap<>();

    Generator(JSerializerFactory factory)
    {
        this.factory = factory;
        this.classPool = ClassPool.getDefault();
    }

    /**
     * Resolves the given loader to its real loader through ClassLoaderReference and makes sure the
     * pool can see it. The generated class is later defined in this same resolved loader.
     */
    private ClassLoader prepareClassLoader(Class clazz, ClassLoader givenLoader) throws JSerializerException
    {
        ClassLoader loader = ClassLoaderReference.getRealClassLoader(givenLoader);
        addClassLoader(clazz, loader);
        return loader;
    }

    private void addClassLoader(Class clazz, ClassLoader loader) throws JSerializerException
    {
        synchronized (classPaths)
        {
            // The check inside the lock prevents a second LoaderClassPath for the same loader from
            // being appended to the pool.
            if (!classPaths.containsKey(loader))
            {
                LoaderClassPath loaderClassPath = new LoaderClassPath(loader);

                classPaths.put(loader, loaderClassPath);
                classPool.appendClassPath(loaderClassPath);
            }
        }
    }

    /**
     * Returns the resolved loader only if it had been registered, after removing its class path
     * from the pool; otherwise it returns null and the pool is left unchanged.
     */
    ClassLoader removeClassLoader(ClassLoader givenLoader)
    {
        synchronized (classPaths)
        {

            ClassLoader loader = ClassLoaderReference.getRealClassLoader(givenLoader);
            LoaderClassPath loaderClassPath = classPaths.remove(loader);
            if (loaderClassPath != null)
            {

                classPool.removeClassPath(loaderClassPath);

                return loader;
            }
        }
        return null;
    }

    /**
     * Removes the record for one generated class name and detaches its CtClass from the pool.
     * Returns the serialized class it was generated for, or null if the name is not recorded.
     */
    Class detachCtClass(String name)
    {
        Pair<Class, CtClass> pair = ctClasses.remove(name);
        if (pair != null)
        {
            pair.second.detach();
            return pair.first;
        }
        return null;
    }

    /**
     * Detaches every recorded CtClass and removes every registered class path from the shared
     * pool, then empties both maps.
     */
    void destroy()
    {
        for (Pair<Class, CtClass> pair : ctClasses.values())
            pair.second.detach();
        ctClasses.clear();
        for (LoaderClassPath loader : classPaths.values())
            classPool.removeClassPath(loader);
        classPaths.clear();
    }

    /**
     * Wraps either a live reflective Field or a schema field entry. When both are set, the getters
     * prefer the live field; getFieldsData clears one of the two so that an entry is either live
     * or schema-only.
     */
    private static class FieldData
    {
        Field field;
        SerialSchema.Field fieldSchema;

        FieldData(Field field)
        {
            this.field = field;
        }

        FieldData(SerialSchema.Field fieldSchema)
        {
            this.fieldSchema = fieldSchema;
        }

        String getName()
        {
            return field!=null ? field.getName() : fieldSchema.name;
        }

        String getType()
        {
            return field!=null ? field.getType().getName() : fieldSchema.type;
        }

        boolean isPublic()
        {
            return field!=null  ? Generator.isPublic(field) : fieldSchema.isPublic;
        }

        boolean isInner()
        {
            return field!=null ? Generator.isInner(field) : fieldSchema.isInner;
        }

        /**
         * Schema-only entries are never treated as transient, so their values are still read from
         * the stream.
         */
        boolean isTransient()
        {
            return field!=null && Generator.isTransient(field);
        }
    }

    /**
     * Compiles and instantiates the serializer for clazz. For plain classes the accessor fields
     * are added before any method because the method source refers to name_field members, and all
     * methods are added before createInstance calls toClass, since the class is loaded at that
     * point. The returned instance also carries the version, the target class and the resolved
     * loader.
     */
    SerialSupport generateSerialSupport(Class clazz, long version, ClassLoader givenLoader, SerialSchema serialSchema)
            throws JSerializerException
    {
        ClassLoader classLoader = prepareClassLoader(clazz, givenLoader);

        Pair<AbstractSerialSupport,CtClass> resultPair;
        if (clazz.isEnum())
        {
            resultPair = generateEnumSerialSupport(clazz, classLoader, version);
        }
        else if (clazz.isArray())
        {
            resultPair = generateArraySerialSupport(clazz, classLoader);
        }
        else
        {
            CtClass clazzSerial = createSerialSupportClass(clazz.getName());
            Pair<Class, Boolean> parentPair = generateParentClass(clazz, clazzSerial, classLoader);
            Field[] fields = getFields(clazz);
            generateFieldAccessors(clazz, fields, clazzSerial);
            generateSerialization(clazz, fields, parentPair.first, parentPair.second, clazzSerial);
            generateInstantiation(clazz, clazzSerial);
            generateDeserialization(clazz, fields, parentPair.first, parentPair.second, serialSchema, clazzSerial);
            // createInstance uses the resolved loader, so the serializer is defined alongside the
            // classes it names.
            resultPair = new Pair<>((AbstractSerialSupport)createInstance(clazzSerial, clazz.getName(), classLoader), clazzSerial);
        }
        // Keyed by the loaded serializer's class name, which equals the CtClass name, so
        // detachCtClass can find it.
        ctClasses.put(resultPair.first.getClass().getName(), new Pair<>(clazz, resultPair.second));
        resultPair.first.setSerialVersionUID(version);
        resultPair.first.objectClass = clazz;
        resultPair.first.classLoader = classLoader;

        return resultPair.first;
    }

    /**
     * Creates a new, empty CtClass that extends AbstractSerialSupport under a fresh name. A
     * missing AbstractSerialSupport in the pool is reported as a JSerializerException.
     */
    private CtClass createSerialSupportClass(String className)
            throws JSerializerException
    {
        try
        {
            String newClassName = getSerialSupportClassName(className);
            return classPool.makeClass(
                    newClassName,
                    classPool.get(AbstractSerialSupport.class.getName()));
        }
        catch (NotFoundException exc)
        {
            throw new JSerializerException(3029, "Generating SerialSupport for class '" + className + "' failed.", exc);
        }
    }

    /**
     * Shared by every Generator so that generated names stay distinct across instances.
     */
    private static final LongNumberAllocatorSimple SERIAL_SUPPORT_NAME_ALLOCATOR = new LongNumberAllocatorSimple();

    /**
     * Keeps the package of className and inserts the prefix before the simple name, with a number
     * from the allocator appended. For example, "com.x.Foo" gives "com.x.SySerial$Foo_<n>", and a
     * name with no dot, such as "_ARR$_ARR$I", gives "SySerial$_ARR$_ARR$I_<n>".
     */
    private static String getSerialSupportClassName(String className) {
        String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
        String packageName = "";
        if (className.lastIndexOf(".") != -1) {
            packageName = className.substring(0, className.lastIndexOf("."));
            packageName = packageName + ".";
        }
        return packageName + SERIAL_SUPPORT_CLASS_PREFIX + classSimpleName + "_" + SERIAL_SUPPORT_NAME_ALLOCATOR.getNumber();
    }


    /**
     * Decides how the superclass's state is written. The result is (null, false) when there is
     * nothing to write. It is (parent, true) when the parent has no semantic type or is a system
     * type; in that case the serializer extends the parent's serializer and calls super. Otherwise
     * it is (parent, false), and the parent is handled by name through serializeParent and
     * deserializeParent.
     */
    private Pair<Class, Boolean> generateParentClass(Class clazz, CtClass clazzSerial, ClassLoader classLoader) throws JSerializerException
    {
        Class parentClass = clazz.getSuperclass();
        if (parentClass == null || parentClass.equals(Object.class))
            return new Pair<>(null, false);

        SemanticType parentSchema = factory.lookupSemanticClassFull(parentClass);

        if (parentSchema == null || parentSchema.isSystem())
        {
            setSuperclass(clazzSerial, parentClass, classLoader);
            return new Pair<>(parentClass, true);
        }
        return new Pair<>(parentClass, false);
    }

    /**
     * Makes clazzSerial extend the class of the parent's SerialSupport, found in the pool by its
     * runtime class name. If the factory returns no support, the superclass stays
     * AbstractSerialSupport.
     */
    private void setSuperclass(CtClass clazzSerial, Class parentClass, ClassLoader loader) throws JSerializerException
    {
        SerialSupport parentSerial = factory.getSerialSupport(parentClass, loader);
        if (parentSerial != null)
        {
            try
            {
                clazzSerial.setSuperclass(classPool.get(parentSerial.getClass().getName()));
            }
            catch (Exception e)
            {
                throw new JSerializerException(3029,
                        "Set of super class '" + parentClass.getName() + "' for class '" + clazzSerial.getName() + "'. failed", e);
            }
        }
    }

    /**
     * Sorts the declared fields by name because getDeclaredFields returns them in no particular
     * order. The serialize and deserialize methods both iterate this array, so they agree on the
     * stream order.
     */
    static Field[] getFields(Class clazz)
    {
        Field fields[] = clazz.getDeclaredFields();
        Arrays.sort(fields, (Field o1, Field o2) -> o1.getName().compareTo(o2.getName()));
        return fields;
    }

    /**
     * With a schema, entries follow the schema's order, which is the layout of the stream being
     * read. A schema field whose name and type match a declared field becomes a live entry. A
     * field with a changed type, a removed field or a missing field stays schema-only, so its
     * value is read and discarded. Without a schema, every live field becomes a live entry in
     * sorted order.
     */
    private static List<FieldData> getFieldsData(Class clazz, Field fields[], SerialSchema schema)
    {
        List<FieldData> result = new ArrayList<>();
        if (schema != null)
        {
            for (SerialSchema.Field field : schema.fields)
            {
                FieldData data = new FieldData(field);
                try
                {
                    if (!data.fieldSchema.isRemoved())
                    {
                        data.field = clazz.getDeclaredField(field.name);
                        // Type names are compared as strings, so a field that changed from int to
                        // long is left schema-only rather than assigned.
                        if (!data.field.getType().getName().equals(field.type))
                            data.field = null;
                        else
                            data.fieldSchema = null;
                    }
                }
                catch (NoSuchFieldException ignored)
                { }
                result.add(data);
            }
         }
        else
        {
            result = Arrays.stream(fields).map(FieldData::new).collect(Collectors.toList());
        }
        return result;
    }

    /**
     * Adds an instance field per declared field, including static and transient ones. The field is
     * initialised by FieldResolver.getField when the serializer is constructed. For field "count"
     * of com.x.Foo the source is "private java.lang.reflect.Field count_field =
     * ...FieldResolver.getField(com.x.Foo.class, \"count\");".
     */
    private void generateFieldAccessors(Class clazz, Field[] fields, CtClass clazzSerial)
            throws JSerializerException
    {
        for (Field field : fields)
        {
            String methodCode = "private " + Field.class.getName() + " " + field.getName() + FIELD_SUFFIX + " = " +
                    FieldResolver.class.getName() + ".getField(" + clazz.getName() + ".class, \"" + field.getName() + "\");";
            try
            {
                clazzSerial.addField(Javac.CtFieldWithInit.make(methodCode, clazzSerial));
            }
            catch (CannotCompileException exc)
            {
                throw new JSerializerException(3029,
                        "Generating accessor of private field '" + field.toString() + "' failed.", exc);
            }
        }
    }

    /**
     * Generates instantiate, which creates an empty target object that deserialize then fills.
     */
    private void generateInstantiation(Class clazz, CtClass clazzSerial)
            throws JSerializerException
    {
        String method = generateInstantiateMethodHeader(clazz);

        method += generateInstantiateMethodBody(clazz);

        method += "}\n";

        addMethod(method, clazzSerial, clazz.getName());
    }

    /**
     * Inner (non-static member) classes get a third parameter, outer, which supplies the enclosing
     * instance to the constructor.
     */
    private String generateInstantiateMethodHeader(Class clazz)
    {
        return "public " + Object.class.getName() + " instantiate(" +
                INPUT_VAR_DECL + "," + FACTORY_VAR_DECL + (isInnerClass(clazz)?", " + Object.class.getName() + " outer":"") + ") {\n";
    }

    private String generateInstantiateMethodBody(Class clazz)
    {
        // For throwables, instantiate itself consumes three values from the stream, in this order:
        // the constructor argument via Utils.deserialize, the stack trace and then the cause.
        if (Throwable.class.isAssignableFrom(clazz))
        {
            StringBuilder builder = new StringBuilder();
            builder.append(clazz.getName()).
                    append(" result = new ").append(clazz.getName()).
                    append("(" + Utils.class.getName() + ".deserialize(input));\n");
            builder.append("result.setStackTrace((StackTraceElement[])deserialize(factory, input));\n");
            builder.append("result.initCause((Throwable)deserialize(factory, input));\n");
            builder.append("return result;\n");

            return builder.toString();
        }
        else if (isInnerClass(clazz))
        {
            // Example: for Inner(Outer, int, String), the generated code calls
            // getDeclaredConstructor(new Class[] { Outer.class, int.class, java.lang.String.class
            // }) and newInstance with { outer, java.lang.Integer.valueOf(0), null }. Only the
            // first declared constructor is used, and the enclosing type is always passed first.
            StringBuilder parameters = new StringBuilder(clazz.getEnclosingClass().getName() + ".class");
            StringBuilder values = new StringBuilder("outer");
            Constructor constructors [] = clazz.getDeclaredConstructors();
            Constructor constr = constructors[0];
            Class params[] = constr.getParameterTypes();
            for (Class clazzParam : params)
            {
                // Parameters of the enclosing type are skipped here because the enclosing class
                // was already placed first in both lists.
                if (!clazzParam.equals(clazz.getEnclosingClass()))
                {
                    parameters.append(", ").append(clazzParam.getName()).append(".class");
                    values.append(", ").append(clazzParam.isPrimitive()?getNullValue(clazzParam):"null");
                }
            }

            String code = "\tjava.lang.reflect.Constructor constructor = " + clazz.getName() + ".class.getDeclaredConstructor(new Class[] { " + parameters.toString() + " });\n";
            code += "\treturn constructor.newInstance(new Object[] { " + values.toString() + " });\n";
            return code;
        }
        else if (Modifier.isAbstract(clazz.getModifiers()))
        {
            // Abstract classes cannot be constructed, so instantiate returns null.
            return "\treturn null;\n";
        }
        else if (!hasEmptyConstructor(clazz))
        {
            // Without a public no-arg constructor, creation goes through ReflectionProvider
            // instead of a plain new expression.
            return "\treturn com.alvitra.lib.reflection.ReflectionProvider.getInstance()." +
                    "newInstance(" + clazz.getName() + ".class);\n";
        }
        return "\treturn new " + clazz.getName() + "();\n";
    }


    /**
     * Boxed zero values for primitive constructor parameters.
     */
    public static final Boolean NULL_BOOLEAN = false;
    public static final Byte NULL_BYTE = (byte)0;
    public static final Short NULL_SHORT = (short)0;
    public static final Integer NULL_INTEGER = 0;
    public static final Long NULL_LONG = (long)0;
    public static final Float NULL_FLOAT = (float)0.0;
    public static final Double NULL_DOUBLE = 0.0;

    /**
     * Returns source text for a boxed zero of a primitive type, such as
     * "java.lang.Integer.valueOf(0)" for int, so that it fits into an Object[] argument list.
     * Every other type gives "null".
     */
    private static String getNullValue(Class clazz)
    {
        if (clazz.equals(boolean.class))
            return "java.lang.Boolean.FALSE";
        else if (clazz.equals(byte.class))
            return "java.lang.Byte.valueOf((byte)0)";
        else if (clazz.equals(short.class))
            return "java.lang.Short.valueOf((short)0)";
        else if (clazz.equals(int.class))
            return "java.lang.Integer.valueOf(0)";
        else if (clazz.equals(long.class))
            return "java.lang.Long.valueOf((long)0)";
        else if (clazz.equals(float.class))
            return "java.lang.Float.valueOf((float)0)";
        else if (clazz.equals(double.class))
            return "java.lang.Double.valueOf((double)0)";
        else
            return "null";
    }

    /**
     * True only for a declared no-arg constructor that is public. Protected, package or private
     * ones return false, and so does a missing one.
     */
    private static boolean hasEmptyConstructor(Class clazz)
    {
        try
        {
            java.lang.reflect.Constructor ctr = clazz.getDeclaredConstructor();
            if (!Modifier.isPublic(ctr.getModifiers()))
                return false;
        }
        catch (NoSuchMethodException exc)
        {
            return false;
        }

        return true;
    }


    /**
     * Generates serialize. The parent's state comes first, then the class's own fields in sorted
     * order; deserialize must read them back in exactly this sequence.
     */
    private void generateSerialization(Class clazz, Field[] fields, Class parentClass, boolean systemParent, CtClass clazzSerial)
            throws JSerializerException
    {
        String method = generateSerializeMethodHeader();

        if (parentClass != null)
        {
            if (systemParent)
            {
                method += "\tsuper.serialize(obj, output, factory);\n";
            }
            else
            {
                // The parent's class name is emitted as a string literal, and serializeParent
                // resolves it.
                method += "\tserializeParent(factory, obj, output," +
                        " \"" + parentClass.getName() + "\");\n";
            }
        }
        method += generateObjectCast(clazz.getName());
        method += generateFieldSerialization(clazz, fields, false);
        method += "}\n";

        addMethod(method, clazzSerial, clazz.getName());
    }

    /**
     * Gives public void serialize(java.lang.Object obj, java.io.DataOutputStream output,
     * <JSerializer> factory).
     */
    private String generateSerializeMethodHeader()
    {
        return "public void serialize(" + OBJECT_PARAM_DECL + ", " + OUTPUT_VAR_DECL + ", " + FACTORY_VAR_DECL + ") {\n";
    }

    /**
     * Skips static and transient fields, and an inner class's reference to its enclosing instance.
     * Public fields are read directly as object.name. The others go through their name_field
     * accessor; when reflectionMode is true, every field does, with the Field looked up from obj's
     * runtime class.
     */
    private String generateFieldSerialization(Class clazz, Field[] fields, boolean reflectionMode)
            throws JSerializerException
    {
        String methodBody = "";
        if (reflectionMode)
            methodBody += "\tcom.alvitra.lib.reflection.ReflectionProvider provider = " +
                    "com.alvitra.lib.reflection.ReflectionProvider.getInstance();\n";

        for (Field field : fields)
        {
            if (!isOuterClassReference(clazz, field.getName()) && !isTransient(field))
            {
                if (isPublic(field) && !reflectionMode)
                    methodBody += generateElementSerialization(OBJECT_VAR + "." + field.getName(), field.getType(), "\t");
                else
                    methodBody += generatePrivateElementSerialization(field.getName(), field.getType(), "\t", reflectionMode);

            }
        }
        return methodBody;
    }

    /**
     * Example: private int field "count" gives
     * "\toutput.writeInt(<FieldResolver>.getInt(count_field, object));". Reference types go to
     * serialize(factory, <FieldResolver>.get(count_field, object), output).
     */
    private String generatePrivateElementSerialization(String fieldName, Class fieldType, String tabs, boolean reflectionMode)
            throws JSerializerException
    {
        String fieldExpression = reflectionMode?"(provider.getField(obj.getClass(), \"" + fieldName + "\"), " + OBJECT_PARAM + ")":
                "(" + fieldName + FIELD_SUFFIX + ", " + OBJECT_VAR + ")";

        if (boolean.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getBoolean" + fieldExpression;
            // A boolean is written as one byte, 1 or 0; the readers map any nonzero byte back to
            // true.
            return tabs + OUTPUT_VAR + ".writeByte((" + fieldExpr + ")?(byte)1:(byte)0);\n";
        }
        else if (byte.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getByte" + fieldExpression;
            return tabs + OUTPUT_VAR + ".writeByte(" + fieldExpr + ");\n";
        }
        else if (short.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getShort" + fieldExpression;
            return tabs + OUTPUT_VAR + ".writeShort(" + fieldExpr + ");\n";
        }
        else if (int.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getInt" + fieldExpression;
            return tabs + OUTPUT_VAR + ".writeInt(" + fieldExpr + ");\n";
        }
        else if (long.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getLong" + fieldExpression;
            return tabs + OUTPUT_VAR + ".writeLong(" + fieldExpr +  ");\n";
        }
        else if (float.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getFloat" + fieldExpression;
            return tabs + OUTPUT_VAR + ".writeFloat(" + fieldExpr + ");\n";
        }
        else if (double.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getDouble" + fieldExpression;

            return tabs + OUTPUT_VAR + ".writeDouble(" + fieldExpr + ");\n";
        }
        else if (char.class.equals(fieldType))
        {
            String fieldExpr = FieldResolver.class.getName() + ".getChar" + fieldExpression;
            return tabs + OUTPUT_VAR + ".writeChar(" + fieldExpr + ");\n";
        }
        else
        {
            String fieldExpr = FieldResolver.class.getName() + ".get" + fieldExpression;
            return tabs + "serialize(" + FACTORY_VAR + ", " + fieldExpr + ", " + OUTPUT_VAR + ");\n";
        }
    }

    /**
     * fieldName is any source expression, such as object.count or object[i]. Primitives use the
     * DataOutputStream write of the matching width, and everything else is delegated to
     * serialize(factory, value, output).
     */
    private String generateElementSerialization(String fieldName, Class fieldType, String tabs)
            throws JSerializerException
    {
        if (boolean.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeByte((" + fieldName + ")?(byte)1:(byte)0);\n";
        }
        else if (byte.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeByte(" + fieldName + ");\n";
        }
        else if (short.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeShort(" + fieldName + ");\n";
        }
        else if (int.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeInt(" + fieldName + ");\n";
        }
        else if (long.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeLong(" + fieldName + ");\n";
        }
        else if (float.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeFloat(" + fieldName + ");\n";
        }
        else if (double.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeDouble(" + fieldName + ");\n";
        }
        else if (char.class.equals(fieldType))
        {
            return tabs + OUTPUT_VAR + ".writeChar(" + fieldName + ");\n";
        }
        else
        {
            return tabs + "serialize(" + FACTORY_VAR + ", " + fieldName + ", " + OUTPUT_VAR + ");\n";
        }
    }


    /**
     * Generates deserialize in the order serialize wrote: parent first, then fields. With a
     * schema, the field list comes from the schema, so older streams are read in their own layout.
     */
    private void generateDeserialization(Class clazz, Field[] fields, Class parentClass, boolean systemParent, SerialSchema schema, CtClass clazzSerial)
            throws JSerializerException
    {
        String method = generateDeserializeMethodHeader();
        if (parentClass != null)
        {
            if (systemParent)
            {
                method += "\tsuper.deserialize(obj, input, factory);\n";
            }
            else
            {
                method += "\tdeserializeParent(factory, obj, input," +
                    " \"" + parentClass.getName() + "\");\n";
            }
        }
        method += generateObjectCast(clazz.getName());
        for (FieldData fieldData : getFieldsData(clazz, fields, schema))
        {
            // The outer-instance reference is not read here, since it is passed to instantiate as
            // outer.
            if (!isOuterClassReference(clazz, fieldData.getName()))
                method += generateFieldDeserialization(fieldData);
        }
        method += "}\n";

        addMethod(method, clazzSerial, clazz.getName());
    }

    /**
     * Gives public void deserialize(java.lang.Object obj, java.io.DataInputStream input,
     * <JSerializer> factory).
     */
    private String generateDeserializeMethodHeader()
    {
        return "public void deserialize(" + OBJECT_PARAM_DECL + ", " + INPUT_VAR_DECL + "," + FACTORY_VAR_DECL + ") {\n";
    }



    /**
     * Transient and static live fields produce no code, matching serialize. Fields of inner-class
     * type use the three-argument deserialize, which receives object as the enclosing instance.
     * Public non-final fields are assigned directly, and every other field is set through
     * FieldResolver.
     */
    private String generateFieldDeserialization(FieldData data)
            throws JSerializerException
    {
        if (data.isTransient())
            return "";

        if (data.isInner())
        {
            // Final or non-public inner-typed fields cannot be assigned in source, so they are set
            // through the accessor.
            if (data.field != null && (!data.isPublic() || isFinal(data.field)))
                return "\t" + FieldResolver.class.getName() + ".set(" + data.getName() + FIELD_SUFFIX + ", " + OBJECT_VAR + ", " +
                        "deserialize(" + FACTORY_VAR + ", " + INPUT_VAR + ", " + OBJECT_VAR + "));\n";
            // For a schema-only entry, no assignment is emitted, so the value is read and dropped.
            return "\t" +
                   (data.field!=null?OBJECT_VAR +  "." + data.getName() + " = (" + getCastName(data.field.getType()) +") ":"") +
                    "deserialize(" + FACTORY_VAR + ", " + INPUT_VAR + ", " + OBJECT_VAR + ");\n";
        }


        // isFinal(null) is false, so a schema-only entry recorded as public takes the direct path
        // with a null field type and is discarded there.
        return (data.isPublic() && !isFinal(data.field)) ?
                    generateElementDeserialization(OBJECT_VAR + "." + data.getName(), data.getType(), data.field!=null?data.field.getType() : null, "\t") :
                    generatePrivateElementDeserialization(data, "\t");
    }

    /**
     * Example: for live int field "count" the result is "\t<FieldResolver>.setInt(count_field,
     * object, input.readInt());". For a schema-only int, prefix, setter and field part are all
     * empty, which leaves "\tinput.readInt();", a read whose value is discarded.
     */
    private String generatePrivateElementDeserialization(FieldData data, String tabs)
            throws JSerializerException
    {
        String setterName = null;
        String dataType = data.getType();
        String prefix = data.field!=null ? FieldResolver.class.getName() +  "." : "";
        String fieldName = data.field!=null ? "(" + data.getName() + FIELD_SUFFIX + ", " + OBJECT_VAR +", " : "";
        String nullsuffix = data.field!=null ? ");\n" : ";\n";
        String fieldExpr;
        if (dataType.equals(boolean.class.getName()))
        {
            setterName = "setBoolean";
            // Only a live field turns the byte into a boolean; a schema-only entry only has to
            // consume the byte.
            fieldExpr = data.field!=null ? "(" + INPUT_VAR + ".readByte() != " + 0 + ")" : INPUT_VAR + ".readByte()";
        }
        else if (dataType.equals(byte.class.getName()))
        {
            setterName = "setByte";
            fieldExpr = INPUT_VAR + ".readByte()";
        }
        else if (dataType.equals(short.class.getName()))
        {
            setterName = "setShort";
            fieldExpr = INPUT_VAR + ".readShort()";
        }
        else if (dataType.equals(int.class.getName()))
        {
            setterName = "setInt";
            fieldExpr = INPUT_VAR + ".readInt()";
        }
        else if (dataType.equals(long.class.getName()))
        {
            setterName = "setLong";
            fieldExpr = INPUT_VAR + ".readLong()";
        }
        else if (dataType.equals(float.class.getName()))
        {
            setterName = "setFloat";
            fieldExpr = INPUT_VAR + ".readFloat()";
        }
        else if (dataType.equals(double.class.getName()))
        {
            setterName = "setDouble";
            fieldExpr = INPUT_VAR + ".readDouble()";
        }
        else if (dataType.equals(char.class.getName()))
        {
            setterName = "setChar";
            fieldExpr = INPUT_VAR + ".readChar()";
        }
        else
        {
            setterName = "set";
            fieldExpr = "deserialize(" + FACTORY_VAR + ", " + INPUT_VAR + ")";
        }
        if (data.field == null)
            setterName = "";
        return tabs + prefix + setterName + fieldName + fieldExpr + nullsuffix;
    }

    /**
     * A null fieldType marks a schema-only value, whose read is emitted without an assignment.
     * type is a class name as returned by getName, so for an array it is the JVM form such as
     * "[I", which falls through to the reference branch.
     */
    private String generateElementDeserialization(String fieldName, String type, Class fieldType, String tabs)
            throws JSerializerException
    {
        boolean schemaOnly = fieldType==null;

        if (type.equals(boolean.class.getName()))
        {
            return tabs + ((!schemaOnly) ? fieldName + " = (" + INPUT_VAR + ".readByte() != 0);\n" : INPUT_VAR + ".readByte();\n");
        }
        else if (type.equals(byte.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readByte();", schemaOnly);
        }
        else if (type.equals(short.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readShort();", schemaOnly);
        }
        else if (type.equals(int.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readInt();", schemaOnly);
        }
        else if (type.equals(long.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readLong();", schemaOnly);
        }
        else if (type.equals(float.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readFloat();", schemaOnly);
        }
        else if (type.equals(double.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readDouble();", schemaOnly);
        }
        else if (type.equals(char.class.getName()))
        {
            return generateElementDeserialization(tabs, fieldName, ".readChar();", schemaOnly);
        }
        else
        {
            // Reference values are cast to the field's source type name from getCastName, for
            // example "(int[]) deserialize(factory, input)".
            return tabs + (!schemaOnly?fieldName + " = (" + getCastName(fieldType) +")":"") +
                    "deserialize(" + FACTORY_VAR + ", " + INPUT_VAR + ");\n";
        }
    }

    /**
     * Example: tabs "\t", fieldName object.count and method ".readInt();" give "\tobject.count =
     * input.readInt();".
     */
    private String generateElementDeserialization(String tabs, String fieldName, String method, boolean schemaOnly)
    {
        return tabs + (!schemaOnly?fieldName + " = ":"") + INPUT_VAR + method + "\n";
    }



    /**
     * Only instantiate is generated for enums. It reads an int and returns values()[int]; since
     * values() is in ordinal order, the int written for a constant must be its ordinal.
     */
    private Pair<AbstractSerialSupport,CtClass> generateEnumSerialSupport(Class clazz, ClassLoader classLoader, long version)
            throws JSerializerException
    {
        String className = clazz.getName();
        CtClass clazzSerial = createSerialSupportClass(className);

        // For an enum, getSuperclass is the enum's supertype, so the generated class extends that
        // type's serializer when the factory returns one.
        setSuperclass(clazzSerial, clazz.getSuperclass(), classLoader);

        String method = generateInstantiateMethodHeader(clazz);

        method += "\t return " + className + ".values()[" + INPUT_VAR + ".readInt()];\n";

        method += "}\n";

        addMethod(method, clazzSerial, className);

        return new Pair<>((AbstractSerialSupport)createInstance(clazzSerial, className, classLoader), clazzSerial);
    }

    /**
     * Generates all three methods for an array class. The stream holds the length as an int
     * followed by each element; for byte[] the raw bytes follow the length instead.
     */
    private Pair<AbstractSerialSupport,CtClass> generateArraySerialSupport(Class clazz, ClassLoader classLoader)
            throws JSerializerException
    {
        String className = getCastName(clazz);
        // The JVM name is turned into a usable class name: int[][] has name "[[I", which becomes
        // "_ARR$_ARR$I".
        CtClass clazzSerial = createSerialSupportClass(clazz.getName().replaceAll("\\[", "_ARR\\$").replaceAll(";", "_"));

        String method = generateSerializeMethodHeader();
        if (clazz.getComponentType().isPrimitive())
        {
            // Primitive element arrays are cast to their exact type, such as int[], while arrays
            // of references are cast to Object[] and each element is written through serialize.
            method += generateObjectCast(className);
        }
        else
        {
            method += "\tObject[] object = (Object[])obj;\n";
        }

        method += "\toutput.writeInt(object.length);\n";

        if (clazz.getName().equals(byte[].class.getName()))
        {
            method += "\toutput.write(object);\n";
        }
        else
        {
            method += "\tfor (int i = 0; i < object.length; ++i) {\n";
            method += generateElementSerialization("object[i]", clazz.getComponentType(), "\t\t");
            method += "\t}\n";
        }
        method += "}\n";

        addMethod(method, clazzSerial, className);

        // Example for int[][]: the component is int[], which unwraps once to int, so dimCount is
        // 1. className becomes "int[][]", and construct becomes "int[len][]". Only the outer
        // dimension is allocated here; deserialize fills each inner array from the stream.
        Class componentType = clazz.getComponentType();
        int dimCount = 0;
        while (componentType.isArray())
        {
            componentType = componentType.getComponentType();
            ++dimCount;
        }
        className = componentType.getName() + "[]";
        String construct = componentType.getName() + "[len]";
        for (int i = dimCount; i > 0; --i)
        {
            className = className  + "[]";
            construct = construct + "[]";
        }

        method = generateInstantiateMethodHeader(clazz);

        method += "\tint len = input.readInt();\n";

        method += "\treturn new " + construct + ";\n";

        method += "}\n";

        addMethod(method, clazzSerial, className);


        method = generateDeserializeMethodHeader();

        method += generateObjectCast(className);

        if (clazz.getName().equals(byte[].class.getName()))
        {
            method += "\tinput.readFully(object, 0, object.length);\n";
        }
        else
        {
            method += "\tfor (int i = 0; i < object.length; ++i) {\n";

            // For int[][], the element type name is "[I", so each element becomes "object[i] =
            // (int[]) deserialize(factory, input);".
            method += generateElementDeserialization("object[i]", clazz.getComponentType().getName(), clazz.getComponentType(), "\t\t");

            method += "\t}\n";
        }

        method += "}\n";

        addMethod(method, clazzSerial, className);


        return new Pair<>((AbstractSerialSupport)createInstance(clazzSerial, className, classLoader), clazzSerial);
    }

    /**
     * Compiles one method's source into clazzSerial. A compile failure is reported as a
     * JSerializerException that names className.
     */
    private void addMethod(String method, CtClass clazzSerial, String className)
            throws JSerializerException
    {
        try
        {
            clazzSerial.addMethod(CtNewMethod.make(method, clazzSerial));
        }
        catch (Exception exc)
        {
            throw new JSerializerException(3029,
                    "Adding of method for class '" + className + "' failed.", exc);
        }
    }

    /**
     * Loads clazzSerial into the given loader with a null protection domain and creates an
     * instance through its no-arg constructor. After toClass no more members can be added to this
     * CtClass.
     */
    private Object createInstance(CtClass clazzSerial, String className, ClassLoader loader)
            throws JSerializerException
    {
        try
        {
            return clazzSerial.toClass(loader, null).newInstance();
        }
        catch (Exception exc)
        {
            throw new JSerializerException(3029,
                    "Creation of instance for class '" + className + "' failed.", exc);
        }
    }


    /**
     * Converts a Class to the name used in source. Non-arrays return getName unchanged; for
     * int[][].class, the component int[] is unwrapped to int with arrays counted to 2, giving
     * "int[][]".
     */
    private String getCastName(Class clazz)
    {
        if (!clazz.isArray())
            return clazz.getName();

        Class type = clazz.getComponentType();
        int arrays = 1;
        while (type.isArray())
        {
            type = type.getComponentType();
            arrays += 1;

        }
        String typeName = type.getName();
        for (int i = arrays; i > 0; --i)
            typeName += "[]";
        return typeName;
    }

    /**
     * Declares the typed local object from parameter obj, for example "\tcom.x.Foo object =
     * (com.x.Foo) obj;". Later generated lines refer to object.
     */
    private String generateObjectCast(String className)
    {
        return "\t" + className + " " + OBJECT_VAR + " = (" + className + ") " + OBJECT_PARAM + ";\n";
    }


    /**
     * Static fields are grouped with transient ones here, so neither is written or read.
     */
    static boolean isTransient(Field field)
    {
        int modifiers = field.getModifiers();
        final int bannedMods = Modifier.TRANSIENT | Modifier.STATIC;
        return (modifiers & bannedMods) != 0;
    }

    static boolean isPublic(Field field)
    {
        return Modifier.isPublic(field.getModifiers());
    }

    static boolean isFinal(Field field)
    {
        return field!=null && Modifier.isFinal(field.getModifiers());
    }

    /**
     * A field counts as inner when its declared type is a non-static member class.
     */
    static boolean isInner(Field field)
    {
        return isInnerClass(field.getType());
    }

    /**
     * Only non-static member classes qualify; top-level, static nested, local and anonymous
     * classes return false.
     */
    private static boolean isInnerClass(Class clazz)
    {
        return clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers());
    }

    /**
     * True for an inner class's field holding the enclosing instance, recognised by "this$" in its
     * name; such fields are skipped when writing and reading.
     */
    private static boolean isOuterClassReference(Class clazz, String fieldName)
    {
        return isInnerClass(clazz) && fieldName.contains("this$");
    }
}
