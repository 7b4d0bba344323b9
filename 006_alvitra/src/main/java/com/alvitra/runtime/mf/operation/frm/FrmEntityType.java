package com.alvitra.runtime.mf.operation.frm;

/**
 * The kind of an entry of a Fabric Resource Module, told by its path.
 */
public enum FrmEntityType {
    MANIFEST, BUILD_MANIFEST, SCRIPT, TFCACHE, DATASPACE, HTCACHE, FILE;

    /** @param path the entry's path in the module, parts separated by '/' */
    public static FrmEntityType fromEntityPath(String path) {
        int separator = path.indexOf(FrmFile.FRM_FILE_SEPARATOR);
        String first = separator < 0 ? path : path.substring(0, separator);
        switch (first) {
            case FrmFile.MANIFEST:
                return MANIFEST;
            case FrmFile.BUILD_MANIFEST:
                return BUILD_MANIFEST;
            case FrmFile.MNODE_SCRIPT:
            case FrmFile.TNODE_SCRIPT:
                return SCRIPT;
            case ".tfcache":
                return TFCACHE;
            case ".dscache":
                return DATASPACE;
            case ".htcache":
                return HTCACHE;
            default:
                return FILE;
        }
    }
}
