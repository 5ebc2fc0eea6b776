package app.model;

import org.xml.sax.Attributes;

/*
 * Element names of the feeds this handler reads (the server stand-in serves the same):
 *
 * mode 0, the home feed (FeedItems), entries in document order:
 *   <feed>
 *     <item>
 *       <type>ENTRY</type>
 *       <image>https://...</image>
 *       <title>...</title>       <titleSize>24</titleSize>
 *       <subtitle>...</subtitle> <subtitleSize>18</subtitleSize>
 *       <caption>...</caption>   <captionSize>14</captionSize>
 *     </item>
 *   </feed>
 *
 * mode 1, a list of rows (ItemGroup of Summary2), each child named after the Summary2 field:
 *   <feed>
 *     <item>
 *       <first/> <second/> <third/> <fourth/> <fifth/> <sixth/>
 *       <firstCount/> <secondCount/> <thirdCount/> <fourthCount/>
 *     </item>
 *   </feed>
 */
public final class XmlFeedHandler extends XmlTextHandler {

    /** 0: the home feed, 1: a row list. */
    public final int mode;
    /** The item being read (FeedItem or Summary2). */
    public Object current;
    /** FeedItems (mode 0) or ItemGroup (mode 1). */
    public Object result;

    public XmlFeedHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public void startDocument() {
        result = mode == 0 ? new FeedItems() : new ItemGroup();
        current = null;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if (tagOf(localName, name).equalsIgnoreCase("item")) {
            current = mode == 0 ? new FeedItem() : new Summary2();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        reading = false;
        String tag = tagOf(localName, name);
        if (current == null) {
            return;
        }
        if (tag.equalsIgnoreCase("item")) {
            if (mode == 0) {
                ((FeedItems) result).items.add((FeedItem) current);
            } else {
                ((ItemGroup) result).items.add(current);
            }
            current = null;
        } else if (mode == 0) {
            readFeedItem((FeedItem) current, tag);
        } else {
            readRow((Summary2) current, tag);
        }
    }

    /** The element's name, whether or not the parser reads namespaces. */
    private static String tagOf(String localName, String qName) {
        return localName != null && localName.length() > 0 ? localName : qName;
    }

    private void readFeedItem(FeedItem item, String tag) {
        String text = getText().trim();
        if (tag.equalsIgnoreCase("type")) {
            item.type = text;
        } else if (tag.equalsIgnoreCase("image")) {
            item.imageUrl = text;
        } else if (tag.equalsIgnoreCase("title")) {
            item.title = text;
        } else if (tag.equalsIgnoreCase("titleSize")) {
            item.titleSize = parseInt();
        } else if (tag.equalsIgnoreCase("subtitle")) {
            item.subtitle = text;
        } else if (tag.equalsIgnoreCase("subtitleSize")) {
            item.subtitleSize = parseInt();
        } else if (tag.equalsIgnoreCase("caption")) {
            item.caption = text;
        } else if (tag.equalsIgnoreCase("captionSize")) {
            item.captionSize = parseInt();
        }
    }

    private void readRow(Summary2 row, String tag) {
        String text = getText().trim();
        if (tag.equals("first")) {
            row.first = text;
        } else if (tag.equals("second")) {
            row.second = text;
        } else if (tag.equals("third")) {
            row.third = text;
        } else if (tag.equals("fourth")) {
            row.fourth = text;
        } else if (tag.equals("fifth")) {
            row.fifth = text;
        } else if (tag.equals("sixth")) {
            row.sixth = text;
        } else if (tag.equals("firstCount")) {
            row.firstCount = parseInt();
        } else if (tag.equals("secondCount")) {
            row.secondCount = parseInt();
        } else if (tag.equals("thirdCount")) {
            row.thirdCount = parseInt();
        } else if (tag.equals("fourthCount")) {
            row.fourthCount = parseInt();
        }
    }
}
