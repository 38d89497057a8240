/*
 * Maps one row of the notification table to an immutable Java object and back again. A row comes
 * in either through the Cursor constructor, which reads every column by name, or through Builder,
 * whose setters fill fields that build() copies into a new entity. newBuilder() goes the other
 * way, so a stored entity can be edited and rebuilt as a fresh instance. Builder turns its fields
 * into ContentValues for writes and into an exact-match where clause for lookups, and getUpdateUri
 * picks either the row URI or the table URI. The entity and its Builder both answer
 * isEncryptNeeded with the same rule, keyed on the column name and the reserved_int2 value, and
 * parseModules splits module_path into an ordered list of names.
 */
package com.vivo.vipc.common.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.LogHelper;

import com.vivo.vipc.common.database.tables.NotificationTable;

import java.util.ArrayList;
import java.util.Objects;

import app.device.DevicePowerUtils;

/**
 * Every column is held in a public final field, so an instance never changes after construction;
 * to change a row, call newBuilder(), edit the builder and build a new entity. The type argument
 * ties this entity to its own Builder in the base TableEntity.
 */
public final class NotificationTableEntity extends TableEntity<NotificationTableEntity.Builder> {
   private static final String TAG = "NotificationTableEntity";
   /**
    * The created, updated and expired times are stored as longs; a builder that never sets them
    * carries -1 into the entity.
    */
   public final long mCreatedTime;
   public final String mDeepLink;
   public final long mExpiredTime;
   /**
    * A URI-formatted string that parseModules splits into its authority and path segments.
    */
   public final String mModulePath;
   public final String mNotificationId;
   public final String mNuwaJsonContent;
   /**
    * priority and type are the only int columns; every other numeric column is a long.
    */
   public final int mPriority;
   public final String mProducerPkgName;
   /**
    * The five reserved long columns reserved_int0 to reserved_int4; a builder leaves each at -1
    * unless set, and reserved_int2 also decides the isEncryptNeeded answer.
    */
   public final long mReservedInt0;
   public final long mReservedInt1;
   public final long mReservedInt2;
   public final long mReservedInt3;
   public final long mReservedInt4;
   /**
    * Twenty free text columns, reserved_txt0 to reserved_txt19, declared in name order rather than
    * numeric order; each field maps to the column with the same number.
    */
   public final String mReservedText0;
   public final String mReservedText1;
   public final String mReservedText10;
   public final String mReservedText11;
   public final String mReservedText12;
   public final String mReservedText13;
   public final String mReservedText14;
   public final String mReservedText15;
   public final String mReservedText16;
   public final String mReservedText17;
   public final String mReservedText18;
   public final String mReservedText19;
   public final String mReservedText2;
   public final String mReservedText3;
   public final String mReservedText4;
   public final String mReservedText5;
   public final String mReservedText6;
   public final String mReservedText7;
   public final String mReservedText8;
   public final String mReservedText9;
   /**
    * Raw bytes of blob_data. The array is held by reference, and it takes no part in equals,
    * hashCode or toString.
    */
   public final byte[] mBlobData;
   public final int mType;
   public final long mUpdatedTime;

   /**
    * Called only from Builder.build(). It copies each column field from the builder one by one;
    * fields this class does not declare, mId among them, are left to the super call.
    */
   private NotificationTableEntity(NotificationTableEntity.Builder builder) {
      super(builder);
      this.mProducerPkgName = builder.mProducerPkgName;
      this.mModulePath = builder.mModulePath;
      this.mNotificationId = builder.mNotificationId;
      this.mNuwaJsonContent = builder.mNuwaJsonContent;
      this.mDeepLink = builder.mDeepLink;
      this.mPriority = builder.mPriority;
      this.mType = builder.mType;
      this.mCreatedTime = builder.mCreatedTime;
      this.mUpdatedTime = builder.mUpdatedTime;
      this.mExpiredTime = builder.mExpiredTime;
      this.mReservedInt0 = builder.mReservedInt0;
      this.mReservedInt1 = builder.mReservedInt1;
      this.mReservedInt2 = builder.mReservedInt2;
      this.mReservedInt3 = builder.mReservedInt3;
      this.mReservedInt4 = builder.mReservedInt4;
      this.mReservedText0 = builder.mReservedText0;
      this.mReservedText1 = builder.mReservedText1;
      this.mReservedText2 = builder.mReservedText2;
      this.mReservedText3 = builder.mReservedText3;
      this.mReservedText4 = builder.mReservedText4;
      this.mReservedText5 = builder.mReservedText5;
      this.mReservedText6 = builder.mReservedText6;
      this.mReservedText7 = builder.mReservedText7;
      this.mReservedText8 = builder.mReservedText8;
      this.mReservedText9 = builder.mReservedText9;
      this.mReservedText10 = builder.mReservedText10;
      this.mReservedText11 = builder.mReservedText11;
      this.mReservedText12 = builder.mReservedText12;
      this.mReservedText13 = builder.mReservedText13;
      this.mReservedText14 = builder.mReservedText14;
      this.mReservedText15 = builder.mReservedText15;
      this.mReservedText16 = builder.mReservedText16;
      this.mReservedText17 = builder.mReservedText17;
      this.mReservedText18 = builder.mReservedText18;
      this.mReservedText19 = builder.mReservedText19;
      // The array reference is shared with the builder, not copied, so later writes into that same
      // array through the builder's reference show up in this entity too.
      this.mBlobData = builder.mBlobData;
   }

