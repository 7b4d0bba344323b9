/*
 * Base for REST replies that writes the object from getResponseObject() in a chosen output format.
 * reply first lets the subclass adjust the status via customizeResponseStatus, sets it, and then
 * resolves the format from the request unless one is passed in; exception responses use a separate
 * resolver. It sets the content type and dispatches to the JSON, XML, HTML, string or binary
 * writer. Static helpers read query parameters (transferBufferSize, norowset, norows, noheader)
 * and render any object as an HTML table.
 */
package com.alvitra.sef.network.http.server.servlet;

import com.alvitra.Trace;
import com.alvitra.omf.json.jackson.JSONSerializer;
import com.alvitra.omf.serializer.TextSerializer;
import com.alvitra.omf.xml.XSerializer;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sdo.sys.Null;
import com.alvitra.sef.network.http.server.html.ObjectToRowSetConverter;
import com.alvitra.sef.network.http.server.html.RowSetHtmlFormatter;
import com.alvitra.sef.network.http.server.servlet.dataspace.DSRowSetResponse;
import com.alvitra.sef.network.http.server.utils.FabricHTTPRequest;
import com.alvitra.sef.network.http.server.utils.HTTPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractRestResponse
{
	protected int responseStatus = HttpServletResponse.SC_OK;
	/**
	 * When a subclass sets this, reply resolves the format through the exception resolver instead
	 * of the normal one.
	 */
	protected boolean isException = false;

	protected AbstractRestResponse()
	{
	}

	protected AbstractRestResponse(int responseStatus)
	{
		this();

		this.responseStatus = responseStatus;
	}

	public AbstractRestResponse setResponseStatus(int responseStatus)
	{
		this.responseStatus = responseStatus;
		return this;
	}

	public void reply(FabricHTTPRequest url, HttpServletResponse response) throws IOException
	{
		reply(url, response, null);
	}

	public void reply(FabricHTTPRequest url, HttpServletResponse response, FormatAndMimeTypes.FormatAndMimeType formatAndMimeType) throws IOException
	{
		try
		{
			// The subclass hook runs before setStatus so its change is the status actually sent.
			customizeResponseStatus(url);
			response.setStatus(responseStatus);

			if (formatAndMimeType == null)
			{
				if (isException)
					formatAndMimeType = RestServletUtils.getExceptionResponseFormatAndMimeType(url);
				else
					formatAndMimeType = RestServletUtils.getResponseFormatAndMimeType(url);
			}

			response.setContentType(formatAndMimeType.getMimeTypeWithCharset());

			// Any format other than json, xml, html or string falls through to the binary writer.
			if (formatAndMimeType.isFormat("json"))
				replyJson(url, response, formatAndMimeType);
			else if (formatAndMimeType.isFormat("xml"))
				replyXML(url, response);
			else if (formatAndMimeType.isFormat("html"))
				replyHtml(url, response);
			else if (formatAndMimeType.isFormat("string"))
				replyString(url, response);
			else
				replyBinary(url, response);
		}
		catch (IOException e)
		{
			Trace.logError(this, "Sending http response failed. Cause: " + e.getMessage());
			Trace.logException(this, e, true);
			// The error is logged here and rethrown, so the caller still sees the failure.
			throw e;
		}
	}

	protected abstract Object getResponseObject();

	protected abstract void customizeResponseStatus(FabricHTTPRequest url);

	protected void replyJson(FabricHTTPRequest url, HttpServletResponse response, FormatAndMimeTypes.FormatAndMimeType formatAndMimeType) throws IOException
	{
		replySerialized(url, response, getJsonSerializer(url, formatAndMimeType), getResponseObject());
	}

	protected void replyXML(FabricHTTPRequest url, HttpServletResponse response) throws IOException
	{
		replySerialized(url, response, getXmlSerializer(), getResponseObject());
	}

	protected void replyString(FabricHTTPRequest url, HttpServletResponse response) throws IOException
	{
		Object object = getResponseObject();
		if (object != null)
		{
			response.getOutputStream().print(object.toString());
		}
		else
		{
			// A null response object is written as the literal text "null".
			response.getOutputStream().print("null");
		}
	}

	protected void replyHtml(FabricHTTPRequest url, HttpServletResponse response) throws IOException
	{
		// The CSS is emitted as a link, and the noheader parameter suppresses the header row of
		// RowSet tables.
		objectToHtml(getResponseObject(), true, null, isNoheader(url), new PrintStream(response.getOutputStream()));
	}

	protected void replyBinary(FabricHTTPRequest url, HttpServletResponse response) throws IOException
	{
		Object object = null;
		// Only RestResponse and DSRowSetResponse may reply in binary; other subclasses get an
		// IOException.
		if (this instanceof RestResponse)
			object = getResponseObject();
		else if (this instanceof DSRowSetResponse)
		{
			DSRowSetResponse dsRowSetResponse = (DSRowSetResponse)this;
			RowSet rowSet = dsRowSetResponse.getRowSet();
			// The row set must be exactly one row by one column; next() moves to that row before
			// the cell is read as bytes.
			if (rowSet.getMeta().getColumnCount() != 1 || rowSet.getRowCount() != 1)
				throw new IOException("Binary response format is not allowed for RowSet response with" +
						" more than one column or more than one row.");
			try
			{
				rowSet.next();
				object = rowSet.getBytes(1);
			}
			catch (SQLException e)
			{
				throw new IOException(e);
			}
		}
		else
			throw new IOException("Binary response format is not allowed for this type of response.");

		if (object instanceof byte[])
		{
			response.getOutputStream().write((byte[])object);
		}
		else if (object instanceof ByteBuffer)
		{
			// duplicate() lets the bytes be read without moving the original buffer's position;
			// only the remaining bytes are sent.
			ByteBuffer byteBuffer = ((ByteBuffer)object).duplicate();
			byte[] bytes = new byte[byteBuffer.remaining()];
			byteBuffer.get(bytes);
			response.getOutputStream().write(bytes);
		}
		else if (object instanceof Blob)
		{
			try (InputStream inputStream = ((Blob)object).getBinaryStream())
			{
				// The buffer is min(configured size, blob length) but at least 1; with the default
				// limit, a 2,000-byte blob gets a 2,000-byte buffer.
				byte[] buffer = new byte[getTransferBufferSize(url, ((Blob)object).length())];
				int len = -1;
				while ((len = inputStream.read(buffer, 0, buffer.length)) > 0)
					response.getOutputStream().write(buffer, 0, len);
			}
			catch (SQLException e)
			{
				throw new IOException(e);
			}
		}
		else if (object instanceof Clob)
		{
			try (Reader reader = ((Clob)object).getCharacterStream())
			{
				// CLOB characters go through the response writer rather than the output stream.
				char[] buffer = new char[getTransferBufferSize(url, ((Clob)object).length())];
				int len = -1;
				while ((len = reader.read(buffer, 0, buffer.length)) > 0)
					response.getWriter().write(buffer, 0, len);
			}
			catch (SQLException e)
			{
				throw new IOException(e);
			}
		}
		else if (object != null)
		{
			// Any other non-null object is sent as its text; a null object sends an empty body.
			response.getOutputStream().print(object.toString());
		}
	}

	public static boolean isTransferBufferSizeSet(FabricHTTPRequest url)
	{
		// A blank or whitespace-only value counts as not set.
		return url.getParameter("transferBufferSize") != null &&
				url.getParameter("transferBufferSize").trim().length() > 0;
	}

	public static int getTransferBufferSize(FabricHTTPRequest url)
	{
		// Trace of the value: absent gives 10383360; "200000000" is capped at 103833600; "0" or
		// "-5" falls back to 10383360. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int transferBufferSize = 10383360;

		String transferBufferSizeString = url.getParameter("transferBufferSize");
		if (transferBufferSizeString != null && transferBufferSizeString.length() > 0)
		{
			transferBufferSize = Integer.valueOf(transferBufferSizeString);
		}

		transferBufferSize = Math.min(transferBufferSize, 103833600);
		if (transferBufferSize <= 0) transferBufferSize = 10383360;

		return transferBufferSize;
	}

	private static int getTransferBufferSize(FabricHTTPRequest url, long contentLength)
	{
		// The lower bound of 1 keeps the buffer non-empty when contentLength is 0, so the read
		// loop can still run.
		return (int)Math.max(1L, Math.min(getTransferBufferSize(url), contentLength));
	}

	protected XSerializer getXmlSerializer()
	{
		return HTTPUtils.getOrCreateXmlSerializer("XSerializer$AbstractRestResponse");
	}

	protected JSONSerializer getJsonSerializer(FabricHTTPRequest url, FormatAndMimeTypes.FormatAndMimeType formatAndMimeType)
	{
		// Only a Boolean true in this request attribute selects the serializer without a root
		// element.
		Object customizerSuppressJsonType = url.getRequest().getAttribute("API_CUSTOMIZER_SUPPRESS_JSON_TYPE");
		if (customizerSuppressJsonType != null && customizerSuppressJsonType instanceof Boolean && (Boolean)customizerSuppressJsonType)
			return HTTPUtils.getJsonSerializerForRestNoRoot(formatAndMimeType);
		else if (!formatAndMimeType.existsParameter("swagger") && RestServletUtils.isSwaggerRequest(url))
			return HTTPUtils.getJsonSerializerForRest(FormatAndMimeTypes.lookupByMimeType(formatAndMimeType.getMimeType() + ";swagger=true"));
		else
			return HTTPUtils.getJsonSerializerForRest(formatAndMimeType);
	}

	protected void replySerialized(FabricHTTPRequest url, HttpServletResponse response, TextSerializer serializer, Object object) throws IOException
	{
		// Null is replaced by a Null object, so the serializer is never handed null.
		if (object == null) object = new Null();

		String reply = null;
		try
		{
			reply = serializer.serialize(object);
		}
		catch (Exception exception)
		{
			// On a serialization failure the error text becomes the body, and the status already
			// set is left unchanged.
			reply = "Failed to serialize response '" + (object != null ? object.toString() : "null") + "'. Cause: " + exception.getMessage();
			Trace.logException(this, exception, false);
			Trace.logError(this, reply);
		}

		// The text is encoded with the response's character encoding, whose charset comes from the
		// content type set in reply.
		response.getOutputStream().write(reply.getBytes(response.getCharacterEncoding()));
	}

	public static boolean isNorowset(FabricHTTPRequest url)
	{
		return url.getParameter("norowset") != null &&
				url.getParameter("norowset").equalsIgnoreCase("true");
	}

	public static boolean isNorows(FabricHTTPRequest url)
	{
		// Unlike the other flags, norows defaults to true when absent; only an explicit value
		// other than "true" makes it false.
		return url.getParameter("norows") == null ||
				url.getParameter("norows").equalsIgnoreCase("true");
	}

	public static boolean isNoheader(FabricHTTPRequest url)
	{
		return url.getParameter("noheader") != null &&
				url.getParameter("noheader").equalsIgnoreCase("true");
	}

	public interface ConsumerWithException
	{
		void execute() throws IOException;
	}

	public static <T extends Appendable> T objectToHtml(Object object, boolean cssAsLink, String css, boolean noheader, T builder) throws IOException
	{
		// The writer stays null when the object is neither a RowSet nor convertible to one; in
		// that case escaped text is written instead.
		ConsumerWithException writer = null;
		if (object instanceof RowSet)
		{
			RowSet rowSet = (RowSet)object;
			// A RowSet is rendered horizontally with alternating row styles and a header row
			// unless noheader is set.
			writer = () ->
			{
				RowSetHtmlFormatter formatter =
						new RowSetHtmlFormatter(SorServletCss.TABLE_DS_ROW_SET_RESPONSE_STYLE,
								SorServletCss.TABLE_DS_ROW_SET_RESPONSE_STYLE_ALT);
				formatter.formatHorizontal(rowSet, !noheader, builder);
			};
		}
		else
		{
			// Other objects are converted vertically, and the same converter is given to the
			// formatter so nested values expand the same way.
			ObjectToRowSetConverter objectToRowSetConverter =
					new ObjectToRowSetConverter().setVertical(true);
			object = objectToRowSetConverter.convertObjectToRowSet(object);
			if (object instanceof RowSet)
			{
				RowSet rowSet = (RowSet)object;
				writer = () ->
				{
					RowSetHtmlFormatter formatter = new RowSetHtmlFormatter(SorServletCss.TABLE_DS_ROW_SET_RESPONSE_STYLE);
					formatter.setObjectToRowSetConverter(objectToRowSetConverter);
					formatter.formatRowSetToExpandableTable(rowSet, builder);
				};
			}
		}

		if (writer != null)
		{
			builder.append("<html>\n");
			// An explicit css string replaces the default stylesheet entirely.
			if (css != null)
				builder.append(css);
			else
				builder.append(SorServletCss.getInstance().getSorRowSetCss(cssAsLink));
			writer.execute();
			builder.append("</html>\n");
		}
		else
			builder.append(HTTPUtils.htmlEncode(String.valueOf(object), true));
		return builder;
	}
}
