/*
 * Singleton owning one SQLite table of upload records, reached through UploadDbSession; init must
 * create the helper before any session call. Each row has an autoincrement _id and is unique on
 * the pair of type and task id, and every read goes through one query helper that builds entities
 * in _id order.
 */
package com.draralio.tech.provider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draralio.tech.provider.db.entity.UploadRecordDbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: upload records (type 1 topic drafts, type 0 reply drafts), one per type and task id.
 */
public class DB {
    private static final DB INSTANCE = new DB();
    private static final String TABLE = "upload_record";
    private SQLiteOpenHelper mHelper;
    private final UploadDbSession mUploadSession = new UploadDbSession();

    public static DB instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Version 1 with an empty upgrade step; the table is created on the first open of app.db.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "app.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " type INTEGER NOT NULL, task_id TEXT, record TEXT, UNIQUE(type, task_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public UploadDbSession getUploadDbSession() {
        return mUploadSession;
    }

    public class UploadDbSession {

        public List<UploadRecordDbEntity> queryAll(int type) {
            return query("type = ?", String.valueOf(type));
        }

        /**
         * Returns the first row by _id for the pair, or null when none matches.
         */
        public UploadRecordDbEntity unique(int type, String taskId) {
            List<UploadRecordDbEntity> list = query("type = ? AND task_id = ?", String.valueOf(type), String.valueOf(taskId));
            return list.isEmpty() ? null : list.get(0);
        }

        /**
         * Matches on _id alone, so entity must carry an id from query or insertOrReplace; an id of
         * 0 matches no row, since autoincrement ids start at 1.
         */
        public void updateRecord(UploadRecordDbEntity entity) {
            mHelper.getWritableDatabase().update(TABLE, values(entity), "_id = ?", new String[]{String.valueOf(entity.getId())});
        }

        /** 插入记录, 同类型同 taskId 的旧记录被替换 */
        public void insertOrReplace(UploadRecordDbEntity entity) {
            // With CONFLICT_REPLACE an existing row with the same type and task id is deleted and
            // a new one inserted, so the entity gets a new _id; an error gives -1.
            entity.setId(mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(entity), SQLiteDatabase.CONFLICT_REPLACE));
        }

        public void delete(int type, String taskId) {
            mHelper.getWritableDatabase().delete(TABLE, "type = ? AND task_id = ?", new String[]{String.valueOf(type), String.valueOf(taskId)});
        }

        private ContentValues values(UploadRecordDbEntity entity) {
            ContentValues values = new ContentValues();
            values.put("type", entity.getType());
            values.put("task_id", entity.getTaskId());
            values.put("record", entity.getRecord());
            return values;
        }

        private List<UploadRecordDbEntity> query(String selection, String... args) {
            List<UploadRecordDbEntity> list = new ArrayList<>();
            // Column indexes 0 to 3 below follow this projection order; try-with-resources closes
            // the cursor even when reading fails.
            try (Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"_id", "type", "task_id", "record"},
                    selection, args, null, null, "_id")) {
                while (c.moveToNext()) {
                    UploadRecordDbEntity entity = new UploadRecordDbEntity(c.getInt(1), c.getString(2), c.getString(3));
                    entity.setId(c.getLong(0));
                    list.add(entity);
                }
            }
            return list;
        }
    }
}
