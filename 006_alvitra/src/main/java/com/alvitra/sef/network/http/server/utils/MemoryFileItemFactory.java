package com.alvitra.sef.network.http.server.utils;

import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * Form fields of a multipart request kept in memory.
 */
public class MemoryFileItemFactory {

    /** A form field held in memory up to the threshold (in bytes), beyond it in a temporary file. */
    public static class MemoryFileItem extends DiskFileItem {
        private static final long serialVersionUID = 1L;

        public MemoryFileItem(String contentType, String fieldName, String fileName, boolean isFormField, int sizeThreshold) {
            super(fieldName, contentType, isFormField, fileName, sizeThreshold, null);
        }
    }
}
