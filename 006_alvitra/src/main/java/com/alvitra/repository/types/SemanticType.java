package com.alvitra.repository.types;

import com.alvitra.omf.java.SerialSupport;
import com.alvitra.sdo.CloneableDataObject;
import com.alvitra.sef.utils.SemanticTypeInfo;

/**
 * This class defines a SemanticType within the repository.
 * 
 * 
 */
@SuppressWarnings( "serial" )
public class SemanticType extends CloneableDataObject {

    private String typeName = "";
    private String typeClass = "";
    private boolean typeIsVerified = false;
    private boolean sysType = false;
    private boolean typeIsInterface = false;
    private String typeAncestor = "object";
    private long serialVersionUID = 9969000000302071l;
    private boolean typeIsValid = true;
    private String description = "";
    private long timestamp = -1l;
    private transient boolean isDirty = false;
    private transient short serialId = -1;
    private transient SerialSupport serialSupport;
    private transient SemanticTypeInfo info;

    /**
     * Constructs an instance of <code>SemanticType</code>.
     * 
     * @param name
     *        The name of the SemanticType.
     * @param className
     *        The fully qualified class name of the class implementing the
     *        {@link SemanticObject}.
     */
    public SemanticType ( String name, String className ) {
        this( name, className, false );
    }

    /**
     * Constructs an instance of <code>SemanticType</code>.
     * 
     * @param name
     *        The name of the SemanticType.
     * @param className
     *        The fully qualified class name of the class implementing the
     *        {@link SemanticObject}.
     * @param isSysType
     *        The flag indicating if the {@link SemanticType} is a system type.
     */
    SemanticType ( String name, String className, boolean isSysType ) {
        typeName = name;
        typeClass = className;
        sysType = isSysType;
        if ( isSysType == false ) {
            serialVersionUID = 0l;
        }
        touch();
    }

    /**
     * Returns true if this type is a valid type.
     * 
     * @return true if this type is a valid type.
     */
    public boolean isValid () {
        return ( typeIsValid );
    }

    /**
     * Sets whether the type is valid.
     * 
     * @param isValid
     *        The valid flag.
     */
    void setValid ( boolean isValid ) {
        typeIsValid = isValid;
        if ( typeIsValid == true ) {
            setSerialVersionUID( ++serialVersionUID );
            setDirty( true );
        }
        touch();
    }

    /**
     * Returns true if this type has been verified.
     * 
     * @return true if this type has been verified.
     */
    public boolean isVerified () {
        return ( typeIsVerified );
    }

    /**
     * Sets the verified flag.
     */
    void setVerified () {
        typeIsVerified = true;
        touch();
    }

    /**
     * Sets the serialVersionUID.
     * 
     * @param serialVersionUID
     *        The serialVersionUID.
     */
    void setSerialVersionUID ( long serialVersionUID ) {
        this.serialVersionUID = serialVersionUID;
        touch();
    }

    /**
     * Returns the serialVersionUID.
     * 
     * @return the serialVersionUID.
     */
    @Override
    public long getSerialVersionUID () {
        return ( serialVersionUID );
    }

    /**
     * Returns true if this a system type.
     * 
     * @return true if this a system type.
     */
    public boolean isSystem () {
        return ( sysType );
    }

    /**
     * Returns true if the semantic type is associated with an java interface
     * class.
     * 
     * @return true if the semantic type is associated with an java interface
     *         class.
     */
    public boolean isInterface () {
        return ( typeIsInterface );
    }

    /**
     * Sets the interface flag.
     * 
     * @param isInterface
     *        The interface flag.
     */
    public void setInterface ( boolean isInterface ) {
        typeIsInterface = isInterface;
        touch();
    }

    /**
     * Sets the ancestor type.
     * 
     * @param typeName
     *        The ancestor type.
     */
    public void setAncestorType ( String typeName ) {
        typeAncestor = typeName;
        touch();
    }

    /**
     * Gets the ancestor type.
     * 
     * @return the ancestor type.
     */
    public String getAncestorType () {
        return ( typeAncestor );
    }

    /**
     * Sets the description.
     * 
     * @param description
     *        The description.
     */
    public void setDescription ( String description ) {
        this.description = description;
        touch();
    }

    /**
     * Gets the description.
     * 
     * @return the description.
     */
    public String getDescription () {
        return ( description );
    }

    /**
     * Returns the fully qualified class name of the class implementing the
     * {@link SemanticObject}.
     * 
     * @return the fully qualified class name of the class implementing the
     *         {@link SemanticObject}.
     */
    public String getClassName () {
        return ( typeClass );
    }

    /**
     * Sets the class name.
     * 
     * @param className
     *        The class name.
     */
    void setClassName ( String className ) {
        typeClass = className;
        touch();
    }

    /**
     * Returns the name of this type.
     * 
     * @return the name of this type.
     */
    public String getTypeName () {
        return ( typeName );
    }

    /**
     * Gets the time stamp.
     * 
     * @return the time stamp.
     */
    public long getTimestamp () {
        return ( timestamp );
    }

    /**
     * Returns true if this type is dirty.
     * 
     * @return true if this type is dirty.
     */
    public boolean isDirty () {
        return ( isDirty );
    }

    /**
     * Sets the dirty status.
     * 
     * @param isDirty
     *        The dirty status.
     */
    void setDirty ( boolean isDirty ) {
        this.isDirty = isDirty;
    }

    /**
     * Touches this object.
     */
    private void touch () {
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString () {
        return ( ( isSystem() ? "sys." : "" ) + typeName + ".type" );
    }

    @Override
    public SemanticType clone () {
        return ( ( SemanticType ) super.clone() );
    }

    @Override
    public boolean equals ( Object other ) {
        if ( this == other ) {
            return true;
        } else if ( other instanceof SemanticType ) {
            SemanticType otherType = ( SemanticType ) other;
            return ( typeName.equals( otherType.typeName ) && typeClass.equals( otherType.typeClass ) && sysType == otherType.sysType && typeIsValid == otherType.typeIsValid && serialVersionUID == otherType.serialVersionUID );
        }
        return false;
    }

    @Override
    public int hashCode () {
        int result = typeName.hashCode();
        result = 31 * result + typeClass.hashCode();
        result = 31 * result + ( sysType ? 1 : 0 );
        result = 31 * result + ( typeIsValid ? 1 : 0 );
        result = 31 * result + ( int ) ( serialVersionUID ^ ( serialVersionUID >>> 32 ) );
        return result;
    }

    /**
     * Gets the serial Id for this type;
     * 
     * @return the serial Id for this type;
     */
    short getSerialId () {
        return ( serialId );
    }

    /**
     * Sets the serial Id for this type.
     * 
     * @param serialId
     *        The serial Id.
     */
    void setSerialId ( short serialId ) {
        this.serialId = serialId;
    }

    /**
     * Returns the serial support for this semantic type.
     * 
     * @return the serial support for this semantic type.
     */
    SerialSupport getSerialSupport () {
        return ( serialSupport );
    }

    /**
     * Sets the serial support for this semantic type.
     * 
     * @param serialSupport
     *        The serial support.
     */
    void setSerialSupport ( SerialSupport serialSupport ) {
        this.serialSupport = serialSupport;
    }

    /**
     * Gets the type info structure.
     * 
     * @return the type info structure.
     */
    SemanticTypeInfo getInfo () {
        return ( info );
    }

    /**
     * Sets the type info structure.
     * 
     * @param info
     *        The type info structure.
     */
    void setInfo ( SemanticTypeInfo info ) {
        this.info = info;
    }
}
