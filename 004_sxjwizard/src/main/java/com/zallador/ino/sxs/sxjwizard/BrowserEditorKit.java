/*
 * HTML editor kit that tells its URLEditor when reading starts and, once reading is done, passes
 * it the document's title.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class BrowserEditorKit extends HTMLEditorKit {
	
	private URLEditor editor;
	
	public BrowserEditorKit(URLEditor _editor) {
		editor = _editor;
	}

	public void read(Reader reader, Document doc, int pos) throws IOException, BadLocationException {
		editor.startLoading();
		super.read(reader, doc, pos);
		// The title is null when the document has no title property.
		editor.documentLoaded((String) doc.getProperty(Document.TitleProperty));
	}

}
