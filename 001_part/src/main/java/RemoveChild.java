import com.zallador.tamino.api.dom.TaminoClient;

public class RemoveChild {

	public static final String DATABASEURL = "http://localhost/tamino/welcome3_1_1_1";	
	public static final String COLLECTION = "nodelevelupdate";	
	
	public final static void main(String args[]) {				 

		try {

			// Creates a TaminoClient for a specific database to access the TaminoServer
			TaminoClient client = new TaminoClient(DATABASEURL);	
      
			//remove element node, named d 
			client.removeChild("/"+COLLECTION+"/sample/@1", "sample/d");     		
      
		} catch (Throwable ex){
			// Failures are only printed.
			ex.printStackTrace();
		}
	}
}
