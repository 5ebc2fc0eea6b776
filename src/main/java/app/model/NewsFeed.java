package app.model;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

/** An RSS channel: its articles in document order. */
public final class NewsFeed {

    public List<NewsArticle> articles = new ArrayList<>();

    /** One RSS item. */
    public final class NewsArticle {

        public String title = "";
        /** The description as plain text. */
        public String subtitle = "";
        /** The HTML content of the article. */
        public String body = "";
        public String author = "";
        /** The publication date as shown, e.g. "3. Jun 14:05". */
        public String date = "";
        public String guid = "";
        public String url = "";
        public String imageUrl = "";
        public String thumbnailUrl = "";

        public void setLink(String link) {
            this.url = link;
        }

        /** The analytics page id: from the guid, or the link when there is none. */
        public String getPageId() {
            return StringUtils.toTrackingId(StringUtils.orDefault(guid, url));
        }
    }
}
