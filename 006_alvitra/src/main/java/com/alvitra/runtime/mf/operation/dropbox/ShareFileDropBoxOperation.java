/*
 * Defines the DSL statement that shares one DropBox file as a resource with an ID and returns that
 * ID. The constructor builds the syntax: a required path, an optional AS resource ID, an optional
 * PUBLIC flag, and an optional choice between EXPIRES ON and EXPIRES IN. convertDslToSl wraps the
 * parsed statement in a Definition, and onInvoke reads its parameters back. onInvoke first works
 * out the expiration and the full path, then checks that the file exists and that the user has
 * full access. It then rejects a duplicate ID and creates the shared resource.
 */
package com.alvitra.runtime.mf.operation.dropbox;

import com.alvitra.ds.lib.DataspaceDateTime;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxConnectionService;
import com.alvitra.sef.dropbox.DropBoxUtils;
import com.alvitra.sef.dropbox.dsl.AbstractDropBoxConnectionOperation;
import com.alvitra.sef.dropbox.dsl.DropBoxPathParameter;
import com.alvitra.sef.dropbox.sdo.DropBoxSharedResources;
import com.alvitra.sef.network.http.server.dropbox.DropBoxException;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.LongParameter;
import com.alvitra.slex.lang.parameter.StringParameter;
import com.alvitra.slex.lang.parameter.TimeUnitParameter;

public class ShareFileDropBoxOperation extends AbstractDropBoxConnectionOperation<DropBoxConnectionService> {
    
    public static final String NAME = "share file";

    /**
     * The syntax object is configured only after createDSLSyntax(NAME) has been called.
     */
    public ShareFileDropBoxOperation() {
        // Define DSL syntax.
        createDSLSyntax(NAME);
        syntax.setAction("SHARE FILE")
                .addActionParameter(new DropBoxPathParameter("path", DropBoxAccessor.DropBoxPathNotation.FOLDERS));
        
        // When AS is omitted, the resourceId value read in onInvoke is passed on as is, and the
        // duplicate check runs only when that value is not null.
        syntax.addModifier(new Modifier("AS")
                .addParameter(new IdentifierParameter("resource Id").setName("resourceId"))
                .setRequired(false));
        syntax.addModifier(new Modifier("PUBLIC")
                .setRequired(false));
        // Because of the ChoiceModifier, at most one of EXPIRES ON and EXPIRES IN can appear;
        // onInvoke tests expiresAt before expiresIn.
        syntax.addModifier(new ChoiceModifier("EXPIRES_CHOICE").setRequired(false)
                .addModifier(new Modifier("EXPIRES ON")
                        .addParameter(new StringParameter("expiration date").setName("expiresAt")))
                .addModifier(new Modifier("EXPIRES IN")
                        .addParameter(new LongParameter("interval").setName("expiresIn"))
                        .addParameter(new TimeUnitParameter().setName("expiresInTimeUnit"))));
        
        syntax.setDescription("Shares specified DropBox file and returns unique resource ID.\n" +
                "\n" +
                "URI for shared resource can be changed in API customizer:\n" +
                "\n" +
                "    alter acceptor HTTP.Default add rule AnyRule (externalURI='/myfiles/{+}', httpMethod='GET', " +
                        "returnCode='200', customizedUri='/dropbox/share/sampledropbox/uri{+}', customizedMethod='GET', " +
                        "redirect='false')\n" +
                "\n" +
                "or directly to file\n" +
                "\n" +
                "    alter acceptor HTTP.Default add rule AnyRule (externalURI='/myfile', httpMethod='GET', returnCode='200', " +
                        "customizedUri='/dropbox/share/sampledropbox/myfile', customizedMethod='GET', redirect='false')\n" +
                "\n" +
                "NOTE: also need to add realm for external URI\n" +
                "\n" +
                "Parameters:\n" +
                "\n" +
                "   path        - resource path in DropBox\n" +
                "   resourceId  - resource ID which will be shown to user or auto-generated\n" +
                "   public      - if specified then resources is available to registered users only otherwise to everyone\n" +
                "   expires on  - date when token expires in format yyyy-mm-dd hh:mm:ss.SSS\n" +
                "   expires in  - expiration interval since creation\n");
        syntax.setExamples("share file myfolder/myfile.txt as 'myfile'\n" +
                "share file myfolder/myfile.txt expires on '2022-09-05 11:11:11.000'\n" +
                "share file myfolder/myfile.txt expires in 10 sec");
        syntax.addTag("share");
    }

    /**
     * The name comes from the bound callable, not from the statement argument.
     */
    protected String getParameterName(DSLStatement statement) {
        return callable.getDropBoxName();
    }

