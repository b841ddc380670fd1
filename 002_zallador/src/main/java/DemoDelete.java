/*
 * Opens a session on the database URL given as the first argument and selects every Telephone
 * element whose LoginName child equals "Wunderlich125". Each match is printed and then deleted,
 * and the deletions are committed together. The session starts before the try block, so the
 * finally block can always end it.
 */
import com.zallador.tamino.api.dom.TaminoClient;
import com.zallador.tamino.api.dom.TaminoResult;

import org.w3c.dom.Element;

public class DemoDelete
{
    /**
     * Perform a selection and delete the nodes
     */
    public static final void main (String[] args)
        throws Exception
    {
        TaminoClient tc;
	
	tc = new TaminoClient (parseArgs (args));
	tc.setPageSize(10);
	tc.startSession ();
	try
	{
	    TaminoResult result = tc.query ("Telephone[LoginName=\"Wunderlich125\"]");
	    while (result.hasMoreElements ()) 
	    {
		Element elem = result.getNextElement ();
		TaminoClient.printTree (elem);
		// Each element is printed before it is deleted, so the output shows exactly what was
		// removed.
		tc.delete (elem);
	    }

	    tc.commit (false);
	}
	finally
	{
	    // A failed query, delete or commit still ends the session, which drops what was not committed.
	    tc.endSession ();
	}
    } 

    public static final String parseArgs (String[] args)
    {
        if (args.length >= 1)
        {
            return args[0];
        } 
        else 
        {
            System.out.println ("\n>> Tamino Demo Programs << \n" +
                    "Copyright (c) 2000 SOFTWARE AG, ALL Rights Reserved. \n\n" +
                    "Usage: java Demo.... database-url \n" + 
		    "       e.g.Tamino Version 1.2 java DemoQuery http://pcmypc/tamino/mydb \n" + 
		    "       e.g.Tamino Version 2.1 java DemoQuery http://pcmypc/tamino/mydb/mycollection \n");
            // With no argument the usage text is printed and the JVM exits with status 0. The
            // return null is never reached, but the method needs it to compile.
            System.exit (0);
            return null;
        }
    }

}
