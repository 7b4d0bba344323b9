package com.alvitra.ds.schema.collection.fspace.hadoop;

/**
 * The virtual tables a file space shows of its Hadoop cluster, by their collection names.
 */
public enum HadoopVirtualTableType {
    HADOOP_APPLICATIONS,
    HADOOP_CLUSTER_METRICS;

    public String getName() {
        return name();
    }
}
