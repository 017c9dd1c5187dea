/*
 * Lets Unity show one web page view over its own content. init builds a WebView inside a
 * full-screen FrameLayout, and the other methods load, move, show, navigate and remove it. Every
 * change is posted to the UI thread. Each method does nothing while the view is absent, either
 * before init's work has run or after destroy. Page progress, page starts and load errors go back
 * to Unity as messages to the WebViewManager object through Util.sendMessage. The layout is
 * static, so all instances share it, while each instance holds its own view.
 */
package welrenix.co.jp.unity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UnityWebView {
	
    // Webviewが乗っているframeLayout
	private static FrameLayout frameLayout = null;

	// WebView
    private WebView webView = null;
    
    // Webviewと各種機能メソッドを生成
    public void init(){

        // UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        // The null check runs on the UI thread, so repeated init calls still build only one view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    // Webviewを生成
                    webView = new WebView(activity);
                    
                    // Webviewの設定
                    webView.setVisibility(View.GONE);
                    webView.setFocusable(true);                        // フォーカスを有効に
                    webView.setFocusableInTouchMode(true);
                    // The background stays transparent until setBackground(true), so Unity's
                    // content shows behind the page.
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    /**
                     * WebView の設定
                     */
                    webView.setWebChromeClient(new WebChromeClient() {
                        // Progress arrives as a number from 0 to 100 and is sent to Unity as its
                        // decimal string.
                        @Override
                        public void onProgressChanged(WebView webview, int progress) {
                            // ページロードの経過をC#側へ送信する
                            Util.sendMessage("WebViewManager", "OnProgressChanged", String.valueOf(progress));
                        }
                    });
                    
                    webView.setWebViewClient(new WebViewClient() {
                        
                        @Override
                        public void onPageStarted(WebView view, String loadingUrl, Bitmap favicon) {
                            // Sends the URL to Unity each time a page load begins.
                            Util.sendMessage("WebViewManager", "OnURLChanged", loadingUrl);
                        }

                        // This overload exists from API 23, so older devices report no errors
                        // here. It may fire for any failed resource, not only the main page.
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // 読み込み失敗時にエラーを送信
                            Util.sendMessage("WebViewManager", "OnReceivedError", error.getDescription().toString());
                        }
                    });
                    
                    //region 設定
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setSupportZoom(false);
                    webSettings.setJavaScriptEnabled(true);

                    // These two settings exist from API 16. With both off, a page loaded from a
                    // file URL cannot read other files or origins.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                        webSettings.setAllowFileAccessFromFileURLs(false);
                    }
                    //endregion

                    // WebViewが乗るframelayoutを生成
                    if (frameLayout == null)
                    {
                        // The layout is created and added to the activity only once. Later init
                        // calls, even on other instances, add their views to this same layout.
                        frameLayout = new FrameLayout(activity);
                        activity.addContentView(frameLayout, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        frameLayout.setBackgroundColor(0x9d5a2);
                        frameLayout.setFocusable(true);                        // フォーカスを有効に
                        frameLayout.setFocusableInTouchMode(true);
                    }
                    //Viewをframelayoutに追加
                    frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
                    // Webviewをframelayout上に配置
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                    params.setMargins(0, 0, 0, 0);
                    // These zero-margin params replace the ones addView used, and setMargin later
                    // replaces them.
                    webView.setLayoutParams(params);
                }
            }
        });
        
    }

    /**
     * 指定URLページの読み込み
     * @param url URL
     */
    public void loadURL(final String url)
    {
        // UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        // Posts keep their order, so calling loadURL right after init on the same thread runs
        // after the view exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // WebViewに読み込ませたいWebページのURLを指定する
                    webView.loadUrl(url);
                }
            }
        });
    }
    
    /**
     * Webviewの破棄
     */
    public void destroy(){
        Activity activity = UnityPlayer.currentActivity;
        // The layout stays attached for the next init. removeAllViews takes every child off it,
        // including any other instance's view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // Webviewの削除
                    frameLayout.removeAllViews();
                    // destroy frees the WebView, and setting the field to null turns the other
                    // methods into no-ops.
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }
    
    /**
     * Webviewの位置を変化させる
     * @param left 左余白
     * @param top 上余白
     * @param right 右余白
     * @param bottom 下余白
     */
    public void setMargin(final int left, final int top, final int right, final int bottom){
    	 // The params are built on the calling thread and applied on the UI thread. Margins are
    	 // pixels inside the full-screen layout, so setMargin(0, 100, 0, 0) leaves the top 100
    	 // pixels uncovered.
    	 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
         params.setMargins(left, top, right, bottom);
         //UI スレッドに対して実行します。
         Activity activity = UnityPlayer.currentActivity;
         activity.runOnUiThread(new Runnable() {
             public void run() {
                 if (webView != null) {
                     webView.setLayoutParams(params);
                 }
             }
         });
    }
    
    /**
     * Webviewの表示可能フラグ
     * @param active true 有効: false 無効
     */
    public void setVisibility(final boolean active){
        //UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    if (active) {
                        webView.setVisibility(View.VISIBLE);
                        // Focus lets key and text input reach the page.
                        webView.requestFocus();
                    } else {
                        webView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * WebviewのBGカラーフラグ
     * @param active true 有効: false 無効
     */
    public void setBackground(final boolean active){
        //UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    if (active) {
                        // White hides Unity's content behind the page, and transparent lets it
                        // show through.
                        webView.setBackgroundColor(Color.WHITE);
                    } else {
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
    }

    /**
     * Goバック
     */
    public void goBack(){
        //UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // With no earlier page in the history this has no effect; goForward behaves
                    // the same way.
                    webView.goBack();
                }
            }
        });
    }
    
    /**
     * Goフォーワード
     */
    public void goForward(){
        //UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.goForward();
                }
            }
        });
    }
    
    /**
     * A WebView may only be used on the UI thread, so the answer is read there and waited for.
     */
    private boolean readOnUiThread(Callable<Boolean> read) {
    	// When called on the UI thread, runOnUiThread runs the task at once, so get returns
    	// without waiting. From any other thread, get blocks until the UI thread has run the task.
    	FutureTask<Boolean> task = new FutureTask<Boolean>(read);
    	UnityPlayer.currentActivity.runOnUiThread(task);
    	try {
    		return task.get();
    	} catch (Exception e) {
    		// An interruption, or a failure inside the task, is rethrown as an unchecked
    		// exception.
    		throw new RuntimeException(e);
    	}
    }

    /**
     * Web History 戻り可否判定
     *
     * @return true 有効: false 無効
     */
    public boolean canGoBack() {
    	return readOnUiThread(new Callable<Boolean>() {
    		@Override
    		public Boolean call() {
    			// A missing view reads as false rather than failing.
    			return (webView == null) ? false : webView.canGoBack();
    		}
    	});
    }
    
    /**
     * Web History 進み可否判定
     *
     * @return true 有効: false 無効
     */
    public boolean canGoForward() {
    	return readOnUiThread(new Callable<Boolean>() {
    		@Override
    		public Boolean call() {
    			return (webView == null) ? false : webView.canGoForward();
    		}
    	});
    }
    
    /**
     * 再読み込み
     */
    public void reload(){
        //UI スレッドに対して実行します。
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }
}
