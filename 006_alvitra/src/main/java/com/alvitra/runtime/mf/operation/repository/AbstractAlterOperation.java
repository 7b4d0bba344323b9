/*
 * Lets repository operations take a jar name and a FROM location, then fetch that archive into a
 * local file for a repository update. The constructor builds the syntax "<NAME> <JarName> FROM
 * <Location>", and convertDslToSl passes the two values to the subclass's createDefinition. getJar
 * copies the archive from the location into a new temporary directory under the startup directory.
 * addJarToRepository then gives that file to a consumer and deletes the directory afterwards. So
 * getJar must run first, and the caller must later call addJarToRepository to remove the
 * directory.
 */
package com.alvitra.runtime.mf.operation.repository;

import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.sdo.operation.AbstractSLStatement;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLStatement;
import com.alvitra.sef.utils.Utils;
import com.alvitra.slex.MFSession;
import com.alvitra.slex.file.SLFileUtilsFactory;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.SyntaxHint;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.modifier.Modifier;
import com.alvitra.slex.lang.parameter.IdentifierParameter;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;
import com.alvitra.slex.lang.parameter.SyntaxParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

abstract class AbstractAlterOperation extends AbstractRepositoryOperation
{
	private static final String FILE_EXTENSION = ".jar";

	protected AbstractAlterOperation(String name)
	{
		super(true);
		createDSLSyntax(name);
		syntax.setAction(name.toUpperCase());
		// FROM is excluded as a jar name, so the keyword that opens the location modifier is never
		// read as the JarName value.
		syntax.addActionParameter(new IdentifierParameter("JarName").
				addExclusionValue("FROM"));
		syntax.addModifier(new Modifier("FROM").
		    addParameter(new SLFilePathParameter("Location")).setSyntaxHint(SyntaxHint.SPACE));
		syntax.setExamples(name + " Example.jar from 'C:\\AlviTra\\Temp'");
	}

	@Override
	public SLStatement convertDslToSl(DSLStatement statement) throws ParsingException
	{
		return createDefinition(statement.getParameter("JarName").getValue(),
		                        statement.getParameter("Location").getValue());
	}

	public abstract Definition createDefinition(String jarName, String location);

	public static class Definition extends AbstractSLStatement
	{
		private String jarName;
		private String location;

		public Definition(String operationName, String jarName, String location)
		{
			super(operationName);
			this.jarName = jarName;
			this.location = location;
		}

		public String getJarName()
		{
			return jarName;
		}

		public void setJarName(String jarName)
		{
			this.jarName = jarName;
		}

		public String getLocation()
		{
			return location;
		}
	}

	protected File getJar(MFSession session, Definition definition) throws Exception
	{
		String filename = definition.getJarName();
		// The check ignores case, so "Lib" becomes "Lib.jar" and "Lib.JAR" stays as it is; the
		// definition is updated so later steps see the suffixed name.
		if (!filename.toLowerCase().endsWith(FILE_EXTENSION))
		{
			filename += FILE_EXTENSION;
			definition.setJarName(filename);
		}
		try
		{
			// Each call gets its own directory, and addJarToRepository deletes the jar's parent,
			// so the jar must stay directly inside this directory.
			File tempDir = FileIOUtils.createTempDir(new File(callable.getStartupDir()));
			File jar = new File(tempDir, filename);
			try (OutputStream stream = Files.newOutputStream(jar.toPath()))
			{
				// The source path joins location and file name with "/", e.g. 'C:\AlviTra\Temp'
				// and "Example.jar" give 'C:\AlviTra\Temp/Example.jar'; its content is written
				// into the new local file.
				new SLFileUtilsFactory().create(session, definition.location + "/" + filename).readFile(stream);
			}
			catch (Exception readException)
			{
				// On a failed read the directory is removed here before rethrowing; on success the
				// directory is left for addJarToRepository to delete.
				FileIOUtils.deleteFileDir(tempDir);
				throw readException;
			}
			return jar;
		}
		catch (IOException exception)
		{
			// Only IOExceptions are wrapped with the archive name; other exceptions propagate
			// unchanged.
			throw new Exception("Obtaining archive '" + filename + "' failed.", exception);
		}
	}

	protected void addJarToRepository(File jar, Utils.Consumer<File> addArchiveMethod) throws Exception
	{
		try
		{
			addArchiveMethod.accept(jar);
		}
		finally
		{
			// The finally block deletes the temporary directory made by getJar, even when the
			// consumer throws.
			FileIOUtils.deleteFileDir(jar.getParentFile());
		}
	}
}
