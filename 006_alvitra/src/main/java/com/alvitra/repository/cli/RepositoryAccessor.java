/*
 * Reads service configurations from a folder tree under root: the list methods name what is on
 * disk, and loadServiceConfiguration turns one properties file into a ServiceConfigurationObject.
 * Nothing is cached; each call reads the disk again.
 */
package com.alvitra.repository.cli;

import com.alvitra.runtime.mf.admin.sco.ServiceConfigurationObject;
import com.alvitra.service.osf.config.ServiceConfigurationProperty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The node's repository of service configurations: under its root, one folder a service type,
 * holding one {@code <service name>.properties} file a service.
 */
public class RepositoryAccessor {
    private final File root;

    public RepositoryAccessor(File root) {
        this.root = root;
    }

    /** The service types, one folder each. */
    public List<String> listServiceTypes() {
        List<String> types = new ArrayList<>();
        // listFiles gives null when root is no folder or cannot be read, which yields an empty
        // list; names come in whatever order the file system returns.
        File[] folders = root.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                types.add(folder.getName());
            }
        }
        return types;
    }

    public List<String> listServicesByType(String serviceType) {
        List<String> services = new ArrayList<>();
        File[] files = new File(root, serviceType).listFiles((dir, name) -> name.endsWith(".properties"));
        if (files != null) {
            for (File file : files) {
                // Strips the suffix: "orders.properties" gives "orders"; endsWith is
                // case-sensitive, so "orders.PROPERTIES" is not listed.
                services.add(file.getName().substring(0, file.getName().length() - ".properties".length()));
            }
        }
        return services;
    }

    public ServiceConfigurationObject loadServiceConfiguration(String serviceName, String serviceType) throws IOException {
        File file = new File(new File(root, serviceType), serviceName + ".properties");
        // A missing file, or a folder of that name, fails here with FileNotFoundException before
        // anything is read.
        if (!file.isFile()) {
            throw new FileNotFoundException("No configuration of service " + serviceType + " " + serviceName + ".");
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(file.toPath())) {
            // Properties.load on a stream reads ISO 8859-1 with escapes; the stream is closed even
            // when loading fails.
            properties.load(input);
        }
        ServiceConfigurationObject sco = new ServiceConfigurationObject();
        for (String name : properties.stringPropertyNames()) {
            sco.addProperty(new ServiceConfigurationProperty(name, properties.getProperty(name)));
        }
        return sco;
    }
}
