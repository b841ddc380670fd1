/*
 * Application object of the wizard. It seeds the shared dictionary with defaults, opens a project
 * from an install file into an SXO, shows it in the main frame, and writes the SXO plus generated
 * methods back. setMainFrame must come before any project is opened, because opening first asks
 * the frame to close the current project. Errors while opening or writing are reported to the
 * user, not thrown.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class AppMain extends WizardApp
{
	public static final String KEY_NAME  = "sxsname";
	public static final String KEY_DESC  = "description";
	public static final String KEY_AUTH  = "author";
	public static final String KEY_CLASS = "class";
	public static final String KEY_PACK  = "JavaPackage";
	public static final String KEY_FILE  = "ClassFile";
	public static final String KEY_INST  = "instfname";
	public static final String KEY_DATE	 = "date";
	public static final String KEY_JAVADOC	 = "javadoc";		
	public static final String KEY_FULLCLASS = "fullclass";

	public static final String INSTALL_FILE   = "Install.xml";
	public static final String TITLE		  = MessageString.load(MessageString.IDS_TIT_SXJWIZARD);
	
	/**
	 * Set to the most recently constructed instance; getApp returns it, or null before any
	 * construction.
	 */
	private static AppMain thisApp = null;
	private MainFrame frame;
	private ParserSXF sxf;
	private File instfile, sourcefile;
	private boolean javadocOption = true;
	private final ImageIcon jIcon;
	private SXO sxo;

	public AppMain() {
		thisApp = this;
		jIcon = new ImageIcon(this.getClass().getResource("Tamino.gif"));
	}

	/**
	 * @return The application.
	 */
	public static AppMain getApp() {
		return thisApp;
	}

	public void setMainFrame(MainFrame _frame, String projectPath) {
		frame = _frame;
		
		// An empty path starts without a project; the path must not be null.
		if (projectPath.length() > 0) {
			openProject(projectPath);
		}
	}
	
	public JFrame getMainFrame() {
		return frame;
	}
	
	public void dictInit() {
		// The defaults put output in the working directory, use the user name as author and
		// Install.xml as install file, which getInstFile later combines.
		dictSetAt("DestPath", System.getProperty("user.dir"));
		dictSetAt(AppMain.KEY_AUTH, System.getProperty("user.name"));		
		dictSetAt(AppMain.KEY_INST, AppMain.INSTALL_FILE);
		dictSetAt(AppMain.KEY_DATE, getDate());		
		dictSetAt(AppMain.KEY_JAVADOC, javadocOption);
	}

	/**
	 * Formats the current date as year-month-day.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		int year 	= c.get(1);
		// Calendar months count from zero, hence the plus one.
		int month 	= c.get(2) + 1;
		int day 	= c.get(5);
		
		return year + "-" + encodeInt(month) + "-" + encodeInt(day);
	}
	
	/**
	 * Pads values below ten with a leading zero.
	 */
	private String encodeInt(int i) {
		// For example, 7 gives "07" and 12 gives "12".
		String s = (i < 10) ?  "0" : "";		
		return s + i;
	}

	public void createProject() throws IOException {
		super.createProject();
		// Reopens from the install file that getInstFile builds out of DestPath and the install
		// file name.
		openProject(getInstFile().getAbsolutePath());
	}
	
	public File getInstFile() {
		return new File(dictGetAt("DestPath"), dictGetAt(AppMain.KEY_INST));
	}
	
	public boolean openProject(String path) {
		// A refused close (the user keeps unsaved changes) leaves the old project open.
		if (!closeProject())
			return false;
		this.instfile = new File(path);
		return openProject();
	}

	public boolean openProject() {		
		// When an SXO is still loaded, the frame is not refreshed and only the SXO is rebuilt.
		// After openProject(path) it is always null here, since closeProject cleared it.
		boolean isextern = (sxo != null);

		try {
			sxo = new SXO(instfile.getAbsolutePath());

			// Only projects whose exec type is EXT_JAVA are accepted; any other type is reported
			// as a fatal error and false is returned.
			if (sxo.getExectype().getType() != ExecType.EXT_JAVA) {
				throw new SXJFatal(SXJFatal.IDFTL_EXECTYPE_NOT_SUPPORTED, TITLE, sxo.getExectype().toString());
			}

			sourcefile = new File(sxo.getJavaSourceName());

			if (!isextern) { 
				frame.display(sxo.getName(), sourcefile);
				frame.setSourcefile(sourcefile);
				frame.setInstfile(instfile);
				frame.afterOpenProject(sxo.getName());
			}
			return true;
			
		} catch (SXAException sxa) {
			// Shows the failing file and selects the range first to last before reporting.
			frame.display(null, sxa.errfile);
			frame.select(sxa.first, sxa.last);
			sxa.reportError();
			return false;
			
		} catch (Throwable x) {
			SXException.reportError(x);
			return false;
		}
	}
	
	/**
	 * Sets the Java documentation option.
	 */
	public void setJavadocOption(boolean b) {
		javadocOption = b;
		// The field and the dictionary entry are kept in step.
		dictSetAt(KEY_JAVADOC, javadocOption);
	}
	
	/**
	 * @return true, if the option is set
	 */
	public boolean getJavadocOption() {
		return javadocOption;
	}
	
	/**
	 * @return The current SXO.
	 */
	public SXO getSXO() {
		return sxo;
	}
	
	/**
	 * @return The icon.
	 */
	public ImageIcon getIcon() {
		return jIcon;
	}
	
	/**
	 * @return The Java class.
	 */
	public File getJavaClass() {
		// Requires an open project, because sxo is null after closeProject.
		return new File(sxo.getObjId());
	}
	
	/**
	 * @return The instfn name.
	 */
	public String getInstfn() {
		return sxo.getInstfn();
	}
	
	public void write(ParserSXF _sxf) {
		try {
			this.sxf = _sxf;

			// The SXO is written before the method source; if this throws, MethodWriter does not
			// run.
			sxo.write();

			(new MethodWriter(this, sxf)).write();
		
		} catch (Exception ex) {
			SXException.reportError(ex);
		}
	}

	public boolean closeProject() {
		// close(false) may refuse, and the project fields are cleared only when it agrees.
		if (frame.close(false)) {
			instfile = null;
			sxo = null;
			sourcefile = null;
			return true;
		}
		return false;
	}
	
	public void onExit() {
		HelpBrowser.close();
		TempFile.cleanup();
	}
	
}
