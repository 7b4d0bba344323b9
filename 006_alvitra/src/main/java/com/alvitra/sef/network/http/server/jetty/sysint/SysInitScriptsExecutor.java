/*
 * Runs a directory of init scripts, one per resource, in sorted name order, and reports their
 * failures. A ResourcesProvider lists resource names and returns their text, either from a
 * filesystem directory or from servlet context resource paths. The public execute() walks that
 * list and passes each text to the private execute(String). That method lazily obtains a
 * FabricConnection through the inherited init, opens an SLSession and delegates to
 * SysInitScriptExecutor. The two interrupt flags decide whether a failure ends the current script
 * and whether it ends the whole run, so set them before calling execute().
 */
package com.alvitra.sef.network.http.server.jetty.sysint;

import com.alvitra.Trace;
import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.cli.tlp.FabricConnectionException;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;
import com.alvitra.sef.dispatcher.AbstractRuntimeFactory;
import com.alvitra.sef.dispatcher.EventTriggerActionHelper;
import com.alvitra.slex.slang.SLSession;
import com.alvitra.slex.slang.SLSessionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

/**
 * Run SysInit scripts loaded from specified applications directory.
 *
 */
public class SysInitScriptsExecutor extends EventTriggerActionHelper
{
	public interface ResourcesProvider
	{
		/**
		 * List all resources that are going to be executed by SysInitScriptsExecutor
		 * 
		 * @return collection with resources names
		 */
		Collection<String> listResources();

		/**
		 * Returns resources content by resource name
		 * 
		 * @param resource resource name
		 * @return resource content
		 * @throws SysInitScriptsExecutorException
		 */
		String getResourceContent(String resource) throws SysInitScriptsExecutorException;
	}

	public static class ResourcesProviderByAbsolutePath implements ResourcesProvider
	{
		private final String absolutePath;

		ResourcesProviderByAbsolutePath(String absolutePath)
		{
			this.absolutePath = absolutePath;
		}

		@Override
		public Collection<String> listResources()
		{
			// A missing path, or a path that is a plain file, yields an empty list, so execute()
			// runs nothing.
			if (!new File(absolutePath).exists() || !new File(absolutePath).isDirectory())
				return new ArrayList<>();
			else
			{
				String[] files = new File(absolutePath).list();
				// File.list() returns null on an I/O error, which is treated like an empty
				// directory.
				if (files == null) files = new String[0];
				// Sorting by bare file name fixes execution order, so "01_schema" runs before
				// "02_data"; getResourceContent later joins each name with absolutePath.
				return Arrays.asList(files).stream().sorted().collect(Collectors.toList());
			}
		}

		@Override
		public String getResourceContent(String resourceName) throws SysInitScriptsExecutorException
		{
			try
			{
				// The bytes are decoded with the platform default charset.
				return new String(FileIOUtils.getFile(absolutePath, resourceName));
			}
			catch (UtilitiesException e)
			{
				throw new SysInitScriptsExecutorException(resourceName, e);
			}
		}
	}

	public static class ResourcesProviderFromContext implements ResourcesProvider
	{
		private final ServletContext context;
		private final String path;

		ResourcesProviderFromContext(ServletContext context, String path)
		{
			this.context = context;
			this.path = path;
		}

		@Override
		public Collection<String> listResources()
		{
			Set<String> resourcePaths = context.getResourcePaths(path);
			// no resources under the path
			if (resourcePaths == null)
				return new ArrayList<>();
			// These are full context paths, not bare names, and they are passed back unchanged to
			// getResourceContent.
			return resourcePaths.stream().sorted().collect(Collectors.toList());
		}

		@Override
		public String getResourceContent(String resourcePath) throws SysInitScriptsExecutorException
		{
			String content = null;
			try
			{
				try (InputStream inputStream = context.getResourceAsStream(resourcePath))
				{
					content = new String(FileIOUtils.getStreamContent(inputStream, -1L));
				}
			}
			catch (UtilitiesException e)
			{
				throw new SysInitScriptsExecutorException(resourcePath, e);
			}
			catch (IOException e)
			{
			}
			return content;
		}
	}

