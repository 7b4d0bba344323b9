/*
 * Builds and registers six JMS-style datagram prototypes (plain, text, bytes, map, object and
 * stream) for the shared datagram factory machinery, and exposes them through a lazily created
 * singleton. The same six names appear in addDatagramEntries, getSupportedTypes, createEvent and
 * listDefaultPrototypes, so adding a message kind means updating all four together. The
 * newEventInstance family delegates to the superclass and narrows its result to Message.
 * Separately, initSerializer installs empty-value defaults for the common event fields on an XML
 * serializer.
 */
package com.alvitra.sdo.jms;

import com.alvitra.Trace;
import com.alvitra.omf.SerializerSupportException;
import com.alvitra.omf.serializer.SerializerFactory;
import com.alvitra.omf.xml.XSerializer;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.repository.types.SemanticType;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.IAbstractDataEvent;
import com.alvitra.sdo.IAbstractDatagramFactory;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.MessageDatagram;
import com.alvitra.sdo.SDOException;
import com.alvitra.sdo.mf.admin.DatagramFactoryException;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/*
 * This class is the factory for event datagrams related to the JMS Datagram
 * package.
 */

public class JMSMessageFactory extends IAbstractDatagramFactory {

  /**
   * Single shared instance, created on the first getInstance call and guarded only by that
   * synchronized accessor.
   */
  private static JMSMessageFactory instance = null;

  /**
   * Protected constructor for singleton implementation.
   */
  protected JMSMessageFactory() {
    // Passes the factory name and the "event" string to the superclass. Trace logs each
    // construction, which under the singleton happens once per class loader.
    super("JMSMessageFactory", "event");
    Trace.logInfo(this,"Instantiated JMS Message factory.");
  }


  /**
   * Registers one prototype instance of each message kind with a description. The descriptions
   * match the ones used in getSupportedTypes, so the two listings agree.
   */
  protected void addDatagramEntries() {
    this.addDatagramEntry(new Message(),"JMS Message type.");
    this.addDatagramEntry(new TextMessage(),"JMS Text Message type.");
    this.addDatagramEntry(new BytesMessage(),"JMS Bytes Message type.");
    this.addDatagramEntry(new MapMessage(),"JMS Map Message type.");
    this.addDatagramEntry(new ObjectMessage(),"JMS Object Message type.");
    this.addDatagramEntry(new StreamMessage(),"JMS Stream Message type.");
  }

  /**
   * Initialize serializer defaults for the common event fields.
   */
  public void initSerializer(SerializerFactory factory, String jmsQuantifier)
      throws SerializerSupportException {
    // Any other kind of serializer factory is ignored and its defaults are left untouched. The
    // lookup result is cast to XSerializer, so a serializer of another class registered under
    // jmsQuantifier throws ClassCastException.
    if (factory instanceof XSerializerFactory) {
      XSerializer ser=((XSerializer)factory.lookupSerializer(jmsQuantifier));
      // Three byte-array fields (eventSource, correlationId, credential) receive new empty arrays,
      // and six string fields receive empty strings. Each default is registered against
      // IAbstractDataEvent.
      ser.getDefaultsProvider().setFieldDefault("eventSource", byte[].class,
            IAbstractDataEvent.class,new byte[0]);
      ser.getDefaultsProvider().setFieldStringDefault("eventId",
            String.class,IAbstractDataEvent.class,"");
      ser.getDefaultsProvider().setFieldStringDefault("eventKey",
            String.class,IAbstractDataEvent.class,"");
      ser.getDefaultsProvider().setFieldStringDefault("eventGroupId",
            String.class,IAbstractDataEvent.class,"");
      ser.getDefaultsProvider().setFieldDefault("correlationId",
            byte[].class,IAbstractDataEvent.class,new byte[0]);
      ser.getDefaultsProvider().setFieldStringDefault("eventReplyTo",
            String.class,IAbstractDataEvent.class,"");
      ser.getDefaultsProvider().setFieldStringDefault("principal",
            String.class,IAbstractDataEvent.class,"");
      ser.getDefaultsProvider().setFieldStringDefault("eventForwardTo",
            String.class, IAbstractDataEvent.class,"");
      ser.getDefaultsProvider().setFieldDefault("credential",
            byte[].class,IAbstractDataEvent.class,new byte[0]);
    }
  }

