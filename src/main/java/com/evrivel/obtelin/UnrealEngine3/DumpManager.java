/*
 * Looks for native crash dumps (.dmp files) in a folder on external storage. When some exist, it
 * copies a stack-walker executable and a symbol file out of the app's assets, runs the walker on
 * the first dump, and turns its stack lines into a Throwable reported through FlurryAgent. Init
 * sets the paths and calls CheckDump, which scans for dumps and, if any are found, starts a
 * FileUtil thread through dumpInit. Static state is shared across threads: lstFile holds the dump
 * paths, and mInitialized and mIsUploadCrashInfo carry the status that GetDialogResult reports.
 * getBacktrace relies on the EXEC_PATH that dumpInit sets.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DumpManager {
	private static final String TAG = "DumpManager";

	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Created by the first instance() call; later calls return the same object.
	 */
	private static DumpManager mInstance = null;

	private static String mRootDir = "";

	private static final String EXEC_NAME = "minidump_stackwalk";

	/**
	 * Paths of the .dmp files found by CheckDumpFileisExist, in directory-listing order.
	 * GetDumpFilePath returns the first one, and DeleteDumpFile deletes them all and empties the
	 * list.
	 */
	private static List<String> lstFile = new ArrayList<String>();
	
	private static String SYMBOL_ASSET_DIR = "symbols";
	/**
	 * Stays null until Init builds it from the external storage root.
	 */
	private static String SYMBOL_DIR =  null;

	
	public static final String THROW_NAME = "NativeCrash";

	private String MESSAGE_CRASHREPORT_MSG		= "Are you Want to upload Crash Information";
	private String MESSAGE_CRASHREPORT_TITLE	= "Injustice";
	private String MESSAGE_CRASHREPORT_OK		= "OK";
	private String MESSAGE_CRASHREPORT_CANCEL	= "Cancel";

	/**
	 * Empty until dumpInit points it at a file in the app's private files directory.
	 */
	private static String EXEC_PATH = "";
	private static final boolean USE_NATIVE_APK = false;

	/**
	 * process returns false to stop reading at once. endProcess is called only when the stream
	 * reaches its end without any processor returning false.
	 */
	interface ReaderLineProcessor {
		boolean process(String line);
		void endProcess();
	}

	class Reader extends Thread {
		InputStream is;

		private List<ReaderLineProcessor> processors = new ArrayList<ReaderLineProcessor>();

		Reader(InputStream is) {
			this.is = is;
		}

		public void addProcessor(ReaderLineProcessor filter) {
			this.processors.add(filter);
		}

		@Override
		public void run() {
			try {
				String line;
				int i, il;

				InputStreamReader inStreamReader = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(inStreamReader);

				// Each line goes to every processor in order. If one returns false, run returns
				// without calling endProcess on any of them.
				while ((line = br.readLine()) != null) {
					for (i = 0, il = processors.size(); i < il; i++) {
						if (!processors.get(i).process(line)) {
							return;
						}
					}
				}

				for (i = 0, il = processors.size(); i < il; i++) {
					processors.get(i).endProcess();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	class FlurryProcessor implements ReaderLineProcessor {

		private List<StackTraceElement> mStackTrace = new ArrayList<StackTraceElement>();

		public FlurryProcessor () {}

		@Override
		public boolean process(String out) {
			// A matching line such as "[injustice stack trace]::Foo|bar|foo.cpp|42" becomes
			// StackTraceElement("Foo", "bar", "foo.cpp", 42). Because split drops trailing empty
			// strings, "Foo|bar|foo.cpp|" yields three fields and is skipped.
			final String STACK_TRACE = "[injustice stack trace]::";

			String className = "";
			String methodName = "";
			String fileName = "";
			int lineNumber = 0;

			if (out.startsWith(STACK_TRACE)) {
				out = out.substring(STACK_TRACE.length());
				final String[] params = out.split("\\|");
				if (params.length == 4) {
					className = params[0];
					methodName = params[1];
					fileName = params[2];
					// A line field that is not a number leaves the frame at line 0.
					try {
						lineNumber = Integer.parseInt(params[3]);
					} catch (NumberFormatException e) {
					}
					// Lines without the prefix, or without exactly four fields, add no frame.
					mStackTrace.add(new StackTraceElement(className, methodName, fileName, lineNumber));
				}
			}
			return true;
		}

		@Override
		public void endProcess() {
			// If no line matched, the Throwable carries an empty stack trace. The dumps are
			// deleted only after the report is sent.
			final Throwable jniCrash = new Throwable(THROW_NAME);
			jniCrash.setStackTrace(mStackTrace.toArray(new StackTraceElement[mStackTrace.size()]));
			FlurryAgent.onError(THROW_NAME, "Crash", jniCrash);
			DeleteDumpFile();
			Log.e(TAG, "jni crash logging", jniCrash);
		}
	}

	public static DumpManager instance()
	{
		if ( DumpManager.mInstance == null )
		{
			DumpManager.mInstance = new DumpManager();
		}
		return DumpManager.mInstance;
	}

	public void Init(Context pContext, Activity pActivity)
	{
		// The root ends with a slash, and later paths append to it.
		mRootDir =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/InjusticeGAU/"; 
		SYMBOL_DIR  = mRootDir +SYMBOL_ASSET_DIR;
		mContext = pContext;
		mActivity = pActivity;

		// The scan runs on the calling thread. Only the asset copy started from it runs in the
		// background.
		CheckDump();
	}

	public void getBacktrace() {
		final File executable = new File(EXEC_PATH);
		// A file copied out of assets has no execute permission, so it is set here before exec.
		if (!executable.canExecute()) {
			executable.setExecutable(true);
		}

		String dumpFilePath = GetDumpFilePath();
		String symbolFilePath = GetSymbolFilePath();
		Process proc = null;
		try {
			// The walker receives the dump path and the symbol directory as its two arguments. It
			// runs with the executable's own directory as its working directory.
			final String cmd = executable.getAbsolutePath() + " "
					+ dumpFilePath + " " + symbolFilePath;
			Reader stdout = null;
			Reader stderr = null;
			proc = Runtime.getRuntime().exec(cmd, null, executable.getParentFile());

			stdout = new Reader(proc.getInputStream());
			stderr = new Reader(proc.getErrorStream());

			// add log hook here
			stderr.addProcessor(new ReaderLineProcessor() {
				@Override
				public boolean process(String out) {
					Log.e(TAG, out);
					return true;
				}

				@Override
				public void endProcess() { }
			});

			stderr.start();
			stdout.addProcessor(new FlurryProcessor());
			stdout.start();

			// waitFor blocks until the walker exits, but the reader threads are not joined. The
			// Flurry report and the dump deletion can therefore finish after this method returns.
			int exitValue = proc.waitFor();
			Log.d(TAG,"proc exit with " + exitValue);
		} catch (InterruptedException e) {
			Log.e(TAG, "exec failed", e);
		} catch (IOException e) {
			Log.e(TAG, "exec failed executable not found", e);
		} 
	}

	private boolean CheckDumpFileisExist()
	{
		Log.d(TAG,"checking dump file " + mRootDir);
		
		// The folder is created if absent, so later scans find an existing directory.
		String Path = mRootDir + "/dump";
		String Extension = "dmp";
		File dir = new File(Path);
		if(dir.exists()== false)
			dir.mkdirs();
		
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, and that case is
		// treated as no files.
		if (files == null)
			files = new File[0];
		for(int i = 0; i < files.length; i++) 
		{
			File f = files[i];
			// This compares the last three characters of the path, so "crash.dmp" matches.
			if((f.isFile())&& (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension)))
			{
				lstFile.add( f.getPath());
			}
		}
		// The count covers every entry in the folder, not just the .dmp matches.
		Log.d(TAG,"checking dump file " + dir + " count:" + files.length);

		// The result also counts paths still in lstFile from an earlier scan.
		return lstFile.size() == 0 ? false: true;
	}

	/**
	 * Shows a dialog on the UI thread that can't be cancelled with Back. OK marks upload and
	 * starts the asset copy. Cancel marks the setup done without upload and deletes the dumps.
	 */
	private  void WarningDialog()
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder( mActivity);  
				builder.setMessage(MESSAGE_CRASHREPORT_MSG);  
				builder.setTitle(MESSAGE_CRASHREPORT_TITLE);  
				builder.setCancelable( false);
				builder.setPositiveButton(MESSAGE_CRASHREPORT_OK, new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						mIsUploadCrashInfo = 1 ;
						try {
							dumpInit();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						dialog.dismiss();  
					}  
				});  
				builder.setNegativeButton(MESSAGE_CRASHREPORT_CANCEL,new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						mIsUploadCrashInfo = 0;
						mInitialized = 1;
						DeleteDumpFile();
						dialog.dismiss();  
					}  
				});  

				builder.create().show(); 

			}
		});

	}


	/**
	 * -1 means undecided, 1 means upload and 0 means no upload. It is volatile because UI
	 * callbacks and other threads write it.
	 */
	public static volatile int mIsUploadCrashInfo = -1;
	/**
	 * -1 means setup is not finished, 0 means an asset copy failed and 1 means ready. FileUtil
	 * writes it on its own thread.
	 */
	private static volatile int mInitialized = -1;

	private void CheckDump()
	{
		if(CheckDumpFileisExist())
		{
			// When dumps are present, upload is chosen directly, with no dialog.
			mIsUploadCrashInfo = 1;
			try {
				dumpInit();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else
		{
			mIsUploadCrashInfo = 0;
			mInitialized = 1;
		}
	}

	/**
	 * The app's versionCode is passed to FileUtil to tell whether the copied assets are stale. The
	 * thread is started and this method returns at once, so mInitialized stays -1 until run ends.
	 */
	private void dumpInit() throws PackageManager.NameNotFoundException {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo pmi = pm.getPackageInfo(mActivity.getPackageName(), 0);
		EXEC_PATH = mActivity.getFileStreamPath(EXEC_NAME).getAbsolutePath();
		FileUtil fUtil = new FileUtil(mActivity.getAssets(), mActivity.getSharedPreferences("DumpManager", Context.MODE_PRIVATE), pmi.versionCode);

		fUtil.start();
	}

	class FileUtil extends Thread {
		private AssetManager asm;
		private SharedPreferences sp;
		private static final String VERSION = "version";
		private int mVersion;
		private boolean mClear;

		public FileUtil(AssetManager asm, SharedPreferences sp, int version) {
			this.asm = asm;
			this.sp = sp;
			this.mVersion = version;
		}

		public void run() {
			// needClear() answers true only once per version, so its answer is kept for
			// copySymbols and copyWalker, which otherwise copy only a missing output file.
			mClear = needClear();
			// mInitialized is reset to -1 first. copySymbols and copyWalker set it to 0 on any
			// error, so 1 is written only when both succeed.
			if (mClear || checkMissingFiles()) {
				mInitialized = -1;
				copySymbols();
				copyWalker();
				if (mInitialized == 0)
				{
					Log.d(TAG,"copy files error");
				}else
				{
					mInitialized = 1;
				}
				Log.d(TAG,"finishd run fileutil");
			} else {
				Log.d(TAG,"don't need copy files");
				mInitialized = 1;
			}
		}

		/**
		 * Searches f and its subdirectories for any file whose name contains ".so.sym". A path
		 * that does not exist gives false, because listFiles returns null for it.
		 */
		private boolean symbolFileExists(File f) {
			boolean result = false;
			if (f != null && f.isFile() && f.getName().contains(".so.sym")) {
				result = true;
			} else {
				File[] fs = f.listFiles();
				if (fs != null) {
					for(File tf : fs) {
						if (symbolFileExists(tf)) {
							result = true;
							break;
						}
					}
				}
			}
			return result;
		}

		public boolean checkMissingFiles() {
			boolean result = false;

			boolean walker_exists = new File(EXEC_PATH).exists();
			// The expected layout is SYMBOL_DIR/libInjusticeGAU.so/<id>/libInjusticeGAU.so.sym,
			// the same one copySymbols writes.
			boolean symbol_exists = symbolFileExists(new File(SYMBOL_DIR + "/libInjusticeGAU.so"));

			Log.d(TAG, "check if something is missing " + (walker_exists ? "walker exist " : "walker missing ") + (symbol_exists ?  "symbol exist" : "symbol missing"));

			// Returns true when the walker or the symbol file is missing.
			if (!walker_exists || !symbol_exists) {
				result = true;
			}
			return result;
		}

		public void copySymbols() {
			AssetManager assetManager = asm;
			Log.d(TAG,"start symbol checking.");

			try {
				String sourcePath = SYMBOL_ASSET_DIR + "/libInjusticeGAU.so";
				String[] files = assetManager.list(sourcePath);
				if (files.length < 1) {
					throw new IOException("symbols not found");
				}

				// The first asset entry under the library folder is taken as the symbol id. Any
				// path prefix and slashes are stripped from it.
				String symbolId = files[0].replace(sourcePath, "").replace("/", "");
				Log.d(TAG, "symbol id" + files[0] + "->" + symbolId);

				InputStream in = assetManager
						.open(sourcePath + "/" + symbolId + "/libInjusticeGAU.so.sym");
				try {
					File outFile = new File(SYMBOL_DIR + "/libInjusticeGAU.so/" + symbolId + "/libInjusticeGAU.so.sym");
					// The whole symbol directory is deleted before writing, so only the symbol
					// file for the current id remains.
					if (mClear || !outFile.exists()) {
						deleteDirectory(new File(SYMBOL_DIR));
						Log.d(TAG,"clear assets folder.");
						outFile.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(outFile);
						copyFile(in, out);
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					mInitialized = 0;
					Log.e(TAG, "Failed to copy asset file: ", e);
				} finally {
					in.close();
				}

			} catch (IOException e) {
				mInitialized = 0;
				Log.e(TAG, "Failed to get asset file list.", e);
			}
		}

		public void copyWalker() {
			Log.d(TAG,"start dumpwalker checking.");
			File outFile = new File(EXEC_PATH);
			if (mClear || !outFile.exists()) {
				// The old executable is removed before the new one is written. The result of the
				// delete is not checked.
				outFile.delete(); // to ensure the prev exec be deleted
				try {
					InputStream in = asm.open(EXEC_NAME);
					OutputStream out = new FileOutputStream(outFile);
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				} catch(IOException e) {
					mInitialized = 0;
					Log.e(TAG, "Failed to copy asset file: ", e);
				}
			}
		}

		/**
		 * Recursively deletes the contents, then the directory itself. It returns false when the
		 * path did not exist or could not be removed.
		 */
		public boolean deleteDirectory(File path) {
			if(path.exists()) {
				File[] files = path.listFiles();
				if(files != null) {
					for(int i=0; i<files.length; i++) {
						if(files[i].isDirectory()) {
							deleteDirectory(files[i]);
						}
						else {
							files[i].delete();
						}
					}
				}
			}
			return(path.delete());
		}

		private void copyFile(InputStream in, OutputStream out) throws IOException {
			// Copies in 1024-byte chunks until read returns -1. Closing both streams is left to
			// the caller.
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
		}

		/**
		 * Returns true on the first run, when no version is stored, or when the stored versionCode
		 * differs. The new version is stored before returning.
		 */
		private boolean needClear() {
			boolean flag = false;
			if (sp.contains(VERSION)) {
				int version = sp.getInt(VERSION, 0);
				if (version != mVersion) {
					updateVersion();
					flag = true;
				}
			} else {
				flag = true;
				updateVersion();
			}
			return flag;
		}

		private void updateVersion() {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(VERSION, mVersion);
			// commit writes synchronously on this background thread.
			editor.commit();
		}
	}

	public static String GetDumpFilePath()
	{
		Log.d(TAG,"dump file check" + (lstFile == null ? "null": lstFile.size() +":"+(lstFile.isEmpty() ? "null" : lstFile.get(0)) ));
		// Returns null when the last scan found no dumps or after DeleteDumpFile.
		return lstFile == null ? null : lstFile.size() == 0 ? null : lstFile.get(0);
	}
	public static String GetRootDir()
	{
		return mRootDir;
	}
	public static int GetDialogResult()
	{
		// Returns -1 while setup runs and the upload flag afterwards. A failed copy leaves
		// mInitialized at 0, so this still returns 1 when dumps were found.
		return mInitialized == -1 ? -1 : mIsUploadCrashInfo;
	}

	public static String GetSymbolFilePath()
	{
		Log.d(TAG,"symbol [ath " + SYMBOL_DIR );
		return SYMBOL_DIR;
	}

	public static void DeleteDumpFile()
	{
		for(int i = 0; i < lstFile.size(); i++) 
		{
			File f = new File(lstFile.get(i));
			if((f.isFile())&& (f.exists()))
				f.delete();
		}
		// The list is emptied even for paths whose delete failed, so GetDumpFilePath returns null
		// afterwards.
		lstFile.clear();
	}
}
