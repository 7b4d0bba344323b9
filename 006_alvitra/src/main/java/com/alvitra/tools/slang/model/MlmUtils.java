/*
 * Reads metadata from .mlm model archives, which are zip files kept in per-service-type folders
 * under .mlcache/sys/models, and turns it into a property map. The listing methods find
 * service-type entries and .mlm file names. getModelInfoFromMlm opens a model from a local path or
 * an SLFileUtils. getModelEntity finds the info JSON entry in the zip, and deserializeCASModelInfo
 * parses it with the serializer from getJsonSerializer. The caller then fills in file name, size,
 * last-modified time and a short service type. setModelMissingProperties infers an absent service
 * type or provider. getMlmUsageServices searches repository service configurations for references
 * to a model's name.
 */
package com.alvitra.tools.slang.model;

import com.alvitra.Trace;
import com.alvitra.cli.ClientContext;
import com.alvitra.cli.ClientState;
import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.utils.NonCloseableInputStream;
import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.json.jackson.JsonNotation;
import com.alvitra.omf.json.jackson.JsonNotationLevel;
import com.alvitra.repository.cli.RepositoryAccessor;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.runtime.RuntimeState;
import com.alvitra.runtime.mf.admin.sco.ServiceConfigurationObject;
import com.alvitra.sef.mf.admin.FabricContext;
import com.alvitra.slex.file.SLFileInputStream;
import com.alvitra.slex.file.SLFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MlmUtils {

    // basic information about model
    public final static String COMMON_PROPERTY_NAME = "name";
    public final static String COMMON_PROPERTY_DESCRIPTION = "description";
    public final static String COMMON_PROPERTY_VERSION = "version";
    public final static String COMMON_PROPERTY_VENDOR = "vendor";
    public final static String COMMON_PROPERTY_LICENSE = "license";
    public final static String COMMON_PROPERTY_ISSYSTEM = "isSystem";
    public final static String COMMON_PROPERTY_SERVICETYPE = "serviceType"; // may be fully qualified, the package prefix is stripped
    public final static String COMMON_PROPERTY_FILENAME = "filename"; // just name without path
    public final static String COMMON_PROPERTY_LASTMODIFIED = "lastModified";
    public final static String COMMON_PROPERTY_CREATEDAT = "createdAt";

    // STText properties
    public final static String STTEXT_PROPERTY_ZIPFILENAME = "zipFilename";
    public final static String STTEXT_PROPERTY_ZIPFILESIZE = "zipFilesize";
    public final static String STTEXT_PROPERTY_UNPACKEDSIZE = "unpackedSize";
    public final static String STTEXT_PROPERTY_README = "readme";
    public final static String STTEXT_PROPERTY_CONF = "conf";

    // CAS properties
    public final static String CAS_PROPERTY_PROVIDERNAME = "providerName";
    public final static String CAS_PROPERTY_BINFILENAME = "binFilename";
    public final static String CAS_PROPERTY_FILESIZE = "fileSize";
    public final static String CAS_PROPERTY_LOADEDTIMESTAMP = "loadedTimestamp";
    public final static String CAS_PROPERTY_ALGORITHMINFO = "algorithmInfo";
    public final static String CAS_PROPERTY_MODELREADONLYSETTINGS = "modelReadOnlySettings";

    public final static String STTEXT_MODEL_INFO_FILENAME = "sttextmodelinfo.json";
    public final static String CAS_MODEL_INFO_FILENAME = "casmodelinfo.json";

    public final static String ROOT_DIRECTORY = ".mlcache";
    /**
     * Relative path, so it resolves against whatever root it is joined to, or against the working
     * directory when used alone.
     */
    public final static String MLCACHE_MODELS_PATH = ROOT_DIRECTORY + "/sys/models";
    public final static String MODELS_PATH_IN_MLCACHE = "sys/models";

    /**
     * For example, "STText" gives ".mlcache/sys/models/STText", which java.io.File resolves
     * against the process working directory.
     */
    protected static String getModelLocation(String serviceType) {
        return MLCACHE_MODELS_PATH + '/' + serviceType;
    }

    /**
     * Returns every non-hidden entry name under root/.mlcache/sys/models, files included, since
     * nothing filters for directories. Returns an empty list when that folder is missing; an
     * IOException from listing propagates.
     */
    public static List<String> getServiceTypes(String root) throws IOException {
        File models = new File(root, MLCACHE_MODELS_PATH);
        if (models.exists() == true) {
            // try-with-resources closes the directory stream that Files.list opens.
            try (Stream<java.nio.file.Path> entries = Files.list(models.toPath())) {
                return entries
                    .map(p -> p.toFile().getName())
                    .filter(n -> !n.startsWith(("."))) // skip hidden entries
                    .collect(Collectors.toList());
            }
        }
        return new ArrayList<>();
    }

    public static List<String> listModelFilenamesByServiceType(String serviceType) {
        return listModelFilenamesInLocation(getModelLocation(serviceType));
    }

    /**
     * Returns an empty list if the location is missing, is not a directory, or cannot be listed;
     * only regular files ending in ".mlm" are kept, in the unspecified order Files.list gives.
     */
    public static List<String> listModelFilenamesInLocation(String location) {
        if (!new File(location).exists() || !new File(location).isDirectory()) {
            return new ArrayList<>();
        }
        try {
            try (Stream<java.nio.file.Path> entries = Files.list(Paths.get(location))) {
                return entries
                    .filter( path -> path.toFile().isFile() )
                    .filter( path -> path.getFileName().toString().endsWith(".mlm") )
                    .map( path -> path.getFileName().toString() )
                    .collect( Collectors.toList() );
            }
        } catch (IOException inner) {
            return new ArrayList<>();
        }
    }

    /**
     * Archives with no info entry yield null and are dropped. Any read failure throws a
     * RuntimeException that aborts the whole list rather than skipping one model.
     */
    public static List<Map<String, Object>> getModelInfos(String serviceType) {
        return listModelFilenamesByServiceType(serviceType).stream()
                .map(name -> getModelInfoFromMlm(getModelLocation(serviceType) + '/' + name, serviceType))
                .filter(m -> m != null)
                .collect(Collectors.toList());
    }

    /**
     * Throws if the path is missing or is a directory, and wraps any read or parse failure in a
     * RuntimeException. Returns null when the zip has no info entry.
     */
    public static Map<String, Object> getModelInfoFromMlm(String modelPath, String serviceType) {
        File file = new File(modelPath);
        if (!file.exists() || file.isDirectory())
            throw new RuntimeException("Model doesn't exist.");

        Map<String, Object> info;

        try {
            info = MlmUtils.getModelEntity(file, inputStream -> MlmUtils.deserializeCASModelInfo(inputStream));// read model entity from zip file
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to read model. " + ex.toString());
        }

        if (info == null)
            return null;

        // Set file name
        info.put(COMMON_PROPERTY_FILENAME, file.getName());

        // set file size and, if missing in model info, last modified from the file
        if (file.exists()) {
            // Both size keys get the same archive length, so readers of either the STText or the
            // CAS key find it.
            info.put(STTEXT_PROPERTY_ZIPFILESIZE,file.length());
            info.put(CAS_PROPERTY_FILESIZE,file.length());

            // The model's own timestamp is kept unless it is absent or prints as "0" (for example
            // 0L or "0"); only then does the file's modification time replace it.
            if (info.get(COMMON_PROPERTY_LASTMODIFIED) == null || "0".equals(String.valueOf(info.get(COMMON_PROPERTY_LASTMODIFIED)))){
                info.put(COMMON_PROPERTY_LASTMODIFIED, file.lastModified());
            }
        }

        // A caller-supplied type fills a missing value as given, unstripped. Otherwise any stored
        // value loses its package prefix: "a.b.STText" becomes "STText", and a value with no dot
        // is kept whole because lastIndexOf gives -1 and -1 + 1 = 0.
        if (serviceType != null && info.get(COMMON_PROPERTY_SERVICETYPE) == null)
            info.put(COMMON_PROPERTY_SERVICETYPE, serviceType);
        else {
            String st = (String) info.get(COMMON_PROPERTY_SERVICETYPE);
            if (st != null) {
                st = st.substring(st.lastIndexOf('.') + 1);
                info.put(COMMON_PROPERTY_SERVICETYPE, st);
            }
        }

        return info;
    }

    /**
     * Variant for files reached through SLFileUtils. Size and timestamp come from its FileInfo,
     * and the service type is taken only from the model itself, with no fallback.
     */
    public static Map<String, Object> getModelInfoFromMlm(SLFileUtils file) {

        Map<String, Object> info;

        try {
            try (SLFileInputStream inputStream = file.createSLFileInputStream()) {
                // The stream has to be opened before getModelEntity reads from it.
                inputStream.open();
                // read model entity from zip file
                info = MlmUtils.getModelEntity(inputStream, i -> MlmUtils.deserializeCASModelInfo(i));
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to read model. " + ex.toString());
        }

        if (info == null)
            return null;

        try {
            FileInfo fileInfo = file.getFileInfo(null);
            info.put(STTEXT_PROPERTY_ZIPFILESIZE, fileInfo.getSize());
            info.put(CAS_PROPERTY_FILESIZE, fileInfo.getSize());

            if (info.get(COMMON_PROPERTY_LASTMODIFIED) == null || "0".equals(String.valueOf(info.get(COMMON_PROPERTY_LASTMODIFIED)))) {
                info.put(COMMON_PROPERTY_LASTMODIFIED, fileInfo.getModificationTime());
            }
        } catch (IOException e) {
            // Failure to get the file's size or time is wrapped the same way as a read failure.
            throw new RuntimeException("Failed to get file info. " + e.toString());
        }

        // File.getName keeps only the last path element, so directories in the name are dropped.
        info.put(COMMON_PROPERTY_FILENAME, new File(file.getFilename()).getName());

        String st = (String) info.get(COMMON_PROPERTY_SERVICETYPE);
        if (st != null) {
            st = st.substring(st.lastIndexOf('.') + 1);
            info.put(COMMON_PROPERTY_SERVICETYPE, st);
        }

        return info;
    }

    /**
     * The file stream is closed once the deserializer returns, so the deserializer must finish
     * reading before then.
     */
    public static <T> T getModelEntity(File file, Function<InputStream, T> deserializer) throws IOException {

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // read model entity from zip file
            return getModelEntity(fileInputStream, i -> deserializer.apply(i));
        }
    }

    /**
     * Walks the zip entries in order and deserializes the first one named either casmodelinfo.json
     * or sttextmodelinfo.json; later matches are ignored. Closing the ZipInputStream also closes
     * the stream passed in.
     */
    public static <T> T getModelEntity(InputStream inputStream, Function<InputStream, T> deserializer) throws IOException {

        try(ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null)
                if (CAS_MODEL_INFO_FILENAME.equals(entry.getName()) || STTEXT_MODEL_INFO_FILENAME.equals(entry.getName()))
                    try {
                        return deserializer.apply(new NonCloseableInputStream(zipInputStream));
                    } finally {
                        // Runs after the deserializer returns or throws, so the entry is closed
                        // either way before the method exits.
                        zipInputStream.closeEntry();
                    }
        }
        // Reached only when no entry has either info file name.
        return null;
    }


    /**
     * Parses the entry into a raw Map. InputStreamReader uses the platform default charset here,
     * and any failure is rethrown with its cause attached.
     */
    protected static Map<String, Object> deserializeCASModelInfo(InputStream inputStream) {

        try {
            return getJsonSerializer().deserialize(Map.class, new InputStreamReader(inputStream));
        }
        catch (Exception ex) {
            throw new RuntimeException("Failed to load model add info.", ex);
        }
    }

    /**
     * Takes the factory from the active runtime context first, then from the active client
     * context, and otherwise from the global JSONSerializerFactory. It then asks for a serializer
     * under a fixed name, configured with TYPE notation at level NONE. Any failure is wrapped
     * unchecked.
     */
    public static JSONSerializer getJsonSerializer() {

        try {
            FabricContext context =
                    RuntimeState.isActive()? RuntimeContext.getInstance()
                            : ClientState.isActive()? ClientContext.getInstance()
                            : null;

            JSONSerializerFactory factory = (null!=context)? context.getJSONSerializerFactory() : JSONSerializerFactory.getInstance();

            return factory.createSerializerDefaultBuilderLazy("JSONSerializer$HTTPUtilsForMlm")
                    .apply(builder -> {
                        builder.setJsonNotation(JsonNotation.TYPE);
                        builder.setJsonNotationLevel(JsonNotationLevel.NONE);
                    }).getOrBuild();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    /**
     * Both maps are LinkedHashMaps, so settings and their descriptions keep insertion order when
     * iterated.
     */
    public static class Settings {
        protected LinkedHashMap<String, Object> settings;
        protected LinkedHashMap<String, PropertyMeta> descriptions;
        public static class PropertyMeta {
            private final String range;
            private final String description;

            /**
             * With no arguments, both range and description are "n/a".
             */
            public PropertyMeta() {
                this("n/a","n/a");
            }

            public PropertyMeta(String range, String description) {
                this.range = range;
                this.description = description;
            }

            public String getRange() {
                return range;
            }

            public String getDescription() {
                return description;
            }

        }
    }

    /**
     * Changes the map in place. A missing service type is inferred from the provider name; if
     * there is no provider, it defaults to "STText". An STText model that lacks a provider then
     * gets a fixed provider name.
     */
    public static void setModelMissingProperties(Map<String, Object> info) {

        if (info.get(COMMON_PROPERTY_SERVICETYPE) == null) {

            if (info.get(CAS_PROPERTY_PROVIDERNAME) != null) {

                String serviceType = null;
                // let's determine service type from provider name
                String providerName = info.getOrDefault(CAS_PROPERTY_PROVIDERNAME, "").toString();
                // Maps known provider names to service types, for example "Smile" to "TXCluster".
                // An unknown provider leaves serviceType null, so the key is stored with a null
                // value.
                if (providerName.equals("DeepLearning4j"))
                    serviceType = "TXSemagraph";
                else if (providerName.equals("Smile"))
                    serviceType = "TXCluster";
                else if (providerName.equals("CoreNLP"))
                    serviceType = "CTExtractor";
                else if (providerName.equals("MITIE"))
                    serviceType = "CMExtractor";

                info.put(COMMON_PROPERTY_SERVICETYPE, serviceType);
            } else
                info.put(COMMON_PROPERTY_SERVICETYPE, "STText");
        }

        // Runs after the inference above, so a model just defaulted to STText also gets the
        // provider.
        if (info.get(CAS_PROPERTY_PROVIDERNAME) == null && MlmUtils.isSttext(info)) {
            info.put(CAS_PROPERTY_PROVIDERNAME, "AlviTra");
        }
    }

    /**
     * endsWith also accepts qualified names such as "x.y.STText", and Objects.toString accepts
     * non-String values.
     */
    public static boolean isSttext(Map<String, Object> info) {
        String serviceType = Objects.toString(info.get(MlmUtils.COMMON_PROPERTY_SERVICETYPE), null);
        return serviceType != null && serviceType.endsWith("STText");
    }

    public static List<String> getMlmUsageServices(RuntimeContext context, Map<String, Object> info) {
        // Throws ClassCastException if the stored name is not a String.
        String modelName = (String) info.get(MlmUtils.COMMON_PROPERTY_NAME);
        return getMlmUsageServices(context, getServiceType(info), modelName);
    }


    /**
     * Strips the package prefix only when a dot appears after the first character, so ".STText" is
     * returned unchanged. getModelInfoFromMlm, in contrast, would cut it to "STText".
     */
    public static String getServiceType(Map<String, Object> info) {
        String serviceType = (String) info.get(MlmUtils.COMMON_PROPERTY_SERVICETYPE);
        if (serviceType != null) {
            int dotIndex = serviceType.lastIndexOf('.');
            if (dotIndex > 0) {
                // strip package prefix
                serviceType = serviceType.substring(dotIndex + 1);
            }
        }
        return serviceType;
    }

    // collects names of services of the given type whose configuration references the model
    private static List<String> getMlmUsageServices(RuntimeContext context, String serviceType, String modelName) {
        // Returns whatever it has collected; failures are logged, never thrown.
        List<String> services = new ArrayList<>();

        try {
            RepositoryAccessor accessor = context.getRepositoryAccessor();

            // A failure on one service is logged and that service skipped; a failure getting the
            // accessor or the list ends the scan early.
            for (String serviceName : accessor.listServicesByType(serviceType)) {
                try {
                    ServiceConfigurationObject sco = accessor.loadServiceConfiguration(serviceName, serviceType);

                    // properties in config with possible model name
                    String modelName1 = sco.getPropertyNames().contains("sttext.model.name") ? (String)sco.getProperty("sttext.model.name").getValue() : null;
                    String modelName2 = sco.getPropertyNames().contains("model.name") ? (String)sco.getProperty("model.name").getValue() : null;
                    String modelName3 = sco.getPropertyNames().contains("sttext.punctuation.model.name") ? (String)sco.getProperty("sttext.punctuation.model.name").getValue() : null;

                    // get flows from sco props, they may reference the model too
                    String operatingFlow = sco.getPropertyNames().contains("operating.flow") ? (String)sco.getProperty("operating.flow").getValue() : null;
                    String trainingFlow = sco.getPropertyNames().contains("trainig.flow") ? (String)sco.getProperty("trainig.flow").getValue() : null;

                    // The three name properties must equal the model name exactly, but the flows
                    // only need to contain it, so a model "abc" matches a flow that mentions
                    // "abcd". A null modelName throws inside the inner try, and the service is
                    // logged and skipped.
                    if (modelName.equals(modelName1) || modelName.equals(modelName2) || modelName.equals(modelName3) ||
                            (operatingFlow != null && operatingFlow.indexOf(modelName) >= 0) || (trainingFlow != null && trainingFlow.indexOf(modelName) >= 0)) {
                        services.add(serviceName);
                    }
                } catch (Exception e) {
                    // continue collection
                    Trace.logException(MlmUtils.class, e, true);
                }
            }

        } catch (Exception e) {
            // continue collection
            Trace.logException(MlmUtils.class, e, true);
        }

        return services;
    }


}