   /**
    * Builds the entity from the cursor's current row, looking each column up by name. String and
    * blob reads are given the context while int and long reads are not.
    */
   public NotificationTableEntity(Context context, Cursor cursor) {
      super(context, cursor);
      // reserved_int2 is read before any string or blob column. Until this line the final field
      // holds Java's default 0, so reading it first means any isEncryptNeeded call made while the
      // later text columns are read sees the row's own value; moving this line further down would
      // change that.
      this.mReservedInt2 = getCursorLong(cursor, "reserved_int2");
      this.mProducerPkgName = getCursorString(context, cursor, "producer_pkg_name");
      this.mModulePath = getCursorString(context, cursor, "module_path");
      this.mNotificationId = getCursorString(context, cursor, "notification_id");
      this.mNuwaJsonContent = getCursorString(context, cursor, "nuwa_json_content");
      this.mDeepLink = getCursorString(context, cursor, "deep_link");
      // priority and type are read as ints; the times and reserved numbers below are read as
      // longs.
      this.mPriority = getCursorInt(cursor, "priority");
      this.mType = getCursorInt(cursor, "type");
      this.mCreatedTime = getCursorLong(cursor, "created_time");
      this.mUpdatedTime = getCursorLong(cursor, "updated_time");
      this.mExpiredTime = getCursorLong(cursor, "expired_time");
      this.mReservedInt0 = getCursorLong(cursor, "reserved_int0");
      this.mReservedInt1 = getCursorLong(cursor, "reserved_int1");
      this.mReservedInt3 = getCursorLong(cursor, "reserved_int3");
      this.mReservedInt4 = getCursorLong(cursor, "reserved_int4");
      this.mReservedText0 = getCursorString(context, cursor, "reserved_txt0");
      this.mReservedText1 = getCursorString(context, cursor, "reserved_txt1");
      this.mReservedText2 = getCursorString(context, cursor, "reserved_txt2");
      this.mReservedText3 = getCursorString(context, cursor, "reserved_txt3");
      this.mReservedText4 = getCursorString(context, cursor, "reserved_txt4");
      this.mReservedText5 = getCursorString(context, cursor, "reserved_txt5");
      this.mReservedText6 = getCursorString(context, cursor, "reserved_txt6");
      this.mReservedText7 = getCursorString(context, cursor, "reserved_txt7");
      this.mReservedText8 = getCursorString(context, cursor, "reserved_txt8");
      this.mReservedText9 = getCursorString(context, cursor, "reserved_txt9");
      this.mReservedText10 = getCursorString(context, cursor, "reserved_txt10");
      this.mReservedText11 = getCursorString(context, cursor, "reserved_txt11");
      this.mReservedText12 = getCursorString(context, cursor, "reserved_txt12");
      this.mReservedText13 = getCursorString(context, cursor, "reserved_txt13");
      this.mReservedText14 = getCursorString(context, cursor, "reserved_txt14");
      this.mReservedText15 = getCursorString(context, cursor, "reserved_txt15");
      this.mReservedText16 = getCursorString(context, cursor, "reserved_txt16");
      this.mReservedText17 = getCursorString(context, cursor, "reserved_txt17");
      this.mReservedText18 = getCursorString(context, cursor, "reserved_txt18");
      this.mReservedText19 = getCursorString(context, cursor, "reserved_txt19");
      // blob_data is read last, with the context, like the text columns.
      this.mBlobData = getCursorBytes(context, cursor, "blob_data");
   }

   /**
    * Returns a Builder at its starting values: priority and type 0, times and reserved ints -1,
    * strings and blob null. Use it to describe a new row, and newBuilder() to start from an
    * existing entity.
    */
   public static NotificationTableEntity.Builder staticNewBuilder() {
      return new NotificationTableEntity.Builder();
   }

