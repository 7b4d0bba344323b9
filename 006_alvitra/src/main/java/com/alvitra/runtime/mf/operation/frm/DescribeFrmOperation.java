/*
 * Implements 'describe frm', which opens an FRM file through a FileSystem chosen for the session
 * and answers one of four questions about it. convertDslToSl turns the path parameter and the
 * ENTRIES, MANIFEST or BUILD MANIFEST modifier into a Definition. invoke opens the file and hands
 * a reader to describeFrm, which scans the archive entries once. It returns a manifest's text, a
 * table of entries or a summary table, depending on the flags.
 */
package com.alvitra.runtime.mf.operation.frm;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.FileSystemProvider;
import com.alvitra.lib.zip.ArchiveEntry;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLCallable;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.SizeUnit;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.SyntaxHint;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Describes the specified Fabric Resource Module.
 */
public class DescribeFrmOperation<T extends SLCallable> extends AbstractFrmOperation<T> {

    public static final String NAME = "describe frm";

    public DescribeFrmOperation(Function<String, AbstractParameter> pathParamSupplier) {
        createDSLSyntax(NAME);

        syntax.setAction("DESCRIBE FRM").addParameter(pathParamSupplier.apply("FrmPath"));
        // When none of the three words is given, describeFrm falls through to the summary.
        syntax.addModifier(new ChoiceModifier(false).setSyntaxHint(SyntaxHint.SPACE).addPossibleValues("ENTRIES", "MANIFEST", "BUILD MANIFEST"));

        syntax.setDescription("Describes the specified Fabric Resource Module file.");

        syntax.setExamples(
                "describe frm './myfrm.frm'" + "\n" +
                        "describe frm './myfrm.frm' entries" + "\n" +
                        "describe frm './myfrm.frm' build manifest");
    }

    @Override
    public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
        return new Definition(statement.getParameter("FrmPath").getValue(),
                statement.existsModifier("ENTRIES"),
                statement.existsModifier("MANIFEST"),
                statement.existsModifier("BUILD MANIFEST"));
    }

    @Override
    public SLResponse invoke(SLStatement slStatement, MFSession session, long timeout) throws Exception {
        Definition def = (Definition) slStatement;

        // The provider receives the runtime context, and createFileSystem receives the session,
        // only when the callable is a RuntimeContext; other callables pass null for both.
        try (FileSystem fs = new FileSystemProvider(callable instanceof RuntimeContext ? (RuntimeContext) callable : null).createFileSystem(callable instanceof RuntimeContext ? session : null, def.frmPath)) {
            // A missing file is reported before any reader is created.
            if (!fs.exists(def.frmPath)) {
                throw new Exception("File not found.");
            }
            try (InputStream in = fs.open(def.frmPath)) {
                // A 4 MiB buffer (4 * 1024 * 1024 = 4194304 bytes) wraps the raw stream, which the
                // try-with-resources closes when describeFrm returns or throws.
                FrmFileReader fileReader = new FrmFileReader(new BufferedInputStream(in, 4 * 1024 * 1024));
                return describeFrm(fs, fileReader, def);
            }
        }
    }

    /**
     * Invoked internally from {@link #invoke(SLStatement, MFSession, long)}.
     */
    private SLResponse describeFrm(FileSystem fs, FrmFileReader frm, Definition def) throws Exception {
        ArchiveEntry entry;
        RowSet rs = null;

        // The flags are checked in the order manifest, build manifest, entries, so if several are
        // true the earliest one wins.
        if (def.manifest) {
            while ((entry = frm.getNextEntry()) != null) {
                // Matching is by suffix, so a manifest stored under a subdirectory also counts;
                // the first match is returned as text decoded with the platform default charset.
                if (entry.getName().endsWith(FrmFile.MANIFEST)) {
                    return new SLResponse(new String(frm.read()));
                }
            }
            // Reached only after every entry has been read without a match.
            throw new Exception("Manifest not found in FRM file.");
        } else if (def.buildManifest) {
            while ((entry = frm.getNextEntry()) != null) {
                if (entry.getName().endsWith(FrmFile.BUILD_MANIFEST)) {
                    return new SLResponse(new String(frm.read()));
                }
            }
            throw new Exception("Build manifest not found in FRM file.");
        } else if (def.entries) {
            List<ArchiveEntry> entries = new ArrayList<>();

            FrmManifest manifest = null;
            while ((entry = frm.getNextEntry()) != null) {
                // Directory entries are skipped, so only files appear in the table.
                if (!entry.isDirectory()) {
                    entries.add(entry);

                    if (entry.getName().endsWith(FrmFile.MANIFEST)) {
                        manifest = (FrmManifest) getSerializer().deserialize(frm.read());
                    }
                }
            }

            // Rows follow archive order; the size column is the entry size converted to the
            // best-fitting unit and printed with precision 2.
            rs = new RowSet(createResultDescriptor("Entry Name", "Entry Type", "Size"));
            for (ArchiveEntry fileEntry : entries) {
                addValues(rs, FrmFileReader.toFrmPath(fileEntry.getName()), FrmEntityType.fromEntityPath(fileEntry.getName()), SizeUnit.convertToBestFractional(fileEntry.getSize(), SizeUnit.BYTES).toStringWithPrecision(2));
            }
        } else {
            // Summary of the FRM file.
            rs = new RowSet(createSimpleResultDescriptor());
            addValues(rs, "File Name", new File(def.frmPath).getName());
            // This is the FRM file's own size as the file system reports it, not a sum over its
            // entries.
            addValues(rs, "File Size", SizeUnit.convertToBestFractional(fs.getInfo(def.frmPath).getSize(), SizeUnit.BYTES).toStringWithPrecision(2));

            boolean containsManifest = false, containsBuild = false;
            int entriesCount = 0;
            entry = null;
            // One pass counts the file entries and records whether either manifest name appears as
            // a suffix; for example, a.txt, manifest.frmm and one directory give a count of 2,
            // with the manifest flag true and the build flag false.
            while ((entry = frm.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    ++entriesCount;
                    containsManifest = containsManifest || entry.getName().endsWith(FrmFile.MANIFEST);
                    containsBuild = containsBuild || entry.getName().endsWith(FrmFile.BUILD_MANIFEST);
                }
            }
            addValues(rs, "Entries Count", entriesCount);
            addValues(rs, "Contains FRM Manifest", containsManifest);
            addValues(rs, "Contains Build Manifest", containsBuild);
        }

        return new SLResponse(rs);
    }

    /**
     * A static definition object used for 'describe frm' operation.
     */
    public static class Definition extends AbstractSLStatement {
        /**
         * The FRM  path.
         */
        private String frmPath;

        /**
         * These flags mirror the three modifiers and decide which branch of describeFrm runs.
         */
        private final boolean entries;

        private final boolean manifest;

        private boolean buildManifest;

        public Definition(String frmPath, boolean entries, boolean manifest, boolean buildManifest) {
            super(NAME);
            this.frmPath = frmPath;
            this.entries = entries;
            this.manifest = manifest;
            this.buildManifest = buildManifest;
        }
    }
}
