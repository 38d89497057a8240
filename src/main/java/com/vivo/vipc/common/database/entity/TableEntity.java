/*
 * Base for rows of a content-provider table: each entity carries its _id, read from a Cursor or
 * copied from a Builder, and subclasses supply the update Uri, a fresh Builder and which columns
 * are encrypted. The nested Builder turns its fields into ContentValues for writes and into an
 * equality WHERE clause for lookups. Both skip any field still at its default, so only fields that
 * were set take part. String columns flagged by isEncryptNeeded pass through CipherHolder.encrypt
 * on the way in and CipherHolder.decrypt in getCursorString on the way out, so the entity and its
 * builder must agree on which columns those are.
 */
package com.vivo.vipc.common.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.internal.crypt.CipherHolder;

import java.util.Objects;

/**
 * 表格数据的实体类
 */
public abstract class TableEntity<TB extends TableEntity.Builder> {

    // region Fields

    /**
     * id
     */
    public final long mId;

    // endregion

    // region Public Methods

    public TableEntity(Context context, Cursor cursor) {
        // Reads _id from the cursor's current row; a null or closed cursor, a missing column or a
        // NULL value leaves mId at -1, the same value an unset Builder holds.
        this.mId = getCursorLong(cursor, "_id");
    }

    public TableEntity(Builder builder) {
        this.mId = builder.mId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TableEntity)) {
            return false;
        }
        TableEntity<?> that = (TableEntity<?>)o;
        // Equality and hashCode use only mId, so two entities of different subclasses with the
        // same id are equal.
        return mId == that.mId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }

    @Override
    public String toString() {
        return "TableEntity{" + "mId=" + mId + '}';
    }

    // endregion

    // region Abstract Methods

    public abstract boolean isEncryptNeeded(String columnName);

    /**
     * 获取更新uri
     */
    public abstract Uri getUpdateUri();

    public abstract TB newBuilder();

    //endregion

    // region Export Methods

    /**
     * 构造Builder的基类
     */
    public static abstract class Builder<B extends Builder, T extends TableEntity> {
        /**
         * -1 marks the id as unset: buildContentValues and buildExactlyWhere leave _id out while
         * it holds this value.
         */
        public long mId = -1L;

        public abstract boolean isEncryptNeeded(String columnName);

        public B setId(long id) {
            this.mId = id;
            // Unchecked cast that returns the concrete builder type so setters chain; it relies on
            // each subclass declaring itself as B.
            return (B)this;
        }

        public abstract T build();

        public ContentValues buildContentValues(Context context) {
            ContentValues values = new ContentValues();
            // Subclasses extend this by calling super and adding their own put calls, each omitted
            // when the field equals its default.
            putLong(values, "_id", mId, -1L);
            return values;
        }

        public final String buildExactlyWhere(Context context) {
            StringBuilder where = new StringBuilder();
            buildExactlyWhere(context, where);
            return where.toString();
        }

        /**
         * Subclasses append further conditions after this one, and each helper prefixes " AND "
         * once the buffer is non-empty. Example: setId(5), then appendWhereString for column pkg
         * with value a'b, gives _id='5' AND pkg='a''b'. If nothing was set, the result is an empty
         * string.
         */
        public void buildExactlyWhere(Context context, StringBuilder where) {
            appendWhereLong(where, "_id", mId, -1L);
        }

        public final void putLong(ContentValues values, String columnName, long actual,
                                  long defaultValue) {
            if (actual != defaultValue) {
                values.put(columnName, actual);
            }
        }

        public final void putInt(ContentValues values, String columnName, int actual,
                                 int defaultValue) {
            if (actual != defaultValue) {
                values.put(columnName, actual);
            }
        }

        public final void putString(Context context, ContentValues values, String columnName,
                                    String actual, String defaultValue) {
            // TextUtils.equals treats two nulls as equal, so a null value against a null default
            // is skipped; otherwise the value is stored encrypted when isEncryptNeeded returns
            // true for the column.
            if (!TextUtils.equals(actual, defaultValue)) {
                if (isEncryptNeeded(columnName)) {
                    values.put(columnName, CipherHolder.encrypt(context, actual));
                }
                else {
                    values.put(columnName, actual);
                }
            }
        }

        public final void putBlob(Context context, ContentValues values, String columnName,
                                  byte[] bytes) {
            // Blobs have no default value to compare against; only a null array is left out.
            if (bytes != null) {
                values.put(columnName, bytes);
            }
        }

        public final void appendWhereLong(StringBuilder where, String columnName, long actual,
                                          long defaultValue) {
            // Numbers are written as quoted literals, for example _id='5'.
            if (actual != defaultValue) {
                where.append(where.length() > 0 ? " AND " + columnName : columnName);
                where.append("='").append(actual).append("'");
            }
        }

        public final void appendWhereInt(StringBuilder where, String columnName, int actual,
                                         int defaultValue) {
            if (actual != defaultValue) {
                where.append(where.length() > 0 ? " AND " + columnName : columnName);
                where.append("='").append(actual).append("'");
            }
        }

        public final void appendWhereString(Context context, StringBuilder where,
                                            String columnName, String actual,
                                            String defaultValue) {
            if (!TextUtils.equals(actual, defaultValue)) {
                if (isEncryptNeeded(columnName)) {
                    actual = CipherHolder.encrypt(context, actual);
                }
                // 转义单引号，避免破坏SQL字符串字面量
                if (actual != null) {
                    // Escaping runs after encryption, so it applies to the stored form that the
                    // column is compared against.
                    actual = actual.replace("'", "''");
                }

                where.append(where.length() > 0 ? " AND " + columnName : columnName);
                where.append("='").append(actual).append("'");
            }
        }

        @Override
        public String toString() {
            return "Builder{" + "mId=" + mId + '}';
        }
    }

    /**
     * 读取指定列的long值，无法读取时返回-1
     */
    public long getCursorLong(Cursor cursor, String columnName) {
        // -1 doubles as the result for a missing column or NULL value, so a stored -1 reads the
        // same as an unreadable column.
        long data = -1;
        if (cursor != null && !cursor.isClosed()) {
            int idIndex = cursor.getColumnIndex(columnName);
            if (idIndex != -1 && !cursor.isNull(idIndex)) {
                data = cursor.getLong(idIndex);
            }
        }
        return data;
    }

    /**
     * 读取指定列的int值，无法读取时返回-1
     */
    public int getCursorInt(Cursor cursor, String columnName) {
        int data = -1;
        if (cursor != null && !cursor.isClosed()) {
            int idIndex = cursor.getColumnIndex(columnName);
            if (idIndex != -1 && !cursor.isNull(idIndex)) {
                data = cursor.getInt(idIndex);
            }
        }
        return data;
    }

    /**
     * 读取指定列的字符串，需要时解密，无法读取时返回null
     */
    public String getCursorString(Context context, Cursor cursor, String columnName) {
        String data = null;
        if (cursor != null && !cursor.isClosed()) {
            int idIndex = cursor.getColumnIndex(columnName);
            if (idIndex != -1 && !cursor.isNull(idIndex)) {
                data = cursor.getString(idIndex);
                // Decryption mirrors putString and appendWhereString and uses the same
                // isEncryptNeeded test, here on the entity.
                if (isEncryptNeeded(columnName)) {
                    data = CipherHolder.decrypt(context, data);
                }
            }
        }
        return data;
    }

    /**
     * 读取指定列的二进制数据，无法读取时返回null
     */
    public byte[] getCursorBytes(Context context, Cursor cursor, String columnName) {
        byte[] data = null;
        if (cursor != null && !cursor.isClosed()) {
            int index = cursor.getColumnIndex(columnName);
            if (index != -1 && !cursor.isNull(index)) {
                data = cursor.getBlob(index);
            }
        }
        return data;
    }

    // endregion
}
