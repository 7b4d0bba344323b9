package com.alvitra.omf.xml;

import com.alvitra.omf.xml.xstream.converters.ByteArrayConverter;
import com.alvitra.omf.xml.xstream.converters.CharArrayConverter;
import com.thoughtworks.xstream.XStream;

/**
 * The XML serializer: objects to XML text and back through XStream, with the framework's
 * converters for byte and char arrays.
 */
public class XSerializer {
    private final XStream xstream = new XStream();
    private final DefaultsProvider defaultsProvider = new DefaultsProvider();

    XSerializer(String name) {
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {"com.alvitra.**"});
        xstream.registerConverter(new ByteArrayConverter());
        xstream.registerConverter(new CharArrayConverter());
    }

    /** Writes the system attribute (such as "class") under the given name. */
    public void mapAttribute(String name, String systemAttribute) {
        xstream.aliasSystemAttribute(name, systemAttribute);
    }

    public String serialize(Object object) {
        return xstream.toXML(object);
    }

    /** The object read; fields it lacks get the defaults of {@link #getDefaultsProvider()}. */
    public Object deserialize(String xml) {
        Object object = xstream.fromXML(xml);
        defaultsProvider.apply(object);
        return object;
    }

    public DefaultsProvider getDefaultsProvider() {
        return defaultsProvider;
    }

    /** @param xml the XML text in UTF-8 */
    public Object deserialize(byte[] xml) {
        return deserialize(new String(xml, java.nio.charset.StandardCharsets.UTF_8));
    }
}
