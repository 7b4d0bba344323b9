/*
 * Implements the DESCRIBE MLM operation, which reports on a model file. The constructor declares
 * the syntax: a location plus optional README, LICENSE and CONF flags. convertDslToSl packs the
 * parsed values into a Definition. invoke resolves the location either under the local .mlcache
 * directory or through the session's file utilities, reads the model info with MlmUtils, and
 * passes it to DescribeMlmSessionOperation.doInvoke. Path completion merges cached model paths
 * with ordinary session file paths.
 */
package com.alvitra.runtime.mf.operation;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dispatcher.AbstractOperation;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileUtils;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.completion.DSLCompletion;
import com.alvitra.slex.lang.completion.ScriptCompleter;
import com.alvitra.slex.lang.completion.SuggestionGroup;
import com.alvitra.slex.lang.completion.TokenSuggestion;
import com.alvitra.slex.lang.modifier.ChoiceModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.SLFilePathCompleter;
import com.alvitra.tools.console.autocompletion.CompoundCompleter;
import com.alvitra.tools.slang.model.DescribeMlmSessionOperation;
import com.alvitra.tools.slang.model.MlmUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <p>
 * Creates a DescribeMlmRuntimeOperation, which shows information about an MLM
 * model file.
 * <p>
 * <b>Syntax:</b>
 * 
 * <pre>
 * DESCRIBE MLM
 * </pre>
 * 
 */
public class DescribeMlmRuntimeOperation extends AbstractOperation<RuntimeContext> {

    public final static String NAME = "describe mlm";

    public DescribeMlmRuntimeOperation() {
        createDSLSyntax( NAME );
        // The value of this modifier is read back in convertDslToSl under the parameter name
        // "Location".
        syntax.setAction( "DESCRIBE MLM" )
            .addModifier( new LocationModifier( true, new LocalMlmPathCompleter() ).setSyntaxHintSpace() );

        // Each flag is optional; convertDslToSl tests each one with existsModifier, so an absent
        // flag becomes false.
        syntax.addModifier( new ChoiceModifier()
            .addModifier( new Modifier( "README" ) )
            .addModifier( new Modifier( "LICENSE" ) )
            .addModifier( new Modifier( "CONF" ) )
            .setRequired( false ) );
        syntax.setDescription( "Shows information about the mlm file ." );
        syntax.setExamples( "describe mlm at './mymodel.mlm'\n" );
    }

    @Override
    public SLStatement convertDslToSl( DSLStatement dsl ) throws ParsingException {
        // The boolean arguments follow the Definition constructor order: readme, license, conf.
        return new Definition( NAME,
            dsl.getParameter( "Location" ).getValue(),
            dsl.existsModifier( "README" ),
            dsl.existsModifier( "LICENSE" ),
            dsl.existsModifier( "CONF" ) );
    }

    @Override
    public SLResponse invoke( SLStatement statement, final MFSession session, final long timeout ) throws Exception {
        Definition definition = ( Definition ) statement;
        Map<String, Object> info;
        // Locations starting with "sys/models" are resolved against .mlcache in the working
        // directory, so "sys/models/svc/a.mlm" becomes ".mlcache/sys/models/svc/a.mlm".
        if (definition.location.startsWith( "sys/models" )) {
            File mlcacheDir = new File( ".mlcache" );
            File file = new File( mlcacheDir, definition.location );
            // Both paths are made absolute and normalized before the prefix test, so a location
            // such as "sys/models/../../x" that normalizes outside .mlcache gets the same
            // not-found error as a missing file.
            if (!file.toPath().toAbsolutePath().normalize().startsWith( mlcacheDir.toPath().toAbsolutePath().normalize() ) || !file.exists()) {
                throw new Exception( "Model with specified path doesn't exist." );
            }
            // The second argument is the name of the model's parent directory, for example "svc"
            // for ".mlcache/sys/models/svc/a.mlm", which is the service-type directory that
            // ImportMlmOperation creates.
            info = MlmUtils.getModelInfoFromMlm( file.getPath(), new File( file.getParent() ).getName() );
        } else {
            // Any other location is resolved by the session's file utilities rather than the local
            // file system.
            SLFileUtils file = new SLFileUtilsFactory().create( session, definition.location );
            if (!file.exists()) {
                throw new Exception( "Model with specified path doesn't exist." );
            }
            info = MlmUtils.getModelInfoFromMlm( file );
        }
        // Both branches end up here, so a null result from either lookup gives this error.
        if (info == null)
            throw new Exception( "Failed to read model or model not found." );
        // doInvoke takes the flags in the order conf, license, readme, which differs from the
        // Definition constructor order.
        return DescribeMlmSessionOperation.doInvoke( info, definition.conf, definition.license, definition.readme );
    }

    /**
     * Runs the local .mlcache completion and an SLFilePathCompleter on the same input and merges
     * both results, so cached models and ordinary files are offered together.
     */
    static class LocalMlmPathCompleter<T> implements ScriptCompleter<T> {
        @Override
        public DSLCompletion complete( String script, String lastCommand, T context, MFSession session ) {
            DSLCompletion localCompletion = completeLocal( script, lastCommand, context, session );
            DSLCompletion slCompletion = new SLFilePathCompleter<T>( true ).complete( script, lastCommand, context, session );
            return CompoundCompleter.mergeCompletions( lastCommand, localCompletion, slCompletion );
        }

        /**
         * Completes quoted paths against the models cached under .mlcache.
         */
        public DSLCompletion completeLocal( String script, String lastCommand, T context, MFSession session ) {
            // Completes only an opened, unclosed quote. A lone "'" qualifies through the length
            // test even though it also ends with a quote, and so does "'sys/mo"; a closed
            // "'a.mlm'" returns null.
            if (script.startsWith( "'" ) &&
                (script.length() <= 1 ||
                    !script.endsWith( "'" ))) {

                // The text after the opening quote is the prefix that suggestions must match.
                String namePrefix = script.substring( 1 );
                final List<String> suggestions = new ArrayList<>();

                File mlcacheModels = new File( ".mlcache/sys/models" );
                try (Stream<Path> walk = Files.walk( mlcacheModels.toPath(), 2, FileVisitOption.FOLLOW_LINKS )) {
                    suggestions.addAll(
                        walk
                            .filter( p -> p.toString().endsWith( ".mlm" ) )
                            .map( p -> "sys/models/" + p.getParent().getFileName() + "/" + p.getFileName() )
                            .filter( p -> p.startsWith( namePrefix ) )
                            .collect( Collectors.toList() )
                    );
                } catch (IOException ignored) {
                }

                // A null completion is returned as is. Otherwise each suggestion is added with the
                // typed prefix as its offset before the suggestions are compressed.
                DSLCompletion completion = DSLCompletion.buildPrefixAndCompletion( namePrefix, suggestions );
                if (completion != null) {
                    for (String suggestion : suggestions) {
                        completion.addSuggestion( new TokenSuggestion( suggestion, SuggestionGroup.PATH ).setOffset( namePrefix ) );
                    }
                    completion.checkAndCompress();
                    completion.moveSingleSuggestionToCompletion();
                }
                return completion;
            }
            return null;
        }
    }

    /**
     * The outer class reads these private fields directly, which Java allows for a nested class.
     */
    public static class Definition extends AbstractSLStatement {
        private final String location;
        private final boolean readme, license, conf;

        Definition( String lineContent, String location, boolean readme, boolean license, boolean conf ) {
            super( lineContent );
            this.location = location;
            this.readme = readme;
            this.license = license;
            this.conf = conf;
        }
    }
}