   @Override
   public boolean equals(Object o) {
      boolean equal = true;
      if(this == o) {
         return true;
      } else if(!(o instanceof NotificationTableEntity)) {
         return false;
      } else if(!super.equals(o)) {
         return false;
      } else {
         NotificationTableEntity entity = (NotificationTableEntity)o;
         // Compares type, priority, the three times, all reserved ints and all text columns. blob_data
         // is not part of equality.
         if(this.mType == entity.mType && this.mPriority == entity.mPriority && this.mCreatedTime == entity.mCreatedTime && this.mUpdatedTime == entity.mUpdatedTime && this.mExpiredTime == entity.mExpiredTime && this.mReservedInt0 == entity.mReservedInt0 && this.mReservedInt1 == entity.mReservedInt1 && this.mReservedInt2 == entity.mReservedInt2 && this.mReservedInt3 == entity.mReservedInt3 && this.mReservedInt4 == entity.mReservedInt4 && Objects.equals(this.mProducerPkgName, entity.mProducerPkgName) && Objects.equals(this.mModulePath, entity.mModulePath) && Objects.equals(this.mNotificationId, entity.mNotificationId) && Objects.equals(this.mNuwaJsonContent, entity.mNuwaJsonContent) && Objects.equals(this.mDeepLink, entity.mDeepLink) && Objects.equals(this.mReservedText0, entity.mReservedText0) && Objects.equals(this.mReservedText1, entity.mReservedText1) && Objects.equals(this.mReservedText2, entity.mReservedText2) && Objects.equals(this.mReservedText3, entity.mReservedText3) && Objects.equals(this.mReservedText4, entity.mReservedText4) && Objects.equals(this.mReservedText5, entity.mReservedText5) && Objects.equals(this.mReservedText6, entity.mReservedText6) && Objects.equals(this.mReservedText7, entity.mReservedText7) && Objects.equals(this.mReservedText8, entity.mReservedText8) && Objects.equals(this.mReservedText9, entity.mReservedText9) && Objects.equals(this.mReservedText10, entity.mReservedText10) && Objects.equals(this.mReservedText11, entity.mReservedText11) && Objects.equals(this.mReservedText12, entity.mReservedText12) && Objects.equals(this.mReservedText13, entity.mReservedText13) && Objects.equals(this.mReservedText14, entity.mReservedText14) && Objects.equals(this.mReservedText15, entity.mReservedText15) && Objects.equals(this.mReservedText16, entity.mReservedText16) && Objects.equals(this.mReservedText17, entity.mReservedText17) && Objects.equals(this.mReservedText18, entity.mReservedText18) && Objects.equals(this.mReservedText19, entity.mReservedText19)) {
            equal = true;
         } else {
            equal = false;
         }

         return equal;
      }
   }

   @Override
   public Uri getUpdateUri() {
      Uri uri;
      // An mId of -1 marks an entity with no row id yet, and it gets the plain table URI. Any
      // other id is appended as one path segment, e.g. mId 42 gives the table URI followed by /42.
      if(this.mId != -1L) {
         uri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(this.mId)).build();
      } else {
         uri = NotificationTable.getTableUri();
      }

