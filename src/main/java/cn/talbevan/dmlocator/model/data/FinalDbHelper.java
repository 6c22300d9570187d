/*
 * Wraps the afinal FinalDb ORM for the SQLite database goodmom.db at schema version 1. getFinalDb
 * lazily builds one shared DaoConfig, whose upgrade listener replays numbered SQL scripts from
 * assets. Every other method fetches a FinalDb through getFinalDb, runs one lookup, write or
 * delete, and then calls IDbCallback.over directly on the caller's thread.
 */
package cn.talbevan.dmlocator.model.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.talbevan.dmlocator.base.controller.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.IDbCallback;

public class FinalDbHelper {
	/**
	 * Raising this number makes onUpgrade run once for each step up to it, and each step looks for
	 * a matching numbered .sql asset.
	 */
	private static final int CurrentDBVersion = 1;
	/**
	 * Built on the first getFinalDb call and reused after that, so these settings stay fixed for
	 * the life of the process.
	 */
	private static FinalDb.DaoConfig config;

	public static FinalDb getFinalDb() {
		if (config == null) {
			config = new FinalDb.DaoConfig();
			config.setContext(BaseApplication.getInstance());
			config.setDbName("goodmom.db");
			config.setDbVersion(CurrentDBVersion);
			config.setDebug(false);
			config.setDbUpdateListener(new FinalDb.DbUpdateListener() {
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion,
						int newVersion) {
					// Apply each versioned SQL script from assets in turn
					for (int index = oldVersion; index < newVersion;) {
						// Pre-incrementing gives the target version of each step. For example,
						// upgrading from 1 to 3 loads 2.sql and then 3.sql.
						int currentVersion = ++index;
						BufferedReader reader = null;
						try {
							InputStream inputStream = BaseApplication
									.getInstance().getAssets()
									.open(currentVersion + ".sql");
							reader = new BufferedReader(
									new InputStreamReader(inputStream));
							String line;
							// Each non-empty line runs as its own execSQL statement, so every
							// statement in a script must fit on a single line.
							while ((line = reader.readLine()) != null) {
								if (!TextUtils.isEmpty(line)) {
									db.execSQL(line);
								}
							}
							reader.close();
							inputStream.close();

						} catch (SQLException e) {
							Log.w("xxx", "update " + currentVersion
									+ " db error:" + e);
							System.out.println(e.toString());
							// Rethrown so the upgrade is rolled back and the version stays unchanged.
							throw e;
						} catch (IOException e) {
							// A missing or unreadable script is only printed; that version is
							// skipped and the loop goes on to the next one.
							System.out.println(e.toString());
						} finally {
							try {
								if (reader != null) reader.close();
							} catch (IOException e) {
							}
						}
					}
				}
			});
		}

		return FinalDb.create(config);
	}

	public static void saveOrUpdate(Object obj, Object idValue, Class<?> clazz,
			IDbCallback callback) {
		// A null id returns before any write and without calling the callback.
		if (idValue == null) {
			return;
		}
		FinalDb db = getFinalDb();
		// A lookup by primary key decides between insert and update.
		Object exist = db.findById(idValue, clazz);
		if (exist == null) {
			db.save(obj);
		} else {
			db.update(obj);
		}
		if (callback != null) {
			callback.over(null, null);
		}
	}

	public static void saveOrUpdate(Object obj, Object idValue, Class<?> clazz) {
		saveOrUpdate(obj, idValue, clazz, null);
	}

	public static void findById(Object idValue, Class<?> clazz,
			IDbCallback callback) {
		FinalDb db = getFinalDb();
		// The row found goes in over's second argument, while findAll uses the first. The callback
		// is not null-checked here, so it must be supplied.
		callback.over(null, db.findById(idValue, clazz));
	}

	public static void deleteByIds(ArrayList<?> idValues, Class<?> clazz,
			IDbCallback callback) {
		FinalDb db = getFinalDb();
		// Null ids are skipped, and an empty list still reaches the callback.
		for (Object idValue : idValues) {
			if (idValue != null) {
				db.deleteById(clazz, idValue);
			}
		}

		callback.over(null, null);
	}

	public static void deleteById(String idValue, Class<?> clazz,
			IDbCallback callback) {
		FinalDb db = getFinalDb();
		if (idValue != null) {
			db.deleteById(clazz, idValue);
		}
		callback.over(null, null);
	}

	public static void deleteAll(Class<?> clazz, IDbCallback callback) {
		FinalDb db = getFinalDb();
		db.deleteAll(clazz);
		if (callback != null) {
			callback.over(null, null);
		}
	}

	public static void findAll(Class<?> clazz, String orderby,
			IDbCallback callback) {
		FinalDb db = getFinalDb();
		callback.over(db.findAll(clazz, orderby), null);
	}
	
	public static void findAll(Class<?> clazz, String whereString, String order , IDbCallback callback) {
		FinalDb db = getFinalDb();
		callback.over(db.findAllByWhere(clazz,whereString, order), null);
	}
}
