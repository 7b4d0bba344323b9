/*
 * Tells whether a servlet request is multipart, using Commons FileUpload's check of the request
 * method and content type.
 */
package com.alvitra.sef.network.http.server.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Multipart form data of HTTP requests.
 */
public class MultipartFormDataHelper {

    public static boolean isMultipartFormDataRequest(HttpServletRequest request) {
        return ServletFileUpload.isMultipartContent(request);
    }
}
