/*
 * Maps DownloadInfo objects to rows of the INS_BEAN SQLite table through greenDAO. The Properties
 * list, the CREATE TABLE statement, bindValues and both readEntity methods share one
 * sixteen-column order. A property's ordinal is its cursor offset, and ordinal + 1 is its
 * statement binding index, so a column change must be made in all of them together. The nullable
 * _id column is the key: an insert without it lets SQLite assign the row id, which
 * updateKeyAfterInsert then writes back into the entity.
 */
package com.mt.downloader.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import download.DaoSession;
import download.DownloadInfo;

/** greenDAO DAO for table "INS_BEAN" (download.DownloadInfo), written as greenDAO's generator would. */
public class InsBeanDao extends AbstractDao<DownloadInfo, Long> {

    /**
     * The same name is written out again in the createTable and dropTable SQL; the three must
     * match.
     */
    public static final String TABLENAME = "INS_BEAN";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property; it maps to _id, which createTable declares INTEGER
         * PRIMARY KEY AUTOINCREMENT, and its Long type allows null before insert.
         */
        public final static Property TaskId = new Property(0, Long.class, "taskId", true, "_id");
        /**
         * The primitive properties (type, state, duration, timestamp) are NOT NULL columns; the
         * String and Long ones may hold null.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        /**
         * FILE_NAME is UNIQUE, so inserting a second row with the same non-null file name breaks
         * the constraint; several null names are allowed by SQLite.
         */
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property SavePath = new Property(3, String.class, "savePath", false, "SAVE_PATH");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property MimeType = new Property(7, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property State = new Property(8, int.class, "state", false, "STATE");
        public final static Property VideoUrl = new Property(9, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property Duration = new Property(10, int.class, "duration", false, "DURATION");
        public final static Property Cover = new Property(11, String.class, "cover", false, "COVER");
        public final static Property LastModified = new Property(12, String.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property DownloadUrl = new Property(13, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property Timestamp = new Property(14, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property SourceLink = new Property(15, String.class, "sourceLink", false, "SOURCE_LINK");
    }


    public InsBeanDao(DaoConfig config) {
        super(config);
    }

    public InsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table causes no
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"INS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: taskId
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"FILE_NAME\" TEXT UNIQUE ," + // 2: fileName
                "\"SAVE_PATH\" TEXT," + // 3: savePath
                "\"TITLE\" TEXT," + // 4: title
                "\"AUTHOR\" TEXT," + // 5: author
                "\"URL\" TEXT," + // 6: url
                "\"MIME_TYPE\" TEXT," + // 7: mimeType
                "\"STATE\" INTEGER NOT NULL ," + // 8: state
                "\"VIDEO_URL\" TEXT," + // 9: videoUrl
                "\"DURATION\" INTEGER NOT NULL ," + // 10: duration
                "\"COVER\" TEXT," + // 11: cover
                "\"LAST_MODIFIED\" TEXT," + // 12: lastModified
                "\"DOWNLOAD_URL\" TEXT," + // 13: downloadUrl
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 14: timestamp
                "\"SOURCE_LINK\" TEXT);"); // 15: sourceLink
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // The statement may be reused across entities; clearing first means a null field, whose
        // bind is skipped, is stored as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long taskId = entity.getTaskId();
        if (taskId != null) {
            // A null taskId leaves parameter 1 unbound, hence NULL, so on insert SQLite assigns
            // the next row id.
            stmt.bindLong(1, taskId);
        }
        // Primitive fields are always bound, at ordinal + 1: type (ordinal 1) binds at 2, state
        // (8) at 9, duration (10) at 11, timestamp (14) at 15.
        stmt.bindLong(2, entity.getType());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }

        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(4, savePath);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(8, mimeType);
        }
        stmt.bindLong(9, entity.getState());

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(10, videoUrl);
        }
        stmt.bindLong(11, entity.getDuration());

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(12, cover);
        }

        String lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindString(13, lastModified);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(14, downloadUrl);
        }
        stmt.bindLong(15, entity.getTimestamp());

        String sourceLink = entity.getSourceLink();
        if (sourceLink != null) {
            stmt.bindString(16, sourceLink);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // Wrapping the raw SQLiteStatement lets both statement kinds share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the DownloadInfo constructor order, which matches the column order;
        // nullable columns turn into null through isNull, and NOT NULL columns are read directly.
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // taskId
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // savePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mimeType
            cursor.getInt(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // videoUrl
            cursor.getInt(offset + 10), // duration
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cover
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lastModified
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // downloadUrl
            cursor.getLong(offset + 14), // timestamp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // sourceLink
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // The entity's public fields are assigned directly: DownloadInfo has no setter for some
        // columns, and setUrl trims and ignores empty values.
        entity.taskId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        // This overload refills an existing object in place rather than building a new one, from
        // the same offsets as the constructing version.
        entity.type = cursor.getInt(offset + 1);
        entity.fileName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.savePath = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.title = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.author = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.url = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.mimeType = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.state = cursor.getInt(offset + 8);
        entity.videoUrl = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.duration = cursor.getInt(offset + 10);
        entity.cover = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.lastModified = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.downloadUrl = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.timestamp = cursor.getLong(offset + 14);
        entity.sourceLink = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // Storing the generated row id on the entity lets a later update or delete find its row;
        // the same value is returned as the entity's key.
        entity.setTaskId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadInfo entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // Only the task id decides this: an entity with one counts as already stored, and one
        // without counts as new.
        return entity.getTaskId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets entities read through this DAO be changed and written back with update.
        return true;
    }

}
