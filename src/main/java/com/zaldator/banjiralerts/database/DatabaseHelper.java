/*
 * Manages a prebuilt SQLite file bundled in assets under the name from Constants. createDatabase
 * copies it into the app's database path; openDatabase then opens that copy read-write and keeps
 * the handle, which close releases. openDatabase needs createDatabase to have run first, because
 * opening with OPEN_READWRITE alone does not create a missing file. The SQLiteOpenHelper hooks are
 * empty, so the schema comes only from the bundled file.
 */
package com.zaldator.banjiralerts.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import zaldator.banjiralerts.global.Constants;

/**
 * Opens the tips database that ships in assets. createDatabase copies it to the app's database
 * folder the first time; later calls leave the copy alone.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
        this.context = context;
    }

    public void createDatabase() throws IOException {
        File file = context.getDatabasePath(Constants.DATABASE_NAME);
        if (file.exists()) {
            return;
        }
        // The databases folder may not exist yet on a fresh install, and FileOutputStream cannot
        // create the file without it.
        file.getParentFile().mkdirs();
        InputStream input = context.getAssets().open(Constants.DATABASE_NAME);
        OutputStream output = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int length;
        // Copies in 4096-byte chunks; read returns -1 at the end of the stream, which ends the
        // loop.
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.close();
        input.close();
    }

    public void openDatabase() throws SQLException {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(Constants.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
