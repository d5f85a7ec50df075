/*
 * Hosts a JavaScript-enabled WebView and, on each start, sends a push-messaging registration token
 * to a backend through Api_Calls. When started with the boolean extra "flag" set, it instead
 * reports the intent's "url" and "message" and then loads the link the server returns. File
 * downloads from the page go to the download listener. getDir first looks in ConstantValue.dirPath
 * for a file of the same name and opens it in MuPDFActivity; otherwise DownloadPDF streams the
 * file there with a progress overlay and opens it when done. myWebClient keeps the last non-pdf
 * page in urlReload, which the refresh button, the cancel button and the back key all read.
 */
package com.galdario.logistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdario.logistics.api_calls.Api_Calls;
import com.galdario.logistics.utils.ConstantValue;
import com.artifex.mupdf.MuPDFActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class WebviewActivity extends Activity {

	WebView webView;
	/**
	 * Names of files that DownloadPDF finished in this activity instance; onPostExecute only ever
	 * appends to it.
	 */
	ArrayList<String> pdfFileList = new ArrayList<String>();
	/**
	 * Static, so it holds the last URL given to the download listener across instances of this
	 * activity.
	 */
	public static String urlDownload = "";
	Button leftButton;
	Button rightButton;
	Button homePage;
	RelativeLayout topLayout;
	ProgressBar myProgressbar1, myProgressbar;
	public static final int CUSTOM_PROGRESS_DIALOG = 0;
	ProgressDialog pDialog;
	File outputFile;
	/**
	 * urlReload is the last page URL not ending in "pdf" (set in onPageStarted). valueNull is set
	 * by getDir to the name of a matching local file, or to "" when none matched; the listener
	 * starts a download only when it is "".
	 */
	String filename, urlReload = "", valueNull = "";
	boolean flag = false;
	/**
	 * The copy loop in DownloadPDF stops as soon as this is false; the shown code only ever sets
	 * it to true.
	 */
	boolean download = true;
	/**
	 * True from DownloadPDF.onPreExecute until the download ends, fails or is cancelled; while
	 * true, the back key is consumed without navigating.
	 */
	boolean downloadCancel = false;
	DownloadPDF downloadTask;
	RelativeLayout progressLayout;
	TextView loadingText;
	Button cancel_OF_AsyncTask;
	GoogleCloudMessaging gcm;
	ConnectivityManager connectivity_Manager;
	private Handler mhErrorLayoutHide = null;
	/**
	 * Both flags together decide in onPageFinished whether the error layout is hidden: only after
	 * a refresh press with no load error since.
	 */
	private boolean mbErrorOccured = false;
	private boolean mbReloadPressed = false;
	LinearLayout mlLayoutRequestError;
	Button refreshButton;
	Button reloadPage;
	String urls;
	String message;
	boolean urlCheck = false;
	ProgressBar myProgress;
	/**
	 * Query suffix that makes the back key close the activity instead of going back in history.
	 */
	String checked = "quit=1";

	@Override protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this precedes it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity_layout);
		gcm = GoogleCloudMessaging.getInstance(this);

		// GCM Notification
		flag = getIntent().getBooleanExtra("flag", false);
		// A notification launch reports its url and message and loads the server's reply; any
		// other launch registers the device token instead.
		if (flag) {
			urls = getIntent().getStringExtra("url");
			message = getIntent().getStringExtra("message");
			Send_Url_Id mSend_Url_Id = new Send_Url_Id();
			mSend_Url_Id.execute();
		} else {
			Send_Gcm_Id mSend_Gcm_Id = new Send_Gcm_Id();
			mSend_Gcm_Id.execute();
		}
		// connectivity_Manager
		connectivity_Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// ID's
		webView = (WebView) findViewById(R.id.webview);
		myProgressbar1 = (ProgressBar) findViewById(R.id.progressBar);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		loadingText = (TextView) findViewById(R.id.text_of_loading);
		cancel_OF_AsyncTask = (Button) findViewById(R.id.cancel_of_loading);
		myProgressbar1.setMax(100);

		// Enable JavaScript
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new myWebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.loadUrl("https://portal.example/");

		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		topLayout.setVisibility(View.GONE);
		mlLayoutRequestError = (LinearLayout) findViewById(R.id.lLayoutRequestError);

		mhErrorLayoutHide = getErrorLayoutHideHandler();
		refreshButton = (Button) findViewById(R.id.refresh_page);

		// Sets mbReloadPressed before reloading so the next onPageFinished hides the error layout.
		// Clearing mbErrorOccured right after loadUrl is still in time, because onReceivedError
		// for the new load runs later on this same thread.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mbReloadPressed = true;
				webView.loadUrl(urlReload);
				mbErrorOccured = false;
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@SuppressLint("NewApi")
			@Override public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.i("onDownloadStart", url + "contentDisposition: "
						+ contentDisposition + " " + userAgent + " " + mimetype);
				// progressBar1 is only looked up here, and DownloadPDF.onPreExecute uses
				// myProgressbar, so a download task relies on this listener having run first.
				myProgressbar = (ProgressBar) findViewById(R.id.progressBar1);
				myProgressbar.setProgress(0);
				myProgressbar.setSecondaryProgress(0);

				urlDownload = url;
				int lastSlashPos = urlDownload.lastIndexOf('/');
				String mFileName = lastSlashPos == -1 ? urlDownload : urlDownload.substring(lastSlashPos + 1);
				Log.i("mFileName", mFileName + "");

				// Opens an existing copy if one is found and sets valueNull, which decides the
				// next branch.
				getDir(mFileName);
				if (valueNull.equals("")) {
					Log.e("valueNull", " : " + valueNull);
					progressLayout.setVisibility(View.VISIBLE);

					// A fresh task each time; downloadTask always refers to the newest one, which
					// the copy loop and onCancelled check against.
					downloadTask = new DownloadPDF();
					downloadTask.execute(url, userAgent, contentDisposition);
					webView.setVisibility(View.GONE);
				}
			}
		});

		// Deletes the partial file, cancels the task and returns to the last page. If outputFile
		// is still null (the task has not set it yet), getPath throws, and the catch branch does
		// the same steps without deleting anything.
		cancel_OF_AsyncTask.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					Log.i("outputFile.getPath()", "" + outputFile.getPath());
					File file = new File(outputFile.getPath());
					file.delete();
					download = true;
					downloadTask.cancel(true);
					downloadCancel = false;
					progressLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(urlReload);

				} catch (Exception e) {
					Log.i("NullPointerException", "" + e.toString());
					download = true;
					downloadTask.cancel(true);
					downloadCancel = false;
					progressLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(urlReload);
				}
			}
		});

	}

	private void showErrorLayout() {
		mlLayoutRequestError.setVisibility(View.VISIBLE);
	}

	private void hideErrorLayout() {
		// The handler ignores the message code (10000) and hides the error layout 200 ms later.
		mhErrorLayoutHide.sendEmptyMessageDelayed(10000, 200);
	}

	/**
	 * A Handler built without a Looper binds to the calling thread; it is created in onCreate, so
	 * it runs on the UI thread where the view may be changed.
	 */
	private Handler getErrorLayoutHideHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				mlLayoutRequestError.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
	}

	@SuppressLint("ResourceAsColor") public void setValue(int progress) {
		this.myProgressbar1.setProgress(progress);
	}

	// this allows for using the back-button
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only while the WebView has history; otherwise it falls through to
		// onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			Log.i("onKeyDown", event.toString() + "");
			if (!downloadCancel) {
				String extension = urlReload.substring(urlReload.lastIndexOf("?") + 1);
				Log.i("extension", extension + "");
				if (checked.equals(extension)) {
					finish();
				} else {
					webView.goBack();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a non-cancelable horizontal progress dialog for id CUSTOM_PROGRESS_DIALOG; any other
	 * id returns null.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		switch (id) {
		case CUSTOM_PROGRESS_DIALOG:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Downloading  ");
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Takes the URL, user agent and content disposition; returns the saved file name, or null when
	 * the copy was incomplete.
	 */
	private class DownloadPDF extends AsyncTask<String, String, String> {

		@Override protected void onPreExecute() {
			loadingText.setText("Downloading.. 0%");
			myProgressbar.setSecondaryProgress(0);
			// Marks a download as running so the back key cannot navigate away mid-download.
			downloadCancel = true;
		}

		@SuppressWarnings("deprecation")
		@Override protected String doInBackground(String... sUrl) {
			try {
				URL url = new URL(sUrl[0]);
				String myURL = url.toString();
				filename = myURL.substring(myURL.lastIndexOf("/") + 1);

				// Creates the target directory on first use so the FileOutputStream below can
				// open.
				File myDir = new File(ConstantValue.dirPath);
				if (myDir.exists() == false) {
					myDir.mkdirs();
				}

				outputFile = new File(myDir, filename);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setInstanceFollowRedirects(true);
				connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				int lenghtOfFile = connection.getContentLength();
				Log.i("lenghtOfFile", lenghtOfFile + "");

				// download the file
				String Content = sUrl[2];
				Pattern p = Pattern.compile("\"([^\"]*)\"");
				Matcher m = p.matcher(Content);
				while (m.find()) {
				}

				InputStream input = new BufferedInputStream(connection.getInputStream());
				// Output stream
				OutputStream output = new FileOutputStream(outputFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count;

				// Copies in 1 KB chunks and checks for cancellation before each write; on cancel
				// it deletes the partial file and leaves the loop.
				while ((count = input.read(data)) != -1) {
					if (downloadTask.isCancelled() || download == false) {
						Log.e("FileOutputStream", "FileOutputStream");
						File file = new File(outputFile.getPath());
						file.delete();
						break;
					}
					total += count;
					// publishing the progress....
					if (lenghtOfFile > 0) {
						// Computes in long to avoid overflow: 512000 of 2048000 bytes gives 25.
						// Progress is only published when the length is known.
						publishProgress(("" + (int) ((total * 100) / lenghtOfFile)));
					}
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				// The copy counts as complete when the byte count matches the declared length, or
				// when no length was given. A cancel break also lands in the else branch, and
				// filename is set to null so onPostExecute opens nothing.
				if (total == lenghtOfFile || lenghtOfFile == -1) {
					Log.e("total", total + "");
					System.out.println("File downloaded");
				} else {
					System.out.println("File Not downloaded  ");
					// doInBackground runs on a worker thread, so the view change is posted to the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override public void run() {
							webView.setVisibility(View.VISIBLE);
						}
					});
					File file = new File(outputFile.getPath());
					file.delete();
					downloadCancel = false;
					filename = null;
				}

				connection.disconnect();

			} catch (MalformedURLException e) {
				Log.e("MalformedURLException", e.toString() + "");
				File file = new File(outputFile.getPath());
				file.delete();
				download = true;
				downloadTask.cancel(true);
				downloadCancel = false;
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOException", e.toString() + "");
				File file = new File(outputFile.getPath());
				file.delete();
				download = true;
				downloadTask.cancel(true);
				downloadCancel = false;
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("Exception", e.toString() + "");
				File file = new File(outputFile.getPath());
				file.delete();
				download = true;
				downloadTask.cancel(true);
				downloadCancel = false;
			}
			return filename;
		}

		protected void onProgressUpdate(String... progress) {
			myProgressbar.setProgress(Integer.parseInt(progress[0]));
			// The secondary bar runs 5 points ahead of the primary, as a buffered-look indicator.
			myProgressbar.setSecondaryProgress(Integer.parseInt(progress[0]) + 5);
			loadingText.setText("Downloading.. " + Integer.parseInt(progress[0]) + "%");
		}

		@Override protected void onCancelled(String result) {
			// A stale cancelled task could finish after a newer download started; only the current
			// task may hide the overlay.
			if (downloadTask == this) {
				progressLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The overlay is hidden in every case, but the file is opened only for a non-null name.
		 */
		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			if (result != null) {
				webView.setVisibility(View.VISIBLE);
				pdfFileList.add(result);
				URI uri = null;
				try {
					downloadCancel = false;
					// Spaces are escaped because java.net.URI rejects them: "/d/My File.pdf"
					// becomes "/d/My%20File.pdf".
					String escapedPath = outputFile.getPath().replace(" ", "%20");
					uri = new URI(escapedPath);
					Log.i("uri", uri.toString() + "");
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				Uri uri1 = Uri.parse(String.valueOf(uri));
				Log.i("uri1", uri1.toString() + "");
				Intent intent = new Intent(WebviewActivity.this,
						MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri1);
				startActivity(intent);
			}
		}
	}

	// this allows for using the back-button...
	@Override public void onBackPressed() {
		// Runs the default back handling and then finishes, so back with no WebView history closes
		// the activity.
		super.onBackPressed();
		finish();
		return;
	}

	/**
	 * Scans ConstantValue.dirPath for an exact name match. On a match it opens that file in
	 * MuPDFActivity and sets valueNull to its name; each non-matching entry resets valueNull to
	 * "". If the directory is missing, listFiles returns null and the caught exception leaves
	 * valueNull unchanged; an empty directory also leaves it unchanged.
	 */
	private void getDir(String path) {
		try {
			String dirPath = ConstantValue.dirPath;
			File f = new File(dirPath);
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				Log.d("Files", "FileName:" + files[i].getName());
				if (path.equals(files[i].getName())) {
					progressLayout.setVisibility(View.GONE);
					Log.e("Files", "FileName:" + files[i].length());
					valueNull = files[i].getName();
					URI uri;
					try {
						// Only the file name is escaped; dirPath is joined in front of it as is.
						String escapedName = files[i].getName().replace(" ", "%20");
						uri = new URI(escapedName);
						Log.i("getDir", uri.toString() + "");
						Uri uri1 = Uri.parse(dirPath + "/" + uri.toString());
						Log.i("getDir_Uri", uri1.toString() + "");
						Intent intent = new Intent(WebviewActivity.this, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri1);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					break;
				} else {
					valueNull = "";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feeds page-load progress to the top bar and handles requests to open new windows, which
	 * setSupportMultipleWindows enables.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@SuppressLint("ResourceAsColor") @Override
		public void onProgressChanged(WebView view, int progress) {
			setValue(progress);
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
				Message resultMsg) {
			Log.i("onCreateWindow", "onCreateWindow");

			// The new WebView is never shown. Its first navigation is sent to the system as
			// ACTION_VIEW, so pop-up links open in another app, and sending the transport back
			// completes the window request.
			WebView newWebView = new WebView(view.getContext());
			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("onCreateWindow", "onCreateWindow" + url);
					Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(mIntent);
					return true;
				}
			});

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// notification
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("reg_id", regId);
		editor.commit();
	}

	/**
	 * True only when Play Services reports SUCCESS; any other status blocks registration.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "" when no id has been stored yet, which triggers a new registration in Send_Gcm_Id.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("reg_id", "");
		Log.e("PAV App GCM", registrationId);
		if (registrationId.equals("")) {
			Log.i("PAV App GCM", "Registration not found.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences("user_credentials",
				Context.MODE_PRIVATE);
	}

	/**
	 * Reuses a stored id and registers only when none exists and Play Services is available. The
	 * id is stored even when registration threw, in which case it stays "". It is then sent to the
	 * backend in every case. The result is the HTTP status as text, or null without a response;
	 * the body is read but not used.
	 */
	public class Send_Gcm_Id extends AsyncTask<String, Integer, String> {

		@Override protected void onPreExecute() {
		}

		@Override protected String doInBackground(String... params) {
			Api_Calls send_gcm_id_api = new Api_Calls();
			String gcmResult = null;
			String regid = "";
			regid = getRegistrationId(WebviewActivity.this);
			if (regid.equals("") && checkPlayServices()) {
				try {
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					Log.i("register_Main_Activity_Operator:", regid + "");

				} catch (IOException ex) {
					ex.printStackTrace();
					Log.i("io exception while registering gcm_Main_Activity_Operator:", ex.toString());
				}
				storeRegistrationId(WebviewActivity.this, regid);
			}
			HttpResponse response = send_gcm_id_api.send_device_token(regid);
			if (response != null) {
				gcmResult = String.valueOf(response.getStatusLine().getStatusCode());
				StringBuilder builder = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"), 8000);
					String line;
					while ((line = reader.readLine()) != null) {
						Log.i("reading line", line);
						builder.append(line);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			return gcmResult;
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	public class Send_Url_Id extends AsyncTask<String, Integer, String> {

		@Override protected void onPreExecute() {
		}

		/**
		 * Sends the notification's message and url. The result starts as the HTTP status text and
		 * is replaced by the JSON field "url_link"; a body that fails to parse gives null, so
		 * nothing is loaded.
		 */
		@Override protected String doInBackground(String... params) {
			Api_Calls api_calls = new Api_Calls();
			String url_link = null;
			JSONObject jsonObject;
			HttpResponse response = api_calls.send_url_id(message, urls);

			if (response != null) {
				url_link = String.valueOf(response.getStatusLine().getStatusCode());
				StringBuilder builder = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"), 8000);
					String line;
					while ((line = reader.readLine()) != null) {
						Log.i("reading line", line);
						builder.append(line);
					}

					Log.i("result", builder.toString() + "");
					jsonObject = new JSONObject(builder.toString());
					url_link = jsonObject.getString("url_link");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					url_link = null;
					e.printStackTrace();
				}
			}

			return url_link;
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("onPostExecute", result + "");
				webView.loadUrl("https://" + result);
			}
		}
	}

	public class myWebClient extends WebViewClient {
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			myProgressbar1.setProgress(0);
			if (!url.substring(url.lastIndexOf(".") + 1).equals("pdf")) {
				urlReload = url;
				Log.i("onPageStarted", urlReload + "");
			}
		}

		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("shouldOverrideUrlLoading", url + "");
			// Every link is loaded in this same WebView, and returning true keeps the system from
			// opening a browser.
			view.loadUrl(url);
			return true;
		}

		@Override public void onPageFinished(WebView view, String url) {
			// The error layout is hidden only after a refresh press that finished with no error
			// since; a plain navigation leaves it as it is.
			if (mbErrorOccured == false && mbReloadPressed == true) {
				hideErrorLayout();
				mbReloadPressed = false;
			}
			Log.i("onPageFinished", "onPageFinished");
			super.onPageFinished(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Setting the flag keeps onPageFinished from hiding the layout that is shown next.
			mbErrorOccured = true;
			Log.i("onReceivedError", "onReceivedError");
			showErrorLayout();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
