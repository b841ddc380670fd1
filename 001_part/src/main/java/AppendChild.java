import com.docuverse.dom.BasicDocument;
import com.docuverse.dom.BasicElement;
import com.docuverse.dom.BasicText;
import com.zallador.tamino.api.dom.TaminoClient;

public class AppendChild {

	public static final String DATABASEURL = "http://localhost/tamino/welcome3_1_1_1";	
	public static final String COLLECTION = "nodelevelupdate";	
	
	public final static void main(String args[]) {				 

		try {

			// Creates a TaminoClient for a specific database to access the TaminoServer
			TaminoClient client = new TaminoClient(DATABASEURL);	
      
			//create an element node, named d 
			BasicDocument doc = new BasicDocument();
			// Element and text share one owner document, doc, so the text can be appended to the
			// element.
			BasicElement e = new BasicElement( doc, "d" );	
			BasicText t = new BasicText(doc, "node d value is d1" );			

			e.appendChild( t );

			//append to this node element node <d>node d value is d1</d>
			client.appendChild("/"+COLLECTION+"/sample/@1", "sample", e);     		
      
		} catch (Throwable ex){
			// Any Throwable is only printed; main then returns normally.
			ex.printStackTrace();
		}
	}
}
