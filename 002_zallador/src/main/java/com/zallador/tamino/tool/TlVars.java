/*
 * One mutable object carrying the options, statistics counters and parse-time flags used across
 * the loader; TlSAX flips the flags and counters during parsing. Static fields are shared
 * process-wide. Each uploaded block gets a clone for parsing the server answer.
 */
package com.zallador.tamino.tool;

public final class TlVars implements Cloneable{

	public static String VERSION = "1.0.0.1";
	// suppresses the ino:id attribute in the output
	public boolean noInoId = false;	
	public  boolean doshow = true;
	public static final Integer defaultMaxctr=new Integer(10);
	/**
	 * Number of wrapper children per uploaded block.
	 */
	public Integer maxctr = defaultMaxctr;
	/**
	 * Initial capacity of the text buffers; they grow beyond it as needed.
	 */
	public int DefStrBufSize = 2000;

	public String fileName;
	public boolean showEncoded=false;
	public boolean virtualDoc=false;
	public boolean noUpload = false;
		/**
		 * The one nonzero ino:message code that is reported instead of aborting the parse; 0 means
		 * none.
		 */
		public Integer TaminoNoErr=new Integer(0);
	public boolean noInoEtc=false;
		public boolean progress=false;
	public String url=null;
	public String entdir = "";
		public static  String charEncoding="utf-8";
		public static final  String acceptLanguage="en";
		public static final String loadElementName="load";
		public static final String xmlHeader="<?xml version=\"1.0\"?>";
		public static final String s_inoId="ino:id";
		public static final String s_inoMsg="ino:message";
		
	public String charset = charEncoding;

		public boolean commandLineStart=false;

		public String DEFAULT_PARSER_NAME = "com.zallador.tamino.tool.Driver";
		public String DEFAULT_PARSER_NAME_JAR = "xp.jar";
		public String DEFAULT_DOMCORE_JAR = "sax.jar";

	// Statistic Parm
		public Integer totalElements=new Integer(0);
		public Integer XMLvolume=new Integer(0);
		public Integer uploadVolume=new Integer(0);
		public Integer blocks=new Integer(0);
		public String returnDoc;
		public boolean internalDoc = false;
		public boolean bmessageline=false;
		public boolean bCDATA = false;
		/**
		 * First and last ino:id seen in server answers, with 0 meaning unset.
		 */
		public int[] rangeInoId={0,0};
	

	/**
	 * Platform separator used when splitting local paths and building file URLs.
	 */
	public static String s_FileSeparator = System.getProperty("file.separator");
	public static String s_URLSeparator = "/";

	/**
	 * Shallow copy: a clone shares rangeInoId and the Integer objects with the original.
	 */
	public Object clone() 
		throws CloneNotSupportedException {
		return super.clone();
	}

}