	private ResourcesProvider resourcesProvider;
	private String applicationName;
	/**
	 * Both flags default to true, so the first failure ends the script and then the run.
	 */
	private boolean interruptScriptOnFail = true;
	private boolean interruptExecutorOnFail = true;

	/**
	 * Null until the first script runs, unless it was injected through the package-private
	 * constructor; once set, it is reused for every later script.
	 */
	private FabricConnection connection;

	public SysInitScriptsExecutor(String path, String applicationName)
	{
		this.resourcesProvider = new ResourcesProviderByAbsolutePath(path);
		this.applicationName = applicationName;
	}

	public SysInitScriptsExecutor(ServletContext context, String path)
	{
		this(context, path, null);
	}

	SysInitScriptsExecutor(ServletContext context, String path, FabricConnection connection)
	{
		this.resourcesProvider = new ResourcesProviderFromContext(context, path);
		// The context path serves only as the application name in log lines.
		this.applicationName = context.getContextPath();
		this.connection = connection;
	}

	public void setInterruptScriptOnFail(boolean interruptScriptOnFail)
	{
		this.interruptScriptOnFail = interruptScriptOnFail;
	}

	public void setInterruptExecutorOnFail(boolean interruptExecutorOnFail)
	{
		this.interruptExecutorOnFail = interruptExecutorOnFail;
	}

	/** 
	 * Run scripts and return list of exceptions that occurred during script execution.
	 * If a script failed and interruptExecutorOnFail is set, the execution is interrupted.
	 * Returns empty list if execution was successful
	 *
	 * @throws SysInitScriptsExecutorException
	 */
	public List<SysInitScriptsExecutorException> execute() throws SysInitScriptsExecutorException
	{
		// An empty result means every script ran without reported failures.
		List<SysInitScriptsExecutorException> result = new ArrayList<>();
		for (String resource : resourcesProvider.listResources())
		{
			Trace.logInfo(this, "Web application '{}' executing script from resource {}", applicationName, resource);
			try
			{
				String script = resourcesProvider.getResourceContent(resource);
				List<SysInitScriptExecutorException> scriptExceptions = execute(script);

				// Each script failure is wrapped with its resource name so the caller can tell
				// which script it came from.
				result.addAll(scriptExceptions.stream()
						.map(e -> new SysInitScriptsExecutorException(resource, e))
						.collect(Collectors.toList()));
				// The failures of the script that triggered the stop are already in result when
				// the loop breaks.
				if (interruptExecutorOnFail && scriptExceptions.size() > 0)
					break;
			}
			catch (Exception e)
			{
				// Failures to read the content or to create a session land here; with interruption
				// on, they are thrown and any failures already collected are not returned.
				SysInitScriptsExecutorException exception = new SysInitScriptsExecutorException(resource, e);
				if (interruptExecutorOnFail)
					throw exception;
				else
					result.add(exception);
			}
		}
		return result;
	}

	private void initConnection()
	{
		// super.init runs only on the first call; later scripts reuse the same connection.
		if (connection == null)
		{
			super.init(AbstractRuntimeFactory.getContext());
			this.connection = super.getConnection();
		}
	}

	private List<SysInitScriptExecutorException> execute(String script) throws SysInitScriptExecutorException
	{
		initConnection();

		SLSession slSession = null;
		try
		{
			// Each script gets its own session, which the finally block closes whether the script
			// returns or throws.
			slSession = connection.createSLSession();
			SysInitScriptExecutor executor = new SysInitScriptExecutor(slSession);
			executor.setInterruptOnFail(interruptScriptOnFail);
			return executor.execute(new SysInitScriptReader(script));
		}
		catch (FabricConnectionException | SLSessionException e)
		{
			// The public execute() catches this as a generic Exception and wraps it with the
			// resource name.
			throw new SysInitScriptExecutorException("Failed to create slang session.", e);
		}
		finally
		{
			if (slSession != null)
				slSession.close();
		}
	}
}
