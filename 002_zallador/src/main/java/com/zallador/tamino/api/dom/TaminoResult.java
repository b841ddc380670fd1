/*
 * Wraps a DOM document returned for a request and reads its status when constructed: a root whose
 * name lacks "response" is kept as a raw document, otherwise the namespace prefixes, the message
 * return value and the message text and lines are read. When no message carries a nonzero return
 * value, the first xql:result or ino:result element becomes the result, its first child element
 * becomes the enumeration cursor, and the first, last, prev and next cursor hrefs are stored with
 * spaces encoded as %20. hasMoreElements and nextElement walk sibling elements, and when a set
 * runs out they fetch the next set through the client and copy its state into this object, so one
 * enumeration spans all sets. toXmlString serializes any node into the xmlOut buffer by recursive
 * descent, escaping text and attribute values.
 */
package com.zallador.tamino.api.dom;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Result of a Tamino request. Reads the status message of the response
 * document and walks through the result elements, following the cursor
 * links (first, last, prev, next) to fetch further result sets.
 */
public class TaminoResult implements TaminoResultInfo, Enumeration, Serializable {
    /**
     * Client used for follow-up cursor requests, the version lookup, the trace flag and the base
     * URL of getLocation; the constructor also writes the detected ino prefix back into it.
     */
    TaminoClient tamino;
    Document doc;
    /**
     * returnValue is the ino:returnvalue of the reported message; cursor navigation only proceeds
     * when it equals "0".
     */
    String returnValue,msgText,msgLine,inoCode;
    Element resultElement;
    /**
     * Enumeration cursor: the element nextElement hands out next; null means the current result
     * set is used up.
     */
    Element nextResult;
    /**
     * Cursor hrefs read from the ino:first, ino:last, ino:prev and ino:next elements; null when
     * the element is absent.
     */
    String first;
    String last;
    String next;
    String prev;
    /**
     * Default prefixes, replaced in the constructor when the root declares other prefixes for the
     * matching namespaces.
     */
    String ino="ino:";
    String xql="xql:";
    String inoId=null;
    Date lastModified=null;
    String contentType=null;
    String server=null;
    int  responseCode=0;
    boolean raw=false,trace=false;
    /**
     * Holds an element's attribute map only while parseNode writes its start tag.
     */
    private NamedNodeMap attributes;

    /**
     * Used in XML Serialization.
     */
    private StringBuffer xmlOut = null;


    /**
     * tamino locations
     */
    private String location = null;

    public final String toString() {
          return "Return Value: "+returnValue+"\n"+
                 "Message Text: "+msgText+"\n"+
                 "Message Line: "+msgLine+"\n"+
                 "Ino Code    : "+inoCode;
    }
   /**
    * Returns the complete document in XML
    * @return String
    */
    public final String toXmlString() {
        return toXmlString( doc );
    }

    /**
     * Returns a specific node in XML.
     * @param node The node
     * @return String
     */
    public final String toXmlString( Node node ) {
       try{
             xmlOut = new StringBuffer();
             parseNode( node );
            if( xmlOut != null )
               return xmlOut.toString();
            else return null;
       } catch (IOException e) {
        return null;
       }
    }


  /**
   * Empty result, used to return an error code
   */
    public TaminoResult( TaminoClient tamino  ) {
        // No document, so the enumeration, cursor and DOM accessors have nothing to read; only the
        // status strings and the client are set.
        doc=null;
        this.tamino=tamino;
        this.trace=tamino.getTrace();
        resultElement=null; returnValue=""; inoCode="";
        msgLine="Tamino Result witheout HTML Body. PUT,DELETE and HEAD deliver no body ";
        msgText="No DOM Object available";
    }