      return uri;
   }

   @Override
   public int hashCode() {
      // Hashes the base hash plus the same fields equals compares, and leaves mBlobData out just
      // as equals does, so two equal entities always get equal hashes. The field order here
      // differs from the order in equals, which does not matter for correctness.
      return Objects.hash(super.hashCode(), this.mProducerPkgName, this.mModulePath, this.mNotificationId, this.mNuwaJsonContent, this.mDeepLink, this.mType, this.mPriority, this.mCreatedTime, this.mUpdatedTime, this.mExpiredTime, this.mReservedInt0, this.mReservedInt1, this.mReservedInt2, this.mReservedInt3, this.mReservedInt4, this.mReservedText0, this.mReservedText1, this.mReservedText2, this.mReservedText3, this.mReservedText4, this.mReservedText5, this.mReservedText6, this.mReservedText7, this.mReservedText8, this.mReservedText9, this.mReservedText10, this.mReservedText11, this.mReservedText12, this.mReservedText13, this.mReservedText14, this.mReservedText15, this.mReservedText16, this.mReservedText17, this.mReservedText18, this.mReservedText19);
   }

   /**
    * Same rule as Builder.isEncryptNeeded; if one changes, the other must change with it, or a
    * builder and the entity built from it would answer differently for the same column.
    */
   @Override
   public boolean isEncryptNeeded(String column) {
      boolean needed = false;
      // A null or empty column name always gets false, whatever reserved_int2 holds.
      if(!TextUtils.isEmpty(column)) {
         // A reserved_int2 value of 2 turns encryption off for this row.
         if(this.mReservedInt2 == 2L) {
            needed = false;
         } else {
            // Otherwise the answer is whether the exact column name is in
            // NotificationTable.ENCRYPT_COLUMNS; e.g. with reserved_int2 at -1, a column gets true
            // only if that set holds its name.
            needed = NotificationTable.ENCRYPT_COLUMNS.contains(column);
         }
      }

      return needed;
   }

   @Override
   public NotificationTableEntity.Builder newBuilder() {
      // Copies every column field into a fresh Builder so that editing it leaves this entity
      // untouched.
      NotificationTableEntity.Builder builder = new NotificationTableEntity.Builder();
      // mId is copied along with the columns, so the builder still carries this row's id.
      builder.mId = this.mId;
      builder.mProducerPkgName = this.mProducerPkgName;
      builder.mModulePath = this.mModulePath;
      builder.mNotificationId = this.mNotificationId;
      builder.mNuwaJsonContent = this.mNuwaJsonContent;
      builder.mDeepLink = this.mDeepLink;
      builder.mPriority = this.mPriority;
      builder.mType = this.mType;
      builder.mCreatedTime = this.mCreatedTime;
      builder.mUpdatedTime = this.mUpdatedTime;
      builder.mExpiredTime = this.mExpiredTime;
      builder.mReservedInt0 = this.mReservedInt0;
      builder.mReservedInt1 = this.mReservedInt1;
      builder.mReservedInt2 = this.mReservedInt2;
      builder.mReservedInt3 = this.mReservedInt3;
      builder.mReservedInt4 = this.mReservedInt4;
      builder.mReservedText0 = this.mReservedText0;
      builder.mReservedText1 = this.mReservedText1;
      builder.mReservedText2 = this.mReservedText2;
      builder.mReservedText3 = this.mReservedText3;
      builder.mReservedText4 = this.mReservedText4;
      builder.mReservedText5 = this.mReservedText5;
      builder.mReservedText6 = this.mReservedText6;
      builder.mReservedText7 = this.mReservedText7;
      builder.mReservedText8 = this.mReservedText8;
      builder.mReservedText9 = this.mReservedText9;
      builder.mReservedText10 = this.mReservedText10;
      builder.mReservedText11 = this.mReservedText11;
      builder.mReservedText12 = this.mReservedText12;
      builder.mReservedText13 = this.mReservedText13;
      builder.mReservedText14 = this.mReservedText14;
      builder.mReservedText15 = this.mReservedText15;
      builder.mReservedText16 = this.mReservedText16;
      builder.mReservedText17 = this.mReservedText17;
      builder.mReservedText18 = this.mReservedText18;
      builder.mReservedText19 = this.mReservedText19;
      // The blob array is passed on by reference, not cloned, so the builder and this entity share
      // it.
      builder.mBlobData = this.mBlobData;
      return builder;
   }

   public ArrayList<String> parseModules() {
      ArrayList<String> modules = new ArrayList<>();
      if(!TextUtils.isEmpty(this.mModulePath)) {
         Uri uri = Uri.parse(this.mModulePath);
         if(uri != null) {
            modules.add(uri.getAuthority());
            modules.addAll(uri.getPathSegments());
         }
      }

      // The list, possibly empty, is passed to logVipcDebug under the class name before it is
      // returned.
      DevicePowerUtils.logVipcDebug("NotificationTableEntity", "parseModules: modules=" + modules);
      return modules;
   }

   @Override
   public String toString() {
      // Each appendPair call receives a value, its closing quote and the label of the next field,
      // so labels and values must stay in the same order. The first label prints mProducerPkgName
      // as mPkgName.
      StringBuilder builder = LogHelper.concat("NotificationTableEntity{", "mPkgName='");
      LogHelper.appendPair(builder, this.mProducerPkgName, '\'', ", mModulePath='");
      LogHelper.appendPair(builder, this.mModulePath, '\'', ", mNotificationId='");
      LogHelper.appendPair(builder, this.mNotificationId, '\'', ", mDeepLink='");
      LogHelper.appendPair(builder, this.mDeepLink, '\'', ", mPriority=");
      builder.append(this.mPriority);
      builder.append(", mType=");
      builder.append(this.mType);
      builder.append(", mCreatedTime=");
      builder.append(this.mCreatedTime);
      builder.append(", mUpdatedTime=");
      builder.append(this.mUpdatedTime);
      builder.append(", mExpiredTime=");
      builder.append(this.mExpiredTime);
      builder.append(", mReservedInt0=");
      builder.append(this.mReservedInt0);
      builder.append(", mReservedInt1=");
      builder.append(this.mReservedInt1);
      builder.append(", mReservedInt2=");
      builder.append(this.mReservedInt2);
      builder.append(", mReservedInt3=");
      builder.append(this.mReservedInt3);
      builder.append(", mReservedInt4=");
      builder.append(this.mReservedInt4);
      builder.append(", mReservedText0='");
      // Only reserved_txt0 is printed; mNuwaJsonContent, the other nineteen reserved texts and the
      // blob are left out, and mId closes the string.
      LogHelper.appendPair(builder, this.mReservedText0, '\'', ", mId=");
      return builder.append(this.mId).append('}').toString();
   }

   /**
    * Mutable counterpart of the entity whose setters return this for chaining. One builder can
    * feed build(), buildContentValues for writes and buildExactlyWhere for queries, and stays
    * usable after each of them.
    */
   public static final class Builder extends TableEntity.Builder<NotificationTableEntity.Builder, NotificationTableEntity> {
      private byte[] mBlobData;
      /**
       * Times and reserved ints start at -1 and priority and type at 0; the long columns' starting
       * value matches the -1 passed as the last argument to the write and where helpers below.
       */
      private long mCreatedTime = -1L;
      private String mDeepLink;
      private long mExpiredTime = -1L;
      private String mModulePath;
      private String mNotificationId;
      private String mNuwaJsonContent;
      private int mPriority = 0;
      private String mProducerPkgName;
      private long mReservedInt0 = -1L;
      private long mReservedInt1 = -1L;
      private long mReservedInt2 = -1L;
      private long mReservedInt3 = -1L;
      private long mReservedInt4 = -1L;
      private String mReservedText0;
      private String mReservedText1;
      private String mReservedText10;
      private String mReservedText11;
      private String mReservedText12;
      private String mReservedText13;
      private String mReservedText14;
      private String mReservedText15;
      private String mReservedText16;
      private String mReservedText17;
      private String mReservedText18;
      private String mReservedText19;
      private String mReservedText2;
      private String mReservedText3;
      private String mReservedText4;
      private String mReservedText5;
      private String mReservedText6;
      private String mReservedText7;
      private String mReservedText8;
      private String mReservedText9;
      public int mType = 0;
      private long mUpdatedTime = -1L;

      @Override
      public NotificationTableEntity build() {
         // Each call creates a new entity from the current field values; later setter calls do not
         // alter entities built earlier, apart from the shared blob array.
         return new NotificationTableEntity(this);
      }

      @Override
      public ContentValues buildContentValues(Context context) {
         // Starts from the values the base class puts in, then adds one entry per column of this
         // table. String and blob puts are given the context while numeric puts are not.
         ContentValues values = super.buildContentValues(context);
         this.putString(context, values, "producer_pkg_name", this.mProducerPkgName, null);
         this.putString(context, values, "module_path", this.mModulePath, null);
         this.putString(context, values, "notification_id", this.mNotificationId, null);
         this.putString(context, values, "nuwa_json_content", this.mNuwaJsonContent, null);
         this.putString(context, values, "deep_link", this.mDeepLink, null);
         // The last argument of each put is a per-column default: null for text columns, -1 for
         // priority, the times and the reserved ints, and 0 for type.
         this.putInt(values, "priority", this.mPriority, -1);
         this.putInt(values, "type", this.mType, 0);
         this.putLong(values, "created_time", this.mCreatedTime, -1L);
         this.putLong(values, "updated_time", this.mUpdatedTime, -1L);
         this.putLong(values, "expired_time", this.mExpiredTime, -1L);
         this.putLong(values, "reserved_int0", this.mReservedInt0, -1L);
         this.putLong(values, "reserved_int1", this.mReservedInt1, -1L);
         this.putLong(values, "reserved_int2", this.mReservedInt2, -1L);
         this.putLong(values, "reserved_int3", this.mReservedInt3, -1L);
         this.putLong(values, "reserved_int4", this.mReservedInt4, -1L);
         this.putString(context, values, "reserved_txt0", this.mReservedText0, null);
         this.putString(context, values, "reserved_txt1", this.mReservedText1, null);
         this.putString(context, values, "reserved_txt2", this.mReservedText2, null);
         this.putString(context, values, "reserved_txt3", this.mReservedText3, null);
         this.putString(context, values, "reserved_txt4", this.mReservedText4, null);
         this.putString(context, values, "reserved_txt5", this.mReservedText5, null);
         this.putString(context, values, "reserved_txt6", this.mReservedText6, null);
         this.putString(context, values, "reserved_txt7", this.mReservedText7, null);
         this.putString(context, values, "reserved_txt8", this.mReservedText8, null);
         this.putString(context, values, "reserved_txt9", this.mReservedText9, null);
         this.putString(context, values, "reserved_txt10", this.mReservedText10, null);
         this.putString(context, values, "reserved_txt11", this.mReservedText11, null);
         this.putString(context, values, "reserved_txt12", this.mReservedText12, null);
         this.putString(context, values, "reserved_txt13", this.mReservedText13, null);
         this.putString(context, values, "reserved_txt14", this.mReservedText14, null);
         this.putString(context, values, "reserved_txt15", this.mReservedText15, null);
         this.putString(context, values, "reserved_txt16", this.mReservedText16, null);
         this.putString(context, values, "reserved_txt17", this.mReservedText17, null);
         this.putString(context, values, "reserved_txt18", this.mReservedText18, null);
         this.putString(context, values, "reserved_txt19", this.mReservedText19, null);
         // blob_data is written with no default argument, unlike every other column.
         this.putBlob(context, values, "blob_data", this.mBlobData);
         return values;
      }

      @Override
      public void buildExactlyWhere(Context context, StringBuilder where) {
         // Appends one condition per column after whatever the base class has added to the where
         // text.
         super.buildExactlyWhere(context, where);
         this.appendWhereString(context, where, "producer_pkg_name", this.mProducerPkgName, null);
         this.appendWhereString(context, where, "module_path", this.mModulePath, null);
         this.appendWhereString(context, where, "notification_id", this.mNotificationId, null);
         this.appendWhereString(context, where, "nuwa_json_content", this.mNuwaJsonContent, null);
         this.appendWhereString(context, where, "deep_link", this.mDeepLink, null);
         // No condition is added for priority here, nor for blob_data, so two builders that differ
         // only in those two columns add the same conditions. The int and long conditions get 0
         // and -1 as their defaults, matching the fields' starting values.
         this.appendWhereInt(where, "type", this.mType, 0);
         this.appendWhereLong(where, "created_time", this.mCreatedTime, -1L);
         this.appendWhereLong(where, "updated_time", this.mUpdatedTime, -1L);
         this.appendWhereLong(where, "expired_time", this.mExpiredTime, -1L);
         this.appendWhereLong(where, "reserved_int0", this.mReservedInt0, -1L);
         this.appendWhereLong(where, "reserved_int1", this.mReservedInt1, -1L);
         this.appendWhereLong(where, "reserved_int2", this.mReservedInt2, -1L);
         this.appendWhereLong(where, "reserved_int3", this.mReservedInt3, -1L);
         this.appendWhereLong(where, "reserved_int4", this.mReservedInt4, -1L);
         this.appendWhereString(context, where, "reserved_txt0", this.mReservedText0, null);
         this.appendWhereString(context, where, "reserved_txt1", this.mReservedText1, null);
         this.appendWhereString(context, where, "reserved_txt2", this.mReservedText2, null);
         this.appendWhereString(context, where, "reserved_txt3", this.mReservedText3, null);
         this.appendWhereString(context, where, "reserved_txt4", this.mReservedText4, null);
         this.appendWhereString(context, where, "reserved_txt5", this.mReservedText5, null);
         this.appendWhereString(context, where, "reserved_txt6", this.mReservedText6, null);
         this.appendWhereString(context, where, "reserved_txt7", this.mReservedText7, null);
         this.appendWhereString(context, where, "reserved_txt8", this.mReservedText8, null);
         this.appendWhereString(context, where, "reserved_txt9", this.mReservedText9, null);
         this.appendWhereString(context, where, "reserved_txt10", this.mReservedText10, null);
         this.appendWhereString(context, where, "reserved_txt11", this.mReservedText11, null);
         this.appendWhereString(context, where, "reserved_txt12", this.mReservedText12, null);
         this.appendWhereString(context, where, "reserved_txt13", this.mReservedText13, null);
         this.appendWhereString(context, where, "reserved_txt14", this.mReservedText14, null);
         this.appendWhereString(context, where, "reserved_txt15", this.mReservedText15, null);
         this.appendWhereString(context, where, "reserved_txt16", this.mReservedText16, null);
         this.appendWhereString(context, where, "reserved_txt17", this.mReservedText17, null);
         this.appendWhereString(context, where, "reserved_txt18", this.mReservedText18, null);
         this.appendWhereString(context, where, "reserved_txt19", this.mReservedText19, null);
      }

      @Override
      public boolean isEncryptNeeded(String column) {
         boolean needed = false;
         // A null or empty column name always gets false, as in the entity's version.
         if(!TextUtils.isEmpty(column)) {
            // A reserved_int2 value of 2 turns encryption off for this row.
            if(this.mReservedInt2 == 2L) {
               needed = false;
            } else {
               needed = NotificationTable.ENCRYPT_COLUMNS.contains(column);
            }
         }

         return needed;
      }

      /**
       * Stores the caller's array itself; changing that array afterwards also changes what build()
       * and buildContentValues see.
       */
      public NotificationTableEntity.Builder setBlob(byte[] blobData) {
         this.mBlobData = blobData;
         return this;
      }

      /**
       * Passing -1 gives back the starting value, the same as never calling this setter.
       */
      public NotificationTableEntity.Builder setCreatedTime(long createdTime) {
         this.mCreatedTime = createdTime;
         return this;
      }

      public NotificationTableEntity.Builder setDeepLink(String deepLink) {
         this.mDeepLink = deepLink;
         return this;
      }

      /**
       * Like the other two times, a value of -1 is the starting value that buildContentValues and
       * buildExactlyWhere receive as their default.
       */
      public NotificationTableEntity.Builder setExpiredTime(long expiredTime) {
         this.mExpiredTime = expiredTime;
         return this;
      }

      /**
       * The value is kept as given; parseModules on the built entity is what later splits it.
       */
      public NotificationTableEntity.Builder setModulePath(String modulePath) {
         this.mModulePath = modulePath;
         return this;
      }

      public NotificationTableEntity.Builder setNotificationId(String notificationId) {
         this.mNotificationId = notificationId;
         return this;
      }

      public NotificationTableEntity.Builder setNuwaJsonContent(String nuwaJsonContent) {
         this.mNuwaJsonContent = nuwaJsonContent;
         return this;
      }

      /**
       * Priority goes into ContentValues but gets no condition in buildExactlyWhere.
       */
      public NotificationTableEntity.Builder setPriority(int priority) {
         this.mPriority = priority;
         return this;
      }

      public NotificationTableEntity.Builder setProducerPkgName(String producerPkgName) {
         this.mProducerPkgName = producerPkgName;
         return this;
      }

      public NotificationTableEntity.Builder setReservedInt0(long reservedInt0) {
         this.mReservedInt0 = reservedInt0;
         return this;
      }

      public NotificationTableEntity.Builder setReservedInt1(long reservedInt1) {
         this.mReservedInt1 = reservedInt1;
         return this;
      }

      /**
       * A value of 2 makes this builder, and any entity built from it, answer false from
       * isEncryptNeeded for every column.
       */
      public NotificationTableEntity.Builder setReservedInt2(long reservedInt2) {
         this.mReservedInt2 = reservedInt2;
         return this;
      }

      public NotificationTableEntity.Builder setReservedInt3(long reservedInt3) {
         this.mReservedInt3 = reservedInt3;
         return this;
      }

      public NotificationTableEntity.Builder setReservedInt4(long reservedInt4) {
         this.mReservedInt4 = reservedInt4;
         return this;
      }

      /**
       * Of the text columns, only reserved_txt0 shows up in the entity's toString, while all
       * twenty show up in the builder's.
       */
      public NotificationTableEntity.Builder setReservedText0(String reservedText0) {
         this.mReservedText0 = reservedText0;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText1(String reservedText1) {
         this.mReservedText1 = reservedText1;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText10(String reservedText10) {
         this.mReservedText10 = reservedText10;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText11(String reservedText11) {
         this.mReservedText11 = reservedText11;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText12(String reservedText12) {
         this.mReservedText12 = reservedText12;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText13(String reservedText13) {
         this.mReservedText13 = reservedText13;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText14(String reservedText14) {
         this.mReservedText14 = reservedText14;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText15(String reservedText15) {
         this.mReservedText15 = reservedText15;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText16(String reservedText16) {
         this.mReservedText16 = reservedText16;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText17(String reservedText17) {
         this.mReservedText17 = reservedText17;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText18(String reservedText18) {
         this.mReservedText18 = reservedText18;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText19(String reservedText19) {
         this.mReservedText19 = reservedText19;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText2(String reservedText2) {
         this.mReservedText2 = reservedText2;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText3(String reservedText3) {
         this.mReservedText3 = reservedText3;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText4(String reservedText4) {
         this.mReservedText4 = reservedText4;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText5(String reservedText5) {
         this.mReservedText5 = reservedText5;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText6(String reservedText6) {
         this.mReservedText6 = reservedText6;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText7(String reservedText7) {
         this.mReservedText7 = reservedText7;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText8(String reservedText8) {
         this.mReservedText8 = reservedText8;
         return this;
      }

      public NotificationTableEntity.Builder setReservedText9(String reservedText9) {
         this.mReservedText9 = reservedText9;
         return this;
      }

      /**
       * mType is also a public field, so assigning it directly has the same effect as this setter.
       */
      public NotificationTableEntity.Builder setType(int type) {
         this.mType = type;
         return this;
      }

      /**
       * Passing -1 gives back the starting value, the same as never calling this setter.
       */
      public NotificationTableEntity.Builder setUpdatedTime(long updatedTime) {
         this.mUpdatedTime = updatedTime;
         return this;
      }

      /**
       * Unlike the entity's toString, this lists all twenty reserved texts in numeric order;
       * mNuwaJsonContent and the blob are still left out, and mId comes last.
       */
      @Override
      public String toString() {
         // As in the entity's toString, each appendPair call is given the next field's label, and
         // mProducerPkgName is printed as mPkgName.
         StringBuilder builder = LogHelper.concat("Builder{", "mPkgName='");
         LogHelper.appendPair(builder, this.mProducerPkgName, '\'', ", mModulePath='");
         LogHelper.appendPair(builder, this.mModulePath, '\'', ", mNotificationId='");
         LogHelper.appendPair(builder, this.mNotificationId, '\'', ", mDeepLink='");
         LogHelper.appendPair(builder, this.mDeepLink, '\'', ", mPriority=");
         builder.append(this.mPriority);
         builder.append(", mType=");
         builder.append(this.mType);
         builder.append(", mCreatedTime=");
         builder.append(this.mCreatedTime);
         builder.append(", mUpdatedTime=");
         builder.append(this.mUpdatedTime);
         builder.append(", mExpiredTime=");
         builder.append(this.mExpiredTime);
         builder.append(", mReservedInt0=");
         builder.append(this.mReservedInt0);
         builder.append(", mReservedInt1=");
         builder.append(this.mReservedInt1);
         builder.append(", mReservedInt2=");
         builder.append(this.mReservedInt2);
         builder.append(", mReservedInt3=");
         builder.append(this.mReservedInt3);
         builder.append(", mReservedInt4=");
         builder.append(this.mReservedInt4);
         builder.append(", mReservedText0='");
         LogHelper.appendPair(builder, this.mReservedText0, '\'', ", mReservedText1='");
         LogHelper.appendPair(builder, this.mReservedText1, '\'', ", mReservedText2='");
         LogHelper.appendPair(builder, this.mReservedText2, '\'', ", mReservedText3='");
         LogHelper.appendPair(builder, this.mReservedText3, '\'', ", mReservedText4='");
         LogHelper.appendPair(builder, this.mReservedText4, '\'', ", mReservedText5='");
         LogHelper.appendPair(builder, this.mReservedText5, '\'', ", mReservedText6='");
         LogHelper.appendPair(builder, this.mReservedText6, '\'', ", mReservedText7='");
         LogHelper.appendPair(builder, this.mReservedText7, '\'', ", mReservedText8='");
         LogHelper.appendPair(builder, this.mReservedText8, '\'', ", mReservedText9='");
         LogHelper.appendPair(builder, this.mReservedText9, '\'', ", mReservedText10='");
         LogHelper.appendPair(builder, this.mReservedText10, '\'', ", mReservedText11='");
         LogHelper.appendPair(builder, this.mReservedText11, '\'', ", mReservedText12='");
         LogHelper.appendPair(builder, this.mReservedText12, '\'', ", mReservedText13='");
         LogHelper.appendPair(builder, this.mReservedText13, '\'', ", mReservedText14='");
         LogHelper.appendPair(builder, this.mReservedText14, '\'', ", mReservedText15='");
         LogHelper.appendPair(builder, this.mReservedText15, '\'', ", mReservedText16='");
         LogHelper.appendPair(builder, this.mReservedText16, '\'', ", mReservedText17='");
         LogHelper.appendPair(builder, this.mReservedText17, '\'', ", mReservedText18='");
         LogHelper.appendPair(builder, this.mReservedText18, '\'', ", mReservedText19='");
         LogHelper.appendPair(builder, this.mReservedText19, '\'', ", mId=");
         return builder.append(this.mId).append('}').toString();
      }
   }
}
