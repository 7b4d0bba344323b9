/*
 * Shared base for operations that turn an XSD or XML input into EDL type definitions, with static
 * helpers that add syntax modifiers and their help text for subclass syntaxes. doInvoke takes a
 * Parser from the subclass and lets createEdlGenerator configure an EdlGenerator from the
 * after-body modifiers and these options. It then calls the onUpdateGenerator hook, reads the
 * input from a file or from inline content, and generates a map of type names to EDL text.
 * buildAndSaveEdls can then execute that EDL over a fabric connection, and createOutputEdlFile
 * writes it to a file or prints it as feedback.
 */
package com.alvitra.runtime.mf.operation.edl;

import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.cli.tlp.FabricConnectionFactory;
import com.alvitra.omf.java.Utils;
import com.alvitra.omf.xsd.EdlGenerator;
import com.alvitra.omf.xsd.Parser;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileInputStream;
import com.alvitra.slex.file.SLFileInputStreamFactory;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.AbstractDSLOperation;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.DSLStatementSyntax;
import com.alvitra.slex.lang.SyntaxHint;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.CompoundModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;
import com.alvitra.slex.lang.parameter.SetParameter;
import com.alvitra.slex.lang.parameter.StringParameter;
import com.alvitra.slex.lang.value.StatementSetValue;
import com.alvitra.slex.slang.SLSession;
import com.alvitra.tools.lexer.BufferUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractCreateSdoFromXsdXmlOperation extends AbstractSdoOperation
{
    /**
     * The first choice is FILE with a path, the second is a bare string; openInputFileStream picks
     * between them by whether filename is present.
     */
    public static void appendFileModifier(DSLStatementSyntax syntax)
    {
        syntax.addModifier(new ChoiceModifier("FILE_CONTENT")
                .addModifier(new Modifier("FILE")
                        .addParameter(new SLFilePathParameter("filename"))
                        .setSyntaxHint(SyntaxHint.SPACE))
                .addModifier(new Modifier()
                        .addParameter(new StringParameter("content"))
                        .setSyntaxHint(SyntaxHint.SPACE)));
    }

    public static String getFileModifierDescription(String filetype)
    {
        return "   <filename>                    - Path to the " + filetype + " file.\n";
    }

    /**
     * The save clause accepts either AT or @ before the output path, which is read back as
     * edlFile.
     */
    public static void appendSaveBuildModifier(DSLStatementSyntax syntax)
    {
        syntax.addModifier(new CompoundModifier()
                .addModifier(new Modifier("SAVE"))
                .addModifier(new ChoiceModifier()
                        .addPossibleValue("AT")
                        .addPossibleValue("@"))
                .addParameter(new SLFilePathParameter("edlFile"))
                .setRequired(false));

        // The name build is what buildAndSaveEdls and createOutputEdlFile test for.
        syntax.addModifier(new Modifier("BUILD").setName("build").setRequired(false));
    }

    public static String getSaveBuildModifierDescription()
    {
        return "   <edlFile>                     - Output file with EDL statements.\n" +
               "   build                         - Executes created EDL statements.\n";
    }

    public static void appendSimpleTypeAsStringModifier(DSLStatementSyntax syntax)
    {
        // The name typesasstring is read in createEdlGenerator to switch the generator's
        // simple-type handling.
        syntax.addModifier(new Modifier("SIMPLE TYPES AS STRING")
                .setName("typesasstring")
                .setRequired(false));
    }

    public static String getSimpleTypeAsStringModifierDescription()
    {
        return "   simple types as string        - Replaces all simple types with STRING, doesn't generate IN RANGE restriction.\n";
    }

    public static void appendWithDefaultsModifier(DSLStatementSyntax syntax)
    {
        // The name withdefaults is read in createEdlGenerator.
        syntax.addModifier(new Modifier("WITH DEFAULTS")
                .setName("withdefaults")
                .setRequired(false));
    }

    public static String getWithDefaultsModifierDescription()
    {
        return "   with defaults                 - Assigns defaults values to fields.\n";
    }

    public static void appendTypesModifier(DSLStatementSyntax syntax)
    {
        // Each set element pairs a quoted path with a type identifier, and createEdlGenerator
        // turns the pairs into a map keyed by path.
        syntax.addModifier(new Modifier("TYPES")
                .addParameter(new SetParameter("typesset")
                    .addParameter(new StringParameter("path"))
                    .addParameter(new IdentifierParameter("type")))
                .setRequired(false));
    }

    public static void appendAliasesModifier(DSLStatementSyntax syntax)
    {
        // Each set element pairs a path with a quoted alias, and createEdlGenerator collects the
        // pairs into the aliases map.
        syntax.addModifier(new Modifier("ALIASES")
                .addParameter(new SetParameter("aliasesset")
                        .addParameter(new StringParameter("path"))
                        .addParameter(new StringParameter("alias")))
                .setRequired(false));
    }

    public static String getTypesModifierDescription()
    {
        return "   types('<path>' <type>,...)    - Defines types for specified elements.\n" +
               "                                   Type should be simple type supported by EDL or name of Semantic Type.\n";
    }

    public static String getAliasesModifierDescription()
    {
        return "   aliases('<path>' '<alias>',...) - Defines aliases for specified elements.\n";
    }

    /**
     * The parser must exist before the generator is built because it is handed to it, and
     * onUpdateGenerator runs after the standard settings so a subclass can override them.
     */
    @Override
    protected SLResponse doInvoke (Definition definition, FeedbackInvoker feedbackInvoker) throws Exception
    {
        DSLStatement statement = definition.getStatement();

        Parser parser = onCreateParser(statement);

        EdlGenerator generator = createEdlGenerator(this, statement, parser);

        onUpdateGenerator(statement, generator);

        feedbackInvoker.addFeedback("\nGenerating EDL...\n\n");

        Map<String, String> edls;

        // The input stream is closed as soon as generation returns or fails.
        try (InputStream inputStream = openInputFileStream(feedbackInvoker.getMFSession(), statement))
        {
            edls = generator.generateEdl(inputStream);
        }

        feedbackInvoker.addFeedback("\nEDL generated.\n");

        // JavaDoc-style comments are pulled from the original statement text, with each one
        // trimmed, blank ones dropped, and the rest joined with newlines.
        String javadoc = BufferUtils.extractJavaDoc(definition.statement.getOriginalStatement())
                .stream().map(s -> s.trim()).filter(s -> s.length() > 0)
                .collect(Collectors.joining("\n")).trim();

        if (javadoc != null && javadoc.length() > 0)
        {
            // The last key follows the iteration order of the map returned by generateEdl; with
            // keys A then B, the text goes before B's EDL.
            String last = edls.keySet().toArray(new String[edls.size()])[edls.size() - 1];
            edls.put(last, javadoc + "\n" + edls.get(last));
        }

        return buildAndSaveEdls(statement, edls, feedbackInvoker);
    }

    /**
     * Hook that does nothing by default; subclasses can adjust the generator here before EDL is
     * generated.
     */
    protected void onUpdateGenerator(DSLStatement statement, EdlGenerator generator)
    {

    }

    protected abstract Parser onCreateParser(DSLStatement statement) throws Exception;

    /**
     * Static so that other operations can build a generator from their own statement and parser.
     */
    public static EdlGenerator createEdlGenerator(AbstractDSLOperation operation, DSLStatement statement, Parser parser) throws Exception
    {
        AbstractCreateSdoOperation.CreateSdoAfterBodyParameters params = AbstractCreateSdoOperation.CreateSdoAfterBodyParameters.parseAfterBodyModifiers(operation, statement, true);

        EdlGenerator generator = new EdlGenerator(true);

        // The namespace is set only when one was given, so the generator keeps its own value
        // otherwise.
        if (params.namespace != null)
        {
            generator.setNamespace(params.namespace );
        }

        generator.setAddArchive(params.addArchive);
        generator.setArchiveName(params.archiveName);
        generator.setAddPackage(params.addPackage);
        generator.setPackageName(params.packageName);
        generator.setAncestor(params.ancestor);
        generator.setDescription(params.description);
        generator.setInterface(params.isInterface);
        generator.setNoDoc(params.noDoc);
        generator.setNoType(params.noType);
        generator.setNoSource(params.noSource);
        generator.setParser(parser);
        generator.setSimpleTypesAsString(statement.existsModifier("typesasstring"));
        generator.setWithDefaults(statement.existsModifier("withdefaults"));

        // The maps stay null when their set is absent; for a path that is listed twice, the later
        // element overwrites the earlier one.
        Map<String, String> typesMap = null;
        if (statement.existsSet("typesset"))
        {
            typesMap = new HashMap<>();
            StatementSetValue typesSet = statement.getSet("typesset");
            for (int i = 0; i < typesSet.size(); i++)
            {
                typesMap.put(typesSet.getElement(i).getParameter("path").getValue(),
                             typesSet.getElement(i).getParameter("type").getValue());
            }
        }
        generator.setTypesMap(typesMap);
        Map<String, String> aliasesMap = null;
        if (statement.existsSet("aliasesset"))
        {
            aliasesMap = new HashMap<>();
            StatementSetValue aliasesSet = statement.getSet("aliasesset");
            for (int i = 0; i < aliasesSet.size(); i++)
            {
                aliasesMap.put(aliasesSet.getElement(i).getParameter("path").getValue(),
                               aliasesSet.getElement(i).getParameter("alias").getValue());
            }
        }
        generator.setAliasesMap(aliasesMap);
        return generator;
    }

    public static Collection<String> generateEdls(EdlGenerator generator, InputStream inputStream) throws Exception
    {
        // Only the EDL texts are returned, and the type names used as keys are dropped.
        return generator.generateEdl(inputStream).values();
    }

    public static SLResponse buildAndSaveEdls(DSLStatement statement, Map<String, String> edls, FeedbackInvoker feedbackInvoker) throws Exception
    {
        // With BUILD, every type is first unregistered, with the last generated type going first,
        // and then each EDL is executed in generation order, all in one SL session.
        if (statement.existsModifier("build"))
        {
            FabricConnection connection = null;
            SLSession slSession = null;
            try
            {
                connection = new FabricConnectionFactory().createConnection();
                connection.open();

                slSession = connection.createSLSession();

                List<String> keys = new ArrayList<>(edls.keySet());
                Collections.reverse(keys);

                for (String key : keys)
                {
                    final String edl = "unregister type " + key + " force if exists";
                    feedbackInvoker.addFeedback("\n" + edl + "\n");
                    feedbackInvoker.addLongFeedback("Executing EDL...");
                    SLResponse response = slSession.slangRequest(edl, 30000);
                    if (!response.isOK())
                    {
                        // The response's own exception is rethrown when it is an Exception;
                        // otherwise a new Exception is built from the response text.
                        throw response.getException() instanceof Exception ? (Exception) response.getException() :
                            new Exception(response.getText());
                    }
                    feedbackInvoker.completeLongFeedback();
                }

                for (String element : edls.values())
                {
                    feedbackInvoker.addFeedback("\n" + element + "\n");
                    feedbackInvoker.addLongFeedback("Executing EDL...");
                    SLResponse response = slSession.slangRequest(element, 30000);
                    if (!response.isOK())
                    {
                        throw response.getException() instanceof Exception ? (Exception) response.getException() :
                            new Exception(response.getText());
                    }
                    feedbackInvoker.completeLongFeedback();
                }
            }
            finally
            {
                // The session is closed before the connection, and each is closed only if it was
                // created, so a failure while opening still closes whatever exists.
                if (slSession != null)
                    slSession.close();
                if (connection != null)
                    connection.close();
            }
        }

        // The script is produced even after a build, so SAVE and BUILD can be combined.
        createOutputEdlFile(statement, edls, feedbackInvoker);

        return new SLResponse();
    }

    protected InputStream openInputFileStream(MFSession session, DSLStatement statement) throws Exception
    {
        if (statement.getParameter("filename").isPresent())
        {
            String filename = statement.getParameter("filename").getValue();

            SLFileInputStream inputStream = new SLFileInputStreamFactory().create(session, filename);
            try
            {
                inputStream.open();
            }
            catch (Exception exception)
            {
                // Any failure while opening is reported as the file not existing.
                throw new Exception("File '" + filename + "' does not exist.");
            }

            // The buffer size comes from the session's transfer buffer size setting.
            return new BufferedInputStream(inputStream, session.getSLSessionData().getTransferBufferSize());
        }
        else
        {
            String content = statement.getParameter("content").getValue();
            // Inline content is encoded with the platform default charset.
            return new ByteArrayInputStream(content.getBytes());
        }
    }

    protected static void createOutputEdlFile(DSLStatement statement, Map<String, String> edls, FeedbackInvoker feedbackInvoker) throws Exception
    {
        String outputEdlFileName = statement.existsParameter("edlFile") ? statement.getParameter("edlFile").getValue() : null;

        // Unregister types in reverse order.
        List<String> keys = new ArrayList<>(edls.keySet());
        Collections.reverse(keys);

        // Generate EDLs.
        String builder = keys
                .stream()
                .map(name -> "unregister type " + name + " force if exists\n")
                .collect(Collectors.joining());

        // Register types.
        builder += edls.values()
                .stream()
                .map(edl -> "set delimiter $$\n" + edl + "$$\nset delimiter\n\n")
                .collect(Collectors.joining());

        // The script is saved when a file was given, printed when there is no file and no BUILD,
        // and otherwise neither saved nor printed.
        if (outputEdlFileName != null)
        {
            feedbackInvoker.addFeedback ("\nSaving EDL output file...\n");

            Utils.sleep(50);

            try
            {
                SLFileUtilsFactory edlFileUtilsFactory = new SLFileUtilsFactory();
                edlFileUtilsFactory.create(feedbackInvoker.getMFSession(), outputEdlFileName).createFile(builder.getBytes(), false);
            }
            catch(IOException exception)
            {
                // Only IOException is wrapped with the file name; other exceptions from the file
                // utilities pass through unchanged.
                throw  new Exception("Writing output edl file '" + outputEdlFileName + "' failed", exception);
            }
            feedbackInvoker.addFeedback ("EDL output file saved.\n");
        }
        else if (!statement.existsModifier("build"))
        {
            feedbackInvoker.addFeedback("\n" + builder);
        }
    }
}
