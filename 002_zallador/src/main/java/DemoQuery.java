/*
 * Opens a session, selects every Telephone element whose LoginName matches the pattern W*, and
 * prints each one, or a message when none match. Any Throwable from the query phase is printed to
 * standard output instead of leaving main. Construction and startSession sit outside the try, so
 * their failures still leave main.
 */
import com.zallador.tamino.api.dom.TaminoClient;

import java.util.Enumeration;

import org.w3c.dom.Element;

public class DemoQuery
{
    /**
     * Perform a selection and dump / print the resulting nodes
     */
    public static final void main (String[] args)
        throws Exception
    {
        TaminoClient tc;
	  
	    tc = new TaminoClient (parseArgs (args));
      tc.setPageSize(5);
	    tc.startSession ();
      try
      {
        // The result is used only as an Enumeration, and each item is cast to a DOM Element for
        // printing.
        Enumeration result = tc.query ("Telephone[LoginName~=\"W*\"]");
        // This check before the loop exists only to print the no-match message.
        if (result.hasMoreElements()){
          while (result.hasMoreElements ()) 
              TaminoClient.printTree ((Element) result.nextElement ());
        }
        else
          System.out.println("Query :Telephone[LoginName~=\"W*\"] No elements found !");
      	tc.endSession ();
      }
      catch(Throwable t)
      {
        t.printStackTrace(System.out);
      }
      finally
      {
        // A failed query still ends the session.
        if (tc.isSessionStarted()) tc.endSession ();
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
            System.exit (0);
            return null;
        }
    }

}
