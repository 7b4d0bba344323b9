/*
 * Reads a schema dump file back in: it opens the file stream, reads a length-prefixed manifest
 * without decryption, and then reads integers, byte blocks and serialized object definitions.
 * Decryption runs through the shared `cipher` only when `passwordProtected` is set and
 * `isIgnoreEnc()` is false. `readManifest` sets `passwordProtected`, so it must run before
 * `readEncryptHeader` or any other decrypting read. `readObjectDefinition` turns end of stream
 * into null, so callers loop until they get null.
 */
package com.alvitra.ds.utils.schemaserialization;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.session.SessionData;
import com.alvitra.ds.utils.schemaserialization.manifest.ManifestDefinition;
import com.alvitra.slex.file.SLFileInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public abstract class AbstractSchemaSerializationReader extends AbstractSchemaSerialization {

    /**
     * Upper bound for the work buffer in `readBytes`, so a large length prefix does not allocate
     * its full size up front.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    public AbstractSchemaSerializationReader(Session session, String filename, boolean compressed,
            List<String> includeObjects, List<String> excludeObjects) throws Exception {
        super(session, filename, compressed, includeObjects, excludeObjects);
    }

    /**
     * Decodes the bytes with the platform default charset, because `new String(byte[])` is called
     * without a charset.
     */
    protected String readString(InputStream input) throws Exception {
        return new String(readBytes(input));
    }

    /**
     * Reads a 4-byte length and then exactly that many bytes, decrypting each chunk as it arrives.
     * For example, length 20000 reads up to 8192, 8192 and 3616 bytes when each read returns in
     * full. Length 0 makes a zero-size buffer, skips the loop and returns an empty array. The
     * length prefix itself goes through `doRead`, so it is decrypted too.
     */
    protected byte[] readBytes(InputStream input) throws Exception {
        int length = doReadInt(input);
        if (length < 0) {
            throw new DataspaceException("Invalid data length: " + length);
        }
        int chunkSize = Math.min(length, READ_CHUNK_SIZE);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            // A read may return fewer bytes than asked for, so the loop subtracts only `n` and
            // reads again.
            int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            // `cipher.update` may return null while it holds input back, so nothing is written for
            // that chunk.
            if (!isIgnoreEnc() && passwordProtected) {
                byte[] decBuf = cipher.update(chunk, 0, n);
                if (decBuf != null) {
                    out.write(decBuf, 0, decBuf.length);
                }
            } else {
                out.write(chunk, 0, n);
            }
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Builds a big-endian int from four bytes. For example, 0x00 0x00 0x01 0x02 gives 256 + 2 =
     * 258.
     */
    protected int doReadInt(InputStream input) throws Exception {
        int ch1 = doRead(input);
        int ch2 = doRead(input);
        int ch3 = doRead(input);
        int ch4 = doRead(input);
        // End of stream is -1, and OR-ing in any -1 gives a negative value, so one test covers all
        // four bytes.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    protected int doRead(InputStream input) throws Exception {
        int i = input.read();

        // end of stream is passed on as is; other bytes are decrypted when the dump is password protected
        if (i < 0 || isIgnoreEnc() || !passwordProtected) {
            return i;
        }
        else {
            byte[] bytes = cipher.update(new byte[] { (byte)i }, 0, 1);

            return bytes[0] & 0xFF;
        }
    }

    /**
     * Fills `ibuf` to exactly `length` bytes, looping over short reads and throwing `EOFException`
     * if the stream ends first. It then decrypts the block in place when encryption applies.
     */
    protected void doRead(InputStream input, byte ibuf[], int length) throws Exception {
        int off = 0;
        while (off < length) {
            int n = input.read(ibuf, off, length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }

        if (!isIgnoreEnc() && passwordProtected) {
            byte[] encBuf =  cipher.update(ibuf, 0 , length);
            System.arraycopy(encBuf, 0, ibuf, 0, ibuf.length);
        }
    }

    /**
     * Reads into a temporary array through the decrypting overload, then copies it into `b` at
     * `off`. `b` must have room for `off + length` bytes.
     */
    protected void doRead(InputStream input, byte b[], int off, int length) throws Exception {
        byte[] outb = new byte[length];
        doRead(input, outb, length);
        for (int i = 0; i < length; i++) {
            b[off + i] = outb[i];
        }
    }

    /**
     * Opens the dump file and gunzips it when `compressed` is set. The result is always wrapped in
     * a `BufferedInputStream`.
     */
    protected InputStream getInputStream() throws Exception {
        InputStream input = null;
        try {
            input = SessionData.createFileInputStream(session, filename, false, true, null);

            if ( input instanceof SLFileInputStream) {
                ((SLFileInputStream)input).setVerbose(false);
            }

            if ( compressed ) {
                // An `SLFileInputStream` gets its own buffer before GZIP decoding; other stream
                // types go to the GZIP reader directly.
                if ( input instanceof SLFileInputStream) {
                    input = new BufferedInputStream(input);
                }

                input =  new GZIPInputStream(input);
            }

            return new BufferedInputStream(input);
        } catch (Exception e) {
            // Closes the opened file if wrapping fails, then rethrows, so a failed open leaves no
            // stream open.
            if ( input != null ) {
                input.close();
            }
            throw e;
        }
    }

    /**
     * For protected dumps, the first bytes after the manifest must decrypt to the fixed marker
     * literal. Any other result is reported as a wrong password.
     */
    protected void readEncryptHeader(InputStream input) throws Exception {

        if (passwordProtected) {
            byte[] bytes = new byte["ST_AES".length()];
            doRead(input, bytes, "ST_AES".length());

            if ( bytes == null || !new String(bytes).equals("ST_AES")) {
                throw new DataspaceException("Wrong password");
            }
        }

    }

    /**
     * Returns null at end of stream, which ends the read loops in callers.
     */
    protected SchemaObjectDef readObjectDefinition(InputStream input) throws Exception {
        try {
            return (SchemaObjectDef) deserialize(readString(input));
        } catch (EOFException eof) {
            return null;
        }
    }

    public ManifestDefinition loadManifest() throws Exception {
        try (InputStream input = getInputStream()) {
            return readManifest(input);
        }
    }

    /**
     * The manifest is always stored in the clear, so encryption is turned off while reading it. It
     * is turned back on after `passwordProtected` is set from the manifest.
     */
    protected ManifestDefinition readManifest(InputStream input) throws Exception {
        setIgnoreEnc(true);
        final ManifestDefinition def = (ManifestDefinition) deserialize(readString(input));
        passwordProtected = def.isPasswordProtected();
        setIgnoreEnc(false);
        return def;
    }
}
