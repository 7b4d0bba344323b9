package com.alvitra.sef.dataspace;

import com.alvitra.sdo.CloneableDataObject;

/**
 * A leaf data object representing a trigger entry with two collection names, source and target.
 * The field {@code isAsync} indicates whether the replication from the source to the target collection
 * is asynchronous.
 */
public class ReplicationTrigger extends CloneableDataObject {

	private String sourceCollection;
	private String targetCollection;
	/**
	 * New triggers are asynchronous, inactive and non-global unless a constructor says otherwise.
	 */
	private boolean isAsync=true;
	
	/** indicates whether the replication is active **/
	private boolean isActive = false;

	/** indicates whether the replication is global */
	private boolean isGlobal = false;
	
	public ReplicationTrigger(String sourceCollection, String targetCollection) {
	  this.sourceCollection = sourceCollection;
	  this.targetCollection = targetCollection;
	}
	
	public ReplicationTrigger(String sourceCollection, String targetCollection, boolean isAsync) {
		this(sourceCollection, targetCollection);
		this.isAsync = isAsync;
	}
	
	public ReplicationTrigger(String sourceCollection, String targetCollection, boolean isAsync, boolean isActive, boolean isGlobal) {
		this(sourceCollection, targetCollection, isAsync);
		this.isActive = isActive;
		this.isGlobal = isGlobal;
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public String getTargetCollection() {
		return targetCollection;
	}

	public boolean isAsync() {
		return isAsync;
	}

	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * Changes the result of equals, since isActive takes part in it.
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public boolean isGlobal() {
		return isGlobal;
	}

	public void setGlobal(boolean isGlobal) {
		this.isGlobal = isGlobal;
	}
	
	/**
	 * Two triggers are equal if their collections and all flags are equal.
	 */
	@Override
	public boolean equals(Object obj) {
	  if (this == obj) {
	    return true;
	  }
	  if (obj instanceof ReplicationTrigger == false) {
	    return false;
	  }
	  ReplicationTrigger that = (ReplicationTrigger) obj;
	  // Throws NullPointerException when this trigger's source or target name is null. A null name
	  // on the other trigger only yields false.
	  return this.sourceCollection.equals(that.sourceCollection)
			  && this.targetCollection.equals(that.targetCollection) 
			  && this.isAsync == that.isAsync
			  && this.isActive == that.isActive
			  && this.isGlobal == that.isGlobal;
	}
	
	@Override
	public int hashCode() {
	  int result = sourceCollection == null ? 0 : sourceCollection.hashCode();
	  result = 31 * result + (targetCollection == null ? 0 : targetCollection.hashCode());
	  return result;
	}
	
}
