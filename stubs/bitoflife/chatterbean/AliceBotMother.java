// Stand-in for the ChatterBean AIML interpreter (bitoflife.chatterbean, not served on Maven
// Central): only the members the chat SDK calls.
package bitoflife.chatterbean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Makes bots from the AIML files that the chat SDK downloaded.
 */
public class AliceBotMother {
    private DocumentBuilderFactory factory;

    public void setUp() {
        factory = DocumentBuilderFactory.newInstance();
    }

    /**
     * A bot with the categories of every .aiml file in dataDir/aiml/language/, or null when
     * there is none (the files of one app and language make one bot, so botId is not needed).
     */
    public AliceBot newInstance(String dataDir, String botId, String language) throws Exception {
        File[] files = new File(dataDir + "aiml/" + language).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<AliceBot.Category> categories = new ArrayList<AliceBot.Category>();
        for (File file : files) {
            if (!file.getName().endsWith(".aiml")) {
                continue;
            }
            NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("category");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element category = (Element) nodes.item(i);
                String pattern = category.getElementsByTagName("pattern").item(0).getTextContent();
                categories.add(new AliceBot.Category(AliceBot.words(pattern), (Element) category.getElementsByTagName("template").item(0)));
            }
        }
        return categories.isEmpty() ? null : new AliceBot(categories);
    }
}
