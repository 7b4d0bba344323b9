package com.alvitra.runtime.mf.operation.frm;

import java.io.Serializable;

/**
 * The manifest of a Fabric Resource Module, stored in it as {@link FrmFile#MANIFEST}.
 */
public class FrmManifest implements Serializable {
    private static final long serialVersionUID = 1L;
}
