/*
 * Manages the app's resource tree on external storage. It resolves and creates the resource root,
 * which is the app-specific Resouse folder, optionally narrowed by the grade and volume saved in
 * the config preferences. It also resolves the cache root (CachResouse), checks whether unit
 * folders exist or hold files, deletes files and trees, and starts unit downloads. The download
 * methods derive a remote URL and matching local zip, txt and extracted-folder paths from one unit
 * name, skip work when the extracted folder already exists, and chain the zip fetch behind the txt
 * fetch through DownLoadXutils. When the app-specific directory is unavailable, privateFilePath
 * and getCachFileDir fall back to folders at the storage root.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.utils.data.ContextUtils;
import com.zalrilio.testbank.utils.data.TextbookEnum;
import com.zalrilio.testbank.utils.xutils.DownLoadXutils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	public static final int TYPE_IAMGE = 0;
	public static final int TYPE_FILE = 1;

	/**
	 * Computed once, when the class is initialized, by createSDCardDir. That call reaches
	 * StartApp.getInstance() through getCachFileDir, so the application instance has to exist
	 * before FileUtils is first touched. If storage was not mounted at that moment, this holds the
	 * not-mounted message text instead of a path, and createFile then builds its paths under that
	 * text.
	 */
	public static final String SDPath = createSDCardDir();

	/**
	 * Running byte total filled by getFiles. Because getFiles adds to it instead of returning a
	 * fresh sum, callers must zero it before each measurement, as isExsist does for each unit.
	 */
	static double size = 0.0;

	/**
	 * 获取文件路径
	 * 
	 * @param fileType
	 *            文件类型 (图片images，文件files)
	 * @param rootName
	 *            根目录名
	 * @return 文件路径
	 */
	public static String getFilePath(int fileType, String rootName) {

		// Builds the path under the root of shared external storage; e.g. getFilePath(TYPE_IAMGE,
		// "abc") yields <storage>/abc/images, and TYPE_FILE yields <storage>/abc/files.
		File rootFile = new File(Environment.getExternalStorageDirectory(),
				rootName);

		String path = "";

		// 设置子目录
		String childName = "";

		switch (fileType) {
		case TYPE_FILE:
			childName = "files";
			break;
		case TYPE_IAMGE:
			childName = "images";
			break;
		default:
			break;
		}
		// Any other type leaves childName empty, so the root folder itself is created and
		// returned. The result of mkdirs is not checked, so a path is returned even if creation
		// failed.
		if (TextUtils.isEmpty(childName)) {
			// 子目录不存在则创建目录
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}

			path = rootFile.getAbsolutePath();
		} else {
			File f = new File(rootFile, childName);
			// 子目录不存在则创建目录
			if (!f.exists()) {
				f.mkdirs();
			}
			path = f.getAbsolutePath();
		}

		return path;
	}

	/**
	 * Walks the tree depth first, adding each plain file's length to the static size. The
	 * recursive results are discarded because every level adds into the same field, and the value
	 * returned is the running total, not just this folder's share.
	 */
	private static double getFiles(String realpath) {
		File root = new File(realpath);
		if (!root.exists())
			return size;

		File[] files = root.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				getFiles(file.getAbsolutePath()); // 如果还有目录就递归
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * 保证每个远程资源单元对应的本地目录
	 * 
	 * @param context
	 * @param units
	 *            (list 单元ID 或者单元标题)
	 * @return 是否对等
	 */
	public static boolean isExsist(final Context context, List<String> units) {
		// A null or empty unit list counts as matching, so nothing needs fetching.
		if (units == null || units.size() == 0) {
			return true;
		}
		boolean isExsist = true;
		// Units are looked up under the grade-and-volume resource folder, so the answer depends on
		// the bookGrade and bookVolume stored at call time.
		String SDPath = FileUtils.createSDCardResouseDir(context);
		for (String unit : units) {
			File unitFile = new File(SDPath + "/" + unit);
			// 每个单元重新统计大小
			size = 0.0;
			// A unit passes only if it is an existing directory whose files total more than zero
			// bytes. The loop stops at the first unit that fails; e.g. for units [a, b] where b
			// holds no bytes, the result is false.
			if (unitFile.isDirectory() && unitFile.exists()) {
				if (getFiles(SDPath + "/" + unit) != 0) {
					continue;
				} else {
					isExsist = false;
					break;
				}
			} else {

				isExsist = false;
				break;
			}
		}
		return isExsist;
	}

	// 检测文件是否存在
	public static boolean fileIsExists(String strFile) {
		// Any exception while probing the path is reported as the file not existing.
		try {
			if (strFile != null) {
				File f = new File(strFile);
				if (!f.exists()) {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据文件名删除文件
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static void delete(String fileName) {

		// File.delete only removes a file or an empty directory, so use deleteDir for a tree; the
		// result of delete is ignored.
		File file = new File(fileName);

		if (file.exists()) {

			file.delete();

		}

	}

	/**
	 * 根据名称删除资源目录下的文件夹
	 * 
	 * @param fileName
	 *            文件夹名
	 */
	public static void deleteDirectory(Context context, String fileName) {

		String dirPath = FileUtils.createSDCardResouseDir(context) + File.separator
				+ fileName;
		File dir = new File(dirPath);
		// 如果dir对应的文件不存在，则退出
		if (!dir.exists()) {
			return;
		}
		deleteDir(dir);

	}

	/**
	 * Deletes the children before the folder itself, because File.delete refuses non-empty
	 * directories. It returns false at the first child that cannot be removed, leaving the
	 * remaining siblings and all ancestors in place. A missing path also yields false, since
	 * delete fails on it.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// 递归删除目录中的子目录下
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Returns the resource root for the current book: privateFilePath plus bookGrade and
	 * bookVolume joined with no separator, used only when both are set. For example, "g3" and "v1"
	 * give <Resouse>/g3v1; if either is empty, the plain Resouse folder is used. The folder is
	 * created if missing. When storage is not mounted, the result is a message string, not a path.
	 */
	public static String createSDCardResouseDir(Context context) {
		String resouseDir = null;

		if ("mounted".equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = privateFilePath(context);

			SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			String bookGrade = sp.getString("bookGrade", "");
			String bookVolume = sp.getString("bookVolume", "");
			String gradeInfo = bookGrade + bookVolume;
			if (TextUtils.isEmpty(bookGrade) || TextUtils.isEmpty(bookVolume)) {
				resouseDir = sdcardDir.getPath();
			} else {
				resouseDir = sdcardDir.getPath() + File.separator + gradeInfo;
			}

			File pathDir = new File(resouseDir);

			if (!pathDir.exists()) {
				pathDir.mkdirs();
			}
		} else {
			resouseDir = "sd卡不存在！";
		}

		return resouseDir;
	}

	/**
	 * 创建文件的目录
	 */
	public static File createFileDir() {

		File sdcardDir = null;

		// Unlike createSDCardResouseDir(Context), this ignores the saved grade and volume and
		// returns the bare Resouse folder, or null when storage is not mounted.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			sdcardDir = privateFilePath(StartApp.getInstance()
					.getApplicationContext());

			if (!sdcardDir.exists()) {
				sdcardDir.mkdirs();
			}

		} else {
			return null;
		}

		return sdcardDir;
	}

	/**
	 * 删除外存Resouse和CachResouse中的内容
	 */
	public static void deleteOutFile() {
		// The out_file_delete flag makes this a one-time cleanup: once the flag is true, the
		// method does nothing.
		boolean outFileDelete = ContextUtils.getBoolean("out_file_delete",
				false);
		if (!outFileDelete) {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				// 外存中的资源目录
				String resouse = Environment.getExternalStorageDirectory()
						.getAbsoluteFile() + "/Resouse";
				// 外存中的缓存目录
				String cacheResouse = Environment.getExternalStorageDirectory()
						.getAbsoluteFile() + "/CachResouse";
				File resouseFile = new File(resouse);
				File cacheResouseFile = new File(cacheResouse);
				FileUtils.deleteDir(cacheResouseFile);
				// Only the result of deleting Resouse is stored. If that tree could not be fully
				// removed, the flag stays false and the cleanup runs again on the next call; the
				// CachResouse result is not kept.
				boolean isReDelete = FileUtils.deleteDir(resouseFile);
				ContextUtils.putValue("out_file_delete", isReDelete);
			} else {
				// With no mounted storage the flag is set to true anyway, so the cleanup is never
				// attempted again.
				ContextUtils.putValue("out_file_delete", true);
			}

		}

	}

	/**
	 * 获取资源文件的目录
	 */
	public static File getFileDir() {

		File sdcardDir = null;

		// There is no mount check and no creation here; the folder is returned as resolved, even
		// if it does not exist yet.
		sdcardDir = privateFilePath(StartApp.getInstance()
				.getApplicationContext());

		return sdcardDir;
	}

	/**
	 * 获取缓存文件目录
	 * 
	 * @return
	 */
	public static File getCachFileDir() {
		File sdcardDir = null;
		sdcardDir = StartApp.getInstance().getApplicationContext()
				.getExternalFilesDir("/CachResouse");
		// getExternalFilesDir returns null when shared storage is unavailable, so the fallback is
		// a CachResouse folder directly under the storage root; it is not created here.
		if (sdcardDir == null) {
			sdcardDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "/CachResouse");
		}
		return sdcardDir;
	}

	/**
	 * 转移到外面卡后的路径
	 */
	private static File privateFilePath(Context context) {
		File sdcardDir = null;
		sdcardDir = context.getExternalFilesDir("/Resouse");
		// Same fallback as getCachFileDir, but for the Resouse folder; neither branch creates
		// anything.
		if (sdcardDir == null) {
			sdcardDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "/Resouse");
			return sdcardDir;
		} else {
			return sdcardDir;
		}
	}

	public static boolean isSDExist() {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves through the no-argument createSDCardResouseDir, so the base is the bare Resouse
	 * folder. The unit is then placed under the segment returned by ContextUtils.getGradeValume.
	 */
	public static String getSDpath(Context context, String unitResouse) {
		String SDPath = createSDCardResouseDir();

		String path = SDPath + File.separator + ContextUtils.getGradeValume()
				+ File.separator + unitResouse;
		return path;
	}

	/**
	 * 判断是否需要下载 true 文件不存在 false 文件存在
	 * 
	 * @param context
	 * @param cateLogue
	 * @return
	 */
	public static boolean isNeedDownload(Context context, String cateLogue) {
		// Reports a download as needed whenever <Resouse>/<grade-volume segment>/<cateLogue> is
		// absent. Only existence is checked, so an empty folder counts as present.
		String path = privateFilePath(context).getPath();

		String sdPath = path + File.separator
				+ ContextUtils.getGradeValume() + File.separator + cateLogue;

		File sdFile = new File(sdPath);
		if (sdFile.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same check, but the middle segment is the given txtBookId instead of the stored grade-volume
	 * value.
	 */
	public static boolean isNeedDownload(Context context, String txtBookId,
			String cateLogue) {
		String path = privateFilePath(context).getPath();
		String sdPath = path + File.separator + txtBookId + File.separator
				+ cateLogue;
		File sdFile = new File(sdPath);
		if (sdFile.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The remote base is BASE_RESOURCE_URL plus down/ or vclass/, then the
	 * ContextUtils.getGradeValume segment. So cateLogue "unit2" fetches
	 * .../down/<segment>/unit2.zip and unit2.txt. The local copies go to the current resource root
	 * as unit2.zip and unit2.txt, with unit2 as the extracted folder.
	 */
	public static void doDownLoad(Context mContext, Handler mHandler,
			String cateLogue, int locaVirsion, boolean isVclass) {
		ArrayList<String> resounseFolder = new ArrayList<String>();
		SharedPreferences sp = mContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String catalogue = ContextUtils.getGradeValume();
		String downLoadUrl = StartApp.BASE_RESOURCE_URL;
		if (!isVclass) {
			downLoadUrl += "down/";
		} else {
			downLoadUrl += "vclass/";
		}
		// 远程资源的路径文件
		String resounsePath = downLoadUrl + catalogue + File.separator
				+ cateLogue + ".zip";
		String resounseUrl = downLoadUrl + catalogue + File.separator
				+ cateLogue + ".txt";

		// 创建sd卡文件夹
		String path = createSDCardResouseDir(mContext);
		// 压缩包路径
		String sdZipPath = path + File.separator + cateLogue + ".zip";
		// 文件信息路径
		String sdTxtPath = path + File.separator + cateLogue + ".txt";
		SpUtils.putStringValue(sp, "sdpath", path);
		// 解压后的路径
		String sdPath = path + File.separator + cateLogue;
		// 安装包修复
		if (!doDoloadRevision(mContext, cateLogue)) {
			// Reached when the extracted folder already exists, so nothing is fetched.
			Toast.makeText(mContext, "资源已存在", Toast.LENGTH_SHORT).show();
		} else {
			// Any earlier info file at this path is deleted before the new one is requested.
			if (fileIsExists(sdTxtPath)) {
				File file = new File(sdTxtPath);
				file.getAbsoluteFile().delete();
			}
			// The list was just created empty, so it always ends holding only sdZipPath, and the
			// loop below runs exactly once.
			if (!resounseFolder.contains(sdZipPath)) {
				resounseFolder.clear();
				resounseFolder.add(sdZipPath);
			}
			for (int i = 0; i < resounseFolder.size(); i++) {
				// createFile prepends SDPath to its argument. Since the argument here is the full
				// zip path, the folders made are that whole path nested inside the cache root.
				createFile(resounseFolder.get(i));
				// 压缩包路径
				if (resounseFolder.get(i).equals(sdZipPath)) {
					File file = new File(sdPath);
					if (!file.exists()) {
						if (resounsePath.equals(""))
							return;
						boolean isUnit = false;
						// Only the exact name unit1 sets the flag passed to DownLoadXutils.
						if ("unit1".equals(cateLogue)) {
							isUnit = true;
						}
						String bookGrade = ContextUtils
								.getString("bookGrade", "");
						String bookVolume = ContextUtils.getString(
								"bookVolume", "");
						TextbookEnum enumOf = TextbookEnum.enumOf(bookGrade,
								bookVolume);
						// Nothing is fetched unless the stored grade and volume map to a
						// TextbookEnum value.
						if (enumOf != null) {
							// The zip request starts inside the Runnable handed to the txt
							// request, so it begins only when DownLoadXutils runs that callback.
							// isUnit is assigned twice, so it is copied to a final local the inner
							// class can capture.
							final boolean zipIsUnit = isUnit;
							// 签名文件到达后再下载压缩包，解压前要用它校验
							DownLoadXutils.downLoad(mContext, resounseUrl,
									sdTxtPath, sp, bookGrade, bookVolume,
									locaVirsion, mHandler, isUnit, cateLogue, new Runnable() {
								@Override
								public void run() {
									DownLoadXutils.downLoad(mContext, resounsePath,
											sdZipPath, sp, bookGrade, bookVolume,
											locaVirsion, mHandler, zipIsUnit, cateLogue); // 资源压缩包
								}
							}); // 资源文件信息

						} else {
							LogUtils.io(android.R.attr.tag, "资源已经存在！");
						}
					} else {
						LogUtils.io(android.R.attr.tag, "文件已经存在！");
					}
				}

			}
		}

	}

	/**
	 * Same flow as the five-argument doDownLoad, except that a fileType of learnWord switches the
	 * remote folder to words/ and prefixes the unit with words_. For example, unit3 becomes
	 * .../words/<segment>/words_unit3.zip, saved as words_unit3.zip and extracted to words_unit3,
	 * the folder getLearnWordPath points into.
	 */
	public static void doDownLoad(Context mContext, Handler mHandler,
			String cateLogue, int locaVirsion, boolean isVclass, String fileType) {
		ArrayList<String> resounseFolder = new ArrayList<String>();
		SharedPreferences sp = mContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String catalogue = ContextUtils.getGradeValume();
		String downLoadUrl = StartApp.BASE_RESOURCE_URL;
		if (!isVclass) {
			if (!TextUtils.isEmpty(fileType)
					&& TextUtils.equals(fileType, "learnWord")) {
				downLoadUrl += "words/";
			} else {
				downLoadUrl += "down/";
			}

		} else {
			downLoadUrl += "vclass/";
		}

		String mUint;
		if (!TextUtils.isEmpty(fileType)
				&& TextUtils.equals(fileType, "learnWord")) {
			mUint = "words_" + cateLogue;
		} else {
			mUint = cateLogue;
		}

		// 远程资源的路径文件
		String resounsePath = downLoadUrl + catalogue + File.separator + mUint
				+ ".zip";
		String resounseUrl = downLoadUrl + catalogue + File.separator + mUint
				+ ".txt";

		// 创建sd卡文件夹
		String path = createSDCardResouseDir(mContext);
		// 压缩包路径
		String sdZipPath = path + File.separator + mUint + ".zip";
		// 文件信息路径
		String sdTxtPath = path + File.separator + mUint + ".txt";
		SpUtils.putStringValue(sp, "sdpath", path);
		// 解压后的路径
		String sdPath = path + File.separator + mUint;
		// Grade and volume are read from the config preferences directly here, not through
		// ContextUtils.getString as in the other overload.
		String bookGrade = sp.getString("bookGrade", "");
		String bookVolume = sp.getString("bookVolume", "");

		// 安装包修复
		if (!doDoloadRevision(mContext, mUint)) {
			Toast.makeText(mContext, "资源已存在", Toast.LENGTH_SHORT).show();
		} else {
			if (fileIsExists(sdTxtPath)) {
				File file = new File(sdTxtPath);
				file.getAbsoluteFile().delete();
			}
			if (!resounseFolder.contains(sdZipPath)) {
				resounseFolder.clear();
				resounseFolder.add(sdZipPath);
			}
			for (int i = 0; i < resounseFolder.size(); i++) {
				createFile(resounseFolder.get(i));
				// 压缩包路径
				if (resounseFolder.get(i).equals(sdZipPath)) {
					File file = new File(sdPath);
					if (!file.exists()) {
						if (resounsePath.equals(""))
							return;
						boolean isUnit = false;
						// This compares against mUint, which starts with words_ for learnWord
						// downloads, so for those the flag is always false.
						if ("unit1".equals(mUint)) {
							isUnit = true;
						}
						TextbookEnum enumOf = TextbookEnum.enumOf(bookGrade,
								bookVolume);
						if (enumOf != null) {
							final boolean zipIsUnit = isUnit;
							// 签名文件到达后再下载压缩包，解压前要用它校验
							DownLoadXutils.downLoad(mContext, resounseUrl,
									sdTxtPath, sp, bookGrade, bookVolume,
									locaVirsion, mHandler, isUnit, mUint, new Runnable() {
								@Override
								public void run() {
									DownLoadXutils.downLoad(mContext, resounsePath,
											sdZipPath, sp, bookGrade, bookVolume,
											locaVirsion, mHandler, zipIsUnit, mUint); // 资源压缩包
								}
							}); // 资源文件信息

						} else {
							LogUtils.io(android.R.attr.tag, "资源已经存在！");
						}
					} else {
						LogUtils.io(android.R.attr.tag, "文件已经存在！");
					}
				}

			}
		}

	}

	/**
	 * Fetches only the info text for a unit, using the same URL rules as the six-argument
	 * doDownLoad. It stores the file as server<unit>.txt, e.g. <root>/serverwords_unit3.txt, so it
	 * never lands on the txt path that doDownLoad uses. There is no check on the extracted folder.
	 */
	public static void doTxtDownLoad(Context mContext, Handler mHandler,
			String cateLogue, int locaVirsion, boolean isVclass, String fileType) {
		SharedPreferences sp = mContext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String catalogue = ContextUtils.getGradeValume();
		String downLoadUrl = StartApp.BASE_RESOURCE_URL;
		if (!isVclass) {

			if (!TextUtils.isEmpty(fileType)
					&& TextUtils.equals(fileType, "learnWord")) {
				downLoadUrl += "words/";
			} else {
				downLoadUrl += "down/";
			}

		} else {
			downLoadUrl += "vclass/";
		}

		String mUnit;
		if (!TextUtils.isEmpty(fileType)
				&& TextUtils.equals(fileType, "learnWord")) {
			mUnit = "words_" + cateLogue;
		} else {
			mUnit = cateLogue;
		}

		// 远程资源的路径文件
		String resourceUrl = downLoadUrl + catalogue + File.separator + mUnit
				+ ".txt";

		String path = createSDCardResouseDir(mContext);
		// 文件信息路径
		String sdTxtPath = path + File.separator + "server" + mUnit + ".txt";
		SpUtils.putStringValue(sp, "sdpath", path);

		if (fileIsExists(sdTxtPath)) {
			File file = new File(sdTxtPath);
			file.getAbsoluteFile().delete();
		}
		boolean isUnit = false;
		// Unlike doDownLoad, the unit1 test uses the raw cateLogue, so a learnWord request for
		// unit1 is still flagged.
		if ("unit1".equals(cateLogue)) {
			isUnit = true;
		}
		String bookGrade = sp.getString("bookGrade", "");
		String bookVolume = sp.getString("bookVolume", "");
		TextbookEnum enumOf = TextbookEnum.enumOf(bookGrade, bookVolume);
		if (enumOf != null) {
			DownLoadXutils.downLoad(mContext, resourceUrl, sdTxtPath, sp,
					bookGrade, bookVolume, locaVirsion, mHandler, isUnit, mUnit); // 资源文件信息
		}

	}

	/**
	 * Returns true when the extracted unit folder under the current resource root is missing,
	 * meaning the download should go ahead.
	 */
	private static boolean doDoloadRevision(Context context, String cateLogue) {

		String path = createSDCardResouseDir(context);

		String sdPath = path + File.separator + cateLogue;

		File sdFile = new File(sdPath);
		if (sdFile.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 创建sd卡的目录
	 * 
	 * @return 文件路径
	 */
	public static String createSDCardDir() {
		String resouseDir = null;

		// Returns the cache root, creating it when missing; when storage is not mounted, the
		// message text is returned in place of a path.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = getCachFileDir();
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			resouseDir = sdcardDir.getPath();
			File pathDir = new File(resouseDir);
			if (!pathDir.exists()) {
				pathDir.mkdirs();
			}
		} else {

			resouseDir = "sd卡不存在！";
		}

		return resouseDir;
	}

	/**
	 * 创建sd卡的目录
	 * 
	 * @param resouseFolder
	 * @return 文件路径
	 */
	public static String createSDCardDir(String resouseFolder) {
		String resouseDir = null;

		// Like createSDCardDir(), but with the given folder name appended under the cache root.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = getCachFileDir();
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			resouseDir = sdcardDir.getPath() + "/" + resouseFolder;
			File pathDir = new File(resouseDir);
			if (!pathDir.exists()) {
				pathDir.mkdirs();
			}
		} else {

			resouseDir = "sd卡不存在！";
		}

		return resouseDir;
	}

	/**
	 * 创建sd卡的目录
	 * 
	 * @return 文件路径
	 */
	public static String createSDCardResouseDir() {
		String resouseDir = null;

		// Like createSDCardDir(), but for the bare Resouse folder from createFileDir, without the
		// grade and volume segment.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = createFileDir();
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			resouseDir = sdcardDir.getPath();
			File pathDir = new File(resouseDir);
			if (!pathDir.exists()) {
				pathDir.mkdirs();
			}
		} else {

			resouseDir = "sd卡不存在！";
		}

		return resouseDir;
	}

	/**
	 * Lists the entries directly inside the bare Resouse folder. The result is null when storage
	 * is not mounted, and, per File.listFiles, also when the folder is missing or not a directory.
	 */
	public static File[] findResouseDir() {
		File[] files = null;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = getFileDir();
			// 得到一个路径，内容是sdcard的文件夹路径和名字
			String resouseDir = sdcardDir.getPath();
			File sourceDir = new File(resouseDir);
			files = sourceDir.listFiles();

		}

		return files;
	}

	/**
	 * 在SD卡缓存目录下创建文件夹
	 * 
	 * @param fileName
	 * @return 文件夹路径
	 */
	public static String createFile(String fileName) {
		// Joins the given name onto the cache root with a slash and creates the whole chain of
		// folders. The path is returned whether or not mkdirs succeeded.
		String resouseDir = SDPath + "/" + fileName;
		File pathDir = new File(resouseDir);
		if (!pathDir.exists()) {
			pathDir.mkdirs();
		}

		return resouseDir;
	}

	/**
	 * 查找单元以第一个字母开始的字文件夹是存在
	 * 
	 * @param filePath
	 *            目录
	 * @param fileFirstName
	 *            判断字
	 * @param fileLastName
	 *            判断被包含的文字
	 * @param isFirstName
	 *            true 只能判断前面一个字 false 判断包含的字
	 * @return
	 */
	public static boolean isFileExists(String filePath, String fileFirstName,
			String fileLastName, Boolean isFirstName) {
		Boolean isFileExists = false;

		// Searches the tree depth first and stops at the first match. It returns false for an
		// empty path or for one that listFiles cannot read as a directory.
		if (!TextUtils.isEmpty(filePath)) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File file = new File(filePath);
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						if (isFileExists(files[i].getAbsolutePath(), fileFirstName,
								fileLastName, isFirstName)) {
							isFileExists = true;
							break;
						}
					} else {

						// In first-name mode, only the first character of each file name is
						// compared with fileFirstName, so a longer fileFirstName never matches.
						// Otherwise the name must contain fileLastName. Directory names are never
						// tested, only the files inside them.
						if (isFirstName) {
							if (TextUtils.equals(
									files[i].getName().substring(0, 1),
									fileFirstName)) {
								isFileExists = true;
								break;
							}
						} else {
							if (files[i].getName().contains(fileLastName)) {
								isFileExists = true;
								break;
							}
						}

					}
				}
			}
		}
		return isFileExists;
	}

	/**
	 * 获取服务器资源对应本地的路径
	 * 
	 * @param cateLogue
	 * @return
	 */
	public static String getLearnWordPath(Context context, String cateLogue) {
		// Points at assets/media inside the words_<cateLogue> folder, under the current
		// grade-and-volume resource root; nothing is created or checked here.
		String SDPath = createSDCardResouseDir(context);

		String path = SDPath + File.separator + "words_" + cateLogue
				+ "/assets/media/";
		return path;
	}

}
