/*
 * Uploads a local file to the database under /BIN/BIN/, naming it after the last part of its local
 * path, and prints the metadata of the response. The arguments are the database URL and the local
 * file path. The content type is always sent as application/msword. A TaminoError is caught and
 * its text and code are printed; other exceptions leave main.
 */
import com.zallador.tamino.api.dom.TaminoError;
import com.zallador.tamino.api.dom.TaminoNonXml;
import com.zallador.tamino.api.dom.TaminoResultInfo;

import java.util.StringTokenizer;

public class DemoSetNonXml
{
    /**
     * read a non-XML document from the file system and write to the Tamino X-Machine.
     * File saved in the /BIN/BIN directory under the last part of its local path
     */
    public static final void main (String[] args)
        throws Exception
    {
	try 
	{
	    String[] params = parseArgs (args);
            TaminoNonXml tc = new TaminoNonXml(params[0]);
            String client_file  =  params[1];
            // Stays null if the path has no text between separators, for example a path made only
            // of slashes.
            String file_name = null;
            // Splits on backslashes and slashes: "d:\temp\word.doc" and "/tmp/word.doc" both give
            // "word.doc".
            StringTokenizer st = new StringTokenizer(client_file, "\\/");
            while (st.hasMoreTokens()){
              file_name = st.nextToken();
            }
	    String tamino_file  =  "/BIN/BIN/" + file_name;
            // Fixed for every upload, whatever kind of file is sent.
            String content_type = "application/msword";
            System.out.println("Set  " + client_file + " to " +  params[0] + tamino_file);
            TaminoResultInfo res = tc.setNonXML(tamino_file,client_file,content_type);
            System.out.println("Tamino Result Info: ");
            System.out.println("LastModified: " + res.getLastModified());
            System.out.println("Version     : " + res.getVersion());
            System.out.println("Contentype  : " + res.getContentType());
            System.out.println("Server      : " + res.getServer());
            System.out.println("Ind ID      : " + res.getInoId());
            System.out.println("ResponseCode: " + res.getResponseCode());
	}
        catch (TaminoError te)
        {
	    System.out.println("Tamino Error Text: " + te.errorText);
	    System.out.println("Tamino Error Code: " + te.responseCode);
        }
    } 

    public static String[] parseArgs (String[] args)
    {
        // Two arguments are required and any further ones are ignored. Otherwise the usage text is
        // printed and the JVM exits with status 0.
        if (args.length >= 2)
        {
            return args;
        } 
        else 
        {
            System.out.println ("\n>> Tamino Demo Programs << \n" +
                    "Copyright (c) 2000 SOFTWARE AG, ALL Rights Reserved. \n\n" +
                    "Usage: java DemoSetNonXml  database-url sourcefile \n" + 
		    "       e.g. java DemoSetNonXml " +
	            "http://pcmypc/tamino/mydb d:\\temp\\word.doc \n");

            System.exit (0);
            return null;
        }
    }
}