    public TaminoResult(  TaminoClient tamino, Document doc ) {
        this.tamino=tamino;
        this.doc=doc;
        this.trace=tamino.getTrace();
        Element e=doc.getDocumentElement();
        // Matches anywhere in the root name, so "ino:response" or any name containing "response"
        // counts as a response; other roots become the result element unchanged.
        if (e.getNodeName().indexOf("response")==-1) { // not a tamino result
            raw=true;
            resultElement=e;
            returnValue="";
            inoCode=""; msgLine=""; msgText="Raw document";
            return;
        }
        NamedNodeMap na=e.getAttributes();
        if (na!=null) {
          // Scans the root's xmlns: declarations from last to first; a namespace containing
          // "tamino/response" sets ino and one containing "xql" sets xql, e.g.
          // xmlns:t="…tamino/response…" makes ino "t:". When several match, the earliest
          // declaration wins because it is assigned last.
          for (int i=na.getLength()-1; i>-1; i--) {
            String name=na.item(i).getNodeName();
            if (name.startsWith("xmlns:")) {
              String prefix=name.substring(6) + ":";
              String value=na.item(i).getNodeValue();
              if (value.indexOf("tamino/response")!=-1) ino=prefix;
              else if (value.indexOf("xql")!=-1) xql=prefix;
            }
          }
        }
        tamino.ino=ino;

        NodeList lm=doc.getElementsByTagName(ino + "message");
        // Walks the message elements from last to first; a message with return value "0" is
        // skipped, and the first nonzero one reached reports the error and ends construction.
        for (int i=lm.getLength(); i>0;) {
             i--;
             Node n=lm.item(i);
             if (n.getNodeType()!=e.ELEMENT_NODE ) continue;
             returnValue=((Element) n).getAttribute(ino + "returnvalue");
             if (returnValue.equals("0")) continue;

             NodeList l=doc.getElementsByTagName(ino + "messagetext");
             if (l.getLength()>0) {
                   // msgText comes from the first messagetext element of the whole document, not
                   // just of this message, and inoCode from that element's first attribute.
                   msgText=l.item(0).getFirstChild().getNodeValue();
                   NamedNodeMap na2=l.item(0).getAttributes();
                   if (na2.getLength()>0 && na2.item(0).getNodeType()==e.ATTRIBUTE_NODE) {
                     inoCode=((Attr) na2.item(0)).getValue();
                   }
             }
             l=doc.getElementsByTagName(ino + "messageline");
             // One messageline gives its text directly; with several, msgLine is rebuilt from the
             // values of each line's attributes, one value per output line.
             if (l.getLength()==1)
               msgLine=l.item(0).getFirstChild().getNodeValue();
             else if (l.getLength()>1) {
               msgLine="";
               for (int j=0; j<l.getLength(); j++) {
                  NamedNodeMap na2=l.item(j).getAttributes();
                  if (na2!=null)
                  for (int k=0; k<na2.getLength(); k++) {
                        msgLine=msgLine + na2.item(k).getFirstChild().getNodeValue() + "\n";
                  }
               }
             }
             // Returning here skips result parsing, so the cursor hrefs stay null and getFirst,
             // getNext and the others return null.
             return;
        } // end error check

        // The xql:result element is preferred; ino:result is only tried when none exists. Only the
        // first match is used.
        NodeList l=doc.getElementsByTagName(xql + "result");
        if (l.getLength()<1)
            l=doc.getElementsByTagName(ino + "result");
        if (l.getLength()<1) {
                resultElement=null;
                nextResult=null;
        }
        else { // has result element
          resultElement=(Element) l.item(0);

          // *** set nextResult element
          NodeList n=resultElement.getChildNodes();
          nextResult=null;
          // The cursor starts at the first child that is an Element, skipping whitespace text and
          // comments; a result with no child elements leaves it null.
          for (int j=0; j<n.getLength() && nextResult==null; j++) {
            if ( n.item(j) instanceof Element)
                    nextResult=(Element) n.item(j);
          }
          // *** end nextResult element

          first=getCursor(ino + "first");
          last=getCursor(ino + "last");
          prev=getCursor(ino + "prev");
          next=getCursor(ino + "next");

          // Spaces are encoded so the hrefs can be passed on as request strings, e.g. "a b"
          // becomes "a%20b".
          first=escape20(first);
          last=escape20(last);
          prev=escape20(prev);
          next=escape20(next);
        }
  }
  /**
   * The output buffer is three times the input length because each space expands to the three
   * characters of %20; other characters are copied as they are, and null passes through.
   */
  private String escape20(String s) {
         if (s==null) return s;
         char[] input=s.toCharArray();
         char[] output=new char[input.length*3];
         int outPos=0;
         for (int i=0; i<input.length; i++) {
                char c=input[i];
                if (c!=' ') output[outPos++]=c;
                else {
                        output[outPos++]='%'; output[outPos++]='2'; output[outPos++]='0';
                }
         }
         return new String(output,0,outPos);
  }

