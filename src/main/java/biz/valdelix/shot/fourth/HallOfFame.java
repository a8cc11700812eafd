/*
 * Shows a hall-of-fame web page in a WebView with JavaScript enabled, reports load progress in the
 * window's progress bar and toasts load errors. URLs that start with the page's address load
 * inside the view; any other URL is handed to an ACTION_VIEW intent.
 */
package biz.valdelix.shot.fourth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.openfeint.api.R;

public class HallOfFame extends Activity {
	
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.halloffame);
		setTitle(getString(R.string.hof));

		
		
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		final Activity fame=this;
		 webview.setWebChromeClient(new WebChromeClient() {
		    
			 
			 
			 public void onProgressChanged(WebView view, int progress) {
		       
		      	// WebView progress runs from 0 to 100, while the window progress runs from 0 to
		      	// 10000, so 50 becomes 5000.
		      	fame.setProgress(progress * 100);
		          
		         
		      }
		    });
		
		webview.setWebViewClient(new HelloWebViewClient() {
		    
		    public void onReceivedError(WebView view, int errorCode,
		    String description, String failingUrl) {
		    	 Toast.makeText(fame, "Oh no! " + description,Toast.LENGTH_SHORT).show();
		    }
		    });

		
		
		
		webview.loadUrl("http://www.game-server.example/shot/third/halloffame.jsp");
	}

		
	private class HelloWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	// A prefix match keeps query-string variants of the page inside the view; returning true in
	// both branches stops the WebView's default loading.
	if (!url.startsWith("http://www.game-server.example/shot/third/halloffame.jsp")){
	    	 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	 startActivity(i);
	    }else{
	    	view.loadUrl(url);
	    }

	return true;
	}
	}
	
	
	}
