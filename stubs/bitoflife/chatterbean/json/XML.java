// Stand-in for ChatterBean's bundled JSON package (bitoflife.chatterbean.json): XML to org.json.
package bitoflife.chatterbean.json;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML {
    /**
     * The document as {root: value}: an element holding elements becomes an object of them,
     * any other its text.
     */
    public static JSONObject toJSONObject(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        JSONObject json = new JSONObject();
        json.put(root.getTagName(), value(root));
        return json;
    }

    private static Object value(Element element) throws Exception {
        JSONObject object = new JSONObject();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                object.accumulate(child.getNodeName(), value((Element) child));
            }
        }
        return object.length() > 0 ? object : element.getTextContent();
    }
}
