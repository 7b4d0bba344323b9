/*
 * Shared base for named scheduler objects: a UUID identity used by equals and hashCode, name,
 * description, author, owner, and creation and last-update times. Three constructor paths create a
 * new object, derive one from another with a new identity, or copy one exactly. After loading,
 * initOnLoad binds the scheduler, runs the subclass-extendable checkOnLoad and stores the object
 * if that reports a change. updateInStorage stamps the update time before handing off to the
 * subclass's doUpdateInStorage, while checkDisabled and checkNameUniqueness are left for
 * subclasses to define.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.Trace;
import com.alvitra.omf.java.Utils;
import com.alvitra.sdo.CloneableDataObject;
import com.alvitra.sdo.NamedObject;
import com.alvitra.sef.security.ComponentOwner;

import java.util.Date;
import java.util.UUID;

abstract class AbstractSchedulerObject extends CloneableDataObject implements SchedulerObject {

    transient SchedulerImpl scheduler;
    private UUID oid;

    private String name;
    private String description;

    private String author;
    private String owner;

    private Date creationTime;
    private Date lastUpdateTime;

    //----------------------------------
    // Construction.
    //----------------------------------

    /**
     * Constructor used for new object creation.
     *
     * @param name Name of the object to set.
     * @param author Author to set.
     */
    protected AbstractSchedulerObject(String name, String author) {
        // A new object is owned by its author.
        this(name, author, author);
    }

    /**
     * Constructor used for new object creation based on existing object.
     *
     * @param name Name of the object to set.
     * @param other Object to copy from.
     * @param owner Owner to set.
     */
    protected AbstractSchedulerObject(String name, AbstractSchedulerObject other, String owner) {
        // The derived object gets a fresh OID and timestamps through the private constructors,
        // keeps the other object's author and description, and takes the given owner.
        this(name, other.author, owner);
        description = other.description;
    }

    /**
     * Constructor used for copying.
     *
     * @param other Object for copying.
     */
    protected AbstractSchedulerObject(AbstractSchedulerObject other) {
        // Copies the OID too, so the copy equals the original under equals().
        scheduler = other.scheduler;
        oid = other.oid;
        name = other.name;
        description = other.description;
        author = other.author;
        owner = other.owner;
        creationTime = other.creationTime;
        lastUpdateTime = other.lastUpdateTime;
    }

    /**
     * The only place that creates a new random OID and sets both timestamps to the current time.
     */
    private AbstractSchedulerObject() {
        setOID();
        creationTime = new Date();
        lastUpdateTime = new Date();
    }

    private AbstractSchedulerObject(String name, String author, String owner) {
        this();
        doSetName(name);
        doSetAuthor(author);
        doSetOwner(owner);
    }

    //----------------------------------
    // Updating.
    //----------------------------------

    protected void update(AbstractSchedulerObject other) throws SchedulerException {
        // Uniqueness is checked only when the name actually changes, so renaming to the same name
        // does not hit the existing object.
        if (!Utils.equalsNullSafe(name, other.name)) {
            checkNameUniqueness(other.name);
            doSetName(other.name);
        }
        description = other.description;
        // Stamps lastUpdateTime but does not store; callers persist separately.
        onUpdate();
    }

    //----------------------------------
    // initialization/loading/checking.
    //----------------------------------

    /**
     * Set 'scheduler'.
     */
    protected void init(SchedulerImpl scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Checking, updating on load.
     *
     * @throws SchedulerException
     */
    void initOnLoad(SchedulerImpl scheduler, OldFormatVersion version) throws SchedulerException {
        init(scheduler);
        // A true result means a missing field was filled in, and the object is written back.
        boolean update = checkOnLoad(version);
        if (update) {
            updateInStorage();
        }
    }

    protected boolean checkOnLoad(OldFormatVersion version) throws SchedulerException {
        // Objects stored without an owner get the scheduler's default owner; this needs init to
        // have set scheduler first.
        if (owner == null) {
            doSetOwner(scheduler.getDefaultOwnerName());
            return true;
        }
        return false;
    }

    //----------------------------------
    // Setters, getters.
    //----------------------------------

    @Override
    public UUID getOID() {
        return oid;
    }

    void setOID() {
        oid = UUID.randomUUID();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void setName(String name) throws SchedulerException {
        SchedulerImpl.checkName(name);
        doSetName(name);
        onUpdate();
    }

    void doSetName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public synchronized void setDescription(String desc) {
        description = desc;
        onUpdate();
    }

    @Override
    public String getAuthor() {
        return author;
    }

    private void doSetAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    void setOwner(ComponentOwner owner) throws SchedulerException {
        // Only allowed when the subclass's checkDisabled passes. The owner's name is stored as a
        // string.
        checkDisabled();
        doSetOwner(owner.getName().toString());
        onUpdate();
    }

    void doSetOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public Date getCreationTime() {
        return creationTime;
    }

    @Override
    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    //----------------------------------
    // Checking.
    //----------------------------------

    protected abstract void checkDisabled() throws SchedulerException;

    protected abstract void checkNameUniqueness(String name) throws SchedulerException;

    //----------------------------------
    // Storing.
    //----------------------------------

    protected void updateInStorage() {
        // The timestamp is set before the subclass stores the object, so the stored copy carries
        // the new lastUpdateTime.
        onUpdate();
        doUpdateInStorage();
    }

    protected abstract void doUpdateInStorage();

    protected void onUpdate() {
        lastUpdateTime = new Date();
    }

    //----------------------------------
    // Tracing.
    //----------------------------------

    protected void logInfo(String message) {
        Trace.logInfo(this, toPrintName() + " " + message);
    }

    protected void logException(Throwable ex) {
        Trace.logException(this, ex, false);
    }

    protected void logError(String message) {
        Trace.logError(this, toPrintName() + " " + message);
    }

    protected void logError(Throwable ex, String message) {
        logException(ex);
        logError(message);
    }

    protected String toPrintName() {
        return toPrintName(getName());
    }

    protected static String toPrintName(NamedObject obj) {
        return toPrintName(obj.getName());
    }

    protected static String toPrintName(String name) {
        // For example "Nightly" becomes "[Nightly]", which logInfo and logError put in front of
        // the message.
        return "[" + name + "]";
    }

    //----------------------------------
    // Displaying.
    //----------------------------------

    @Override
    public String toString() {
        return "author=" + author;
    }

    //----------------------------------
    // equals()
    //----------------------------------

    @Override
    public boolean equals(Object obj) {
        // Identity is the OID alone; name, owner and other fields are ignored.
        return this == obj || obj instanceof AbstractSchedulerObject &&
                Utils.equalsNullSafe(oid, ((AbstractSchedulerObject)obj).oid);
    }

    @Override
    public int hashCode() {
        // Falls back to 0 when the OID is null, consistent with equals comparing OIDs.
        return oid == null ? 0 : oid.hashCode();
    }
}
