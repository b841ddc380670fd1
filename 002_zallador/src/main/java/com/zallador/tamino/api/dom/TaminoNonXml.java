/*
 * Moves raw bytes between files or streams and a server over HTTP, using PUT to upload and GET to
 * download. The two static methods work on a full URL and a file and return the status code as
 * text. The instance methods resolve the URL with absoluteURL, send session headers on upload
 * while sessionStarted holds, and copy in blocks sized by setBufferSize or 4048. They then call
 * getNonXmlResult to turn the response headers into a result. Each instance transfer stores its
 * connection in hurl, and getContentType and getLength read that connection, so one must have run
 * first.
 */
package com.zallador.tamino.api.dom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TaminoNonXml extends TaminoClient {
	/**
	 * Sent on every PUT; the GET paths leave it unset.
	 */
	private static String UserAgent = "Tamino Client/Java/Version 1.0";
	private String contentType = null;
	private static  int defaultSize = 4048;
	/**
	 * -1 means unset, and any value of zero or less falls back to defaultSize.
	 */
	private int userSize = -1;
	/**
	 * Overwritten by each instance transfer; the static methods use their own locals.
	 */
	HttpURLConnection hurl = null;   // HTTP URL connection
 
	public TaminoNonXml(String Url) throws TaminoError {
		super(Url);
	}

    public static String SetNonXML(String wtpUrl, String infile) throws TaminoError{

	  return  SetNonXML(wtpUrl, infile, null);
	}

    public static String SetNonXML(String wtpUrl, String infile, String ContentType) throws TaminoError{

      try {
		  if ( ContentType == null)
				ContentType = "application/octet-stream";
	   HttpURLConnection hurl = null;
	   hurl = (HttpURLConnection)new URL(wtpUrl).openConnection();
        hurl.setRequestMethod("PUT");
        hurl.setRequestProperty("User-Agent",UserAgent);

      if (ContentType != null )  hurl.setRequestProperty("Content-type",ContentType);
		   hurl.setDoOutput(true);   
		   hurl.setDoInput(true);

       java.io.File file = new java.io.File(infile);
       java.io.DataInputStream  dis = new java.io.DataInputStream(new java.io.FileInputStream(file));
	   java.io.OutputStream  os = hurl.getOutputStream();
       java.util.Date tReadStart = new java.util.Date();
	   int len = (int) file.length(); 
	   // The buffer holds the whole file, and an empty file gets 4048 bytes.
	   byte array[] = new byte[(len > 0) ? len : defaultSize ];

	   try {
		   while (true) {
				// readFully fills the whole buffer or throws EOFException; a 10-byte file is
				// written in one 10-byte write, and the next readFully ends the loop.
				dis.readFully(array);
				os.write(array);
			}
		   } 
	   catch (java.io.EOFException ex) {
								}
	   finally {
							os.close();
							dis.close();
								}
				// Reading the status completes the request; the code comes back as text, such as
				// "200".
				String result = Integer.toString(hurl.getResponseCode());
				hurl.disconnect();
				return result;
				}
	   catch (MalformedURLException UrlEx) {
		  throw new TaminoError( TaminoError.URL_INVALID, "URL did not exist " + UrlEx.getMessage(), UrlEx);
	   } catch (IOException IoEx) {
		   throw new TaminoError( TaminoError.TRANSPORT_ERROR, "Error open HttpUrlConnection (" + IoEx.getMessage() + ")", IoEx);
	   }
	}
    public static String GetNonXML(String wtpUrl, String OutFile)throws TaminoError {

      try {

        HttpURLConnection hurl = (HttpURLConnection)
            new URL(wtpUrl).openConnection();

	   // The output file is created or truncated before the request, so it is left empty when
	   // getInputStream fails.
	   java.io.OutputStream os = new java.io.FileOutputStream(OutFile);

	   java.io.InputStream is;
	   // HttpURLConnection throws here for an error status, so the file is closed and the failure
	   // becomes TRANSPORT_ERROR.
	   try {
		   is = hurl.getInputStream();
	   } catch (IOException e) {
		   os.close();
		   hurl.disconnect();
		   throw e;
	   }
	   java.io.DataInputStream dis = new java.io.DataInputStream(is);

	   // Blocks hold min(length, 4048) bytes; 1000 gives 1000, and an unknown length of -1 gives
	   // 4048.
	   byte array[] = new byte[(hurl.getContentLength() > 0) ? Math.min(hurl.getContentLength(), defaultSize) : defaultSize ];

	   // copy until end of stream, including a last partial block
	   int len;
	   while ((len = dis.read(array)) != -1)
			os.write(array, 0, len);
	   dis.close();
	   os.close();
	 	int resp ;
		resp = hurl.getResponseCode(); 
		String rc = Integer.toString(resp);
		hurl.disconnect();
			return rc;
	}
    catch (MalformedURLException UrlEx) {
		  throw new TaminoError( TaminoError.URL_INVALID,"URL did not exist : " + UrlEx.getMessage(), UrlEx);
	   } catch (IOException IoEx) {
		  throw new TaminoError( TaminoError.TRANSPORT_ERROR, "Error open HttpUrlConnection (" + IoEx.getMessage() + ")", IoEx);
	   }
    }

	public final TaminoResult setNonXML(String Url, InputStream InStream)   throws TaminoError {

	// Uses the type stored by setContentType, where null later becomes "application/octet-stream".
	return setNonXML(Url, InStream, contentType);
	}

	public final TaminoResult setNonXML(String Url, InputStream InStream, String ContentType) throws TaminoError{

	int userThread = 0;
    int len;

		try {
		  if (ContentType == null)
				ContentType = "application/octet-stream";

		  hurl = OpenSetConnection(absoluteURL(Url), ContentType);
		  if (InStream.available() < 0)
				throw new TaminoError(TaminoError.INTERNAL_ERROR, "File size not valid. length : " +
                             InStream.available());

	 	  userThread = (userSize > 0) ? userSize : defaultSize;
	 	  // The block is capped at the bytes available now; with userSize -1 and 1000 available it
	 	  // is 1000, and with 0 available it falls back to 4048 below.
	 	  userThread = (userThread > InStream.available() ? InStream.available() : userThread);

		  if (trace) System.out.println("User block size : "+userSize);
		  if (trace) System.out.println("Input available  : "+InStream.available());

		  BufferedOutputStream os = new BufferedOutputStream(hurl.getOutputStream());
		  BufferedInputStream  is = new BufferedInputStream(InStream);

		  byte array[] = new byte[(userThread > 0) ? userThread : defaultSize];
		  int rc = 0;
		  	// Reading until -1 also writes the last, partial block.
		  	while  ( (len = is.read(array,0,array.length))!= -1)
				{
					os.write(array,0,len);
				}
				os.flush();
				// Closing the body finishes the upload before getNonXmlResult reads the status.
				os.close();

 	return this.getNonXmlResult(hurl);

	} catch (IOException IoEx) {
		throw new TaminoError(TaminoError.TRANSPORT_ERROR, "Http Error getInputStream :" + IoEx.getMessage(), IoEx);
	}
	}

	public final TaminoResult setNonXML(String Url, String InFileName, String ContentType) throws TaminoError{

	FileInputStream inf;
	TaminoResult res;
	
	try {
		inf = new java.io.FileInputStream(InFileName);
		try {
			res = this.setNonXML(Url, inf, ContentType);
		} finally {
			// The stream is closed even when the upload throws; a TaminoError from the upload
			// passes through, so only opening and closing failures are mapped here.
			inf.close();
		}
		return res;
		}
	catch (java.io.FileNotFoundException ex) {
		throw new TaminoError(TaminoError.INTERNAL_ERROR,"File not found " +InFileName, ex);
	}
	catch (java.io.IOException ex) {
			throw new TaminoError(TaminoError.INTERNAL_ERROR,"I/O Error during close " +InFileName, ex);
	}

	}

	public final TaminoResult setNonXML(String Url, String InFileName) throws TaminoError{

 	return setNonXML(Url, InFileName, contentType);
	}

	public final TaminoResult getNonXML(String Url, String OutFile) throws TaminoError{

	java.io.FileOutputStream outf;
	TaminoResult res;
	try {
		
		// The file is created or truncated before the request is sent.
		outf = new java.io.FileOutputStream(OutFile);
		try {
			res = this.getNonXML(Url, outf);
		} finally {
			outf.close();
		}
		return res;
		}
	catch (java.io.FileNotFoundException ex) {
			throw new TaminoError(TaminoError.INTERNAL_ERROR,"File not found " +OutFile, ex);
	}
	catch (java.io.IOException ex) {
			throw new TaminoError(TaminoError.INTERNAL_ERROR,"I/O Error during close " +OutFile, ex);
	}
	}

	public final TaminoResult getNonXML(String Url, OutputStream OutStream) throws TaminoError{
		String ResponseTime=null;
		int userThread = 0;
		int len;

		try {
			hurl = OpenGetConnection(absoluteURL(Url));
			ResponseTime = null;
			BufferedInputStream bis = new BufferedInputStream(hurl.getInputStream());

			// Without a user size the block is min(length, 4048); an unknown length of -1 falls
			// back to 4048 below.
			userThread = ((userSize > 0) ?  userSize : Math.min(hurl.getContentLength(), defaultSize));
			byte array[] = new byte[(userThread > 0) ? userThread : defaultSize ];

			int rc = 0;
			while ((len=bis.read(array,0,array.length))!=-1) 
			{
						OutStream.write(array,0,len);
			}
			// OutStream is left open for the caller, who owns it.
			bis.close();
		 return getNonXmlResult(hurl);
		} catch (IOException IoEx){
			throw new TaminoError(TaminoError.TRANSPORT_ERROR, "Http Error getInputStream (" + IoEx.getMessage() + ")", IoEx);
		}
	}
	/**
	 * Any value of zero or less restores defaultSize for later transfers.
	 */
	public void setBufferSize(int userSize) {
	   this.userSize =  userSize;
    }

	public int getBufferSize() {
	   return (userSize > 0) ?  userSize : defaultSize;
    }

	public void setContentType(String contentType) {
	   this.contentType = contentType;
    }

	public String getContentType() {
	   // hurl is null until an instance transfer has run.
	   return hurl.getContentType();
    }

	public int getLength() {
		return hurl.getContentLength();
    }
	private String getLocation()  {
		return hurl.getHeaderField("Location");
	}

	/**
	 * The local hurl shadows the field, and the caller stores the result into it.
	 */
	private HttpURLConnection OpenSetConnection(String Url, String ContentType)  throws  TaminoError {
		try {
			
			java.net.HttpURLConnection hurl = null;

			hurl = (HttpURLConnection)new URL(Url).openConnection();

			hurl.setRequestMethod("PUT");
			hurl.setRequestProperty("User-Agent",UserAgent);
 
		if (ContentType != null )   hurl.setRequestProperty("Content-type",ContentType);
		// Session headers are added only after a session has started, and GET requests never carry
		// them.
		if (sessionStarted) {
			hurl.setRequestProperty("X-INO-sessionid",sessionId);
			hurl.setRequestProperty("X-INO-sessionkey",sessionKey);
		}
		hurl.setDoOutput(true);
		return hurl;
	}   
	catch (MalformedURLException UrlEx) {
		throw new TaminoError( TaminoError.URL_INVALID, "URL did not exist " + Url, UrlEx);
	} catch (IOException IoEx) {
		throw new TaminoError( TaminoError.TRANSPORT_ERROR, "Error open HttpUrlConnection (" + IoEx.getMessage() + ")", IoEx);
		}
	}

	private HttpURLConnection OpenGetConnection(String Url)  throws  TaminoError {
		
		HttpURLConnection hurl;
		try {

		hurl = (HttpURLConnection)
		new URL(Url).openConnection();
		hurl.setDoInput(true);
		hurl.setRequestMethod("GET");
		return hurl;
	} catch (MalformedURLException UrlEx) {
		throw new TaminoError( TaminoError.URL_INVALID, "URL did not exist "+Url + " : " + UrlEx.getMessage(), UrlEx);
	} catch (IOException IoEx) {
		throw new TaminoError( TaminoError.TRANSPORT_ERROR, "Error open HttpUrlConnection (" + IoEx.getMessage() + ")", IoEx);
		}
	}
	private TaminoResult getNonXmlResult(HttpURLConnection hurl) throws TaminoError {
	
		String responsetime = null;

		try {
		// With a session id that is longer than one character and not "0", the session fields are
		// updated from the response headers, and transactionID gets both the id and key parts.
		responsetime = nonNull("&_sessionid=", hurl.getHeaderField("X-INO-sessionid") );
		if (( responsetime.length() > 1) && ( !(hurl.getHeaderField("X-INO-sessionid").equals("0")) )) {
                        transactionID = responsetime;
						sessionId = hurl.getHeaderField("X-INO-sessionid");
						sessionKey = hurl.getHeaderField("X-INO-sessionkey");
						transactionID += nonNull("&_sessionkey=", hurl.getHeaderField("X-INO-sessionkey") );
		}

		
      // The status code becomes the second messagetext in a small XML response document, which is
      // parsed with dom.
      String xml = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>"
			  + "<ino:response xmlns:ino=\"http://namespaces.zallador.com/tamino/response\" xmlns:xql=\"http://metalab.unc.edu/xql/\">"
			  + "<ino:messagetext>" + "Generated by Java API : "+(new java.util.Date()).toString() + "</ino:messagetext>"
			  + "<ino:messagetext>" + Integer.toString(hurl.getResponseCode()) + "</ino:messagetext>"
              + "</ino:response>";
              
      TaminoResult result = new TaminoResult(this, dom.readDocument(new StringReader(xml)));
	  result.responseCode = hurl.getResponseCode();
 	  result.inoId = hurl.getHeaderField("X-INO-id");
	  // getLastModified returns 0 when the header is absent, which gives a Date at time zero.
	  result.lastModified = new java.util.Date(hurl.getLastModified());
	  result.contentType = hurl.getContentType();
	  result.server = hurl.getHeaderField("Server");
		  
		return result;
		}
		catch (IOException IoEx) {
			throw new TaminoError(TaminoError.TRANSPORT_ERROR, "Http Error getResonseCode (" + IoEx.getMessage() + ")", IoEx);
		}

	}
}
