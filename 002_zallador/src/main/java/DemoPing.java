/*
 * Checks that the server at the given database URL answers. It prints the version reported by the
 * client, then the documents returned by Ping and Echo. No session is started for these calls, and
 * a TaminoError is caught and its text and code are printed.
 */
import com.zallador.tamino.api.dom.TaminoClient;
import com.zallador.tamino.api.dom.TaminoError;
import com.zallador.tamino.api.dom.TaminoResult;

public class DemoPing
{
    /**
     * Ping the Server
     */
    public static final void main (String[] args)
        throws Exception
    {
	try 
	{
	    TaminoClient tc = new TaminoClient(parseArgs (args));
            System.out.println("Tamino Version :" + tc.getVersion() + "\n");
            TaminoResult res = tc.Ping();
            System.out.println(res.getDocument() + "\n");
            res = tc.Echo();
            System.out.println(res.getDocument());
 	} 
	catch (TaminoError te) 
        {
	    System.out.println("Tamino Error Text: " + te.errorText);
	    System.out.println("Tamino Error Code: " + te.responseCode);
	}
    } 

    public static final String parseArgs (String[] args)
    {
        // Only the first argument is used; without it the usage text is printed and the JVM exits
        // with status 0.
        if (args.length >= 1)
        {
            return args[0];
        } 
        else 
        {
            System.out.println ("\n>> Tamino Demo Programs << \n" +
                    "Copyright (c) 2000 SOFTWARE AG, ALL Rights Reserved. \n\n" +
                    "Usage: java Demo.... database-url \n" + 
		    "       e.g. java DemoPing http://pcmypc/tamino/mydb \n");
            System.exit (0);
            return null;
        }
    }
}
