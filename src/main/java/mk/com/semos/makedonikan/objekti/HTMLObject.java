/*
 * Describes one element picked in the reader page. It records the tag, id and text, the location,
 * highlight and note flags, a timestamp, and the spine position the element lies in, all parsed
 * from a JSON string.
 */
package mk.com.semos.makedonikan.objekti;

import org.json.JSONException;
import org.json.JSONObject;

public class HTMLObject {
    public String cfi;
    public CurrentSpine spine;
    public String tagName;
    public String timestamp;
    public String id;
    public String text;
    public boolean highlighted;
    public boolean noted;
    /**
     * Leaves every field at Java defaults, so references are null and both flags are false.
     */
    public HTMLObject(){
        super();
    }
    public HTMLObject(String json){
        super();
        try {
            JSONObject jsonObject = new JSONObject(json);

            this.tagName = jsonObject.getString("tagName");
            this.id = jsonObject.getString("id");
            this.text = jsonObject.getString("text");
            this.cfi = jsonObject.getString("cfi");
            // The nested spine object is turned back into a string and parsed again by
            // CurrentSpine. If the key is missing, the exception leaves spine and every later
            // field unset.
            this.spine = new CurrentSpine(jsonObject.getJSONObject("spine").toString());
            this.highlighted = jsonObject.getBoolean("highlighted");
            this.noted = jsonObject.getBoolean("noted");
            this.timestamp = jsonObject.getString("timestamp");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
