/*
 * Copies a non-XML document from the database to a local file and prints the metadata of the
 * response. The arguments are the database URL, the document name (looked up under /BIN/BIN/) and
 * the local destination path. A TaminoError is caught and its text and code are printed; any other
 * exception leaves main.
 */
import com.zallador.tamino.api.dom.TaminoError;
import com.zallador.tamino.api.dom.TaminoNonXml;
import com.zallador.tamino.api.dom.TaminoResult;

public class DemoGetNonXml
{
    /**
     * read a non-XML document from the Tamino X-Machine to  the file system.
     * The document is read from the /BIN/BIN directory.
     */
    public static final void main (String[] args)
        throws Exception
    {
	try 
	{
	    String[] params = parseArgs (args);
            TaminoNonXml tc = new TaminoNonXml(params[0]);
            // The name is appended to a fixed prefix: "test.doc" becomes "/BIN/BIN/test.doc".
            String server_file  = "/BIN/BIN/" + params[1];
	    String client_file  = params[2];
            System.out.println("Get  " +  params[0] + server_file + " from and write to " + client_file);
            TaminoResult result = tc.getNonXML(server_file,client_file);
            System.out.println("Tamino Result Info: ");
            System.out.println("LastModified: " + result.getLastModified());
            System.out.println("Version     : " + result.getVersion());
            System.out.println("Contentype  : " + result.getContentType());
            System.out.println("Server      : " + result.getServer());
            System.out.println("Ind ID      : " + result.getInoId());
            System.out.println("ResponseCode: " + result.getResponseCode());
	}
        catch (TaminoError te)
        {
	    System.out.println("Tamino Error Text: " + te.errorText);
	    System.out.println("Tamino Error Code: " + te.responseCode);
        }
    } 

    public static String[] parseArgs (String[] args)
    {
        // Three arguments are required; extra ones are ignored and the array is returned as it is.
        // Otherwise the usage text is printed and the JVM exits with status 0.
        if (args.length >= 3)
        {
            return args;
        } 
        else 
        {
            System.out.println ("\n>> Tamino Demo Programs << \n" +
                    "Copyright (c) 2000 SOFTWARE AG, ALL Rights Reserved. \n\n" +
                    "Usage: java DemoGetNonXml  database-url documentname destination \n" + 
		    "       e.g. java DemoGetNonXml " +
	            "http://pcmypc/tamino/mydb test.doc d:\\temp\\word.doc \n");

            System.exit (0);
            return null;
        }
    }
}
