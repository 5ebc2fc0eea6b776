/*
 * Moves a page's full-screen video into videoLayout and hides nonVideoLayout while it plays, then
 * reverses the switch. onShowCustomView stores the video view and callback the web view hands over
 * and swaps visibility. onHideCustomView undoes this only while a video is showing, tells the web
 * view through the stored callback, and clears both. fullscreenListener, when set, is told after
 * each switch.
 */
package video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import dk.jaldedex.common.views.VideoEnabledWebView;

/**
 * Shows a page's HTML5 video full screen in the video layout, hiding the page layout meanwhile.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
    public View nonVideoLayout;
    public ViewGroup videoLayout;
    public View loadingView;
    public VideoEnabledWebView webView;
    public boolean videoFullscreen;
    public FullscreenListener fullscreenListener;
    // the view and callback handed over by the web view while a video is full screen
    public View videoView;
    public CustomViewCallback videoCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoCallback = callback;
        videoFullscreen = true;
        // INVISIBLE rather than GONE keeps the page's layout in place under the video.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video showing does nothing, so a repeated call neither removes a view nor
        // notifies twice.
        if (!videoFullscreen) {
            return;
        }
        videoFullscreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoCallback != null) {
            // Tells the web view that its video view has been taken down.
            videoCallback.onCustomViewHidden();
        }
        videoView = null;
        videoCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The web view shows this view while a video loads.
        return loadingView;
    }
}
