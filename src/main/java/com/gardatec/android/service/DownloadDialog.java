/*
 * Downloads one file over HTTP on a background AsyncTask, shows its progress in a dialog built
 * entirely in code, and opens the saved file as an Android package when the download finishes.
 * onCreate builds the views and starts the first DownloadAsyncTask. doInBackground chooses a
 * proxy, streams the response into a file and reports through publishProgress; the errorCode in
 * ProgressData decides what onProgressUpdate shows. Error codes decrement the shared
 * mRetryDownloadTimes and, while it stays above zero, restart the download by clicking the retry
 * button from code. onPostExecute runs chmod on the saved path, fires an ACTION_VIEW intent for it
 * and dismisses the dialog.
 */
package com.gardatec.android.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadDialog extends Dialog {
	
	/**
	 * Attempts per round: the counter starts at 3, and each error takes it to 2, then 1, then 0. A
	 * retry starts at 2 and at 1, so a round makes three attempts before the final failure text
	 * appears.
	 */
	private static final int RETRY_TIMES = 3;

	private static final int K = 1024;

	/**
	 * 1,048,576 bytes; onProgressUpdate uses it as the MB threshold, and the default download size
	 * is built from it.
	 */
	private static final int M = K * K;

	/**
	 * Set in onCreate before the first task starts; detectProxy, the cache-directory fallback and
	 * onPostExecute read it from the task.
	 */
	protected Context mContext;
	
	/**
	 * Kept on the dialog rather than on the task, so the count survives the retry handler
	 * replacing the task with a new one.
	 */
	protected int mRetryDownloadTimes = RETRY_TIMES;

	private Button mRetryBtn;

	private Button mCancelBtn;

	private DownloadAsyncTask mDownloadAsyncTask;

	private String mDownloadURL;

	private TextView mDowloadHint;

	private ProgressBar mProgress;

	private TextView mProgressPercent;

	private TextView mProgressNumber;

	private TextView mDownloadResult;

	private LinearLayout mDownloadInfoLayout;

	/**
	 * When non-null, it is passed as the second execute argument and used as the target directory;
	 * when null, the directory is chosen by free space.
	 */
	private String mFileDir;

	private final NumberFormat mPercentNumberFormat = NumberFormat.getPercentInstance();

	/**
	 * Shows at most two decimals and no trailing zeros, e.g. 1.50 becomes "1.5".
	 */
	private final DecimalFormat mMyDecimalFormat = new DecimalFormat("###.##");

	public DownloadDialog(Context context) {
		super(context);

	}

	

	/**
	 * Constructors only store their arguments; nothing is downloaded until onCreate runs, when the
	 * dialog is first shown.
	 */
	public DownloadDialog(Context context, String downloadURL) {
		super(context);
		mDownloadURL = downloadURL;
	}

	public DownloadDialog(Context context, String downloadURL, String fileDir) {
		super(context);
		mDownloadURL = downloadURL;
		mFileDir = fileDir;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which comes later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 创建UI
		LinearLayout layout_all = new LinearLayout(getContext());
		layout_all.setOrientation(LinearLayout.VERTICAL);
		layout_all.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		{
			mDowloadHint = new TextView(getContext());
			mDowloadHint.setPadding(10, 10, 0, 0);
			mDowloadHint.setText("正在获取下载文件大小，请稍候...");
			layout_all.addView(mDowloadHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		}
		{
			mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			mProgress.setIndeterminate(false);
			// A maximum of 100 lets onProgressUpdate set whole percentages directly.
			mProgress.setMax(100);
			mProgress.setPadding(10, 0, 10, 0);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 10, 0, 0);
			lp.gravity = Gravity.CENTER;
			mProgress.setLayoutParams(lp);
			layout_all.addView(mProgress);
			// 加一条下载进度
			{
				// progress percent
				mDownloadInfoLayout = new LinearLayout(getContext());
				mProgressPercent = new TextView(getContext());
				mProgressPercent.setPadding(10, 0, 0, 0);
				mProgressPercent.setText("0%");
				mDownloadInfoLayout.addView(mProgressPercent, new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));

				// progress num
				mProgressNumber = new TextView(getContext());
				LayoutParams lp_progress_number = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_progress_number.setMargins(60, 0, 0, 0);
				mDownloadInfoLayout.addView(mProgressNumber, lp_progress_number);

				layout_all.addView(mDownloadInfoLayout, lp);
			}
			mDownloadResult = new TextView(getContext());
			mDownloadResult.setText("很抱歉下载失败，请检查网络后重新下载");
			LayoutParams lp_result = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp_result.setMargins(20, 10, 0, 0);
			// Stays hidden until an error code reaches onProgressUpdate.
			mDownloadResult.setVisibility(View.GONE);
			layout_all.addView(mDownloadResult, lp_result);
		}
		LinearLayout button_layout = new LinearLayout(getContext());
		button_layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		button_layout.setPadding(10, 10, 10, 5);

		// 加个重新下载按钮
		{
			mRetryBtn = new Button(getContext());
			mRetryBtn.setText("重新下载");
			mRetryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Restores the initial UI, then replaces the running task. onProgressUpdate
					// also runs this handler through performClick for automatic retries.
					mDowloadHint.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.VISIBLE);
					mDownloadInfoLayout.setVisibility(View.VISIBLE);
					mDownloadResult.setVisibility(View.GONE);
					mDowloadHint.setText("正在获取下载文件大小，请稍候...");
					mProgress.setProgress(0);
					mProgressPercent.setText("0%");
					mProgressNumber.setText("");
					// 取消当前任务，再启动新的下载任务
					mDownloadAsyncTask.cancel(true);
					if (mFileDir != null) {
						mDownloadAsyncTask = new DownloadAsyncTask();
						mDownloadAsyncTask.execute(mDownloadURL, mFileDir);
					} else {
						mDownloadAsyncTask = new DownloadAsyncTask();
						mDownloadAsyncTask.execute(mDownloadURL);
					}

				}
			});
		}
		{
			mCancelBtn = new Button(getContext());
			mCancelBtn.setText("取消");
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancelling the task first means AsyncTask calls onCancelled instead of
					// onPostExecute, so no install intent fires after the user closes the dialog.
					mDownloadAsyncTask.cancel(true);
					cancel();
				}
			});
		}
		LayoutParams lp_btn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		lp_btn.gravity = Gravity.CENTER;
		button_layout.addView(mRetryBtn, lp_btn);
		button_layout.addView(mCancelBtn, lp_btn);
		layout_all.addView(button_layout);
		setContentView(layout_all);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mContext = getContext();
		// doInBackground treats the second argument as optional, so the task is started with one
		// or two strings.
		if (mFileDir != null) {
			mDownloadAsyncTask = new DownloadAsyncTask();
			mDownloadAsyncTask.execute(mDownloadURL, mFileDir);
		} else {
			mDownloadAsyncTask = new DownloadAsyncTask();
			mDownloadAsyncTask.execute(mDownloadURL);
		}

	}

	private class DownloadAsyncTask extends AsyncTask<String, ProgressData, String> {

		/**
		 * Codes carried in ProgressData.errorCode and switched on in onProgressUpdate.
		 */
		static final int ERROR_CODE_OK = 0;
		static final int ERROR_CODE_IO_EXCEPTION = 1;
		static final int ERROR_CODE_SOCKET_TIMEOUT = 2;
		
		/**
		 * 2 × 1,048,576 + 300 = 2,097,452 bytes, used as the total when the response has no
		 * Content-Length.
		 */
		final int DEFAULT_DOWNLOAD_SIZE = 2 * M + 300;

		/**
		 * Progress is published only after at least 2,048 new bytes, which is about every second
		 * 1,024-byte read.
		 */
		final int PROGRESS_THRESHOLD = 2 * K;

		private static final int HTTP_CONNECTIONTIMEOUT = 15000;

		private static final int HTTP_SOTIMEOUT = HTTP_CONNECTIONTIMEOUT;

		/**
		 * Returns the system default proxy only when Wi-Fi is not usable. Usable means enabled
		 * with a non-zero IP address, and any exception while checking counts as not usable.
		 * Returns null when no default host is set.
		 */
		private HttpHost detectProxy() {
			HttpHost proxy = null; // 代理服务器对象

			// 取得默认代理服务器地址和端口
			String proxyHost = Proxy.getDefaultHost();

			int port = Proxy.getDefaultPort();
			// 通过是否WIFI和是否有IP地址(WIFI状态下可能出现连接上了但是又出现拿不到IP)一起过滤
			boolean isWifiValid = false;
			try {
				if(mContext != null){
					WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null && wifiManager.isWifiEnabled()) {
						// An IP of 0 means Wi-Fi reports a connection but has no address yet.
						isWifiValid = wifiManager.getConnectionInfo().getIpAddress() != 0;
					}
				}
			} catch (Exception e) {

			}
			// 如果在WIFI状态，则不用代理
			if (!isWifiValid && proxyHost != null) { // 根据代理服务器是否为null判断
				proxy = new HttpHost(proxyHost, port); // 创建代理服务器实例
			}
			return proxy;
		}

		/**
		 * Builds a client with 15-second connect and read timeouts that follows redirects.
		 */
		private HttpClient createHttpClient() {
			// 创建连接参数
			HttpParams httpParams = new BasicHttpParams();

			// 设置连接超时15秒和socket数据等待超时15秒和重定向检查
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, HTTP_SOTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);
			DefaultHttpClient httpClient = null;
			try {
				// 为了防止遇到运行期异常，包括UnsupportedSchemeException等等，所以将整段代码包在try块里
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

				// 因为采用了SingleClientConnManager而非
				// ThreadSafeClientConnManager，所以该httpClient只能用于一个线程
				SingleClientConnManager manager = new SingleClientConnManager(httpParams, schemeRegistry);
				// 创建HttpClient实例
				httpClient = new DefaultHttpClient(manager, httpParams);
			} catch (Exception e) {
				// 出现异常时使用默认的连接管理器
				httpClient = new DefaultHttpClient(httpParams);
			}
			return httpClient;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@SuppressWarnings("resource")
		@Override
		protected String doInBackground(String... params) {
			// One ProgressData instance is reused for every publish in this task.
			ProgressData progressData = new ProgressData(0, DEFAULT_DOWNLOAD_SIZE, ERROR_CODE_OK);
			int STREAM_BUFFER_SIZE = K;
			String downloadURLStr = params[0];
			String downloadFileDir = null;
			if (params.length > 1) {
				downloadFileDir = params[1];
			}
			HttpClient http_client = null;
			HttpResponse http_resp = null;
			HttpGet get_request = null;
			InputStream inStream = null;
			FileOutputStream fos = null;
			HttpHost proxty = detectProxy();

			String path = null;
			// Keeps the leading slash, e.g. ".../dl/app.apk" gives "/app.apk", so it can be
			// appended straight to a directory path.
			String filename = downloadURLStr.substring(downloadURLStr.lastIndexOf("/"));
			try {
				http_client = createHttpClient();
				if (proxty != null) {
					http_client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxty);
				}
				get_request = new HttpGet(downloadURLStr);
				// Asks for an uncompressed body, so the bytes counted and written match
				// Content-Length and the file is saved as served.
				get_request.setHeader("Accept-Encoding", "identity");
				if (proxty != null) {
					// Only when a proxy is used, the request carries the target host in
					// X-Online-Host and a fixed User-Agent.
					get_request.addHeader("X-Online-Host", get_request.getURI().getHost());
					get_request
							.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; PPC Mac OS X; U; en) Opera 8.0");
				}

				http_resp = http_client.execute(get_request);

				int statusCode = http_resp.getStatusLine().getStatusCode();
				// 判断联网状况
				if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					Header typeHeader = http_resp.getFirstHeader("Content-Type");
					// A Content-Type containing "wap.wml" past its first character is rejected as
					// an I/O error before any file is created.
					if (typeHeader != null && typeHeader.getValue() != null
							&& typeHeader.getValue().indexOf("wap.wml") > 0) {
						Log.d("DownloadDialog", "cmwap wap.wml content-type found");
						progressData.errorCode = ERROR_CODE_IO_EXCEPTION;
						publishProgress(progressData);
						// The error is published before cancelling. The retry logic in
						// onProgressUpdate still runs, while cancellation keeps the null result
						// away from onPostExecute.
						this.cancel(true);
						return null;
					}
					HttpEntity entity = http_resp.getEntity();
					inStream = entity.getContent();
					if (inStream == null) {
						progressData.errorCode = ERROR_CODE_IO_EXCEPTION;
						publishProgress(progressData);
						this.cancel(true);
						return null;
					}
					long fileSize = entity.getContentLength();
					Log.d("DownloadDialog", "mProxty =" + proxty);
					Log.d("DownloadDialog", "mFileSize = " + fileSize);

					// Unknown lengths (-1) or zero are replaced by the default, so percentages
					// always have a positive denominator.
					if (fileSize <= 0) {// 没有返回Content-Length时使用默认大小
						fileSize = DEFAULT_DOWNLOAD_SIZE;
					}
					{
						String finalFileDirStr = "";
						// Add application folder with filename as final
						// destination file path/name
						if (downloadFileDir != null) {
							finalFileDirStr = downloadFileDir;
							File dir = new File(finalFileDirStr);
							dir.mkdirs();
						} else if (isEnoughSpaceInSDcard(fileSize)) {// 如果sd卡空间足够，用sd卡
							finalFileDirStr = Environment.getExternalStorageDirectory().getAbsolutePath();
						} else {
							// 不够则用内存
							finalFileDirStr = mContext.getCacheDir().getAbsolutePath();
						}

						path = finalFileDirStr + filename;
						File file = new File(path);
						// sometimes file is directory, so remove them
						if (file.exists() || file.isDirectory()) {
							file.delete();
						}
						// On failure it tries once more with a fixed prefix. substring(1) drops
						// the filename's leading slash because the prefix supplies its own. If the
						// file still cannot be opened, FileOutputStream throws an IOException that
						// the catch below handles.
						if (!file.createNewFile()) {
							// rename file since fail to create file
							// on SDcard
							path = finalFileDirStr + "/TenpayPrefix" + filename.substring(1);
							file = new File(path);
							file.createNewFile();
						}
						Log.d("DownloadDialog", "file path= " + path);
						fos = new FileOutputStream(file);
					}

					int len = 0;
					byte[] temp = new byte[STREAM_BUFFER_SIZE];
					long downloadSize = 0;
					long lastTimeDownloadedSize = 0;
					// set begin state, the progress will be 0%
					progressData.setData(downloadSize, fileSize, ERROR_CODE_OK);
					publishProgress(progressData);
					// Stops on cancellation or when read returns -1 at the end of the stream.
					while (!this.isCancelled() && (len = inStream.read(temp)) > 0) {
						fos.write(temp, 0, len);
						downloadSize += len;
						if (downloadSize - lastTimeDownloadedSize >= PROGRESS_THRESHOLD) {
							// Using max(fileSize, downloadSize) keeps the percentage at or below
							// 100% when the body outgrows the announced or default size. For
							// example, with the default 2,097,452 and a 3 MB body, the total
							// follows the bytes received.
							progressData.setData(downloadSize, Math.max(fileSize, downloadSize), ERROR_CODE_OK);
							publishProgress(progressData);
							lastTimeDownloadedSize = downloadSize;
						}
					}
					// Closing and nulling here keeps the finally block from closing these streams
					// again.
					if (fos != null) {
						fos.close();
						fos = null;
					}
					if (inStream != null) {
						inStream.close();
						inStream = null;
					}
					// If the loop ended by cancellation, AsyncTask hands this value to onCancelled
					// rather than onPostExecute, so no install starts.
					return path;
				} else {
					progressData.errorCode = ERROR_CODE_IO_EXCEPTION;
					publishProgress(progressData);
					this.cancel(true);
					return null;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				path = null;
				progressData.errorCode = ERROR_CODE_SOCKET_TIMEOUT;
				publishProgress(progressData);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				path = null;
				progressData.errorCode = ERROR_CODE_SOCKET_TIMEOUT;
				publishProgress(progressData);
			} catch (SocketException e) {
				e.printStackTrace();
				path = null;
				progressData.errorCode = ERROR_CODE_SOCKET_TIMEOUT;
				publishProgress(progressData);
			} catch (IOException e) {
				e.printStackTrace();
				path = null;
				progressData.errorCode = ERROR_CODE_IO_EXCEPTION;
				publishProgress(progressData);
			} finally {
				// Runs on every exit: it shuts down the connection manager and closes any stream
				// left open by an early return or an exception.
				if (http_client != null) {
					http_client.getConnectionManager().shutdown();
				}
				try {
					if (fos != null) {
						fos.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				} catch (IOException e) {
					// nothing to do
				}
			}
			// Reached only after a caught exception, when path is null.
			return path;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(ProgressData... values) {
			super.onProgressUpdate(values);
			ProgressData progress = values[0];

			switch (progress.errorCode) {
			case ERROR_CODE_OK:
				int sizeUnit;
				String sizeUnitStr;
				mDowloadHint.setText("正在下载，请稍候...");
				mDownloadInfoLayout.setVisibility(View.VISIBLE);
				mDownloadResult.setVisibility(View.GONE);
				// Totals above 1 MiB are shown in MB. For example, 1,048,576 of 2,097,452 bytes
				// gives "1MB/2MB"; the ratio 0.49993 sets the bar to 49 and the text to "50%".
				if (progress.totalSize > M) {
					sizeUnit = M;
					sizeUnitStr = "MB";
				} else {
					sizeUnit = K;
					sizeUnitStr = "KB";
				}
				double total = (double) progress.totalSize / sizeUnit;
				double download = (double) progress.downloadSize / sizeUnit;
				double precent = (double) progress.downloadSize / progress.totalSize;
				mProgress.setProgress((int) (precent * 100));
				mProgressNumber.setText(mMyDecimalFormat.format(download) + sizeUnitStr + "/"
						+ mMyDecimalFormat.format(total) + sizeUnitStr);
				mProgressPercent.setText(mPercentNumberFormat.format(precent));
				break;
			case ERROR_CODE_IO_EXCEPTION:
				mDownloadInfoLayout.setVisibility(View.GONE);
				mDownloadResult.setVisibility(View.VISIBLE);
				mDownloadResult.setText("下载出现异常，正在重试...");
				// 最多尝试三次
				mRetryDownloadTimes--;
				if(mRetryDownloadTimes > 0){
					mDowloadHint.setText("正在获取下载文件大小，请稍候...");
					// performClick runs the retry handler right away on the UI thread. It cancels
					// this task and starts a fresh one with the same arguments.
					mRetryBtn.performClick();
				}else{
					mDowloadHint.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
					mDownloadInfoLayout.setVisibility(View.GONE);
					mDownloadResult.setVisibility(View.VISIBLE);
					mDownloadResult.setText("很抱歉下载失败，请检查网络后重新下载。");
					// Resets the counter so that a manual retry gets a full round of three
					// attempts.
					mRetryDownloadTimes = RETRY_TIMES;
				}
				
				break;
			case ERROR_CODE_SOCKET_TIMEOUT:
				mDownloadInfoLayout.setVisibility(View.GONE);
				mDownloadResult.setVisibility(View.VISIBLE);
				mDownloadResult.setText("网络连接超时，正在重试...");
				// 最多尝试三次
				mRetryDownloadTimes--;
				if(mRetryDownloadTimes > 0){
					mDowloadHint.setText("正在获取下载文件大小，请稍候...");
					mRetryBtn.performClick();
				}else{
					mDowloadHint.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
					mDownloadInfoLayout.setVisibility(View.GONE);
					mDownloadResult.setVisibility(View.VISIBLE);
					mDownloadResult.setText("很抱歉下载失败，请检查网络后重新下载。");
					mRetryDownloadTimes = RETRY_TIMES;
				}
				break;
			default:
				break;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result means the download failed; onProgressUpdate has already shown
			// the error state.
			if (result == null || result.length() == 0) {
				return;
			}
			// Makes the file readable by others, so the activity that handles the intent can read
			// it even from the private cache directory.
			chmod("644", result);
			File appFile = new File(result);
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
			dismiss();
		}

	}

	/**
	 * Runs the chmod command and waits for it to exit. The exit status is not checked, and
	 * exceptions are only printed. Runtime.exec splits the command on whitespace, so a path
	 * containing spaces would be split into separate arguments.
	 */
	public void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process pr;
			pr = runtime.exec(command);
			pr.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param size
	 *            the size of the file
	 * @return true if sdcard is mounted and enough space for the file is
	 *         available false otherwise
	 */
	public boolean isEnoughSpaceInSDcard(long size) {
		String status = Environment.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED.equals(status)) {
			return false;
		}
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs s = null;
		try {
			s = new StatFs(sdcard);
			long blockSize = s.getBlockSize();
			long blockCount = s.getAvailableBlocks();
			// Free bytes are block size times available blocks, and they must exceed size
			// strictly. For example, 4,096 × 500 = 2,048,000 is less than 2,097,452, so the
			// default size falls back to the cache directory.
			long availCount = blockSize * blockCount;
			if (availCount > size) {
				return true;
			}
		} catch (RuntimeException e) {
			return false;
		}
		return false;
	}

	/**
	 * Mutable holder that carries the byte counts and errorCode from doInBackground to
	 * onProgressUpdate.
	 */
	private class ProgressData {
		long downloadSize;

		long totalSize;

		int errorCode;

		ProgressData(long downloadSize, long totalSize, int errorCode) {
			this.downloadSize = downloadSize;
			this.totalSize = totalSize;
			this.errorCode = errorCode;
		}

		/**
		 * Overwrites all three fields at once so that one publish never mixes old and new values.
		 */
		void setData(long downloadSize, long totalSize, int errorCode) {
			this.downloadSize = downloadSize;
			this.totalSize = totalSize;
			this.errorCode = errorCode;
		}
	}
}
