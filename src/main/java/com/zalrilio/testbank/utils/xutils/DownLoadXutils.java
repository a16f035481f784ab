/*
 * Downloads files over xUtils HTTP into local paths and post-processes them: zip packages are
 * checked against a SHA-256 signature text file stored beside them and then unpacked, and
 * downloaded server signature files are compared with the local copy. Results go back to the
 * caller through a Handler (what codes 0, 1, 8, 9 and 10) and a SharedPreferences "is_downloading"
 * flag, while progress text reaches the dialog through QrProgressDialog.mHandler. All state is
 * static: the last started request, the reported total size, the out-of-space flag and the list of
 * active requests, so every download shares it. The next Runnable lets a caller start a second
 * download only after the first succeeds.
 */
package com.zalrilio.testbank.utils.xutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrilio.testbank.personal.i.MyRequestCallBack;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.LogUtil;
import com.zalrilio.testbank.utils.LogUtils;
import com.zalrilio.testbank.utils.PathUtils;
import com.zalrilio.testbank.utils.QrProgressDialog;
import com.zalrilio.testbank.utils.SpUtils;
import com.zalrilio.testbank.utils.ToastUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.Zip4jUtil;
import com.zalrilio.testbank.utils.aes.SHA256;
import com.zalrilio.testbank.utils.net.TokenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Xutils下载
 */
public class DownLoadXutils {
	/**
	 * Created lazily by getInstance; every other field is static and shared by all callers,
	 * whether or not they use the instance.
	 */
	private static DownLoadXutils downLoadXutils;
	private static String tag = "DownLoadXutils";
	/**
	 * Most recently started request from either download method; onLoading cancels the request
	 * held here when space runs out, and onStarted registers it.
	 */
	private static Cancelable cancelable;
	public static long totSize = 0;
	/**
	 * Set when free space is not more than three times the reported size; onError reads it to
	 * choose its message, and only a later onLoading with enough space clears it.
	 */
	public static boolean isNOSpace = false;
	/**
	 * Requests are added in onStarted and removed in onSuccess, so removeAllDownload cancels
	 * whatever is still listed.
	 */
	private static List<Cancelable> downloadList = new ArrayList<Cancelable>();

	private DownLoadXutils() {

	}

	/**
	 * Synchronized so two first calls on different threads cannot create two instances.
	 */
	public static synchronized DownLoadXutils getInstance() {
		if (downLoadXutils == null) {
			downLoadXutils = new DownLoadXutils();
		}
		return downLoadXutils;
	}

	private static void addDownLoad(Cancelable cancelable) {
		if (cancelable != null) {
			downloadList.add(cancelable);
		}
	}

	private static void removeDownLoad(Cancelable cancelable) {
		if (cancelable != null && downloadList != null
				&& downloadList.contains(cancelable)) {
			downloadList.remove(cancelable);
		}
	}

	/**
	 * 取消所有下载
	 */
	public void removeAllDownload() {
		// Cancels every listed request and then empties the list; requests started through
		// downloadFile are never added, so they are not cancelled here.
		if (downloadList != null) {
			for (Cancelable cancelable : downloadList) {
				if (cancelable != null) {
					cancelable.cancel();
				}
			}
			downloadList.clear();
		}
	}

	public void downloadFile(final String path, String resoucePath,
			MyRequestCallBack<File> callBack) {

		// If the target already exists and a callback is given, isExisted reports it with no
		// request; with a null callback an existing file is downloaded again.
		File f = new File(resoucePath);
		// 文件已存在
		if (f.exists() && callBack != null) {
			callBack.isExisted(path);
		} else {
			// 文件不存在则下载
			RequestParams requestParams = new RequestParams(path);// 这里传入地址
			requestParams.setSaveFilePath(resoucePath);
			// 自动为文件命名
			requestParams.setAutoRename(true);
			// Resume is off, so each download starts from the first byte; the handle goes into the
			// shared cancelable field but not into the download list.
			requestParams.setAutoResume(false);
			cancelable = x.http().get(requestParams, callBack);
		}

	}

