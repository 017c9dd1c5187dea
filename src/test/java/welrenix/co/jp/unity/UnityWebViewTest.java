/*
 * Tests UnityWebView against the activity's view tree. init adds a layout over the content view
 * holding one hidden, transparent WebView with JavaScript on and file-URL access off. Page loads
 * and errors are reported to Unity as WebViewManager messages, read back from the "Unity" log.
 * Setters and navigation reach the view, and destroy removes it, so later calls leave the old view
 * alone until init builds a new one.
 */
package welrenix.co.jp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityWebViewTest {
    private Activity activity;
    private UnityWebView unityWebView;

    @Before
    public void startUnity() throws Exception {
        // The layout is static, made once per game; each test is a new game with a new activity.
        Field layout = UnityWebView.class.getDeclaredField("frameLayout");
        layout.setAccessible(true);
        // The field is static, so set takes null for both the instance and the new value.
        layout.set(null, null);
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        unityWebView = new UnityWebView();
    }

    private void init() {
        unityWebView.init();
        // Changes to the view run through the main looper, so checks come only after idling.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView that init put over the activity's content, or null. */
    private WebView webView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout init added is the content view's last child. After destroy it has no child,
        // and webView returns null.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (WebView) layout.getChildAt(0);
    }

    private List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initPutsOneHiddenTransparentWebViewOverTheActivity() {
        init();
        // A second init must not add a second WebView; the layout still has exactly one child.
        unityWebView.init();
        idle();

        WebView view = webView();
        assertEquals(1, ((ViewGroup) view.getParent()).getChildCount());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Color.TRANSPARENT, shadowOf(view).getBackgroundColor());
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        // File URLs may not reach other files or other origins.
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void loadReportsUrlAndProgressAndFailureReportsError() {
        init();
        ShadowWebView shadow = shadowOf(webView());
        // Makes loadURL run the client's page-load callbacks, so the URL and final progress reach
        // Unity.
        shadow.performSuccessfulPageLoadClientCallbacks();
        unityWebView.loadURL("https://example.com/news");
        idle();
        assertTrue(unityMessages().contains("WebViewManager.OnURLChanged(https://example.com/news)"));
        // 100 is the progress of a finished load.
        assertTrue(unityMessages().contains("WebViewManager.OnProgressChanged(100)"));

        // Calls the client's error callback directly with a null request. The expected message
        // carries only the description.
        shadow.getWebViewClient().onReceivedError(webView(), null, new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertTrue(unityMessages().contains("WebViewManager.OnReceivedError(net::ERR_NAME_NOT_RESOLVED)"));
    }

    @Test
    public void settersAndNavigationReachTheView() {
        // Before init there is no view, and both return false.
        assertFalse(unityWebView.canGoBack());
        assertFalse(unityWebView.canGoForward());
        init();
        shadowOf(webView()).pushEntryToHistory("https://example.com/a");
        // Two history entries with the second current: canGoBack is expected true and canGoForward
        // false.
        shadowOf(webView()).pushEntryToHistory("https://example.com/b");
        // Arguments are left, top, right, bottom, in the order the asserts check.
        unityWebView.setMargin(1, 2, 3, 4);
        unityWebView.setVisibility(true);
        unityWebView.setBackground(true);
        unityWebView.goBack();
        unityWebView.goForward();
        unityWebView.reload();
        idle();

        WebView view = webView();
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(1, margins.leftMargin);
        assertEquals(2, margins.topMargin);
        assertEquals(3, margins.rightMargin);
        assertEquals(4, margins.bottomMargin);
        assertEquals(View.VISIBLE, view.getVisibility());
        // setBackground(true) makes the view white, in place of init's transparent background.
        assertEquals(Color.WHITE, shadowOf(view).getBackgroundColor());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertTrue(unityWebView.canGoBack());
        assertFalse(unityWebView.canGoForward());
    }

    @Test
    public void destroyRemovesTheViewUntilInitBuildsANewOne() {
        init();
        WebView first = webView();
        unityWebView.destroy();
        idle();
        // destroy leaves the layout with no WebView.
        assertNull(webView());

        unityWebView.loadURL("https://example.com/");
        unityWebView.setVisibility(true);
        idle();
        assertFalse(unityWebView.canGoBack());
        assertNull(shadowOf(first).getLastLoadedUrl());
        // After destroy, loadURL and setVisibility leave the old view alone: nothing loaded, still
        // GONE.
        assertEquals(View.GONE, first.getVisibility());

        init();
        // init after destroy builds a new WebView, not the old one.
        assertNotSame(first, webView());
    }
}
