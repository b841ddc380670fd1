package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.io.Writer;

/**
* Writes the JavaDoc and the stub of an SXF method.
*/
public class MethodWriter
{
	private AppMain parent;
	private SXO sxo;
	private ParserSXF sxf;

	public MethodWriter (AppMain parent, ParserSXF sxf)
	{	this.parent = parent;
		sxo = parent.getSXO();
		this.sxf = sxf;
	}

	/**
	* Writes the JavaDoc and the method stub.
	*/
	public void write() throws IOException
	{
		String fn = sxo.getJavaSourceName();
		// Writes into the Java source file named by the SXO.
		SXFWriter pw = new SXFWriter (fn);
		// The Javadoc is optional but always precedes the method.
		if (parent.getJavadocOption())
			writeJavadoc (pw);
		writeMethod (pw);
		pw.close();
	}

	/**
		Writes the JavaDoc for this function to the writer.
	*/
	public void writeJavadoc (Writer pw) throws IOException
	{
		pw.write ("\t// TODO: enter more detailed parameter descriptions below\n");
		pw.write ("\t/**\n");
		pw.write ("\t * " + sxf.getHelpstring() + "\n");

		SXFParam retval = sxf.getRetval();

		// The return value is also in the parameter list; it is skipped here and in writeMethod.
		for (SXFParam param = sxf.firstParam(); param != null; param = param.getNext())
			if (!param.equals(retval))
				pw.write ("\t * @param " + param.getName() + " parameter\n");

		if (retval != null)
			pw.write ("\t * @return return value\n");

		pw.write ("\t*/\n");
	}

	/**
		Writes the method implementation to the writer.
	*/
	public void writeMethod (Writer pw) throws IOException
	{
		pw.write ("\tpublic ");

		SXFParam retval = sxf.getRetval();
		// No return value gives a void method with no local and no return statement.
		if (retval == null)
			pw.write ("void");
		else
			pw.write (retval.getLangType());
		pw.write (" " + sxf.getName() + " (");

		SXFParam param = sxf.firstParam();
		// A flag instead of the first list element, because the skipped return value may come
		// first. Example: "public int foo (int a, String b)".
		boolean first = true;
		while (param != null)
		{
			if (!param.equals(retval))
			{
				if (!first)
					pw.write (", ");
				first = false;

				pw.write (param.getLangType() + " " + param.getName());
			}
			param = param.getNext();
		}
		pw.write (")\n");
		pw.write ("\t{\n");

		if (retval != null)
			pw.write ("\t\t" + retval.getLangType() + " " + retval.getName() + " = " + initialValue (retval.getLangType()) + ";\n");

		pw.write ("\t\t// TODO: Add your SXF implementation here.\n");
		pw.write ("\t\t// To delete " + sxf.getName() + ", remove it here and from Install.xml.\n");
		if (retval != null)
			pw.write ("\t\treturn " + retval.getName() + ";\n");

		pw.write ("\t}\n");
	}

	/**
		The value a return variable starts with, so that the stub compiles: classes are
		fully qualified, primitive types are not.
	*/
	private static String initialValue (String type)
	{
		if (type.equals ("boolean"))
			return "false";
		return type.indexOf ('.') < 0 ? "0" : "null";
	}
}
