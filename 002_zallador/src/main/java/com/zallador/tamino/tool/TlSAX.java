/*
 * SAX handler that re-serializes the parsed XML into text, leaves out the outermost wrapper
 * element, and uploads the wrapper's children in blocks of maxctr. Each server answer is parsed by
 * a second TlSAX in internalDoc mode, which checks ino:message return codes and records the ino:id
 * range. init builds the parser and a separate handler instance that receives the callbacks. State
 * passes through the shared TlVars: CDATA and message-line flags and the statistics counters.
 * lastoutString, lastMsgString and bNoTaminoErr are static, so the load handler and the answer
 * handler share them.
 */
package com.zallador.tamino.tool;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class TlSAX extends HandlerBase implements EntityResolver {

	private StringBuffer outString;
	/**
	 * Static, so every instance shares them; the private constructor resets both.
	 */
	private static StringBuffer lastoutString;
	private static StringBuffer lastMsgString;
	/**
	 * Number of wrapper children closed since the last flush.
	 */
	private Integer ctr = new Integer(0);
	/**
	 * Element nesting level: 1 is the wrapper element, 2 its direct children.
	 */
	private int depth = 0;
	/**
	 * Set when ino:message carries the tolerated TaminoNoErr code, and cleared when the enclosing
	 * ino:messageline ends.
	 */
	private static boolean bNoTaminoErr = false;
	private TlVars tlvars;

	private Parser parser = null;

	private	TlHTTPrequest tlreq = null;

	public TlSAX() {	
		// public because it is created in TaminoLoadMain
	}

	private TlSAX(TlVars tlvars, TlHTTPrequest tlreq) throws IOException {
		this.tlvars = tlvars;
		this.tlreq = tlreq;
		outString = new StringBuffer(tlvars.DefStrBufSize);
		lastoutString = new StringBuffer(tlvars.DefStrBufSize);
		lastMsgString = new StringBuffer(tlvars.DefStrBufSize);
	}
	
	public void init(TlVars tlvars) throws Exception {
		this.tlvars = tlvars;	
		String parserName =  tlvars.DEFAULT_PARSER_NAME;
		
		try {			
			// A server answer is parsed from a string, and a noUpload run sends nothing, so
			// neither opens a connection.
			if ( tlvars.internalDoc || tlvars.noUpload )
				;
			else {
				tlreq = new TlHTTPrequest(tlvars);
				tlreq.init();
			}
			
			// Loads the parser class by name through reflection; exceptions other than those
			// caught below pass to the caller unchanged.
			parser = (Parser) Class.forName(parserName).newInstance();	
			// Callbacks go to this new instance, not to this; it shares the same TlVars object, so
			// the counters writeUserInfo prints later are the ones the callbacks updated.
			TlSAX sax=new TlSAX(tlvars,tlreq);
			parser.setDocumentHandler(sax);
			parser.setErrorHandler(sax);
			parser.setEntityResolver(sax);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSAXClass"),
							new String[] {
									tlvars.DEFAULT_PARSER_NAME_JAR,
									ex.toString() }));
			throw new Exception();

		} catch (InstantiationException ex2) {
			ex2.printStackTrace();
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSaxInit"),
							new String[] { ex2.toString() }));
			throw new Exception();

		} catch (IllegalAccessException ex3) {
			ex3.printStackTrace();
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSaxInit"),
							new String[] { ex3.toString() }));
			throw new Exception();
		} catch (IOException e) {
			e.printStackTrace();
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSaxInit"),
							new String[] { e.toString() }));
			throw new Exception();
		}

		
	}
	
	public void start()  throws SAXException {
		try {
			// Answer mode parses the string in returnDoc; a null answer means nothing to do.
			if ( tlvars.internalDoc == true) {
				if ( tlvars.returnDoc == null ){
					return;
				}
				InputSource i = new InputSource (
						new StringReader(tlvars.returnDoc));
				parser.parse(i);
				return;
			}
			
			// A virtual document wraps the input file as an external entity inside a generated
			// root element.
			if ( tlvars.virtualDoc == true) {
				InputSource i = new InputSource (
						new StringReader(
								makeVirtualDoc(tlvars.fileName, tlvars.charset,tlvars.loadElementName))
				);
				parser.parse(i);
			} else {
				File f = new File(tlvars.fileName);
				parser.parse(TlUtil.fileToURL(f).toString());
			}
			// Totals are printed only after a parse completes without an exception.
			writeUserInfo();

		} catch (SAXParseException e) {
			e.printStackTrace();
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSAXParseErr"),
							new String[] { e.toString() }));
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSAXParseErr1"),
							new String[] {
									new Integer(e.getLineNumber()).toString(),
									new Integer(e.getColumnNumber()).toString() }));
			writeError(
					MessageFormat.format(
							TlResource.getMessage("TlSAXParseErr2"),
							new String[] { e.getSystemId() }));
			if (e.getPublicId() != null) {
				writeError(
						MessageFormat.format(
								TlResource.getMessage("TlSAXParseErr3"),
								new String[] { e.getPublicId() }));
			}
			// Run from the command line, the error is reported and start returns; otherwise it
			// goes to the caller as a SAXException.
			if (!tlvars.commandLineStart)
				throw new SAXException("Parser Error");

		} catch (SAXException e) {
			e.printStackTrace();
			writeError(e.toString());
			// Errors in a server answer always propagate, out through flushBuffer and endElement,
			// into the outer parse.
			if (tlvars.internalDoc)
				throw new SAXException("");
			
			if (! tlvars.commandLineStart)
				throw new SAXException(e.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
			writeError(MessageFormat.format(
							TlResource.getMessage("TlSaxStart"),
							new String[] { e.toString() }));
			if (!tlvars.commandLineStart)
				throw new SAXException("");
		}
	}
	
	/**
	 * For file "in.xml", enc "" and el "load", it yields an utf-8 declaration, a DOCTYPE declaring
	 * entity extest with the file URL of in.xml, and "<load>&extest;</load>", one line each. enc
	 * must not be null.
	 */
	private static String makeVirtualDoc(String file, String enc,String el) {
		
		String encoding="utf-8";
		int ni=0;
		StringBuffer esc = new StringBuffer("");
	
		if(enc.length() != 0)
			encoding=enc;
		String[]xdoc={
			"<?xml version=\"1.0\" encoding=\"" +  encoding + "\"?>",
			"<!DOCTYPE dictionary [<!ENTITY extest  SYSTEM \""+ TlUtil.fileToURL(new File(file)) + "\" >",
				"]>",
				"<"+ el + ">&extest;</"+ el + ">" };

		try{
			// The four entries are never null, so the loop ends when the index passes the last one
			// and the caught ArrayIndexOutOfBoundsException stops it.
			while(xdoc[ni] != null){
			esc.append( xdoc[ni++] + "\n");
			}
		}catch(ArrayIndexOutOfBoundsException e){}
		return esc.toString();
	}
	
	public void startElement(String name, AttributeList atts)
	throws SAXException {

		StringBuffer tag = new StringBuffer("<" + name);
		depth++;
		// The message-line flag is set before the wrapper check so it works at any depth.
		if (tlvars.internalDoc) {
			if( name.equals("ino:messageline") )
				tlvars.bmessageline = true;
		}

		// the wrapper element itself is not written
		if(depth == 1)
			return;

		int attMax = atts.getLength();
		if (attMax > 0) {
			for (int i = 0; i < attMax; i++) {
				if (tlvars.internalDoc) {
				// A non-numeric attribute value on ino:message throws NumberFormatException.
				if( name.equals(tlvars.s_inoMsg) ) {
					int retVal=(Integer.parseInt(atts.getValue(i)));
					// Zero passes. A value equal to TaminoNoErr is only flagged; any other value
					// aborts. With TaminoNoErr 7, the value 7 is flagged and 8 throws. With the
					// default 0, every nonzero value throws.
					if ( retVal != 0) {
						final String msgErr=TlResource.getMessage("TlInoReturnErr");
						if(tlvars.TaminoNoErr != retVal)
						throw new SAXException(
								MessageFormat.format(msgErr,
										new String[] {
												atts.getName(i),
												atts.getValue(i)}));
						else { 							
							bNoTaminoErr = true;
							lastoutString = new StringBuffer(tlvars.DefStrBufSize);
							}

					}
				}
				if ( (tlvars.progress)
						&&(atts.getName(i).equals(tlvars.s_inoId)) ) {

					// The first ino:id fills slot 0 and each later one overwrites slot 1, so the
					// pair spans first to last; 0 in slot 0 counts as unset.
					if (tlvars.rangeInoId[0] == 0 )
						tlvars.rangeInoId[0] = Integer.parseInt(atts.getValue(i));
					else
						tlvars.rangeInoId[1] = Integer.parseInt(atts.getValue(i));
				}
				
				}
				else {
					// In load mode the ino:id attribute is dropped when noInoId is set; in answer
					// mode attributes are never written to the tag.
					if( (atts.getName(i).equals(tlvars.s_inoId))
							&&(tlvars.noInoId) )
					;
				else {
					// Escapes <, >, & and ", so a<b&c becomes a&lt;b&amp;c. Inside CDATA, values are
					// copied raw.
					int vlen=atts.getValue(i).length();

					StringBuffer s = new StringBuffer(vlen);
					for (int k = 0; k < vlen; k++) {
						char c = atts.getValue(i).charAt(k);
						if (tlvars.bCDATA) {

							s.append(c);
							continue;
						}

						switch (c) {
						case '<':
							s.append("&lt;");
							break;
						case '>':
							s.append("&gt;");
							break;
						case '&':
							s.append("&amp;");
							break;
						case '"':
							s.append("&quot;");
							break;
						default:
							s.append(c);
							break;
						}
					}
						tag
								.append(" " + atts.getName(i) + "=\""
										+ s + "\"");
					}
				}
			}
		}
		tag.append(">");
		outString.append(tag);

	}

	public void endElement(String name) throws SAXException {
		if (tlvars.internalDoc) {
			if( name.equals("ino:messageline") ) {
				tlvars.bmessageline = false;
				if(bNoTaminoErr) {
				bNoTaminoErr = false;
				System.out.println("No Exception for Tamino Error: "+tlvars.TaminoNoErr);
				System.out.println(lastMsgString+"\n");
				lastMsgString = new StringBuffer(tlvars.DefStrBufSize);
				}
			}
		}
		// Depth 0 after the decrement means the wrapper has closed; its end tag is not written.
		depth--;
		if (depth <= 0)
			return;

		outString.append("</" + name + ">");
		// count the children of the wrapper element and send them in blocks
		if(depth <= 1) {
			// With maxctr 10, the tenth child to close brings ctr to 10 and the check below sends
			// the block.
			ctr = new Integer(ctr.intValue() +1);
			tlvars.totalElements = new Integer(tlvars.totalElements.intValue() + 1);
		}

		if (ctr.intValue() >= tlvars.maxctr.intValue())
			flushBuffer();
	}

	public void ignorableWhitespace(char ch[], int start, int length) {
		characters(ch, start, length);
	}

	public void characters(char ch[], int start, int length) {
		
		// Inside ino:messageline the text goes to lastMsgString, not the output; each call starts
		// a new buffer, so it holds only the latest call's text.
		if(tlvars.bmessageline == true) {
			
			int max = start + length;
			lastMsgString = new StringBuffer(tlvars.DefStrBufSize);			
			for(int i = start; i < max; i++) 
				lastMsgString.append(ch[i]);
			
			return;
			
		}
		// Outside CDATA, text escapes <, > and &, so "a<b" becomes "a&lt;b"; double quotes stay as
		// they are. Each branch advances start by one.
		while (length-- > 0) {
			if (tlvars.bCDATA == true) {
				appendChar(ch[start++]);
				continue;
			}
			switch (ch[start]) {
			case '<':
				outString.append("&lt;");
				start++;
				break;
			case '>':
				outString.append("&gt;");
				start++;
				break;
			case '&':
				outString.append("&amp;");
				start++;
				break;
			default:
				appendChar(ch[start++]);
				break;
			}
		}
	}

	public InputSource resolveEntity(String publicId, String systemId)
	throws SAXException {


		InputSource inputSource = null; 
		String systemPath = "";
		String fileName = "";

		// A systemId with a directory part returns null, which leaves resolution to the parser. A
		// bare name such as "part.xml" is looked up in entdir. So is "file:/x.xml", since
		// dirFromPath returns null for a lone "file:" prefix.
		systemPath = TlUtil.dirFromPath(systemId,TlVars.s_URLSeparator );
		fileName = TlUtil.fileFromPath(systemId,TlVars.s_URLSeparator);
		if ( !(systemPath == null) && (systemPath.length() != 0) ) {
		}

		else {
			File  f = new File(tlvars.entdir, fileName); 

			inputSource = new InputSource (TlUtil.fileToURL(f).toString());
			return inputSource; 
		}

		return null;

	}

	/**
	 * Tabs and line breaks are dropped from the output unless they are only being shown: doshow
	 * and noUpload set and showEncoded not set.
	 */
	private void appendChar(char c) {
		switch (c) {
			case '\t':
				if (tlvars.doshow)
					if ( ( tlvars.noUpload == true )
							&& !(tlvars.showEncoded)	) { 
						outString.append(c);
					}
				break;
			case '\n':
				if (tlvars.doshow) 
					if ( ( tlvars.noUpload == true )
							&& !(tlvars.showEncoded)	) { 
						outString.append(c);
					}
				break;
			case '\r': 
				if (tlvars.doshow)
					if ( ( tlvars.noUpload == true )
							&& !(tlvars.showEncoded)	) { 
						outString.append(c);
					}
				break;

			default:
					outString.append(c);
				break;

		}

	}

	public void processingInstruction(String target, String data)
	throws SAXException {
		// Processing instructions are copied with a single space between target and data.
		outString.append("<?" + target + " " + data + "?>");
	}

	public void startCdataSection() {
		// While the flag is set, characters and attribute values are copied without escaping.
		tlvars.bCDATA = true;
		outString.append("<![CDATA[");
	}

	public void endCdataSection() {
		// An end with no open section writes nothing.
		if (tlvars.bCDATA == true) {
			tlvars.bCDATA = false;
			outString.append("]]>");
		}
	}

	public void startDocument() {

	}

	public void endDocument() throws SAXException {

		// Sends the last, partial block; if the previous flush took everything, the buffer is
		// empty and nothing is sent.
		flushBuffer();
		if (tlvars.internalDoc) {
			if (tlvars.progress)  {
			if (tlvars.rangeInoId[0] > 0) {
				// With a single ino:id, from and to are printed as the same number.
				if (tlvars.rangeInoId[1] == 0)  // only one id returned
					tlvars.rangeInoId[1] = tlvars.rangeInoId[0];
					 
				Integer from = new Integer(tlvars.rangeInoId[0]);
				Integer to = new Integer(tlvars.rangeInoId[1]);
				final String msgErr=TlResource.getMessage("TlInoRange");
				System.out.println(MessageFormat.format(msgErr,
				new String[] {
				from.toString(),
				to.toString()}));
			}
			}		
				
			return;
		}
	}
	
	public void flushBuffer() throws SAXException {
		// An answer handler only inspects the reply and never uploads.
		if (tlvars.internalDoc) {
			return;
		}
		final String msgErr=TlResource.getMessage("TlBlockProgressing");
		int xlen = outString.length();

		if (xlen == 0)
			return;

		// XMLvolume counts characters before encoding and without the header; uploadVolume counts
		// the encoded text including the header. "<a/>" adds 4 to the first and 10 to the second
		// ("%3Ca%2F%3E").
		tlvars.XMLvolume = new Integer(tlvars.XMLvolume.intValue() + xlen);

		String xout = TlVars.xmlHeader + outString.toString();
		xout = URLEncoder.encode(xout, java.nio.charset.StandardCharsets.UTF_8);
		
		tlvars.uploadVolume = new Integer(tlvars.uploadVolume.intValue() +xout.length());
			
		if (!tlvars.internalDoc ) {
			if (tlvars.doshow) {
				if(tlvars.showEncoded) {

					System.out.println(TlResource.getMessage("TlHTTPedoc"));
					System.out.println(xout + "\n");
				}
				else
					System.out.println(outString);
			}
			// Prints the block number, counted from 0, and the element count of this block.
			if ( tlvars.progress ) 
				System.out.println(MessageFormat.format(msgErr,
						new String[] {
								tlvars.blocks.toString(),
								ctr.toString() }));
		}
				
		TlSAX retro=null;

		if (tlvars.noUpload != true) {
			TlVars clonevars = null;

			try {
				// Object.clone is shallow, so the answer handler gets its own internalDoc and
				// returnDoc but writes ino:id values into the same rangeInoId array, which
				// writeUserInfo then reads.
				clonevars = (TlVars) tlvars.clone(); 

			} catch (CloneNotSupportedException ex) {
				throw new SAXException(ex.toString());
			}
			try {
				// A new connection per block, with the encoded text sent as form field _process.
				tlreq.init();
				clonevars.returnDoc = tlreq.write("_process=" + xout);
				tlvars.internalDoc = false;
				// the server answer is parsed by a second handler
				if ( clonevars.returnDoc != null &&
							clonevars.returnDoc.length() > 0 ) {
					// An empty answer creates no answer handler.
					clonevars.internalDoc = true;			
					retro=new TlSAX();
					retro.init(clonevars);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				throw (new SAXException(ex.toString()));				
			}	
		}
		
		// The buffer, counter and block number are reset before the answer is parsed; errors from
		// retro.start propagate to the caller.
		lastoutString = outString;
		outString = new StringBuffer(tlvars.DefStrBufSize);		
			ctr = new Integer(0);
			tlvars.blocks=new Integer(tlvars.blocks.intValue() + 1);
			if (tlvars.noUpload != true && retro != null) {
				retro.start();
		}

	}
	
	public void writeUserInfo() {
		String msgErr;
		if(tlvars.noUpload) {
			msgErr=TlResource.getMessage("TltotalElements");
			System.out.println(MessageFormat.format(msgErr,
					new String[] {
							tlvars.totalElements.toString(),
							tlvars.fileName }));
		} else {
			// With progress on and no ino:id received from any answer, no totals are printed.
			if((tlvars.progress)&&(tlvars.rangeInoId[0] == 0))
				return;
			msgErr=TlResource.getMessage("TltotalElementsUploaded");
			System.out.println(MessageFormat.format(msgErr,
					new String[] {
							tlvars.totalElements.toString(),
							tlvars.fileName, 
							tlvars.url }));
		}
		msgErr=TlResource.getMessage("TlXMLvolume");
		System.out.println(MessageFormat.format(msgErr,
				new String[] { 	tlvars.XMLvolume.toString() }));
		
		msgErr=TlResource.getMessage("TlEscVolume");
		System.out.println(MessageFormat.format(msgErr,
				new String[] { tlvars.uploadVolume.toString() }));
		
		msgErr=TlResource.getMessage("TlBlocks");
		System.out.println(MessageFormat.format(msgErr,
				new String[] { 	tlvars.blocks.toString() }));
	}

	public void writeError(String s) {
		if (tlvars.internalDoc) {
			// Prefixes errors from parsing a server answer with an extra line.
			System.err.println(TlResource.getMessage("TlParsingRetXML"));
		}
		System.err.println(s);
	}
}
