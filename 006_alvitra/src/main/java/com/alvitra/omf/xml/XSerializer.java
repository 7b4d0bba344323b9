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

    XSerializer(String name) {
        xstream.allowTypesByWildcard(new String[] {"java.**", "com.alvitra.**"});
        xstream.registerConverter(new ByteArrayConverter());
        xstream.registerConverter(new CharArrayConverter());
    }

    public String serialize(Object object) {
        return xstream.toXML(object);
    }

    public Object deserialize(String xml) {
        return xstream.fromXML(xml);
    }
}
