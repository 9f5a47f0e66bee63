// Stand-in for ChatterBean's bundled JSON package (bitoflife.chatterbean.json): hands on to org.json.
package bitoflife.chatterbean.json;

public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
    }

    public JSONObject(String json) throws org.json.JSONException {
        super(json);
    }
}