  /**
   * Reads ino:href from the first element of that name; the DOM returns an empty string when the
   * element exists but lacks the attribute.
   */
  private final String getCursor(String name) {
          NodeList n=doc.getElementsByTagName(name);
          if (n.getLength()<1) return null;
          return ((Element) n.item(0)).getAttribute(ino + "href");
  }

  /**
   * Returns all child nodes of the result element, text nodes included, with the same
   * xql-before-ino preference as the constructor.
   */
  private final NodeList getNodes() {
          Node r=doc.getElementsByTagName(xql + "result").item(0);
          Node r1;
          if (r!=null) return r.getChildNodes();

          r1=doc.getElementsByTagName(ino + "result").item(0);
          if (r1!=null) return r1.getChildNodes();

          return null;

  }

  public String getVersion() {
       try {
        // A TaminoError from the client is reported as a null version.
        return tamino.getVersion();
       } catch (TaminoError te) {
         return null;
       }
  }
  public String getContentType() {
       return contentType;
  }
  public String getServer() {
       return server;
  }
  public int getResponseCode() {
       return responseCode;
  }
  private final Node getObject() {
          // The first ino:object element anywhere in the document supplies the id, doctype and
          // collection attributes.
          NodeList l=doc.getElementsByTagName(ino + "object");
          if (l==null || l.getLength()<=0) return null;
          return l.item(0);
  }
  private final String getAttrFromObject(String name) {
         Node n=getObject();
         if (n!=null)
           return ((Element) n).getAttribute(ino + name);
         else return null;
  }

  public Date getLastModified() {
         return lastModified;
  }

  /**
   * With a document, the id is read from the first ino:object; without one, or without an
   * ino:object, the inoId field is returned.
   */
  public String getInoId() {
         String id = doc!=null ? getAttrFromObject("id") : null;
         return id!=null ? id : inoId;
  }
  public String getHttpInoId() {
         return inoId;
  }

  public String getDocType() {
         return getAttrFromObject("doctype");
  }
  public String getCollection() {
         return getAttrFromObject("collection");
  }

  /**
   * Sets the location
   * @param l String
   */
  public void setLocation(String l) {
    this.location = l;
  }

  public String getLocation() {
         // An explicit location set by setLocation wins; otherwise it is assembled from the object
         // attributes, e.g. base "b", collection "c", doctype "T", id "7" gives "b/c/T/@7".
         if (location != null) return location;
         // These are null only when there is no ino:object (or no document for the id); a present
         // object with missing attributes yields empty strings instead.
         if (getCollection()==null || getDocType()==null || getInoId()==null)
                return null;
         return tamino.baseUrl + "/" + getCollection() + "/" + getDocType() + "/@" + getInoId();
  }

  public int getTotalCount() {
          // With an ino:cursor element the total is its ino:count attribute; a missing or
          // non-numeric count makes the Integer constructor throw NumberFormatException.
          Node n=doc.getElementsByTagName(ino + "cursor").item(0);
          if (n!=null && n.getNodeType()==n.ELEMENT_NODE) {
                  String count=((Element) n).getAttribute(ino + "count");
                  return new Integer(count).intValue();
          }
          // Without a cursor element the count falls back to every child node of the result,
          // whitespace text nodes included.
          if (getNodes()!=null) return getNodes().getLength();
          else return 0;
  }

  /**
   * Return a new TaminoResult with the first resultset element
   * @return the first result set, or null
   * @exception TaminoError
   */
  public final TaminoResult getFirst() throws TaminoError {
       if (trace) System.out.println("First: "+first+" TC: "+getTotalCount());
       // A missing href or an error return value yields null instead of a request; the same rule
       // holds for getLast, getPrev and getNext.
       if (first==null || !returnValue.equals("0")) return null;
       return tamino.getResultByPost(first);
  }
  public final String getFirstQuery() throws TaminoError {
       return first;
  }

  /**
   * Return a new TaminoResult with the last resultset element
   * @return the last result set, or null
   * @exception TaminoError
   */
  public final TaminoResult getLast() throws TaminoError {
       if (last==null || !returnValue.equals("0")) return null;
       return tamino.getResultByPost(last);
  }
  public final String getLastQuery() throws TaminoError {
       return last;
  }

  /**
   * Return a new TaminoResult with the previous resultset element
   * @return the previous result set, or null
   * @exception TaminoError
   */
  public final TaminoResult getPrev() throws TaminoError {
       if (prev==null || !returnValue.equals("0")) return null;
       return tamino.getResultByPost(prev);
  }
  public final String getPrevQuery() throws TaminoError {
       return prev;
  }

