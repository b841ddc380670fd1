/*
 * Command-line entry that checks the settings, fills in defaults and hands them to TlSAX, which
 * parses the input file and uploads it. An upload needs a url unless noUpload is set. TlSAX.init
 * must run before TlSAX.start. Any exception, or a missing class, is reported on stderr as one
 * formatted line naming DEFAULT_DOMCORE_JAR and the cause.
 */
package com.zallador.tamino.tool;

import java.applet.Applet;
import java.text.MessageFormat;

/** 
 * 
 *	Tamino Loader application
 *
 */

public class TaminoLoadMain extends Applet {
	public TaminoLoadMain() {

	}
	public TaminoLoadMain(TlVars tlInitVar) {
		main(tlInitVar);
	}
	public static void main(TlVars tlInitVar) {


		// With neither a url nor noUpload there is nowhere to send the data, so it prints a usage
		// message and stops.
		if ((tlInitVar.url == null) && (tlInitVar.noUpload == false)) {
			System.out.println(TlResource.getMessage("Tl_u1_Option"));
			return;
		}
		// Relative entity files are resolved against entdir, so it defaults to the directory part
		// of the input file as computed by TlUtil.dirFromPath.
		if ((tlInitVar.entdir == null) || (tlInitVar.entdir.length() == 0))
			tlInitVar.entdir = TlUtil.dirFromPath(tlInitVar.fileName,TlVars.s_FileSeparator);

		tlInitVar.charset = TlVars.charEncoding;
		// Marks a command-line run: TlSAX.start then reports parse errors and returns instead of
		// throwing them.
		tlInitVar.commandLineStart = true;

		try {
			TlSAX sax = new TlSAX();
			sax.init(tlInitVar);	
			System.out.println(TlResource.getMessage("TlStartMessage"));
			sax.start();
		} catch (Exception e) {
			final String errmsg=TlResource.getMessage("TlSAXNoClassDef");
			System.err.println(MessageFormat.format(errmsg,
					new String[] {
							tlInitVar.DEFAULT_DOMCORE_JAR,
							e.toString()}));
		} catch (NoClassDefFoundError ne) {
			final String errmsg=TlResource.getMessage("TlSAXNoClassDef");
			System.err.println(MessageFormat.format(errmsg,
					new String[] {
							tlInitVar.DEFAULT_DOMCORE_JAR,
							ne.toString()}));
		}
	}

}
