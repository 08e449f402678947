/*
 * Holds the reader's position inside one spine item: its location, page counters, id, index and
 * resource uri. The JSON constructor fills each field from the key of the same name, and the
 * defaults are empty strings and zeros.
 */
package mk.com.semos.makedonikan.objekti;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentSpine {
	public String cfi;
	public int currentPageNumber;
	public String idref;
	public int index;
	public int numberOfPages;
	public String uri;

	public CurrentSpine(){
		super();
		cfi = "";
		currentPageNumber = 0;
		idref = "";
		index = 0;
		numberOfPages = 0;
		uri = "";

	}
	public CurrentSpine(String json){
		super();
		cfi = "";
		currentPageNumber = 0;
		idref = "";
		index = 0;
		numberOfPages = 0;
		uri = "";

		// Keys are read in order, so a missing or mistyped key stops parsing at that point.
		// Earlier fields keep their parsed values, later ones keep their defaults, and the error
		// is only printed.
		try {
			JSONObject jsonObject = new JSONObject(json);

			this.cfi = jsonObject.getString("cfi");
			this.currentPageNumber = jsonObject.getInt("currentPageNumber");
			this.idref = jsonObject.getString("idref");
			this.index = jsonObject.getInt("index");
			this.numberOfPages = jsonObject.getInt("numberOfPages");
			this.uri = jsonObject.getString("uri");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
