/*
 * Sends one form-encoded POST to tlvars.url and returns the full response body as a string. An
 * HttpURLConnection carries a single request, so init has to be called again before each write;
 * TlSAX.flushBuffer does this once per block. write sends the body, then read collects the answer
 * into result. Send and read failures become SAXException carrying a localized message.
 */
package com.zallador.tamino.tool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import org.xml.sax.SAXException;

public final class TlHTTPrequest  {
	private TlVars tlvars;
	private DataOutputStream out;	
	private HttpURLConnection con;
	private URL url;
	StringBuffer result;

	TlHTTPrequest(TlVars tl) {
		tlvars = tl;
	}

	/**
	 * Opening the connection only prepares it; nothing goes over the network until write asks for
	 * the output stream.
	 */
	public boolean init() throws Exception {
		try {
			url = new URL(tlvars.url);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-agent","TaminoLoad");
			con.setRequestProperty("content-type","application/x-www-form-urlencoded; charset=utf-8");
			con.setRequestProperty("accept-language",TlVars.acceptLanguage);
			con.setRequestProperty("Accept-Charset",tlvars.charset);

			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setDoOutput(true);
			return true;
		} catch (Exception ex) {
			final String errmsg=TlResource.getMessage("TlInitErr");
			System.err.println(MessageFormat.format(errmsg,
					new String[] { ex.toString()}));
			throw new Exception();
		}
	}
	
	public String write(String inDoc) throws SAXException {
		try {
			// OutputStreamWriter uses the platform default charset; the body TlSAX sends is
			// URL-encoded, so it contains only ASCII.
			PrintWriter w = new PrintWriter(
					new OutputStreamWriter(con.getOutputStream()));
			w.print(inDoc);
			w.close();			
		} catch (Exception ex) {
			final String errmsg=TlResource.getMessage("TlHTTPErr");
			throw new SAXException(MessageFormat.format(errmsg,
					new String[] {ex.toString()}));
		}
		read();
		return result.toString();
	}

	private void read() throws SAXException {
		try {
			BufferedReader tmprd = new BufferedReader(
					new InputStreamReader(con.getInputStream()));

			int l = -1;
			// A new buffer on each call, so result holds only the latest response.
			result = new StringBuffer();
			try {
				// Reads one char at a time until end of stream; InputStreamReader decodes with the
				// platform default charset.
				while ((l = tmprd.read()) != -1) 
					result.append((char)l);
			} finally {
				tmprd.close();
			}

		} catch (Exception ex) {
			final String errmsg=TlResource.getMessage("TlHTTPReadErr");
			throw new SAXException(MessageFormat.format(errmsg,
					new String[] { ex.toString()}));
		}
	}
}
