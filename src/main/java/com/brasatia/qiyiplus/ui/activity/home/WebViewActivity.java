/*
 * Opens the address passed in the "url" extra inside a WebView, with the "tit" extra as the header
 * title. initView normalizes the address. onResume applies the settings, clients and download
 * listener, and loads the page only if nothing is loaded yet. Both the back key and onClick step
 * back through the WebView history before finishing. Downloads started by the page go to
 * ApkDownloader, and a new one is refused while ApkDownloader.isDownloading reports one running.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.ApkDownloader;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.view.MyProgressBar;
import com.brasatia.qiyiplus.ui.view.TitleView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private MyProgressBar progressBar;
	private TextView htmlContentText;
	private String url;
	private String title;
	private TitleView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initLayout(Bundle savedInstanceState) {

		setContentView(R.layout.web_project);
	}
	
	
	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		htmlContentText = (TextView) findViewById(R.id.htmlcontent);
		titleView = (TitleView) findViewById(R.id.web_include);


		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("tit");
		if (url != null && url.indexOf(":") < 0) {
			url = "http://" + url;
		}
		// With no url, only a toast is shown and the progress bar hidden; the header title is not
		// set in that case.
		if (url == null) {
			ToastHelper.startShortToast("没有网址", this);
			progressBar.setVisibility(View.GONE);

		} else {
			titleView.setHeadWrbView(this, title);
		}


	}
	
	@Override
	public void initData() {

	}
	
	@Override
	public void processingLogic() {

	}
	
	String emptyText = "";

	@Override
	protected void onResume() {
		super.onResume();
		// These settings and both clients are reapplied on every resume, not just the first one.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//取消缓存
		webView.setDownloadListener(new ApkDownloadListener());
		// The getUrl check stops a return to this screen from reloading the start address, which
		// would discard the pages visited so far.
		if (webView.getUrl() == null) {
			webView.loadUrl(url);
		}
		// Every link is loaded in this same WebView, and returning true marks the navigation as
		// handled here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress below 100 shows the bar with that value; exactly 100 hides it.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
					progressBar.setProgress(newProgress);// 设置进度值
				}

			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent
	// event)方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches: it walks the WebView history first and
		// finishes only when there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();// 返回上一页面
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Applies the same back behaviour as the back key in onKeyDown.
		if (webView.canGoBack()) {
			webView.goBack();// 返回上一页面
		} else {
			finish();
		}

	}
	/**
	 * 监听网页中的文件下载，未在下载时开始下载
	 *
	 */
	private class ApkDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// If a download is already running, only a toast is shown. Otherwise the page's
			// download url is passed to a new ApkDownloader together with two fixed strings.
			if (!ApkDownloader.isDownloading(WebViewActivity.this)) {
				Toast.makeText(WebViewActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
				ApkDownloader downloader = new ApkDownloader(WebViewActivity.this, url, "企翼＋", "版本升级");
				downloader.execute();
			} else {
				Toast.makeText(WebViewActivity.this, "已在下载中", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
