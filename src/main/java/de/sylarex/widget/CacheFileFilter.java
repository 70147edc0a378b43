package de.sylarex.widget;

import java.io.File;

import de.sylarex.callback.Filters;
import de.sylarex.util.CrashLogger;

/**
 * Matches names that start with the database name and are longer than it. With name "a.db", it
 * matches "a.db-journal" but not "a.db" itself.
 */
final class CacheFileFilter implements Filters.Filter<File>
{
	private DatabaseHelper database;

	CacheFileFilter(DatabaseHelper databaseHelper)
	{
		database = databaseHelper;
	}

	@Override
	public final boolean test(File file)
	{
		if(file.getName() != null && file.getName().startsWith(database.databaseName) && file.getName().length() > database.databaseName.length())
		{
			CrashLogger.info(DatabaseHelper.TAG, "AndLib installDatabaseFromFile() copy Database clear DB cache:" + file.getName());
			return true;
		}
		return false;
	}
}
