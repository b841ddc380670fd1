import com.zallador.tamino.api.dom.TaminoClient;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ReplaceChild {

	public static final String DATABASEURL = "http://localhost/tamino/welcome3_1_1_1";	
	public static final String COLLECTION = "nodelevelupdate";	
	
	public final static void main(String args[]) {				 

		try {

			TaminoClient client = new TaminoClient(DATABASEURL);	
      
			String docPath = "/"+COLLECTION+"/sample/@1";
			// Locates, inside docPath, the same <d> that the tag search below finds.
			String refChildPath = "sample/d";
      
			// there is only one <d> in our test document. 
			NodeList nl = client.getDocument(docPath).getDocument().getElementsByTagName("d");

			// Edits only when exactly one <d> exists; otherwise nothing is sent to Tamino.
			if ( nl.getLength() == 1 ){ 

				// retrieve reference to <d> from Tamino 
				Element e = (Element)nl.item(0);

				// modify the contained char string of <d> 
				Text t = (Text)e.getChildNodes().item(0);
				String tContent = t.getData();
				tContent = "NEW "+tContent;
				// Changes the text inside e, which is then passed whole to replaceChild.
				t.setData(tContent);

				// replace <d> in Tamino with the new one using the path 'sample/d'
				client.replaceChild(docPath, refChildPath, e);  				
			}  								

		} catch (Throwable ex){
			ex.printStackTrace();
		}
	}
}
