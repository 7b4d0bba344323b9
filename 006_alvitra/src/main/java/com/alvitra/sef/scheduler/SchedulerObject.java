package com.alvitra.sef.scheduler;

import com.alvitra.sdo.NamedObject;

import java.util.Date;
import java.util.UUID;

/**
 * What every scheduler object (task list, task, job, metaset, trigger) tells about itself.
 */
public interface SchedulerObject extends NamedObject {

    UUID getOID();

    void setName(String name) throws SchedulerException;

    String getDescription();

    void setDescription(String description);

    String getAuthor();

    String getOwner();

    Date getCreationTime();

    Date getLastUpdateTime();
}