	/**
	 * 资源下载
	 *
	 * @param context
	 * @param absPath 资源下载地址
	 */
	public static Cancelable downLoad(final Context context, final String absPath,
			final String path,final SharedPreferences sp, final String grade, final String volume,final int widthScreen, final Handler handler, final boolean source, final String unit) {
		// Same download with no follow-up action after success.
		return downLoad(context, absPath, path, sp, grade, volume, widthScreen, handler, source, unit, null);
	}

	/**
	 * @param next 下载成功后执行，如签名文件到达后再下载压缩包
	 */
	@SuppressWarnings("deprecation")
	public static Cancelable downLoad(final Context context, final String absPath,
			final String path,final SharedPreferences sp, final String grade, final String volume,final int widthScreen, final Handler handler, final boolean source, final String unit, final Runnable next) {
		RequestParams requestParams = new RequestParams(absPath);// 这里传入地址
		requestParams.setUseCookie(true);// 设置是否使用 cookie
		// The saved token is sent as a cookie header; the response is saved to path and the
		// connection times out after 30 s.
		requestParams.addHeader("Cookie","token="+ TokenManager.getToken(context));//添加头
		requestParams.setSaveFilePath(path);
		// 自动为文件命名
		requestParams.setAutoRename(true);
		requestParams.setConnectTimeout(30000);
		// The one-element array lets the anonymous callback read its own request handle, which is
		// only assigned after get returns.
		final Cancelable[] request = new Cancelable[1];
		request[0] = cancelable = x.http().get(requestParams,
				new Callback.ProgressCallback<File>() {
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
						// Message 1 tells the caller the download ended without success; the
						// dialog and busy flag are cleared the same way as in onError.
						handler.sendEmptyMessage(1);
						QrProgressDialog.removeProgressDialog(context);
						SpUtils.putStringValue(sp, "is_downloading", "false");
					}

					@Override
					public void onError(Throwable ex, boolean arg1) {// 下载失败
						// Lack of space takes priority over the exception type; an HttpException
						// is reported as no content for this unit, any other error as a
						// retry-later failure.
						if(isNOSpace){
							Toast.makeText(context, "下载失败！手机存储空间不足，清理存储空间后重新下载。", Toast.LENGTH_SHORT).show();
						}else{
							if(ex instanceof HttpException){
								LogUtil.e("kestrel", "error"+ex.toString());
								ToastUtils.showShortToast(context, "本单元暂无相关内容");
							}else{
								LogUtil.e(tag, ex.toString());
								Toast.makeText(context, "下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
						handler.sendEmptyMessage(1);
						QrProgressDialog.removeProgressDialog(context);
						SpUtils.putStringValue(sp, "is_downloading", "false");
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(File result) {// 下载成功
						boolean isSuccess = false;
						// Unregistering first keeps removeAllDownload from cancelling a request
						// that has already finished.
						removeDownLoad(request[0]);// 移除记录，保证全部取消时数据准确
						if(path.contains("unit1")){
							FileUtils.deleteDirectory(context,
									"unit1/YCT");
						}
						/**处理xutils下载返回的zip包*/
						if(absPath.contains(".zip")){
							handleZip(result, isSuccess, path, source, context, sp, grade, volume, handler, unit);
						}
						// A server signature file is compared with the local one: message 9 when
						// they differ or either cannot be read, 10 when equal; the downloaded
						// server copy is then deleted.
						if(path.contains("server")&&path.contains(".txt")){
							/**********比较签名*********/
							if (!isEqualTxtFile(context,grade,volume,handler, unit)) {//签名不同
								Message digestMsg = handler.obtainMessage();
								digestMsg.what= 9;
								handler.sendMessage(digestMsg);
							}else {
								Message digestMsg = handler.obtainMessage();
								digestMsg.what= 10;
								handler.sendMessage(digestMsg);
							}
							result.delete();//删除下载的服务器签名文件
							
						}
						// The busy flag is cleared before next runs, so a download chained by next
						// can set it again.
						SpUtils.putStringValue(sp, "is_downloading", "false");
						if (next != null) {
							next.run();
						}
					}

					@Override
					public void onWaiting() {
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isDownloading) {
						totSize = total;
						// Needs more than three times the total free: a 100 MB download requires
						// over 300 MB available, otherwise the request is cancelled.
						if (PathUtils.getSDAvailaleSize(context) > totSize+totSize*2) {
							isNOSpace = false;
                            double curr = current;
                            double tot = total;
                            // The percentage is rounded to a whole number: 512 of 2048 bytes gives
                            // 25.0, formatted as "25".
                            double per = (curr / tot) * 100;
                            final String p = new DecimalFormat("#").format(per);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Message message = QrProgressDialog.mHandler.obtainMessage();
                                    message.what = 0;
                                    message.obj = "正在下载资源..." + p + "%";
                                    // 延迟一秒更新进度
                                    if (!path.contains(".txt")) {
                                        QrProgressDialog.mHandler.sendMessageDelayed(message, 1000);
                                    }
                                    // The busy flag turns false only when the text reads exactly
                                    // 100%; any lower percentage keeps it true.
                                    if (message.obj.equals("正在下载资源...100%")) {
                                        SpUtils.putStringValue(sp, "is_downloading", "false");
                                    } else {
                                        SpUtils.putStringValue(sp, "is_downloading", "true");
                                    }
								}
							};
                            if (sp.getString("isHandlerMsg", "").equals("false")) {
                                QrProgressDialog.mHandler
                                        .removeCallbacks(runnable);
								}
                            QrProgressDialog.mHandler.post(runnable);
							// A total of -1 closes the progress dialog straight away.
							if (total==-1) {
								QrProgressDialog.removeProgressDialog(context);
							}
						}else {
							isNOSpace = true;
							// Cancels the request held in the shared cancelable field, after which
							// onError sees isNOSpace set.
							cancelable.cancel();
							Toast.makeText(context, "手机存储空间不足，清理存储空间后重新下载。", Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onStarted() {
						LogUtils.io(tag, "正在连接...");
						/**显示进度条**/
						if(absPath.contains(".zip")){
							QrProgressDialog.showDialog(context,
									"正在下载资源...", handler);
						}

						SpUtils.putStringValue(sp, "is_downloading", "true");
						// By the time the request starts, the shared field holds the handle
						// returned by get, which is what gets registered.
						addDownLoad(cancelable);// 开始下载时添加记录，保证下载/暂停/取消数据准确
					}

				});
		
		// Returns the shared field, which get has just set to this request's handle.
		return cancelable;

	}

    private static File privateFilePath(Context context) {
        File file;
        // The app-specific external folder is preferred; when getExternalFilesDir returns null,
        // the same folder name under the external storage root is used.
        file = context.getExternalFilesDir("/Resouse");
        if (file == null) {
            File externalStorageDirectory = Environment
                    .getExternalStorageDirectory();
            return new File(externalStorageDirectory.getAbsolutePath(),
                    "/Resouse");
        }
        return file;
    }

    /**
	 * 判断下载的zip文件的SHA256与签名文件内容是否相同
	 */
	private static boolean isNormalFile(Context context, String grade, String volume,
                                        String unit) {
		boolean isNormalFile = false;
		try {
			// The zip and its signature sit side by side as <folder>/<grade catalogue>/<unit>.zip
			// and <unit>.txt.
			String Path = privateFilePath(context).getPath();
            String catalogue = Utils.getGradeInfo(grade, volume);
            String sdTxtPath = Path + File.separator
                    + catalogue + File.separator + unit + ".txt";
            String signature = readTxtContent(sdTxtPath);
            String sdZipPath = Path + File.separator
                    + catalogue + File.separator + unit + ".zip";
            File file = new File(sdZipPath);
            String fileSignature = SHA256.getFileSHA256(file);
            // Both sides are trimmed so trailing whitespace in the text file does not cause a
            // mismatch; a missing signature file gives null, the trim throws, and the catch
            // returns false.
            boolean equals = TextUtils.equals(fileSignature.trim().toString(), signature
                    .trim().toString());
            if (equals) {
                isNormalFile = true;
            }
            LogUtil.e(tag, "fileSignature:" + fileSignature + "\n"+ "signature:" + signature);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNormalFile;
    }

    // 只读取文件的前1024个字节
    private static String readTxtContent(String path) {
        // Reads once, up to 1024 bytes, so longer files are cut short; bytes are decoded with the
        // platform default charset, and null is returned when the file is missing or reading
        // fails.
        byte[] Buffer = new byte[1024];
        File file = new File(path);
        FileInputStream in = null;
        ByteArrayOutputStream outputStream = null;
        int len;
        try {
            in = new FileInputStream(file);
            len = in.read(Buffer);
            outputStream = new ByteArrayOutputStream();
            outputStream.write(Buffer, 0, len);
            return new String(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 判断之前的status文件与之后的status文件是否相同
     * @return
     */
    public static Boolean isEqualTxtFile(Context context, String grade, String volume, Handler handler, String unit) {
        // Compares the local <unit>.txt with the downloaded server<unit>.txt in the same folder;
        // any exception, including a null read, yields false, so the Boolean is never null.
        boolean isEqualFile = false;
        try {
            String Path = privateFilePath(context).getPath();
            String catalogue = Utils.getGradeInfo(grade, volume);
            String sdTxtPath = Path +"/"+ catalogue + "/" + unit + ".txt";
            String signature = readTxtContent(sdTxtPath);
            String sdFwqPath = Path + "/" + catalogue + "/" + "server" + unit + ".txt";
            String fileSignature = readTxtContent(sdFwqPath);
            boolean equals = TextUtils.equals(fileSignature.trim().toString(),
                    signature.trim().toString());
            if(equals){
                isEqualFile = true;
            }
            LogUtil.e(tag, "fileSignature:"+fileSignature+"\n"+"signature:"+signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEqualFile;
    }

	private static void handleZip(File result, boolean isSuccess, String path,
                                  boolean source, Context context, SharedPreferences sp, String grade,
                                  String volume, Handler handler, String unit) {
        try {
            // Unzips only when the zip's SHA-256 matches the stored signature; otherwise message 8
            // carries the zip path back to the caller and the file is left in place.
            if (isNormalFile(context, grade, volume, unit)) {
                File[] filess = Zip4jUtil.unzip(path, source);

                // An empty file list from unzip counts as failure even though no exception was
                // thrown.
                if (filess.length > 0) {
                    Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show();
                    isSuccess = true;
                } else {
                    LogUtils.io(tag, "解压文件失败！");
                    Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
                    isSuccess = false;
                }
            }else{
                Message digestMsg = handler.obtainMessage();
                digestMsg.obj = path;
                digestMsg.what= 8;//签名不一致
                handler.sendMessage(digestMsg);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            try{
                /**解压失败后关闭进度条，不超过1MB的压缩文件视为身份过期并删除*/
                if (result.exists() && result.length() <= 1024 * 1024) {
                    Toast.makeText(context, "用户身份过期，请重新登录！", Toast.LENGTH_SHORT).show();
                    result.delete();
                    QrProgressDialog.removeProgressDialog(context);
                }else{
                    Toast.makeText(context, "下载的压缩文件不合法，可能被损坏。", Toast.LENGTH_SHORT).show();
                    QrProgressDialog.removeProgressDialog(context);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        finally {
            // Only a successful unzip stores grade and volume and sends message 0; source chooses
            // immediate deletion over deletion at JVM exit, and the dialog is closed only when the
            // archive still exists.
            if (isSuccess) {
                File deZipFile = new File(path);// 删除压缩文件
                if(deZipFile.exists()){
                    if(source){
                        deZipFile.delete();
                    }else{
                        deZipFile.deleteOnExit();
                    }
                    QrProgressDialog.removeProgressDialog(context);
                }
                SpUtils.putStringValue(sp, "bookGrade", grade);
                SpUtils.putStringValue(sp, "bookVolume", volume);
                Message digestMsg = handler.obtainMessage();
                digestMsg.what= 0;
                handler.sendMessage(digestMsg);
            }
        }
    }

}