  /**
   * Reserved for controlled access to SDO instance.
   * @return The singleton factory instance.
   */
  public static synchronized JMSMessageFactory getInstance() {
    // Synchronized so that concurrent first callers cannot build two instances; later calls just
    // return the stored reference.
    if (instance == null)
      instance = new JMSMessageFactory();
    return instance;
  }


  // Method used to support JMS API
  public javax.jms.Message createMessage(EventDatagram evt)
      throws DatagramFactoryException {
    return null;
  }

  //Method used to support JMS API
  public javax.jms.TextMessage createTextMessage(EventDatagram evt)
      throws DatagramFactoryException {
    return null;
  }

  //Method used to support JMS API
  public javax.jms.BytesMessage createBytesMessage(EventDatagram evt)
      throws DatagramFactoryException {
    return null;
  }

  //Method used to support JMS API
  public javax.jms.MapMessage createMapMessage(EventDatagram evt)
      throws DatagramFactoryException {
    return null;
  }

  public javax.jms.ObjectMessage createObjectMessage(EventDatagram evt)
      throws DatagramFactoryException {
    return null;
  }

  //Method used to support JMS API
  public javax.jms.StreamMessage createStreamMessage(EventDatagram evt)
      throws DatagramFactoryException {
    return null;
  }


  public final MessageDatagram createEvent(String protoName)
      throws DatagramFactoryException {
    // Matches protoName exactly and case-sensitively against the six names. An unknown name yields
    // null rather than an exception, and a null protoName throws NullPointerException at this
    // first equals call. Each call returns a fresh object, for example "TextMessage" gives a new
    // TextMessage.
    if (protoName.equals("Message")){
      return new Message();
    }
    else if (protoName.equals("TextMessage")){
      return new TextMessage();
    }
    else if (protoName.equals("BytesMessage")){
      return new BytesMessage();
    }
    else if (protoName.equals("MapMessage")){
      return new MapMessage();
    }
    else if (protoName.equals("ObjectMessage")){
      return new ObjectMessage();
    }
    else if (protoName.equals("StreamMessage")){
      return new StreamMessage();
    }
    else return null;
  }

  public Message newEventInstance(SemanticType type)
      throws DatagramFactoryException {
    // Narrows the superclass result with a cast, so a type that resolves to something other than a
    // Message throws ClassCastException here.
    return (Message) super.newEventInstance(type);
  }

  public Message newEventInstance(String typeName)
      throws DatagramFactoryException {
    return (Message) super.newEventInstance(typeName);
  }

  /**
   * Applies the same narrowing cast as newEventInstance, here to instances derived from an
   * existing datagram or an event id.
   */
  public Message newEventInstanceFrom(ImmutableEventDatagram eventDatagram)
      throws DatagramFactoryException {
    return (Message) super.newEventInstanceFrom(eventDatagram);
  }

  public Message newEventInstanceFrom(String eventId)
      throws DatagramFactoryException {
    return (Message) super.newEventInstanceFrom(eventId);
  }


  public List<SemanticType> getSupportedTypes() {
    // Builds a new Vector on each call, so a caller may modify the returned list without affecting
    // later calls.
    List<SemanticType> typ=new Vector<SemanticType>();
    this.addSemanticType(Message.class,"JMS Message type.",typ);
    this.addSemanticType(TextMessage.class,"JMS Text Message type.",typ);
    this.addSemanticType(BytesMessage.class,"JMS Bytes Message type.",typ);
    this.addSemanticType(MapMessage.class,"JMS Map Message type.",typ);
    this.addSemanticType(ObjectMessage.class,"JMS Object Message type.",typ);
    this.addSemanticType(StreamMessage.class,"JMS Stream Message type.",typ);
    return typ;
  }

  protected void loadRegisteredPrototypes()
      throws DatagramFactoryException, SDOException {
    super.loadRegisteredPrototypes();
  }

  protected void addSupportedTypes() throws DatagramFactoryException {
    super.addSupportedTypes();
  }

  public Vector<String> listDefaultPrototypes(){
    Vector<String> defaults = new Vector<String>();
    defaults.add("Message");
    defaults.add("TextMessage");
    defaults.add("BytesMessage");
    defaults.add("MapMessage");
    defaults.add("ObjectMessage");
    defaults.add("StreamMessage");
    // Sorting replaces the insertion order with alphabetical order: BytesMessage, MapMessage,
    // Message, ObjectMessage, StreamMessage, TextMessage.
    Collections.sort(defaults);
    return defaults;
  }

}
