/*
 * Builds a Telephone record in memory as a tree of DOM elements, prints it, inserts it into the
 * database given by the first argument and commits. It then queries the database by the record's
 * LoginName and prints the first matching element, or a not-found message. Tamino errors are
 * reported on the console, and the finally block ends the session if it is still open.
 */
import com.docuverse.dom.BasicDocument;
import com.docuverse.dom.BasicElement;
import com.docuverse.dom.BasicText;
import com.zallador.tamino.api.dom.TaminoClient;
import com.zallador.tamino.api.dom.TaminoError;
import com.zallador.tamino.api.dom.TaminoResult;

public class DemoInsert
{
    /**
     * constructs a node and insert it in Tamino
     */
    public static final void main (String[] args)
        throws Exception
    {
	// Starts as null so the finally block can tell whether the client was ever created.
	TaminoClient tc = null;
	try 
	{
	    tc = new TaminoClient(parseArgs (args));
	    tc.startSession ();

	    BasicDocument doc = new BasicDocument ();
	    // All elements belong to the same BasicDocument. The root element is never appended to
	    // that document; it is passed to insert directly.
	    BasicElement tel  = new BasicElement (doc, "Telephone");
	    // ID of the entry
	    tel.setAttribute ("EntryID", "124");

	    // Each field is built the same way: create the element, give it one text child, then
	    // attach it to the root. The order of the appendChild calls fixes the order of the
	    // children.
	    BasicElement log  = new BasicElement (doc, "LoginName");log.appendChild (new BasicText (doc, "Wunderlich125"));
	    tel.appendChild (log);
	    BasicElement pas  = new BasicElement (doc, "PassWord");pas.appendChild (new BasicText (doc, "Wunderlich124"));
	    tel.appendChild (pas);
	    BasicElement lstn = new BasicElement (doc, "Lastname");lstn.appendChild (new BasicText (doc, "Wunderlich"));
	    tel.appendChild (lstn);
	    BasicElement fstn = new BasicElement (doc, "Firstname");fstn.appendChild (new BasicText (doc, "Max"));
	    tel.appendChild (fstn);
	    BasicElement bd   = new BasicElement (doc, "Date_of_Birth");bd.appendChild(new BasicText(doc,"01.01.1970"));
	    tel.appendChild (bd);
	    BasicElement comp = new BasicElement (doc, "Company_Name");comp.appendChild(new BasicText(doc,"Deutsche Bank"));
	    tel.appendChild (comp);
	    BasicElement sal  = new BasicElement (doc, "Salutation");sal.appendChild (new BasicText (doc, "Herr"));
	    tel.appendChild (sal);
	    BasicElement em   = new BasicElement (doc, "Email");em.appendChild (new BasicText (doc, "Wunderlich124@mail.example"));
	    tel.appendChild (em);
	    // Address collects its own children and is attached to the root only after all of them are
	    // added.
	    BasicElement adr  = new BasicElement (doc, "Address");
	    BasicElement str  = new BasicElement (doc, "Street");str.appendChild (new BasicText (doc, "Musterweg 1"));
	    adr.appendChild (str);
	    BasicElement city = new BasicElement (doc, "City");city.appendChild (new BasicText (doc, "Darmstadt"));
	    adr.appendChild (city);
	    BasicElement zip  = new BasicElement (doc, "ZIP");zip.appendChild (new BasicText (doc, "64287"));
	    adr.appendChild (zip);
	    BasicElement cntry= new BasicElement (doc, "Country");cntry.appendChild (new BasicText (doc, "Germany"));
	    adr.appendChild (cntry);
	    // This element is also named Telephone, but it is nested inside Address, two levels below
	    // the root.
	    BasicElement postl= new BasicElement (doc, "Telephone");postl.appendChild (new BasicText (doc, "01234-567890"));
	    adr.appendChild (postl);
	    BasicElement fax  = new BasicElement (doc, "Fax");fax.appendChild (new BasicText (doc, "01234-567891"));
	    adr.appendChild (fax);
	    tel.appendChild (adr);

	    TaminoClient.printTree(tel);
	    tc.insert (tel);
	    tc.commit (false);
	    // Looks up the LoginName text set above. The query runs after the commit, in the same
	    // session.
	    TaminoResult res = tc.query("Telephone[LoginName=\"Wunderlich125\"]");
	    // A null element is treated as no match and takes the not-found branch.
	    if (res.getElement () !=null)
	    {
	        TaminoClient.printTree(res.getElement());
            }
            else
            {
	       System.out.println("Telephone[@LoginName=\"Wunderlich125\"] not found");
            }
	    tc.endSession ();
	} 
	catch (TaminoError te) 
        {
	    System.out.println("Tamino Error Text: " + te.errorText);
	    System.out.println("Tamino Error Code: " + te.responseCode);
	}
	finally
	{
	    // A failed insert, commit or query still ends the session, which drops what was not committed.
	    if (tc != null && tc.isSessionStarted()) tc.endSession ();
	}
    } 

    public static final String parseArgs (String[] args)
    {
        // The first argument is the database URL. Without it the usage text is printed and the JVM
        // exits with status 0.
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