    protected String getParameterNodeName(DSLStatement statement) {
        return callable.getDropBoxAccessor().getDropBox().getNodeName();
    }

    /**
     * Converts DSL to SL.
     */
    @Override
    public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException {
        // The whole DSLStatement is kept inside the Definition so that onInvoke can read every
        // parameter and modifier later.
        return new Definition(statement);
    }
    
    @Override
    protected SLResponse onInvoke(SLStatement definition, MFSession session, DropBoxConnectionService callable, DropBoxAccessor dropBoxAccessor) throws Exception {
        // The cast relies on definitions produced by convertDslToSl of this class.
        DSLStatement statement = ((Definition)definition).statement;
        String path = statement.getParameter("path").getValue();
        String resourceId = statement.getParameter("resourceId").getValue();
        // The presence of the PUBLIC modifier alone picks the share method; without it the method
        // is SHARED.
        DropBoxSharedResources.DropBoxSharedResource.ShareMethod shareMethod =
                statement.existsModifier("PUBLIC") ? DropBoxSharedResources.DropBoxSharedResource.ShareMethod.PUBLIC : DropBoxSharedResources.DropBoxSharedResource.ShareMethod.SHARED;

        // The expiration stays 0 when neither expiration modifier is given, and 0 is passed on to
        // createSharedResource.
        final Long[] expiresAt = {0L};
        if (statement.existsParameter("expiresAt")) {
            // The EXPIRES ON string is read as a SQL timestamp (yyyy-mm-dd hh:mm:ss.SSS) in the
            // dataspace timezone; it is kept in milliseconds, as the EXPIRES IN time is.
            expiresAt[0] = DataspaceDateTime.convertMillisToCalendar(DataspaceDateTime.getCalendar(),
                    DataspaceDateTime.getSqlTimestampMilliseconds(statement.getParameter("expiresAt").getValue(), DataspaceDateTime.getTimezone().toString()));
        } else if (statement.existsParameter("expiresIn")) {
            // For "expires in 10 sec", the unit is parsed from its text and converted to
            // milliseconds: if it parses as seconds, 10 becomes 10000, which is added to the
            // current time.
            Long expiresIn = TimeUnitParameter.parseValue(statement.getParameter("expiresInTimeUnit").getValue())
                    .toMillis(Long.valueOf(statement.getParameter("expiresIn").getValue()));
            expiresAt[0] = System.currentTimeMillis() + expiresIn;
        }

        // An empty or dot current path leaves the given path unchanged; otherwise, for example,
        // current path docs and path a/b.txt are normalized as docs/a/b.txt.
        String fullPath = DropBoxUtils.isEmptyOrDotPath(callable.getCurrentPath()) ? path
                : DropBoxUtils.normalizePath(callable.getCurrentPath() + "/" + path);

        // try-with-resources closes the file system once the checks finish, whether they pass or
        // throw.
        try (FileSystem fs = dropBoxAccessor.createFileSystem(session.getOwnerName(),
                DropBoxAccessor.DropBoxPathNotation.FOLDERS)) {
            // A missing path and a path that is a folder raise different messages, so the
            // existence test must come first.
            if (!fs.exists(fullPath)) {
                throw new DropBoxException("Specified path doesn't exist: " + fullPath);
            } else if (!fs.isFile(fullPath)) {
                throw new DropBoxException("Specified path is not file: " + fullPath);
            }
        }
        // Access is checked only after the path is known to be an existing file.
        DropBoxUtils.checkFullAccessAny(dropBoxAccessor.getDropBox(), session.getOwnerName(), fullPath,
                DropBoxAccessor.DropBoxPathNotation.FOLDERS);

        // Only an explicit ID is checked for a clash with the dropbox's existing shared resources.
        if (resourceId != null && dropBoxAccessor.getDropBox().getSharedResources().getResourceById(resourceId) != null) {
            throw new DropBoxException("Resource with ID " + resourceId + " already exists.");
        }

        DropBoxSharedResources.DropBoxSharedResource resource = dropBoxAccessor.createSharedResource(fullPath, resourceId,
                expiresAt[0], session.getOwnerName(), shareMethod);
        
        // The response carries the ID held by the created resource, whether it was given with AS
        // or not.
        return new SLResponse(resource.getResourceId());
    }

    /**
     * Holds only the parsed DSL statement; the enclosing operation reads its private field
     * directly.
     */
    public static class Definition extends AbstractSLStatement {

        /**
         * DSL statement.
         */
        private DSLStatement statement;

        /**
         * Constructor.
         * @param statement       DSL statement.
         */
        public Definition(DSLStatement statement) {
            super(NAME);
            this.statement = statement;
        }
    }
}
