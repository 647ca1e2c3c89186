/*
 * Downloads an APK from a set URL on a background thread into a fixed file on external storage,
 * showing percent progress, then opens the package installer. The worker thread reports through
 * mHandler messages, which run on the looper of the thread that built the dialog. The worker also
 * shares the progress, mSavePath and cancelUpdate fields with the rest of the dialog. Callers set
 * the URL with setUrl before show(boolean), which resets progress and starts a new download thread
 * on each call. Dismissing the dialog raises cancelUpdate, ending the loop after its current
 * chunk, and each outcome reaches an optional DownloadListener.
 */
package com.torronor.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.global.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新资料的dialog
 */
public class DownloadDialog extends Dialog {

	private View v;
	private ProgressBar loadPro;
	private TextView contentTxt;
	private Context context;
	/**
	 * Percent written by the worker thread and read by the handler when a LOADING message arrives.
	 */
	private int progress;
	private String mSavePath;
	/**
	 * Set by dismiss and checked by the worker after each chunk is written.
	 */
	private boolean cancelUpdate;
	private String url;
	private DownloadListener downloadListener;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case Constant.LoadState.LOADING:
				// 设置进度条位置
				System.out.println("当前更新进度：" + progress);
				contentTxt.setText(progress+"%");
				loadPro.setProgress(progress);
				break;
			case Constant.LoadState.FINISH:
				// 安装文件
				installApk();
				break;
			case Constant.LoadState.FAIL:
				if(downloadListener!=null){
					downloadListener.onDownloadFail();
				}
				break;
			case Constant.LoadState.NOT_SDCARD:
				if (downloadListener != null) {
					downloadListener.onNotFindSDcard();
				}
				break;
			case Constant.LoadState.CANNEL:
				if (downloadListener != null) {
					downloadListener.onDownloadCancel();
				}
				break;
			default:
				break;
			}
		};
	};
	private Runnable download = new Runnable() {

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {

				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// Files go into a suixingzhuan folder at the root of external storage;
					// installApk rebuilds the same path from mSavePath.
					mSavePath = sdpath + "suixingzhuan";
					URL url2 = new URL(url);
					// 创建连接
					conn = (HttpURLConnection) url2
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only this one directory level, which is enough here
						// because its parent is the storage root.
						file.mkdir();
					}

					fos = new FileOutputStream(mSavePath +  "/suixingzhuan.apk");
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// Math.max keeps the end-of-stream -1 from lowering the byte count.
						count += Math.max(numread, 0);
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(Constant.LoadState.LOADING);
						// A read of zero or fewer bytes marks the end of the stream; the FINISH
						// message makes the handler call installApk.
						if (numread <= 0) {
							// 下载完成 - 将下载好的apk文件安装
							mHandler.sendEmptyMessage(Constant.LoadState.FINISH);
							// 下载完成就跳出循环！
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					// Reached when a cancel ended the loop; the bytes written so far stay in the
					// file.
					if (cancelUpdate) {
						mHandler.sendEmptyMessage(Constant.LoadState.CANNEL);
					}
				} else {
					mHandler.sendEmptyMessage(Constant.LoadState.NOT_SDCARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constant.LoadState.FAIL);

			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constant.LoadState.FAIL);
			} finally {
				// Each stream is null-checked because a failure can come before it was opened; the
				// connection is released after both are closed.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView(context);
	}

	public DownloadDialog(Context context) {
		this(context, R.style.myDialog);
	}

	private void initView(Context context) {

		v = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);

		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Lookup goes through the dialog itself, which works only because setContentView has
		// already run.
		contentTxt = (TextView) findViewById(R.id.dialog_content_txt);
		loadPro = (ProgressBar) findViewById(R.id.load_pro);
		loadPro.setProgress(0);

	}

	public void setMsg(String msg) {
		contentTxt.setText(msg);
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The flag decides whether the back key may close the dialog; any close goes through dismiss
	 * and so stops the download.
	 */
	public void show(boolean Cancel){
		setCancelable(Cancel);
		cancelUpdate = false;
		progress=0;
		contentTxt.setText("0%");
		loadPro.setProgress(0);
		
		// Each call starts a separate thread; an earlier one stops only when dismiss sets
		// cancelUpdate.
		new Thread(download).start();
		show();
	}

	@Override
	public void dismiss() {
		// Setting the flag here means every close path, user or code, ends the worker loop.
		cancelUpdate = true;// 点击取消就不下载了.
		super.dismiss();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, "suixingzhuan.apk");
		if (apkfile.exists()) {
			if (downloadListener != null) {
				downloadListener.onDownloadComplete();
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}
	
	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
	/**
	 * Callbacks arrive on the handler's thread, one per outcome of a download.
	 */
	public interface DownloadListener{
		public void onNotFindSDcard();
		public void onDownloadCancel();
		public void onDownloadComplete();
		public void onDownloadFail();
	}
}
