import com.docuverse.dom.BasicDocument;
import com.docuverse.dom.BasicElement;
import com.docuverse.dom.BasicText;
import com.zallador.tamino.api.dom.TaminoClient;

public class InsertBefore {

	public static final String DATABASEURL = "http://localhost/tamino/welcome3_1_1_1";	
	public static final String COLLECTION = "nodelevelupdate";	
	
	public final static void main(String args[]) {				 

		try {

			// Creates a TaminoClient for a specific database to access the TaminoServer
			TaminoClient client = new TaminoClient(DATABASEURL);	
      
			//create an element node, named e 
			BasicDocument doc = new BasicDocument();
			// Built on the same doc as its text node, which is appended to it below.
			BasicElement e = new BasicElement( doc, "e" );	
			BasicText t = new BasicText(doc, "node e value is e1" );			

			e.appendChild( t );

			//insert element node <e>node e value is e1</e> before the element node named 'a'
			client.insertBefore("/"+COLLECTION+"/sample/@1", "sample/a", e);     		
      
		} catch (Throwable ex){
			// Any failure is only printed; main then returns normally.
			ex.printStackTrace();
		}
	}
}
