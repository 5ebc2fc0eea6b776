/*
 * Runs an RSS document through RssFeedHandler with a plain SAX reader and checks the NewsFeed it
 * builds. The first item covers mapping each RSS element to an article field. The second item
 * covers the hidden-title rule. A second handler parsing a channel-less document must leave its
 * feed unset.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The news feed: one article per RSS item, with plain-text description and https images. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedHandlerTest {

    @Test
    public void readsItems() throws Exception {
        // The dc and content prefixes are declared so creator and encoded content parse. The
        // description holds escaped HTML that the handler must reduce to text.
        String rss = "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>News</title>"
                + "<item><title>Race day</title><link>http://site/race</link><guid>n-1</guid>"
                + "<dc:creator>Ann</dc:creator><pubDate>Sun, 17 May 2026 09:30:00 +0000</pubDate>"
                + "<description>&lt;p&gt;Start at &lt;b&gt;nine&lt;/b&gt;&lt;/p&gt;</description>"
                + "<content:encoded>&lt;p&gt;Body&lt;/p&gt;</content:encoded>"
                + "<image>http://site/big.jpg</image><image_medium>http://site/small.jpg</image_medium></item>"
                + "<item><title>[NT]Hidden title</title><link>http://site/2</link></item>"
                + "</channel></rss>";
        // A default SAXParserFactory is not namespace-aware, so the handler receives prefixed
        // element names such as dc:creator.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        RssFeedHandler handler = new RssFeedHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(rss)));

        NewsFeed feed = handler.feed;
        assertEquals(2, feed.articles.size());
        NewsFeed.NewsArticle article = feed.articles.get(0);
        assertEquals("Race day", article.title);
        assertEquals("http://site/race", article.url);
        assertEquals("Ann", article.author);
        // The markup "<p>Start at <b>nine</b></p>" is stripped to its text. The trim tolerates
        // whitespace left around it.
        assertEquals("Start at nine", article.subtitle.trim());
        // Unlike the description, content:encoded is kept as HTML.
        assertEquals("<p>Body</p>", article.body);
        // Both image links are rewritten from http to https: image becomes the full image and
        // image_medium the thumbnail.
        assertEquals("https://site/big.jpg", article.imageUrl);
        assertEquals("https://site/small.jpg", article.thumbnailUrl);
        // The guid n-1 becomes the page id n_1, with the hyphen replaced by an underscore.
        assertEquals("n_1", article.getPageId());
        // "[NT]" titles are not shown
        assertEquals("", feed.articles.get(1).title);

        // A later parse without a channel has no feed of its own, not the earlier one.
        RssFeedHandler empty = new RssFeedHandler();
        // The same reader is reused with a new handler to check that the feed starts out per
        // handler.
        reader.setContentHandler(empty);
        reader.parse(new InputSource(new StringReader("<rss/>")));
        assertNull(empty.feed);
    }
}
