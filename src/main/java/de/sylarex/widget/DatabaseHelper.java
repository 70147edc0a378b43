/*
 * Manages one SQLite file in the app's databases directory, whose path is built from the parent of
 * the files directory. installDatabaseFromFile copies a prepared file over that path, letting the
 * helper create the file first if it is absent, then removes sibling files named after the
 * database through CacheFileFilter. openWritable keeps a second, read-write connection in
 * database, and close releases it along with the helper's own. The static helpers log failures and
 * return null or false rather than throwing.
 */
package de.sylarex.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.sylarex.util.CrashLogger;
import de.sylarex.util.FileUtil;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Package-private so CacheFileFilter logs under the same tag.
	 */
	static final String TAG = "DatabaseHelper";

	/**
	 * Connection opened by openWritable, apart from the one SQLiteOpenHelper manages; stays null
	 * until then, and becomes null when opening fails.
	 */
	protected SQLiteDatabase database;
	private String systemDatabasePath;
	private String fullDatabasePath;
	/**
	 * Package-private so CacheFileFilter can match file names against it.
	 */
	String databaseName;
	private Context context;

	/**
	 * 创建SQLite帮助类
	 * @param context 环境
	 * @param databaseSimpleName 数据库文件名
	 */
	public DatabaseHelper(Context context, String databaseSimpleName)
	{
		super(context, databaseSimpleName, null, 1);

		this.context = context;
		databaseName = databaseSimpleName;
		systemDatabasePath = getDatabaseDirectory(this.context);
		// The directory ends with "/", so "…/databases/" plus "a.db" gives "…/databases/a.db".
		fullDatabasePath = (systemDatabasePath + databaseSimpleName);
		CrashLogger.debug(TAG, "AndLib SQLiteHelper() dataBaseName:" + databaseSimpleName + " systemDatabasePath:" + systemDatabasePath + " fullDataBasePath:" + fullDatabasePath);
	}

	/**
	 * 打开数据库
	 * @param path 数据库文件路径
	 * @param cursorFactory 游标工厂
	 * @param flags 打开标志
	 */
	public static final SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory cursorFactory, int flags)
	{
		CrashLogger.debug(TAG, "openDataBase() : " + path);
		try
		{
			return SQLiteDatabase.openDatabase(path, cursorFactory, flags);
		}
		catch(Exception e)
		{
			CrashLogger.error(TAG, "AndLib openDataBase() Error:" + e.getMessage());
		}
		// Reached only on failure, so callers must check for null.
		return null;
	}

	/**
	 * 获得数据库根目录
	 * @param context 环境
	 */
	public static final String getDatabaseDirectory(Context context)
	{
		CrashLogger.debug(TAG, "getDatabaseDirectory()");

		try
		{
			String path = context.getFilesDir().getPath();
			// Example: "/x/app/files" is cut at its last "/" to "/x/app", then "/databases/" is
			// appended, giving "/x/app/databases/".
			return path.substring(0, path.lastIndexOf("/")) + "/databases/";
		}
		catch(Exception e)
		{
			CrashLogger.error(TAG, "AndLib getDatabaseDirectory() Error:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 检查数据库
	 * @param path 数据库文件路径
	 */
	public static final boolean existDatabase(String path)
	{
		CrashLogger.debug(TAG, "AndLib existDataBase(...) : " + path);
		try
		{
			// Existence is tested by opening read-only, so a missing file or one SQLite cannot
			// open both count as absent; a handle that does open is closed at once.
			SQLiteDatabase sqliteDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (sqliteDatabase != null)
			{
				CrashLogger.debug(TAG, "AndLib existDataBase(...) : " + path + " true");
				sqliteDatabase.close();
				return true;
			}
		}
		catch(Exception e)
		{
			CrashLogger.error(TAG, "AndLib existDataBase(...) Error:" + e.getMessage());
		}
		CrashLogger.debug(TAG, "AndLib existDataBase(...) : " + path + " false");
		return false;
	}

	/**
	 * 打开数据库
	 * @param path 数据库文件路径
	 */
	public static final SQLiteDatabase openDatabaseDefault(String path)
	{
		// Opens for reading and writing; like existDatabase, without the localized collators.
		return openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}


	/**
	 * 从已有数据库文件安装本地数据库
	 * @param databaseFile 数据库文件
	 */
	public synchronized boolean installDatabaseFromFile(String databaseFile)
	{
		// Only the copy's outcome sets this, so a failed cache cleanup still returns true after a
		// good copy, and any earlier exception leaves false.
		boolean result = false;
		CrashLogger.debug(TAG, "AndLib installDatabaseFromFile() databaseFile: " + databaseFile + " getDatabasePath: " + this.context.getDatabasePath(this.databaseName));

		try
		{
			if (!existDatabase(this.fullDatabasePath))
			{
				CrashLogger.info(TAG, "AndLib installDatabaseFromFile() create Database");
				// Opening once through the helper makes sure the directory and file exist before
				// the copy writes over them. It is closed again, so no connection is open meanwhile.
				super.getReadableDatabase();
				super.close();
			}
			else
			{
				CrashLogger.info(TAG, "AndLib installDatabaseFromFile() Database exits");
			}

			CrashLogger.info(TAG, "AndLib installDatabaseFromFile() copy Database data...");
			result = FileUtil.copyFile(databaseFile, this.fullDatabasePath);
			CrashLogger.info(TAG, "AndLib installDatabaseFromFile() copy Database data finished");

			CrashLogger.info(TAG, "AndLib installDatabaseFromFile() copy Database clear DB cache files...");
			try
			{
				// CacheFileFilter passes names that start with the database name and are longer
				// than it, such as "a.db-journal", so the database file itself is kept. An error
				// here is caught separately and does not change result.
				FileUtil.clearDir(systemDatabasePath, new CacheFileFilter(this));
			}
			catch(Exception e)
			{
				CrashLogger.error(TAG, "AndLib installDatabaseFromFile() clear DB cache files Error:" + e.getMessage());
			}
			CrashLogger.info(TAG, "AndLib installDatabaseFromFile() copy Database clear DB cache files finished");
		}
		catch (Exception e)
		{
			CrashLogger.error(TAG, "AndLib installDatabaseFromFile() Error:" + e.getMessage());
		}
		return result;
	}

	/**
	 * 打开数据库
	 */
	public synchronized void openWritable()
	{
		CrashLogger.debug(TAG, "AndLib openDataBase()");
		// A connection opened before is closed first.
		if (database != null)
			database.close();
		// If opening fails, database ends up null.
		database = openDatabaseDefault(this.fullDatabasePath);
	}

	/**
	 * 判断是否存在数据库
	 */
	public synchronized boolean checkDatabaseExists()
	{
		CrashLogger.debug(TAG, "AndLib existDataBase()");
		return existDatabase(this.fullDatabasePath);
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void close()
	{
		CrashLogger.debug(TAG, "AndLib close()");
		// Closes the helper's connection first, then the one from openWritable.
		super.close();
		if (database != null)
		{        
			database.close();
		}
	}

	/**
	 * 获得数据库名
	 */
	public String getDatabaseName()
	{
		// The simple name given to the constructor, not the full path.
		return this.databaseName;
	}

	/**
	 * 数据库创建时调用
	 * @param sqLiteDatabase 数据库
	 */
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		// Creates no tables, so a file made by getReadableDatabase above stays empty until the
		// copy fills it.
		CrashLogger.debug(TAG, "AndLib onCreate()");
	}

	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer)
	{
		// Only logs; no schema migration happens here.
		CrashLogger.debug(TAG, "AndLib onUpgrade() oldVersion:" + oldVer + " newVersion:" + newVer);
	}
}
