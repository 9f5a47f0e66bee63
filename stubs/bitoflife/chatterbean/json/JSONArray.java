// Stand-in for ChatterBean's bundled JSON package (bitoflife.chatterbean.json): hands on to org.json.
package bitoflife.chatterbean.json;

public class JSONArray extends org.json.JSONArray {
    public JSONArray() {
    }

    public JSONArray(String json) throws org.json.JSONException {
        super(json);
    }
}
