/*
 * Implements the IMPORT MLM operation, which copies a model file into
 * .mlcache/sys/models/<serviceType>. The model must exist and be readable, and its service type
 * must be set and registered. Its model name and its file name must both be new to that service's
 * cache. The file is then copied and its size is checked. Any failure during the copy or the size
 * check deletes the target file and throws.
 */
package com.alvitra.runtime.mf.operation;

import com.alvitra.Trace;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.FileSystemProvider;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.dispatcher.AbstractOperation;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.SLFilePathCompleter;
import com.alvitra.tools.slang.model.MlmUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * Creates a ImportMlmOperation, which imports an MLM model file into the
 * .mlcache directory of its service type.
 * <p>
 * <b>Syntax:</b>
 * 
 * <pre>
 * IMPORT MLM
 * </pre>
 * 
 */
public class ImportMlmOperation extends AbstractOperation<RuntimeContext> {

    public final static String NAME = "import mlm";

    public ImportMlmOperation() {
        createDSLSyntax( NAME );
        syntax.setAction( "IMPORT MLM" )
            .addModifier( new LocationModifier( true, new SLFilePathCompleter<>() ).setSyntaxHintSpace() );
        syntax.setDescription( "Imports MLM model file to .mlcache for corresponding service. Service should be registered in node." );
        syntax.setExamples( "import mlm at './mymodel.mlm'" );
    }

    @Override
    public SLStatement convertDslToSl( DSLStatement dsl ) throws ParsingException {
        return new Definition( NAME,
            dsl.getParameter( "Location" ).getValue() );
    }

    @Override
    public SLResponse invoke( SLStatement statement, final MFSession session, final long timeout ) throws Exception {
        Definition definition = (Definition) statement;
        // This is used only for its file name, which becomes both the target file name and part of
        // the error message.
        File sourceModelFile = new File( definition.location );
        // try-with-resources closes the source file system after the copy and size check.
        try (FileSystem sourceFileSystem = new FileSystemProvider( RuntimeContext.getInstance() ).createFileSystem( session, definition.location )) {
            if (!sourceFileSystem.exists( definition.location )) {
                throw new Exception( "Model with specified path doesn't exist." );
            }
            // The model info is read through SLFileUtils, separately from sourceFileSystem, which
            // is used later for the copy.
            Map<String, Object> info = MlmUtils.getModelInfoFromMlm( new SLFileUtilsFactory().create( session, definition.location ) );
            if (info == null)
                throw new Exception( "Failed to read model or model not found." );

            MlmUtils.setModelMissingProperties( info ); // to ensure that all required properties are present
            // A missing key yields the empty string, but a key mapped to null yields null, and
            // only null is rejected below.
            Object serviceTypeObject = info.getOrDefault( "serviceType", "" );
            String serviceType = serviceTypeObject != null ? serviceTypeObject.toString() : null;
            if (serviceType == null) {
                throw new Exception( "Model service is not defined." );
            }
            // The match is by prefix, so a registered service "svc-1" satisfies serviceType "svc".
            if (callable.getServiceManager().listRegisteredServices().stream()
                .filter( s -> s.startsWith( serviceType ) )
                .count() == 0) {
                throw new Exception( "Warning: Service Type " + serviceType + " for Model Archive " + sourceModelFile.getName() + " is not installed. Install the service and retry the import." );
            }
            
            // The path is relative to the working directory; missing parent directories are
            // created along with it.
            File mlcacheDir = new File( ".mlcache/sys/models/" + serviceType );
            if (!mlcacheDir.exists()) {
                mlcacheDir.mkdirs();
            }
            File targetFile = new File( mlcacheDir, sourceModelFile.getName() );
            // Names are compared with Objects.equals against every cached model of the same
            // service type, so two null names count as duplicates.
            List<Map<String, Object>> existingInfos = MlmUtils.getModelInfos( serviceType );
            if (existingInfos.stream().filter( i -> Objects.equals( info.get( "name" ), i.get( "name" ) ) ).count() > 0) {
                throw new Exception( "Model with name '" + info.get( "name" ) + "' already exists in mlcache." );
            }
            // This is checked separately because a model with a new name can still share a file
            // name with one already cached.
            if (targetFile.exists()) {
                throw new Exception( "Model with filename '" + targetFile.getName() + "' already exists in mlcache." );
            }

            // The size is read before the copy so it can be compared with the written file.
            long sourceFileSize = sourceFileSystem.getSize( definition.location );
            // Both streams close at the end of this block. If the copy fails, the partial target
            // is deleted and the original exception is rethrown.
            try (
                InputStream inputStream = sourceFileSystem.open( definition.location );
                OutputStream outputStream = new FileOutputStream( targetFile )
            ) {
                FileIOUtils.copy( inputStream, outputStream );
            } catch (Exception exception) {
                Trace.logError( this, "Failed to import model: " + exception.toString() );
                targetFile.delete();
                throw exception;
            }
            // For example, if the source reports 1048576 bytes and 1040000 are written, the target
            // is deleted and an error is thrown.
            long targetFileSize = targetFile.length();
            // A reported source size of 0 is treated as unknown and not compared
            if (sourceFileSize != 0 && targetFileSize != sourceFileSize) {
                Trace.logError( this, "Failed to import model from " + definition.location + ", size mismatch." );
                targetFile.delete();
                throw new Exception( "Failed to import model from " + definition.location + ", size mismatch." );
            }
        }
        // An empty response signals success; failures are reported only through exceptions.
        return new SLResponse();
    }

    public static class Definition extends AbstractSLStatement {
        private final String location;

        Definition( String lineContent, String location ) {
            super( lineContent );
            this.location = location;
        }
    }
}
