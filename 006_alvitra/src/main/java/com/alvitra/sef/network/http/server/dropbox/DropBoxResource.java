/*
 * Exposes the drop box HTTP endpoints: listing boxes, browsing a tree, removing entries,
 * downloading by path or by shared resource id, and three kinds of multipart upload. Each method
 * passes its parameters straight to the injected DropBoxService and holds no other state. The
 * download methods return void because the service writes the body to the servlet response. The
 * list, tree, remove and upload methods wrap what the service returns in a 200 response. The
 * Swagger annotations only document error codes; this class itself never sets an error status, so
 * any other outcome depends on what the service throws.
 */
package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.lib.fs.client.FileCodec;
import com.alvitra.sef.network.http.server.jaxrs.AuthorizedRequestFilterAnnotation;
import com.alvitra.sef.network.http.server.jaxrs.exception.HttpResourceError;
import com.alvitra.sef.network.http.server.jaxrs.injection.ServiceInject;
import com.alvitra.sef.network.http.server.jaxrs.swagger.FileParam;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Paths here are relative to where the resource is mounted; DropBoxSwaggerJaxrsBuilder documents
 * them under the base path "/dropbox".
 */
@Path("/")
@AuthorizedRequestFilterAnnotation
@Api(tags = "DropBox", produces = MediaType.APPLICATION_JSON, consumes = MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@ApiResponses(value = {
        @ApiResponse(code = 400, message = "Bad request", response = HttpResourceError.class),
        @ApiResponse(code = 401, message = "Unauthorized", response = HttpResourceError.class),
        @ApiResponse(code = 405, message = "Invalid arguments", response = HttpResourceError.class),
        @ApiResponse(code = 406, message = "Server error", response = HttpResourceError.class),
        @ApiResponse(code = 500, message = "Internal server error", response = HttpResourceError.class)
}
)
public class DropBoxResource {

    // Set by @ServiceInject rather than by a constructor, so every method depends on injection
    // having run first.
    @ServiceInject
    DropBoxService dropBoxService;

    @GET
    @Path("/list")
    @ApiOperation(value = "Gets list of available DropBoxes for current user.")
    @ApiResponses(value = @ApiResponse(code = 200, message = "OK", response = DropBoxItem[].class))
    public Response getList() {
        // The returned array is serialized as JSON, following the class-level @Produces.
        return Response.ok(dropBoxService.listDropBoxes()).build();
    }

    @GET
    @Path("/tree")
    @ApiOperation(value = "Gets files and directories tree for the specified path.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = DropBoxItem[].class),
            @ApiResponse(code = 403, message = "Access to specified path is not allowed", response = HttpResourceError.class)
    }
    )
    public Response getTree(@ApiParam(value = "Path of the tree root in format <dropboxname>/<path>. If not specified means list of DropBoxes.", required = false)
                            @QueryParam("path") @DefaultValue("") String path) {
        // A missing query parameter arrives as an empty string, not null, through @DefaultValue,
        // and is passed on as is.
        return Response.ok(dropBoxService.getTree(path)).build();
    }

    @GET
    @Path("/remove")
    @ApiOperation(value = "Removes specified file or directory.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "File not found", response = HttpResourceError.class),
            @ApiResponse(code = 403, message = "Access to specified path is not allowed", response = HttpResourceError.class)
    }
    )
    public Response remove(@ApiParam(value = "Path of the file to be removed in format <dropboxname>/<path>.", required = true)
                           @QueryParam("path") String path) {
        // The boolean returned by the service is discarded, so the response is always 200 "OK"
        // unless the service throws.
        dropBoxService.remove(path);

        return Response.ok("OK").build();
    }

    // The {path:.*} template captures the rest of the URL including slashes;
    // /download/box/dir/f.txt gives path "box/dir/f.txt".
    @GET
    @Path("/download/{path:.*}")
    @ApiOperation(value = "Downloads specified file.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = byte[].class),
            @ApiResponse(code = 404, message = "File not found", response = HttpResourceError.class),
            @ApiResponse(code = 403, message = "Access to specified path is not allowed", response = HttpResourceError.class)
    }
    )
    @Produces({ MediaType.APPLICATION_JSON, MediaType.WILDCARD })
    public void download1(@ApiParam(value = "Path of the file to be downloaded in format <dropboxname>/<path>.", required = true)
                          @PathParam("path") String path,
                          @ApiParam(value = "Size of buffer used to send data to client in KB. If not set, zero or negative default value 1024 KB will be used.", required = false)
                          @QueryParam("bufferSize") @DefaultValue("0") int bufferSize,
                          @ApiParam(value = "Size of buffer used to read data from target file system in KB. If not set, zero or negative value will be equal to value of bufferSize.", required = false)
                          @QueryParam("bufferSize1") @DefaultValue("0") int bufferSize1,
                          @Context HttpServletResponse response) {
        // Both buffer sizes default to 0 and are passed as given; the service decides what zero or
        // a negative value means.
        dropBoxService.download(path, bufferSize, bufferSize1, response);
    }


    // Identifies the file by drop box name and resource id instead of by path.
    @GET
    @Path("/share/{dropBoxName}/{resourceId}")
    @ApiOperation(value = "Downloads shared file.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = byte[].class),
            @ApiResponse(code = 404, message = "File not found", response = HttpResourceError.class),
            @ApiResponse(code = 403, message = "Access to specified path is not allowed", response = HttpResourceError.class)
    }
    )
    @Produces({ MediaType.APPLICATION_JSON, MediaType.WILDCARD })
    public void downloadShared(@ApiParam(value = "DropBox name.", required = true)
                               @PathParam("dropBoxName") String dropBoxName,
                               @ApiParam(value = "Resource ID.", required = true)
                               @PathParam("resourceId") String resourceId,
                               @ApiParam(value = "Size of buffer used to send data to client in KB. If not set, zero or negative default value 1024 KB will be used.", required = false)
                               @QueryParam("bufferSize") @DefaultValue("0") int bufferSize,
                               @ApiParam(value = "Size of buffer used to read data from target file system in KB. If not set, zero or negative value will be equal to value of bufferSize.", required = false)
                               @QueryParam("bufferSize1") @DefaultValue("0") int bufferSize1,
                               @Context HttpServletResponse response) {
        // Like download1, the body goes directly to the servlet response.
        dropBoxService.downloadShared(dropBoxName, resourceId, bufferSize, bufferSize1, response);
    }

    // The multipart body is read by the service from the raw request; only path and bufferSize1
    // are taken from the form here.
    @POST
    @Path("/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @ApiOperation(value = "Uploads specified file.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = UploadedFile[].class),
            @ApiResponse(code = 404, message = "Target folder not found", response = HttpResourceError.class),
            @ApiResponse(code = 403, message = "Access to specified target path is not allowed or target file exists", response = HttpResourceError.class)
    }
    )
    public Response upload(@ApiParam(value = "Target path of the file to be uploaded in format <dropboxname>/<path>. Can be specified in query or in multipart/form-data.", required = false)
                           @FormParam("path") @DefaultValue("") String path,
                           @ApiParam(value = "File to be uploaded.", required = true)
                           @FileParam(value = "file") String file,
                           @ApiParam(value = "Size of buffer used to write data to target file system in KB.  If not set, zero or negative default value 1024 KB will be used.", required = false)
                           @FormParam("bufferSize1") @DefaultValue("0") int bufferSize1,
                           @Context HttpServletRequest request) {
        // Calls the three-argument upload, whose default keeps each uploaded file name unchanged.
        return Response.ok(dropBoxService.upload(path, bufferSize1, request)).build();
    }

    // Takes the same form fields as upload, plus a target file name, a codec for merging the
    // parts, and a close flag.
    @POST
    @Path("/append")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @ApiOperation(value = "Uploads specified file and appendes it to target file using specified codec.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = UploadedFile[].class),
            @ApiResponse(code = 404, message = "Target folder not found", response = HttpResourceError.class),
            @ApiResponse(code = 403, message = "Access to specified target path is not allowed or target file exists", response = HttpResourceError.class)
    }
    )
    public Response append(@ApiParam(value = "Target path of the file to be appended in format <dropboxname>/<path>. Can be specified in query or in multipart/form-data.", required = true)
                           @FormParam("path") String path,
                           @ApiParam(value = "Target file name.", required = true)
                           @FormParam("fileName") String fileName,
                           @ApiParam(value = "File to be uploaded.", required = true)
                           @FileParam(value = "file") String file,
                           @ApiParam(value = "Codec to merge files BINARY or AUDIO.", required = true)
                           @FormParam("codec") FileCodec.FileCodecType codec,
                           @ApiParam(value = "If set then it is a last part and need to close the file.", required = false)
                           @FormParam("close") @DefaultValue("false") Boolean close,
                           @ApiParam(value = "Size of buffer used to write data to target file system in KB.  If not set, zero or negative default value 1024 KB will be used.", required = false)
                           @FormParam("bufferSize1") @DefaultValue("0") int bufferSize1,
                           @Context HttpServletRequest request) {
        // The codec form value is converted to the FileCodecType enum by JAX-RS before this call;
        // close defaults to false.
        return Response.ok(dropBoxService.append(path, fileName, codec, close, bufferSize1, request)).build();
    }

    // Like append, but each request also carries a partId.
    @POST
    @Path("/mput")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @ApiOperation(value = "Uploads specified file and assigns name like <filename>.part.<partId>.<ext>.\n" +
            "If close is true then uploaded files merged into one file <filename> and all parts are deleted.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = UploadedFile[].class),
            @ApiResponse(code = 404, message = "Target folder not found", response = HttpResourceError.class),
            @ApiResponse(code = 403, message = "Access to specified target path is not allowed or target file exists", response = HttpResourceError.class)
    }
    )
    public Response mput(@ApiParam(value = "Target path of the file to be appended in format <dropboxname>/<path>/<targetFileName>. Can be specified in query or in multipart/form-data.", required = false)
                         @FormParam("path") @DefaultValue("") String path,
                         @ApiParam(value = "Target file name.", required = true)
                         @FormParam("fileName") String fileName,
                         @ApiParam(value = "File to be uploaded.", required = true)
                         @FileParam(value = "file") String file,
                         @ApiParam(value = "Codec to merge files BINARY or AUDIO.", required = true)
                         @FormParam("codec") FileCodec.FileCodecType codec,
                         @ApiParam(value = "Part ID for this file.", required = true)
                         @FormParam("partId") Integer partId,
                         @ApiParam(value = "If set then it is a last part and all parts will be merged to target file name and removed.", required = false)
                         @FormParam("close") @DefaultValue("false") Boolean close,
                         @ApiParam(value = "Size of buffer used to write data to target file system in KB.  If not set, zero or negative default value 1024 KB will be used.", required = false)
                         @FormParam("bufferSize1") @DefaultValue("0") int bufferSize1,
                         @Context HttpServletRequest request) {
        // partId is an Integer unboxed to int here, so a request without partId throws
        // NullPointerException before the service is reached.
        return Response.ok(dropBoxService.mput(path, fileName, codec, partId, close, bufferSize1, request)).build();
    }
}
