/*
 * Holds the fixed set of built-in XSD simple types, each registered once at class load in a
 * static, name-keyed map together with the EDL type name it maps to and a numeric flag. createType
 * resolves prefixed names such as "xs:int" against that map, while convertToXsdType goes the other
 * way, from EDL type names to prefixed XSD names. Numeric entries report their bounds as strings
 * through getMinValue and getMaxValue, and escapeValue uses the same flag to decide whether to
 * quote a value. Instances are built only by the private constructor inside registerType, so
 * callers share the registered objects.
 */
package com.alvitra.omf.xsd;

import com.alvitra.sef.evtrigger.function.types.Types;
import com.alvitra.slex.lang.ScriptParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple type.
 */
public class InternalType extends Type {
    
    /**
     * Constants whose XSD names are Java keywords carry a Type suffix, so the registry maps plain
     * keys such as "int" to intType, and name() is not the XSD name for those constants.
     */
    public enum XsdType {
        // Numeric types
        byteType, decimal, bigint, intType, integer, longType, negativeInteger, 
        nonNegativeInteger, nonPositiveInteger, positiveInteger, shortType,

        // Unsigned integer types
        unsignedLong, unsignedInt, unsignedShort, unsignedByte,

        booleanType, anyURI, base64Binary, doubleType, floatType, hexBinary, 
        NOTATION, QName,

        // String types
        ENTITIES, ENTITY, ID, IDREF, IDREFS, language, Name, NCName, NMTOKEN, 
        NMTOKENS, normalizedString, string, token,

        // Date types
        date, dateTime, duration, gDay, gMonth, gMonthDay, gYear, gYearMonth, time

    }

    /**
     * Selects the branch taken in getMinValue and getMaxValue.
     */
    private XsdType type;

    /** EDL name of internal type. 
     */
    private String edlType;
    /**
     * True for the numeric XSD types and also for boolean; it gates getMinValue, getMaxValue and
     * the quoting in escapeValue.
     */
    private boolean isNumeric;

    /**
     * Registered internal types by name.
     */
    private static Map<String, InternalType> types = new HashMap<String, InternalType>();

    /**
     * Registers system type.
     * 
     * @param name name of type.
     * @param type internal type code.
     * @param edlType associated edl type name.
     * @param isNumeric flag indicating that type is numeric.
     */
    private static void registerType(String name, XsdType type, String edlType, boolean isNumeric) {
        // put replaces any earlier entry under the same name; the static block uses each name
        // once, so all 45 XsdType constants get exactly one entry.
        types.put(name, new InternalType(
                name, type, edlType, isNumeric));
    }

