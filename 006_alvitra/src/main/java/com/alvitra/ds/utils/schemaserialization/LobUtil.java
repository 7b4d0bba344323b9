/*
 * Writes large-object content (BLOB, CLOB or FLOB) as a single byte record through
 * `SchemaDumper.writeBytes`, reading the whole value into memory first. A missing value is written
 * as an empty record, so the reader still finds one record in that place.
 */
package com.alvitra.ds.utils.schemaserialization;

import com.alvitra.ds.types.BlobDataID;
import com.alvitra.ds.types.ClobDataID;
import com.alvitra.ds.types.FlobData;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class LobUtil {

    public static void writeBlob(SchemaDumper dumper, OutputStream output, BlobDataID blobId) throws Exception {
        if (blobId == null) {
            dumper.writeBytes(output, new byte[0]);
            return;
        }

        // The stream is closed by try-with-resources even if writing fails.
        try (InputStream input = blobId.getBinaryStream(dumper.session);) {
            dumper.writeBytes(output, IOUtils.toByteArray(input));
        }
    }

    public static void writeClob(SchemaDumper dumper, OutputStream output, ClobDataID clobId) throws Exception {
        if (clobId == null) {
            dumper.writeBytes(output, new byte[0]);
            return;
        }

        try (Reader reader = clobId.getCharacterStream(dumper.session);) {
            // The commons-io reader-to-bytes call encodes the characters with the platform default
            // charset.
            dumper.writeBytes(output, IOUtils.toByteArray(reader));
        }
    }

    public static void writeFlob(SchemaDumper dumper, OutputStream output, FlobData flob) throws Exception {
        // A FLOB whose backing file no longer exists is treated like null and written as an empty
        // record.
        if (flob != null && !dumper.session.dataspaceStore.flobManager.getFlobFileManager().isFlobFileExists(flob)) {
            flob = null;
        }

        if (flob == null) {
            dumper.writeBytes(output, new byte[0]);
            return;
        }

        byte[] bt = dumper.session.dataspaceStore.flobManager.getFlobFileManager().getBytes(flob.getFilename(), flob.getLocation(),
            0L, (int) flob.length(dumper.session));
        dumper.writeBytes(output, bt);
    }
}
