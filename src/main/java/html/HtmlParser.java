package html;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/** Thin entry point to jsoup for parsing HTML text and fetching pages. */
public final class HtmlParser {

    /**
     * Only the static entry points are used; no instances are made.
     */
    private HtmlParser() {
    }

    public static Document parse(String html) {
        return Jsoup.parse(html);
    }

    public static Connection connect(String url) {
        return Jsoup.connect(url);
    }
}
