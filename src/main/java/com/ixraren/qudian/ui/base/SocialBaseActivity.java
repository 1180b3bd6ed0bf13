/*
 * Runs a third-party sign-in inside a WebView and reads the result from a redirect. A subclass
 * supplies the start URL and the menu type. Each URL the page navigates to is loaded in the same
 * view until one begins with callBackUrl. The part after that prefix is parsed into a token, user
 * id, rookie flag and error. An accepted login stores the id and token and opens ChoicesActivity
 * for rookies or VisionActivity otherwise; any other outcome reports the reason, shows a toast and
 * finishes.
 */
package com.ixraren.qudian.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.ui.login.ChoicesActivity;
import com.ixraren.qudian.ui.vision.VisionActivity;
import com.ixraren.qudian.utils.CommonUtils;
import com.ixraren.qudian.utils.UMengUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class SocialBaseActivity extends BackBaseActivity {
		
	private View progressView;
	/**
	 * UriUtils.AccountVisionHost followed by oob.api#, so the parameters arrive after the '#'.
	 */
	private String callBackUrl;
	
	@Override
	protected int getContentResId() {
		return R.layout.activity_thirdsocial;
	}
	
	protected abstract String getSocailUrl();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		UMengUtils.onEvent(this, "LoginBegin", getMenuType().toString());
		
		callBackUrl = String.format("%soob.api#", UriUtils.AccountVisionHost);
		progressView = findViewById(R.id.vision_login_weibo_progressbar);
		WebView socialView = (WebView)findViewById(R.id.vision_login_weibo_webview);
		socialView.getSettings().setJavaScriptEnabled(true);
		socialView.setWebViewClient(socialWebViewClient);
		socialView.loadUrl(getSocailUrl());
	}
	
	protected abstract MenuInfo.MenuType getMenuType();
	
	/**
	 * The progress bar shows from the start of each page load until that page finishes.
	 */
	private WebViewClient socialWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressView.setVisibility(View.GONE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("social auth", url);
			if (url.startsWith(callBackUrl)) {
				String userId = null,error = null,accessToken = null;
				boolean rookie = false;
				// For example, the prefix followed by access_token=T&user_id=42&rookie=1 leaves
				// access_token=T&user_id=42&rookie=1, which splits into three entries giving token
				// T, user 42 and rookie true.
				url = url.replace(callBackUrl, "");
				String[] params = url.split("&");
				if(params!=null && params.length>0){
					for (String string : params) {
						if(!TextUtils.isEmpty(string) && string.indexOf("=")>-1){
							// An entry with nothing after '=' still gives an empty value.
							String[] pars = string.split("=", -1);
							if(pars[0].equalsIgnoreCase("access_token")){
								// The token is stored only once the login is accepted below.
								accessToken = pars[1];
							}
							else if(pars[0].equalsIgnoreCase("user_id")){
								Log.i("user_id", pars[1]);
								userId = pars[1];
							} 
							else if(pars[0].equalsIgnoreCase("rookie")){
								// Only the presence of rookie counts; its value is logged but not
								// read, so rookie=0 also sets the flag.
								Log.i("rookie", pars[1]);									
								rookie=true;
							} 
							else if(pars[0].equalsIgnoreCase("error")){									
								Log.i("error", pars[1]);
								try {
									// The error text arrives URL-encoded, so %20 or + becomes a
									// space.
									error = URLDecoder.decode(pars[1],"UTF-8");
								} catch (UnsupportedEncodingException e) {
									error = getString(R.string.vision_login_fail);
								}
							}
						}
					}
				}
				String oldUserId = UserIdFactory.getInstace().getValue(SocialBaseActivity.this);
				// Fails when no user_id or no token came back.
				if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)){
					//failed					
				}
				else{
					// Accepted when no user was stored before or the same user signs in again; a
					// different stored user leads to the vision_login_logined message.
					if(TextUtils.isEmpty(oldUserId) || userId.equals(oldUserId)){
						//success
						UMengUtils.onEvent(SocialBaseActivity.this, "LoginEnd", "social", getMenuType().toString(), "result", "succeed");
						UserIdFactory.getInstace().setValue(SocialBaseActivity.this, userId);										
						AccessTokenFactory.getInstace().setValue(SocialBaseActivity.this, accessToken);
						if(rookie){
							startActivity(new Intent(SocialBaseActivity.this, ChoicesActivity.class));
						}
						else{
							startActivity(new Intent(SocialBaseActivity.this, VisionActivity.class));
						}
						finish();
						return true;
					}
					else{
						error = SocialBaseActivity.this.getString(R.string.vision_login_logined);
					}
				}
				// Every failure path reports, shows a toast and still returns RESULT_OK. Without a
				// reason from the callback, the general login failure is shown.
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.vision_login_fail);
				}
				UMengUtils.onEvent(SocialBaseActivity.this, "LoginEnd", "social", getMenuType().toString(), "result", "failed", "reason", error);
				CommonUtils.showToast(SocialBaseActivity.this,error);	
				SocialBaseActivity.this.setResult(Activity.RESULT_OK,SocialBaseActivity.this.getIntent());
				SocialBaseActivity.this.finish();
				return true;
			}
			// Any other URL, including the subclass's sign-in pages, is loaded in this view rather
			// than handed to an outside browser.
			view.loadUrl(url);
			return true;
		}
	};
}
