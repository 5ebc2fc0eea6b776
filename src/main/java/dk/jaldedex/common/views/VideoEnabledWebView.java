package dk.jaldedex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the web page screen; its chrome client (video.VideoEnabledWebChromeClient)
 * shows the page's videos full screen.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
