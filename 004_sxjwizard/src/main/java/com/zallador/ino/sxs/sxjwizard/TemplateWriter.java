package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Writer;
import java.net.URL;

/**Process a 'template-file'.

the template file will be read and copied to the specified 'output'.
(but will, in fact, not be copied "1:1". some preprocessing of the template
 file will be performed:
  0) the template file is given by its resource name.
  1) the template files really are 'template': in order to adjust
     generated code you provide (bits of) source with defined
     placeholders instead of adjusted code. 
     placeholders are marked as '$$VARNAME$$', they will be replaced
     in all lines in the template by the value of the related 'variable'
     from a WizardApp dictionary.  
  2) lines of the templates can contain 'comments': they start with
     '$$//', the rest of the line will not be output; a line holding
     nothing but a comment will not be output at all.
  3) lines can be selectively skipped or included depending on values 
     from the WizardApp dictionary. 
     the lines
       // previous lines as appropriate
       $$IF (VARNAME)
         // lines to include conditionally
       $$ENDIF  // trailing text is ignored
       // following lines as appropriate
     will cause those lines to be included when the value of the 
     variable is true.
     ELSE-statements can, of course, be used as well:
       // previous lines as appropriate
       $$IF (VARNAME)
         // lines to include conditionally, when value is true
       $$ELSE
         // lines to include conditionally, when value is NOT true
       $$ENDIF  // trailing text is ignored
       // following lines as appropriate
  */
public class TemplateWriter {
  
  // tagging lines in the template files to process:
  private static final String TAG_VAR     = "$$";
  /**
   * skipComment returns this exact constant for comment-only lines. processFile compares by
   * reference, so the same object must be returned.
   */
  private static final String TAG_COMMENT = TAG_VAR + "//";
  private static final String TAG_IF      = TAG_VAR + "IF";
  private static final String TAG_ENDIF   = TAG_VAR + "ENDIF";
  private static final String TAG_ELSE    = TAG_VAR + "ELSE";
  
  Writer out;
  WizardApp app;
  LineNumberReader rdr;
  
  public TemplateWriter(WizardApp app, Writer out) { 
    this.app = app;
    this.out = out;
  }
  
  public Writer process(String template)
    throws IOException
  {
    // The resource name is resolved relative to this class's package unless it starts with '/'.
    rdr = openFile(template);
    try           { processFile(); }
    finally {
    // The writer passed in is closed here, also after an error, so the returned Writer can no
    // longer be written to.
    try { rdr.close(); out.close(); }
    catch (Exception e) {
    }
    }
    return out;
  }
  
  
  private LineNumberReader openFile(String resourceName)
    throws IOException
  {
    URL url = getClass().getResource(resourceName);
    InputStream stream = url.openStream();
    return new LineNumberReader( new InputStreamReader(stream));
  }  
  
  // return the input line without a trailing comment
  // (or, if a comment-only line, the TAG_COMMENT-string)
  private String skipComment(String line) {
    String rc;
    // For example, "int x; $$// note" becomes "int x; ".
    int p = line.indexOf( TAG_COMMENT );
    if ( p >= 0 ) {
      rc = line.substring( 0, p );
      if ( rc.length() <= 0 ) {
        rc = TAG_COMMENT;
      }
    }
    else {
      rc = line; // no comment, fully include
    }
    return rc;
  } 

  // As far as there are subsequent occurrences of substrings beetween
  // '$$' and '$$' sequences (look at TAG_VAR !!!) in the line
  // replace the substring by the value of the variable (that is
  // found with that name in the WizardApp's dictionary of variables.)
  private String replaceVars(String line) {
    int p1;
    do {
      // The scan restarts at the beginning after each replacement, so a value that contains "$$"
      // is scanned again. For example, "class $$class$$ {" with class=Foo becomes "class Foo {".
      p1 = line.indexOf( TAG_VAR );
      if ( p1 >= 0 ) {
        int p2 = line.indexOf( TAG_VAR, p1+2 );
        String varName  = line.substring( p1+2, p2 );
        String varValue = app.dictGetAt( varName );
        line = line.substring( 0, p1 ) + varValue + line.substring( p2+2 );
      }
    } while ( p1 >= 0 );
    return line;
  }
  

  // read data from input stream in a loop until EOF.
  // if lines contain the comment-tag, the comment will be skipped.  
  // if lines contain a variable-tag, the tag will be replaced by the 
  // value of the variable (as taken from the WizardApp's dictionary).
  // the return-value is a quick'n'dirty way to indicate
  // 'found an ELSE tag' or 'found an ENDIF tag' to the
  // IF-statements handler
  private String processFile() throws IOException {
    String rc = null;
    String line = null;
    do {
      line = rdr.readLine();
      if ( line == null ) break;  // when EOF, we are done
      
      if ( line.startsWith(TAG_IF)) {
        // processIF returns TAG_COMMENT at ENDIF, so the IF line itself produces no output.
        line = processIF( line );
      }
      else if (line.startsWith(TAG_ENDIF)) {
        // TAG_COMMENT is the ENDIF signal to processIF; callers compare by reference.
        rc = TAG_COMMENT;
        break; // this will happen only 'inside' an 'IF'.
      }
      else if (line.startsWith(TAG_ELSE)) {
        rc = TAG_ELSE;  // tricky hack ;-)))))))))
        break;
      }
      line = skipComment( line );
      // A reference comparison, which works because skipComment returns the TAG_COMMENT constant
      // itself.
      if ( line != TAG_COMMENT) {
        line = replaceVars( line );
        out.write(line);
      } 
    } while (true);
    return rc;
  }
  
  
  private String skipFile() throws IOException {
    // Nested IF/ELSE/ENDIF lines are still parsed while output goes to a NullWriter, so ENDIFs
    // inside a skipped branch pair up correctly.
    Writer aOutSvd = out;
    out = new NullWriter();
    String rc = processFile();
    out = aOutSvd;
    return rc;
  }


  private String processIF(String line) throws IOException {
    String rc;
    line = line.substring(TAG_IF.length()).trim();
    // "$$IF (DEBUG)" gives "DEBUG". The parentheses must be the first and last non-blank
    // characters.
    String varName = line.substring( 1, line.length()-1 );
    if ( app.dictGetAtBoolean( varName ) ) {
      rc = processFile();
      // After the true branch, an ELSE means the rest up to ENDIF must be consumed without output.
      if ( rc == TAG_ELSE ) {
        rc = skipFile();
      }
    }
    else {
      rc = skipFile();
      if ( rc == TAG_ELSE ) {
        rc = processFile();
      }
    }
    return rc;
  }

}
