package com.zallador.ino.sxs.sxjwizard;

import javax.swing.JFrame;

/**
 * Class: JavaCompiler
 * This class runs the Java compiler.
 * Arguments are specified in the JavaTool super class.
 */
public class JavaCompiler extends JavaTool {
	
 /**
  * Create a new JavaCompiler.
  *
  * @param mainFrame Used to display a dialog.
  * @param filename The SXO object to work on.
  */
 public JavaCompiler(JFrame mainFrame, SXO filename)
 {
 	super(mainFrame, filename);
 }

 /**
  * Get the execution string for the Java compilation.
  *
  * @return Execution string for Java.
  */
 public String getExecString() throws SXException {
 	 // Every path is quoted because the command is a single string. -d writes the output into the
 	 // package tree below the root.
 	 return "javac -d "  + quoted(getRootPath())
						 + " -classpath " + quoted(getClasspath()) 
						 + " " + quoted(javaFile.getAbsolutePath());
 }
 
 public String[] getExecStringArray() throws SXException {
 	// In the array form each argument is one element, so paths with spaces need no quoting.
 	String[] ars = new String[6]; 
 	ars[0] = "javac";
	ars[1] = "-d";
	ars[2] = getRootPath();
	ars[3] = "-classpath";
	ars[4] = getClasspath();
	ars[5] = javaFile.getAbsolutePath();
	return ars;
 }
 
 /**
  * Give the title of the compilation.
  *
  * @return A title for the progress dialog.
  */
 protected String getTitle() {
 	return "Compiling " + getJavaFn();
 }  
 
}