  /**
   * Return a new TaminoResult with the next resultset element
   * @return the next result set, or null
   * @exception TaminoError
   */
  public final TaminoResult getNext() throws TaminoError {
       if (trace) System.out.println("Next: "+next+" TC: "+getTotalCount());
       if (next==null || !returnValue.equals("0")) return null;
       return tamino.getResultByPost(next);
  }
  public final String getNextQuery() throws TaminoError {
       return next;
  }

  public final boolean isRaw() {
       return raw;
  }
  public final String getErrorCode() {
       return returnValue;
  }
  public final String getReturnValue() {
       return returnValue;
  }

  public final String getMsgLine() {
       return msgLine;
  }
  public final String getMsgText() {
       return msgText;
  }

  public final String getInoCode() {
       return inoCode;
  }
  public final String getErrorText() {
       return msgText;
  }

  public final Element getResult() {
       return resultElement;
  }
  public final Element getElement() {
       return resultElement;
  }
  public final Element getRoot() {
       return doc.getDocumentElement();
  }


  /**
   * When the current set is used up, this call already fetches the next set and replaces this
   * object's document and cursors.
   */
  public final synchronized boolean hasMoreElements() {
       if (nextResult!=null) return true;
       return nextResultSet();
  }
  /**
   * Returns the current cursor element and advances; at the very end it returns null rather than
   * throwing.
   */
  public final synchronized Object nextElement() {
       Element e=nextResult;
       if (nextResult!=null ){
          if (trace) {
              String s=nextResult.getNodeName() + "[@" + ino + "id=\""
                       + nextResult.getAttribute(ino + "id") + "\"]";
              System.out.println("In nextElement: "+s);
              System.out.println("nextResult.getNextSibling(): "+nextResult.getNextSibling());
          }
         setNextResult();
         return e;
     }
     else if (nextResultSet()) { // new nextElement was set
          // nextResultSet has copied in the new set, whose first element is handed out and then
          // advanced past.
          Element ee=nextResult;
          setNextResult();
          return ee;
     }
     else return null;
  }

  /**
   * Walks following siblings until the next Element, so text and comment nodes between results are
   * never returned; null when none remain.
   */
  private final synchronized void setNextResult() {
          // move to sibling Element
          Node n=nextResult;
          nextResult=null;
          while (n!=null && nextResult==null) {
                n=n.getNextSibling();
                if (n instanceof Element) nextResult=(Element) n;
          }
  }
  /**
   * Fetches the next result set and takes over its document,
   * if there is one.
   * @return <code>true</code> if a new <code>nextElement()</code>
   * can be delivered, <code>false</code> if there is none.
   */
  private synchronized boolean nextResultSet() {
    // Reports true only when a next set was fetched and it has at least one element; a TaminoError
    // or a missing next href gives false.
    boolean hasMore = false;
    try {
       TaminoResult r=getNext();
       if (r!=null) {
           copy(r);
           if (nextResult!=null) hasMore=true;
       }
    } catch (TaminoError r) {
         // treated as no further result set
    }
    return hasMore;
  }

  /**
   * Takes over only the document, status, result, cursor and prefix fields; inoCode, msgLine, raw,
   * trace, location and the header fields keep their earlier values.
   */
  private void copy(TaminoResult tcr) {
     doc=tcr.doc;
     returnValue=tcr.returnValue;
     msgText=tcr.msgText;
     resultElement=tcr.resultElement;
     first=tcr.first;
     last=tcr.last;
     next=tcr.next;
     prev=tcr.prev;
     nextResult=tcr.nextResult;
     ino=tcr.ino;
     xql=tcr.xql;
  }

  public final Element getNextElement() {
      return (Element) nextElement();
  }

  public final synchronized String getNextID() {
       return getAttrFromNext("id");
  }
  public final synchronized String getNextName() {
       return getAttrFromNext("name");
  }
  public final synchronized String getNextDocType() {
       return getAttrFromNext("doctype");
  }
  /**
   * Reads an ino-prefixed attribute of the current cursor element without advancing; null once the
   * enumeration is exhausted.
   */
  public final synchronized String getAttrFromNext(String name) {
       if (nextResult==null) return null;
       return nextResult.getAttribute(ino + name);
  }

  public Document getDocument() {
       return doc;
  }

  /*
   * XML serialization
   */

