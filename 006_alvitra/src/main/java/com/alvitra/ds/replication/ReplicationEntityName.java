package com.alvitra.ds.replication;

/**
 * Where a replication source or replica stands: node, dataspace type and name, the source or
 * replica's name and the collection it replicates.
 */
public class ReplicationEntityName {
    private final String nodeName;
    private final String dataspaceType;
    private final String dataspaceName;
    private final String sourceOrReplicaName;
    private final String collectionName;

    public ReplicationEntityName(String nodeName, String dataspaceType, String dataspaceName, String sourceOrReplicaName, String collectionName) {
        this.nodeName = nodeName;
        this.dataspaceType = dataspaceType;
        this.dataspaceName = dataspaceName;
        this.sourceOrReplicaName = sourceOrReplicaName;
        this.collectionName = collectionName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getDataspaceType() {
        return dataspaceType;
    }

    public String getDataspaceName() {
        return dataspaceName;
    }

    public String getSourceOrReplicaName() {
        return sourceOrReplicaName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
