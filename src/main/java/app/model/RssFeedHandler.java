/*
 * SAX callbacks that turn an RSS document into a NewsFeed: a channel element starts a new feed,
 * and each item becomes a NewsArticle filled from its child elements' text and appended to the
 * feed when the item closes.
 */
package app.model;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Each instance keeps its own parse state in feed and currentItem.
 */
public final class RssFeedHandler extends XmlTextHandler {

    public NewsFeed feed;
    public NewsFeed.NewsArticle currentItem;

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts){
        super.startElement(uri, name, qName, atts);

        if (name.equalsIgnoreCase("channel")){
            feed = new NewsFeed();

        } else if (name.equalsIgnoreCase("item")){
            // feed is the outer instance here, so a channel must have opened before any item.
            currentItem = feed.new NewsArticle();
        }
    }
    @Override
    public void endElement(String uri, String name, String qName){
        reading = false;

        // Elements outside an item, such as the channel's own title, are ignored.
        if (currentItem==null) return;
        else if (name.equalsIgnoreCase("title")){
        	String title = buffer.toString().trim();
        	// Titles starting with [NT] are not assigned, so the article keeps whatever title it
        	// had.
        	if (!title.startsWith("[NT]")) currentItem.title = title;
        	
        }
        else if (name.equalsIgnoreCase("app_link")){
            // app_link and link both set the link; whichever closes later in the item wins.
            currentItem.setLink(buffer.toString().trim());
        }
        else if (name.equalsIgnoreCase("link")){
            currentItem.setLink(buffer.toString().trim());
        }
        else if (name.equalsIgnoreCase("guid")){
            currentItem.guid = buffer.toString().trim();
        }
        else if (name.equalsIgnoreCase("image_medium")){
        	try {
        		byte[]  utf8Bytes = buffer.toString().trim().getBytes("UTF-8");
        		String str = new String(utf8Bytes , "UTF-8");
        		// Every occurrence of http: is replaced, not only a leading scheme.
        		currentItem.thumbnailUrl = str.replace("http:", "https:");
        	} 
        	catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        }        
        else if (name.equalsIgnoreCase("image")){
        	try {
        		byte[]  utf8Bytes = buffer.toString().trim().getBytes("UTF-8");
        		String str = new String(utf8Bytes , "UTF-8");
        		currentItem.imageUrl = str.replace("http:", "https:");
        	} 
        	catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        }
        else if (name.toLowerCase().startsWith("imageuri")) {
        	try {
        		byte[]  utf8Bytes = buffer.toString().trim().getBytes("UTF-8");
        		String str = new String(utf8Bytes , "UTF-8");
        		currentItem.imageUrl = str.replace("http:", "https:");
        	} 
        	catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        }    
        else if (name.equalsIgnoreCase("creator")){
            currentItem.author = buffer.toString().trim();
        }
        else if (name.equalsIgnoreCase("pubDate")){
            String date = buffer.toString().trim();
            try {
                // Parsed in English with a weekday, day, month, year, time and zone pattern, then
                // reformatted in the default locale and time zone as day, month and time; text
                // that does not parse leaves date unchanged.
                DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                currentItem.date = new SimpleDateFormat("d. MMM HH:mm").format(format.parse(date));
            }
            catch (ParseException ignored) {}
        }
        else if (name.equalsIgnoreCase("description")){
            // Tags and entities become plain text; unlike the other fields the result is not
            // trimmed.
            String desc = Html.fromHtml(buffer.toString()).toString();
            currentItem.subtitle = desc;
        }
        else if (qName.equalsIgnoreCase("content:encoded")){
            currentItem.body = buffer.toString().trim();
        }
        else if (name.equalsIgnoreCase("item")){
            feed.articles.add(currentItem);
            currentItem = null;
        }
    
    }
}
