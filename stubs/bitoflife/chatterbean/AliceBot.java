// Stand-in for the ChatterBean AIML interpreter (bitoflife.chatterbean, not served on Maven
// Central): only the members the chat SDK calls.
package bitoflife.chatterbean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers an input by the AIML category whose pattern matches it (words first, then "_" and "*"
 * wildcards, each standing for one or more words); the template's text is the answer, with
 * star, srai and random worked out.
 */
public class AliceBot {
    static class Category {
        final String[] pattern;
        final Element template;

        Category(String[] pattern, Element template) {
            this.pattern = pattern;
            this.template = template;
        }
    }

    private final List<Category> categories;
    private final Random random = new Random();

    AliceBot(List<Category> categories) {
        this.categories = categories;
    }

    static String[] words(String text) {
        String normal = text.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}*_]+", " ").trim();
        return normal.isEmpty() ? new String[0] : normal.split(" ");
    }

    /** The answer as &lt;msgs&gt;text&lt;/msgs&gt;, empty when no category matches. */
    public String respondXml(String input) {
        String answer = respond(input, 0);
        return "<msgs>" + answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</msgs>";
    }

    private String respond(String input, int depth) {
        String[] in = words(input);
        for (int rank = 0; rank < 3 && depth < 10; rank++) {
            for (Category category : categories) {
                List<String> stars = new ArrayList<String>();
                if (rank(category.pattern) == rank && match(category.pattern, 0, in, 0, stars)) {
                    return template(category.template, stars, depth).trim();
                }
            }
        }
        return "";
    }

    /**
     * Each pattern gets a single rank from its most general wildcard, and respond tries every
     * word-only pattern before any pattern with "_", then "*"; AIML matchers instead compare word
     * by word and try "_" ahead of a plain word at each position.
     */
    private static int rank(String[] pattern) {
        int rank = 0;
        for (String word : pattern) {
            rank = Math.max(rank, word.equals("*") ? 2 : word.equals("_") ? 1 : 0);
        }
        return rank;
    }

    private static boolean match(String[] pattern, int p, String[] in, int i, List<String> stars) {
        if (p == pattern.length) {
            return i == in.length;
        }
        if (!pattern[p].equals("*") && !pattern[p].equals("_")) {
            return i < in.length && pattern[p].equals(in[i]) && match(pattern, p + 1, in, i + 1, stars);
        }
        for (int end = i + 1; end <= in.length; end++) {
            stars.add(join(in, i, end));
            if (match(pattern, p + 1, in, end, stars)) {
                return true;
            }
            stars.remove(stars.size() - 1);
        }
        return false;
    }

    private static String join(String[] words, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(i > from ? " " : "").append(words[i]);
        }
        return text.toString();
    }

    private String template(Node node, List<String> stars, int depth) {
        StringBuilder text = new StringBuilder();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            } else if (child.getNodeName().equals("star")) {
                String index = ((Element) child).getAttribute("index");
                int n = index.isEmpty() ? 0 : Integer.parseInt(index) - 1;
                text.append(n < stars.size() ? stars.get(n).toLowerCase(Locale.ROOT) : "");
            } else if (child.getNodeName().equals("srai")) {
                text.append(respond(template(child, stars, depth), depth + 1));
            } else if (child.getNodeName().equals("random")) {
                NodeList items = ((Element) child).getElementsByTagName("li");
                if (items.getLength() > 0) {
                    text.append(template(items.item(random.nextInt(items.getLength())), stars, depth));
                }
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                // Any other element adds the text of its content, think included, whereas AIML
                // outputs nothing for think.
                text.append(template(child, stars, depth));
            }
        }
        return text.toString();
    }
}