  /**
   * Serialize a DOM node to XML.
   * @param node The node
   * @exception IOException
   */
  private void parseNode( Node node ) throws IOException {

    // Dispatches on node type and writes into xmlOut, so toXmlString must reset that buffer before
    // the first call.
    switch ( node.getNodeType() ) {

      case Node.DOCUMENT_NODE: {
        startDocument();
        if( node.hasChildNodes() )
            parseChildNodes( node );
        endDocument();
        break;
      }


      case Node.ELEMENT_NODE: {
        // The attribute map is kept in a field only while the start tag is written and cleared
        // before the children are visited.
        attributes = ( node.getAttributes() );
        startElement( node.getNodeName(), attributes );
        attributes = null;
        if( node.hasChildNodes() )
            parseChildNodes( node );
        endElement( node.getNodeName() );
        break;
      }

      case Node.CDATA_SECTION_NODE: {
           // CDATA content is written unescaped, as the section allows.
           xmlOut.append("<![CDATA[");
           xmlOut.append(node.getNodeValue());
           xmlOut.append("]]>");
           break;
      }

      case Node.TEXT_NODE: {
           // Text content is escaped, so "a<b" is written as "a&lt;b".
           xmlOut.append( handleCharacters( node.getNodeValue() ) );
           break;
      }

      case Node.PROCESSING_INSTRUCTION_NODE: {
           xmlOut.append("<?").append(node.getNodeName()).append(" ").append(node.getNodeValue()).append("?>");
           break;
      }

      case Node.COMMENT_NODE: {
           xmlOut.append("<!--").append(node.getNodeValue()).append("-->");
           break;
      }

      case Node.DOCUMENT_TYPE_NODE: {
           // ignored node type
           break;
      }

      // A fragment is skipped together with its children, so serializing one gives an empty
      // string.
      case Node.DOCUMENT_FRAGMENT_NODE: {
           // ignored node type
           break;
      }

      // Any other node type, such as an entity reference, ends serialization with an Error.
      default: {
           throw new Error( "Invalid node type passed" );
      }

    } // end switch

  } // end parseNode


  /**
   * Start an XML document.
   */
  private void startDocument() {
      // Only a whole document gets the XML declaration; serializing an element starts directly
      // with its tag.
      xmlOut.append("<?xml version=\"1.0\"?>");
  }


  /**
   * End an XML document.
   */
  private void endDocument () {
  }


  /**
   * Parse child elements recursively.
   * @param node The parent node
   * @exception IOException
   */
  private void parseChildNodes( Node node ) throws IOException {

      NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength(); i++ ) {
         parseNode( children.item(i) );
      }

  }


  /**
   * Start an element.
   * @param name The name of the element
   * @param map Attributes of the element
   */
  private void startElement ( String name, NamedNodeMap map ) {
        // Attributes are written in map order with escaped values; every element gets an explicit
        // end tag, so an empty element comes out as "<a></a>".
        xmlOut.append("<"+name);
        if( map != null )
            for( int i=0; i<map.getLength(); i++ ) {
                 xmlOut.append(" "+map.item(i).getNodeName()+"="+"\"" +
                               handleCharacters( map.item(i).getNodeValue() )
                               + "\"");
            }
        xmlOut.append( ">" );
  }


  /**
   * End an element.
   * @param name The name of the element
   */
  private void endElement ( String name ) {
     xmlOut.append( "</"+name+">" );
  }

  /**
   * Handle characters for XML documents.
   * @param str String
   */
  private String handleCharacters( String str ) {

    // Replaces the five markup characters with entity references and passes every other character
    // through, e.g. 'x & "y"' becomes '&apos;x &amp; &quot;y&quot;&apos;'; it serves for both text
    // content and attribute values.
    char ch;
	StringBuffer strBuf = new StringBuffer();
	int len = str.length();
	for (int i = 0; i < len; i++) {
		switch (ch = str.charAt(i)) {
			case '"' :
				strBuf.append("&quot;");
				break;
			case '\'' :
				strBuf.append("&apos;");
				break;
			case '&' :
				strBuf.append("&amp;");
				break;
			case '<' :
				strBuf.append("&lt;");
				break;
			case '>' :
				strBuf.append("&gt;");
				break;
			default :
				if (ch < ' ' || ch == '"' || ch > '>') {
					strBuf.append(ch);
				} else {
					strBuf.append(ch);
				}
		}
	}
	return strBuf.toString();
  }


} // end TaminoResult