    static {
        // The types map already exists here because static initializers run in textual order and
        // its declaration comes before this block. unsignedInt maps to LONG since its upper bound,
        // 4294967295, does not fit a Java int.
        registerType("unsignedInt", XsdType.unsignedInt, 
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName(),
                true);

        registerType("byte", XsdType.byteType, 
                com.alvitra.sef.evtrigger.function.types.Types.BYTE.getName(),
                true);

        registerType("short", XsdType.shortType, 
                com.alvitra.sef.evtrigger.function.types.Types.SHORT.getName(),
                true);

        registerType("int", XsdType.intType, 
                com.alvitra.sef.evtrigger.function.types.Types.INT.getName(),
                true);

        registerType("integer", XsdType.integer, 
                com.alvitra.sef.evtrigger.function.types.Types.INT.getName(),
                true);

        registerType("long", XsdType.longType, 
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName(),
                true);

        registerType("decimal", XsdType.decimal, 
                com.alvitra.sef.evtrigger.function.types.Types.BIGDECIMAL.getName(),
                true);

        registerType("bigint", XsdType.bigint, 
                com.alvitra.sef.evtrigger.function.types.Types.BIGINT.getName(),
                true);

        registerType("negativeInteger", XsdType.negativeInteger, 
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName(),
                true);

        registerType("nonNegativeInteger", XsdType.nonNegativeInteger, 
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName(),
                true);

        registerType("nonPositiveInteger", XsdType.nonPositiveInteger, 
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName(),
                true);

        registerType("positiveInteger", XsdType.positiveInteger, 
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName(),
                true);

        // unsignedLong goes to BIGINT because its maximum, 18446744073709551615, exceeds
        // Long.MAX_VALUE.
        registerType("unsignedLong", XsdType.unsignedLong, 
                com.alvitra.sef.evtrigger.function.types.Types.BIGINT.getName(),
                true);

        // unsignedShort reaches 65535, above Short.MAX_VALUE, so it maps to INT; likewise
        // unsignedByte reaches 255, above Byte.MAX_VALUE, and maps to SHORT.
        registerType("unsignedShort", XsdType.unsignedShort, 
                com.alvitra.sef.evtrigger.function.types.Types.INT.getName(),
                true);

        registerType("unsignedByte", XsdType.unsignedByte, 
                com.alvitra.sef.evtrigger.function.types.Types.SHORT.getName(),
                true);
        
        // boolean is flagged numeric, so escapeValue leaves its values unquoted and the min/max
        // getters get past their guard before rejecting it explicitly.
        registerType("boolean", XsdType.booleanType, 
                com.alvitra.sef.evtrigger.function.types.Types.BOOLEAN.getName(),
                true);

        // URI, binary, notation and name-like types all map to the EDL STRING type and are
        // non-numeric, so escapeValue quotes their values.
        registerType("anyURI", XsdType.anyURI, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("base64Binary", XsdType.base64Binary, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("double", XsdType.doubleType, 
                com.alvitra.sef.evtrigger.function.types.Types.DOUBLE.getName(),
                true);

        registerType("float", XsdType.floatType, 
                com.alvitra.sef.evtrigger.function.types.Types.FLOAT.getName(),
                true);

        registerType("hexBinary", XsdType.hexBinary, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);
        
        registerType("NOTATION", XsdType.NOTATION, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("QName", XsdType.QName, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("string", XsdType.string, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        

// String types
        registerType("NMTOKEN", XsdType.NMTOKEN, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("ENTITIES", XsdType.ENTITIES, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("ENTITY", XsdType.ENTITY, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("ID", XsdType.ID, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("IDREF", XsdType.IDREF, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("IDREFS", XsdType.IDREFS, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("language", XsdType.language, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("Name", XsdType.Name, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("NCName", XsdType.NCName, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);


        registerType("NMTOKENS", XsdType.NMTOKENS, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("normalizedString", XsdType.normalizedString, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);


        registerType("token", XsdType.token, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

// Date types
        registerType("date", XsdType.date, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        // Date and time types are also carried as EDL strings, matching convertToXsdType, which
        // sends DATE, SQL_DATE and SQL_TIMESTAMP to xs:string.
        registerType("dateTime", XsdType.dateTime, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("duration", XsdType.duration, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("gDay", XsdType.gDay, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("gMonth", XsdType.gMonth, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("gMonthDay", XsdType.gMonthDay, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("gYear", XsdType.gYear, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("gYearMonth", XsdType.gYearMonth, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);

        registerType("time", XsdType.time, 
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName(),
                false);


    }

    /**
     * Internal type constructor.
     * 
     * @param name type name.
     * @param type internal type code.
     * @param edlName associated EDL type name.
     * @param isNumeric flag indicating that type is numeric.
     */
    private InternalType(
            String name, 
            XsdType type, 
            String edlName, 
            boolean isNumeric) {
        // The unprefixed name, for example "int", becomes the Type name; the fields set below are
        // not reassigned anywhere in this class.
        super(name);
        this.type = type;
        this.edlType = edlName;
        this.isNumeric = isNumeric;
    }

    public XsdType getType() {
        return type;
    }

    public String getEdlTypeName(XsdSchema schema, boolean isSimpleTypeAsString) throws XsdException {           
        // The schema argument is not read; when the flag is set every internal type reports
        // "string", and otherwise it reports the EDL name chosen at registration, for example
        // LONG's name for unsignedInt.
        return isSimpleTypeAsString ? "string" : edlType;
    }

    /** 
     * Creates xsd schema internal type.
     * 
     * @param typeName name of XSD type.
     * @return internal type or <code>null</code> if the name has no XSD namespace prefix.
     * @exception XsdException if the type is unknown.
     */
    public static InternalType createType(String typeName) throws XsdException {

        // Ignore namespace prefix for internal types.
        int pos = 0;
        // Only the xsd: and xs: prefixes are recognized: "xsd:long" gives pos 4 and "xs:long"
        // gives pos 3, both leading to key "long". Unprefixed or otherwise prefixed names return
        // null instead of throwing, and a null typeName throws NullPointerException here.
        if(typeName.startsWith("xsd:"))
            pos = 4;
        else if(typeName.startsWith("xs:"))
            pos = 3;
        else
            return null;

        // The lookup is case-sensitive against XSD spellings such as "int", not enum names such as
        // "intType", so "xs:Int" or "xs:intType" misses and throws.
        InternalType result = types.get(typeName.substring(pos));
        if(result == null)
            throw new XsdException("Unknown XSD type '" + typeName + "'.");
        return result;
    }

    /**
     * Converts EDL type into qualified XSD type name. If type is complex
     * or qualified XSD name itself then keep unchanged.
     * 
     * @param type type name.
     * @return converted name. 
     */
    public static String convertToXsdType(String type) {
        // If type is empty or a qualified XSD name keep unchanged.
        if(type == null || type.length() == 0)
            return type;
        else if(type.startsWith("xs:") || type.startsWith("xsd:"))
            return type;

        // Otherwise convert to correct name.
        if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.BYTE.getName())) {
            // Comparisons are case-insensitive against EDL type names and checked top to bottom,
            // and the first match wins; every result uses the xs: prefix, which createType
            // accepts.
            return "xs:byte";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.SHORT.getName())) {
            return "xs:short";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.INT.getName()) || 
                type.equalsIgnoreCase(
                        com.alvitra.sef.evtrigger.function.types.Types.INT.getAlias())) {
            // Both INT's name and its alias become xs:integer rather than xs:int; createType maps
            // that to the integer entry, whose EDL name is INT's, so the round trip returns INT.
            return "xs:integer";
        }  
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.FLOAT.getName())) {
            return "xs:float";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.LONG.getName())) {
            return "xs:long";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.DOUBLE.getName())) {
            return "xs:double";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.BIGDECIMAL.getName())) {
            return "xs:decimal";
        }
        else if(
                type.equalsIgnoreCase(
                        com.alvitra.sef.evtrigger.function.types.Types.BIGINT.getName()) ||
                        type.equalsIgnoreCase(
                                com.alvitra.sef.evtrigger.function.types.Types.BIGINT.getAlias())) {
            // createType resolves this back to BIGINT because "bigint" is a registered key.
            return "xs:bigint";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.BOOLEAN.getName())) {
            return "xs:boolean";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.STRING.getName())) {
            return "xs:string";
        }

        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.DATE.getName())) {
            // Date and timestamp EDL types collapse to xs:string, so converting back through
            // createType yields STRING, not the original date type.
            return "xs:string";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.SQL_DATE.getName())) {
            return "xs:string";
        }
        else if(type.equalsIgnoreCase(
                com.alvitra.sef.evtrigger.function.types.Types.SQL_TIMESTAMP.getName())) {
            return "xs:string";
        }

        // Any other name, such as a complex type, passes through unchanged and without a prefix,
        // so createType would return null for it.
        return type;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    /**
     * Lower bounds follow Java primitive limits: integer, negativeInteger and nonPositiveInteger
     * return "-2147483648", and decimal returns Long.MIN_VALUE, "-9223372036854775808".
     */
    public String getMinValue() throws XsdException {
        // Non-numeric types are rejected first, so the default branch below is reached only by
        // numeric types without a case, and here that is only bigint.
        if(!isNumeric()) {
            throw new XsdException("get min value allowed for " +
            "numeric types only.");
        }

        switch(type) {
            case byteType:
                return Byte.toString(Byte.MIN_VALUE);
            case decimal:
                return Long.toString(Long.MIN_VALUE);
            case intType:
                return Integer.toString(Integer.MIN_VALUE);
            case integer:
                return Integer.toString(Integer.MIN_VALUE);
            case longType:
                return Long.toString(Long.MIN_VALUE);
            case negativeInteger:
                return Integer.toString(Integer.MIN_VALUE);
            case nonNegativeInteger:
                return "0";
            case nonPositiveInteger:
                return Integer.toString(Integer.MIN_VALUE);
            case positiveInteger:
                return "1";
            case shortType:
                return Short.toString(Short.MIN_VALUE);
            case unsignedLong:
                return "0";
            case unsignedInt:
                return "0";
            case unsignedShort:
                return "0";
            case unsignedByte:
                return "0";
            case doubleType:
                // -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE
                // is the smallest positive one; the float case follows the same rule.
                return Double.toString(-Double.MAX_VALUE);
            case floatType:
                return Float.toString(-Float.MAX_VALUE);
            // boolean passes the numeric guard because it is flagged numeric, so it is rejected
            // here explicitly.
            case booleanType:
                throw new XsdException("get min value not allowed " +
                "for boolean type.");
            default:
                throw new XsdException("get min value not allowed " +
                "for type '" + type + "'.");
        }
    }

    /**
     * Upper bounds also follow Java limits, e.g. negativeInteger gives "-1", while the unsigned
     * types give their full unsigned range, e.g. unsignedShort gives "65535".
     */
    public String getMaxValue() throws XsdException {
        if(!isNumeric()) {
            throw new XsdException("get max value allowed for " +
            "numeric types only.");
        }

        // As in getMinValue, only bigint falls through to default among numeric types.
        switch(type) {
            case byteType:
                return Byte.toString(Byte.MAX_VALUE);
            case decimal:
                // decimal is capped at Long.MAX_VALUE, "9223372036854775807".
                return Long.toString(Long.MAX_VALUE);
            case intType:
                return Integer.toString(Integer.MAX_VALUE);
            case integer:
                return Integer.toString(Integer.MAX_VALUE);
            case longType:
                return Long.toString(Long.MAX_VALUE);
            case negativeInteger:
                return Integer.toString(-1);
            case nonNegativeInteger:
                return Integer.toString(Integer.MAX_VALUE);
            case nonPositiveInteger:
                return "0";
            case positiveInteger:
                return Integer.toString(Integer.MAX_VALUE);
            case shortType:
                return Short.toString(Short.MAX_VALUE);
            case unsignedLong:
                // All 64 bits set, read as unsigned, gives "18446744073709551615", which is larger
                // than any long and so only fits as a string.
                return Long.toUnsignedString(-1L);
            case unsignedInt:
                // The long literal keeps 4294967295 from overflowing int.
                return Long.toString(0xFFFFFFFFL);
            case unsignedShort:
                return Integer.toString(0xFFFF);
            case unsignedByte:
                return Integer.toString(0xFF);
            case doubleType:
                return Double.toString(Double.MAX_VALUE);
            case floatType:
                return Float.toString(Float.MAX_VALUE);
            case booleanType:
                throw new XsdException("get max value not allowed " +
                "for boolean type.");
            default:
                throw new XsdException("get max value not allowed " +
                "for  type '" + type + "'.");
        }
    }

    public String escapeValue(String enumValue) {
        // Numeric values, boolean included, are returned exactly as given, for example "42" or
        // "true".
        if(isNumeric())
            return enumValue;

        // All other types get their value passed through ScriptParser.escapeQuotes and then
        // wrapped in single quotes.
        return "'" + ScriptParser.escapeQuotes(enumValue) + "'";
    }

}
