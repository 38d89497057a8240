/*
 * Holds one row of the register table as an immutable value object and converts it to and from
 * database form. Rows come in through the Cursor constructor, which reads each named column, and
 * go out through the Builder: buildContentValues produces the values for a write, and
 * buildExactlyWhere appends conditions for a selection. newBuilder copies an entity back into a
 * Builder, so a changed row is made by copying, calling setters and building again. The entity and
 * the Builder answer isEncryptNeeded with the same rule, keyed on mReservedInt2 and
 * RegisterTable.ENCRYPT_COLUMNS, so building and reading use one decision per column.
 */
package com.vivo.vipc.common.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.tables.RegisterTable;

import java.util.Objects;

/**
 * Every column field is final and set exactly once, either from a Builder or from a Cursor row;
 * equals and hashCode cover all of them together with the base class state.
 */
@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public final class RegisterTableEntity
extends TableEntity<RegisterTableEntity.Builder> {
	// Column fields; each maps to one table column named in the Cursor constructor, for example
	// mPkgName from pkg_name.
	public final String mPkgName;
	public final String mModulePath;
	public final String mNuwaLayoutPath;
	public final String mVersionName;
	public final String mSdkVersion;
	// Read from the source_type column; -1 when the entity comes from a Builder whose setType was
	// never called.
	public final int mType;
	// Read from version_code; -1 when left unset in the Builder.
	public final long mVersionCode;
	// Held as a long although Builder.setWakeUpFlag takes an int; unlike the other numeric fields
	// its unset value is 0, not -1.
	public final long mWakeUpFlag;
	public final long mReservedInt0;
	public final long mReservedInt1;
	// When this equals 2, isEncryptNeeded returns false for every column, whatever
	// RegisterTable.ENCRYPT_COLUMNS holds.
	public final long mReservedInt2;
	public final long mReservedInt3;
	public final long mReservedInt4;
	// The ten text fields map in order to the columns reserved_txt0 through reserved_txt9; null
	// when unset in the Builder.
	public final String mReservedText0;
	public final String mReservedText1;
	public final String mReservedText2;
	public final String mReservedText3;
	public final String mReservedText4;
	public final String mReservedText5;
	public final String mReservedText6;
	public final String mReservedText7;
	public final String mReservedText8;
	public final String mReservedText9;

	// Reached only through Builder.build; the super constructor takes the base state such as mId,
	// then every column field is copied unchanged from the builder.
	private RegisterTableEntity(@NonNull final Builder builder) {
		super(builder);
		mType = builder.mType;
		mPkgName = builder.mPkgName;
		mVersionCode = builder.mVersionCode;
		mVersionName = builder.mVersionName;
		mModulePath = builder.mModulePath;
		mNuwaLayoutPath = builder.mNuwaLayoutPath;
		mWakeUpFlag = builder.mWakeUpFlag;
		mSdkVersion = builder.mSdkVersion;
		mReservedInt0 = builder.mReservedInt0;
		mReservedInt1 = builder.mReservedInt1;
		mReservedInt2 = builder.mReservedInt2;
		mReservedInt3 = builder.mReservedInt3;
		mReservedInt4 = builder.mReservedInt4;
		mReservedText0 = builder.mReservedText0;
		mReservedText1 = builder.mReservedText1;
		mReservedText2 = builder.mReservedText2;
		mReservedText3 = builder.mReservedText3;
		mReservedText4 = builder.mReservedText4;
		mReservedText5 = builder.mReservedText5;
		mReservedText6 = builder.mReservedText6;
		mReservedText7 = builder.mReservedText7;
		mReservedText8 = builder.mReservedText8;
		mReservedText9 = builder.mReservedText9;
	}

	// Fills the entity from the cursor's current row; string columns are read with the Context
	// passed in, numeric columns without it.
	public RegisterTableEntity(final Context context, final Cursor cursorHelper) {
		super(context, cursorHelper);
		// reserved_int2 is read before every other column, so mReservedInt2, on which
		// isEncryptNeeded depends, already holds this row's value when the string columns below
		// are read; keep it first if columns are reordered.
		mReservedInt2 = getCursorLong(cursorHelper, "reserved_int2");
		mType = getCursorInt(cursorHelper, "source_type");
		mPkgName = getCursorString(context, cursorHelper, "pkg_name");
		mVersionCode = getCursorLong(cursorHelper, "version_code");
		mVersionName = getCursorString(context, cursorHelper, "version_name");
		mModulePath = getCursorString(context, cursorHelper, "module_path");
		mNuwaLayoutPath = getCursorString(context, cursorHelper, "nuwa_layout_file_path");
		mWakeUpFlag = getCursorLong(cursorHelper, "wake_up_flag");
		mSdkVersion = getCursorString(context, cursorHelper, "sdk_version");
		mReservedInt0 = getCursorLong(cursorHelper, "reserved_int0");
		mReservedInt1 = getCursorLong(cursorHelper, "reserved_int1");
		mReservedInt3 = getCursorLong(cursorHelper, "reserved_int3");
		mReservedInt4 = getCursorLong(cursorHelper, "reserved_int4");
		mReservedText0 = getCursorString(context, cursorHelper, "reserved_txt0");
		mReservedText1 = getCursorString(context, cursorHelper, "reserved_txt1");
		mReservedText2 = getCursorString(context, cursorHelper, "reserved_txt2");
		mReservedText3 = getCursorString(context, cursorHelper, "reserved_txt3");
		mReservedText4 = getCursorString(context, cursorHelper, "reserved_txt4");
		mReservedText5 = getCursorString(context, cursorHelper, "reserved_txt5");
		mReservedText6 = getCursorString(context, cursorHelper, "reserved_txt6");
		mReservedText7 = getCursorString(context, cursorHelper, "reserved_txt7");
		mReservedText8 = getCursorString(context, cursorHelper, "reserved_txt8");
		mReservedText9 = getCursorString(context, cursorHelper, "reserved_txt9");
	}

	// Returns a blank Builder: integer fields at -1, the wake-up flag at 0 and every text field
	// null.
	@NonNull
	public static Builder staticNewBuilder() {
		return new Builder();
	}

	// Copies mId and all column fields into a new Builder, so changing one setter and calling
	// build keeps the other columns and the same row id, which getUpdateUri then uses.
	@NonNull
	@Override public Builder newBuilder() {
		final Builder builder = new Builder();
		builder.mId = this.mId;
		builder.mType = this.mType;
		builder.mPkgName = this.mPkgName;
		builder.mVersionCode = this.mVersionCode;
		builder.mVersionName = this.mVersionName;
		builder.mModulePath = this.mModulePath;
		builder.mNuwaLayoutPath = this.mNuwaLayoutPath;
		builder.mWakeUpFlag = this.mWakeUpFlag;
		builder.mSdkVersion = this.mSdkVersion;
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
		return builder;
	}

	// Returns false for a null or empty name and for any column when mReservedInt2 is 2; otherwise
	// the answer is whether the name is in RegisterTable.ENCRYPT_COLUMNS. Example: with
	// mReservedInt2 at its unset value -1, a listed column returns true, and after
	// setReservedInt2(2) the same column returns false.
	@Override public boolean isEncryptNeeded(final String column) {
		if (TextUtils.isEmpty(column)) {
			return false;
		}
		// The flag check sits before the set lookup, so it overrides membership rather than adding
		// to it.
		if (this.mReservedInt2 == 2L) {
			// Entries flagged with 2 skip encryption.
			return false;
		}
		return RegisterTable.ENCRYPT_COLUMNS.contains(column);
	}

	// Lists type, package, version code and name, module path, wake-up flag, SDK version, the five
	// reserved integers, the ten reserved texts and mId.
	@Override public String toString() {
		final StringBuilder sb = new StringBuilder("RegisterTableEntity{");
		sb.append("mType=").append(mType);
		sb.append(", mPkgName='").append(mPkgName).append('\'');
		sb.append(", mVersionCode=").append(mVersionCode);
		sb.append(", mVersionName='").append(mVersionName).append('\'');
		sb.append(", mModulePath='").append(mModulePath).append('\'');
		sb.append(", mWakeUpFlag=").append(mWakeUpFlag);
		sb.append(", mSdkVersion='").append(mSdkVersion).append('\'');
		sb.append(", mReservedInt0=").append(mReservedInt0);
		sb.append(", mReservedInt1=").append(mReservedInt1);
		sb.append(", mReservedInt2=").append(mReservedInt2);
		sb.append(", mReservedInt3=").append(mReservedInt3);
		sb.append(", mReservedInt4=").append(mReservedInt4);
		sb.append(", mReservedText0='").append(mReservedText0).append('\'');
		sb.append(", mReservedText1='").append(mReservedText1).append('\'');
		sb.append(", mReservedText2='").append(mReservedText2).append('\'');
		sb.append(", mReservedText3='").append(mReservedText3).append('\'');
		sb.append(", mReservedText4='").append(mReservedText4).append('\'');
		sb.append(", mReservedText5='").append(mReservedText5).append('\'');
		sb.append(", mReservedText6='").append(mReservedText6).append('\'');
		sb.append(", mReservedText7='").append(mReservedText7).append('\'');
		sb.append(", mReservedText8='").append(mReservedText8).append('\'');
		sb.append(", mReservedText9='").append(mReservedText9).append('\'');
		sb.append(", mId=").append(mId);
		sb.append('}');
		return sb.toString();
	}

	// Mixes super.hashCode with every column field, the same fields equals compares, so entities
	// that are equal always hash alike.
	@Override public int hashCode() {
		return Objects.hash(super.hashCode(), mType,
				mPkgName, mVersionCode, mVersionName, mModulePath, mNuwaLayoutPath, mWakeUpFlag, mSdkVersion,
				mReservedInt0, mReservedInt1, mReservedInt2, mReservedInt3, mReservedInt4,
				mReservedText0, mReservedText1, mReservedText2, mReservedText3, mReservedText4,
				mReservedText5, mReservedText6, mReservedText7, mReservedText8, mReservedText9);
	}

	// Two entities are equal only when the base class agrees and every column field matches; the
	// instanceof check also rejects null.
	@Override public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RegisterTableEntity)) {
			return false;
		}
		// Defers the base fields to the parent comparison before any column here is checked.
		if (!super.equals(o)) {
			return false;
		}
		final RegisterTableEntity that = (RegisterTableEntity)o;
		// Numeric fields are compared with == first; text fields use Objects.equals, so two null
		// values count as equal and a null never throws.
		return mType == that.mType &&
				mVersionCode == that.mVersionCode &&
				mWakeUpFlag == that.mWakeUpFlag &&
				mReservedInt0 == that.mReservedInt0 &&
				mReservedInt1 == that.mReservedInt1 &&
				mReservedInt2 == that.mReservedInt2 &&
				mReservedInt3 == that.mReservedInt3 &&
				mReservedInt4 == that.mReservedInt4 &&
				Objects.equals(mPkgName, that.mPkgName) &&
				Objects.equals(mVersionName, that.mVersionName) &&
				Objects.equals(mModulePath, that.mModulePath) &&
				Objects.equals(mNuwaLayoutPath, that.mNuwaLayoutPath) &&
				Objects.equals(mSdkVersion, that.mSdkVersion) &&
				Objects.equals(mReservedText0, that.mReservedText0) &&
				Objects.equals(mReservedText1, that.mReservedText1) &&
				Objects.equals(mReservedText2, that.mReservedText2) &&
				Objects.equals(mReservedText3, that.mReservedText3) &&
				Objects.equals(mReservedText4, that.mReservedText4) &&
				Objects.equals(mReservedText5, that.mReservedText5) &&
				Objects.equals(mReservedText6, that.mReservedText6) &&
				Objects.equals(mReservedText7, that.mReservedText7) &&
				Objects.equals(mReservedText8, that.mReservedText8) &&
				Objects.equals(mReservedText9, that.mReservedText9);
	}

	// Builds the URI for updating this row. Example: with mId 42 the result is the table URI with
	// the path segment 42 appended; with mId -1, meaning no row id, it is the bare table URI.
	@NonNull @Override public Uri getUpdateUri() {
		// -1 is treated as having no row id, in which case the bare table URI is returned.
		if (mId != -1L) {
			return RegisterTable.getTableUri().buildUpon()
					.appendPath(String.valueOf(mId)).build();
		}
		return RegisterTable.getTableUri();
	}

	/**
	 * Builder for {@link RegisterTableEntity}.
	 */
	public static final class Builder extends TableEntity.Builder<Builder, RegisterTableEntity> {
		/**
		 * Each initial value here equals the last argument passed for that column to the put and
		 * appendWhere helpers below, so a field left untouched always meets that value when the
		 * values and selection are built.
		 */
		private int mType = -1;
		@Nullable private String mPkgName;
		private long mVersionCode = -1L;
		@Nullable private String mVersionName;
		@Nullable private String mModulePath;
		@Nullable private String mNuwaLayoutPath;
		/**
		 * The one numeric field whose initial value is 0; the helper calls below pass 0 for it to
		 * match.
		 */
		private long mWakeUpFlag = 0;
		@Nullable private String mSdkVersion;
		private long mReservedInt0 = -1L;
		private long mReservedInt1 = -1L;
		/**
		 * Starts at -1, so unless setReservedInt2(2) is called, isEncryptNeeded falls through to
		 * the encrypted-column set.
		 */
		private long mReservedInt2 = -1L;
		private long mReservedInt3 = -1L;
		private long mReservedInt4 = -1L;
		@Nullable private String mReservedText0;
		@Nullable private String mReservedText1;
		@Nullable private String mReservedText2;
		@Nullable private String mReservedText3;
		@Nullable private String mReservedText4;
		@Nullable private String mReservedText5;
		@Nullable private String mReservedText6;
		@Nullable private String mReservedText7;
		@Nullable private String mReservedText8;
		@Nullable private String mReservedText9;

		/**
		 * Instances come only from staticNewBuilder or newBuilder, so each starts either blank or
		 * as a copy of an entity.
		 */
		private Builder() {
			/* Can not instantiate from outside. */
		}

		/**
		 * Returns a table entity instance.
		 *
		 * @return A table entity instance.
		 */
		@NonNull @Override public RegisterTableEntity build() {
			// The built entity holds only primitives and Strings, so later setter calls on this
			// Builder do not change it.
			return new RegisterTableEntity(this);
		}

		/**
		 * Build content values.
		 *
		 * @param context Context.
		 * @return Content values.
		 */
		@NonNull @Override public ContentValues buildContentValues(@NonNull final Context context) {
			// The parent adds its base columns first, then each column here is added with the
			// field's value and its initial value from the declarations above.
			final ContentValues values = super.buildContentValues(context);
			putInt(values, "source_type", mType, -1);
			putString(context, values, "pkg_name", mPkgName, null);
			putLong(values, "version_code", mVersionCode, -1L);
			putString(context, values, "version_name", mVersionName, null);
			putString(context, values, "module_path", mModulePath, null);
			putString(context, values, "nuwa_layout_file_path", mNuwaLayoutPath, null);
			putLong(values, "wake_up_flag", mWakeUpFlag, 0);
			putLong(values, "reserved_int0", mReservedInt0, -1L);
			putLong(values, "reserved_int1", mReservedInt1, -1L);
			putLong(values, "reserved_int2", mReservedInt2, -1L);
			putLong(values, "reserved_int3", mReservedInt3, -1L);
			putLong(values, "reserved_int4", mReservedInt4, -1L);
			putString(context, values, "sdk_version", mSdkVersion, null);
			putString(context, values, "reserved_txt0", mReservedText0, null);
			putString(context, values, "reserved_txt1", mReservedText1, null);
			putString(context, values, "reserved_txt2", mReservedText2, null);
			putString(context, values, "reserved_txt3", mReservedText3, null);
			putString(context, values, "reserved_txt4", mReservedText4, null);
			putString(context, values, "reserved_txt5", mReservedText5, null);
			putString(context, values, "reserved_txt6", mReservedText6, null);
			putString(context, values, "reserved_txt7", mReservedText7, null);
			putString(context, values, "reserved_txt8", mReservedText8, null);
			putString(context, values, "reserved_txt9", mReservedText9, null);
			return values;
		}

		/**
		 * Extends the selection the parent started: each column is passed with its current value
		 * and its initial value, using the same column names and values as buildContentValues, so
		 * a where clause and a write built from one Builder cover the same fields.
		 */
		@Override public void buildExactlyWhere(@NonNull final Context context, @NonNull final StringBuilder selection) {
			super.buildExactlyWhere(context, selection);
			appendWhereInt(selection, "source_type", mType, -1);
			appendWhereString(context, selection, "pkg_name", mPkgName, null);
			appendWhereLong(selection, "version_code", mVersionCode, -1L);
			appendWhereString(context, selection, "version_name", mVersionName, null);
			appendWhereString(context, selection, "module_path", mModulePath, null);
			appendWhereString(context, selection, "nuwa_layout_file_path", mNuwaLayoutPath, null);
			appendWhereLong(selection, "wake_up_flag", mWakeUpFlag, 0);
			appendWhereLong(selection, "reserved_int0", mReservedInt0, -1L);
			appendWhereLong(selection, "reserved_int1", mReservedInt1, -1L);
			appendWhereLong(selection, "reserved_int2", mReservedInt2, -1L);
			appendWhereLong(selection, "reserved_int3", mReservedInt3, -1L);
			appendWhereLong(selection, "reserved_int4", mReservedInt4, -1L);
			appendWhereString(context, selection, "sdk_version", mSdkVersion, null);
			appendWhereString(context, selection, "reserved_txt0", mReservedText0, null);
			appendWhereString(context, selection, "reserved_txt1", mReservedText1, null);
			appendWhereString(context, selection, "reserved_txt2", mReservedText2, null);
			appendWhereString(context, selection, "reserved_txt3", mReservedText3, null);
			appendWhereString(context, selection, "reserved_txt4", mReservedText4, null);
			appendWhereString(context, selection, "reserved_txt5", mReservedText5, null);
			appendWhereString(context, selection, "reserved_txt6", mReservedText6, null);
			appendWhereString(context, selection, "reserved_txt7", mReservedText7, null);
			appendWhereString(context, selection, "reserved_txt8", mReservedText8, null);
			appendWhereString(context, selection, "reserved_txt9", mReservedText9, null);
		}

		/**
		 * Same rule as the entity's isEncryptNeeded, read from this Builder's mReservedInt2, so a
		 * Builder and the entity it builds give the same answer for each column.
		 */
		@Override public boolean isEncryptNeeded(final String column) {
			if (TextUtils.isEmpty(column)) {
				return false;
			}
			if (this.mReservedInt2 == 2L) {
				// Entries flagged with 2 skip encryption.
				return false;
			}
			return RegisterTable.ENCRYPT_COLUMNS.contains(column);
		}

		/**
		 * Setters store the value as given and return this for chaining; text setters accept null,
		 * which puts the field back to its initial value.
		 */
		@NonNull public Builder setModulePath(@Nullable final String modulePath) {
			mModulePath = modulePath;
			return this;
		}

		@NonNull public Builder setNuwaLayoutPath(@Nullable final String nuwaLayoutPath) {
			mNuwaLayoutPath = nuwaLayoutPath;
			return this;
		}

		@NonNull public Builder setPkgName(@Nullable final String pkgName) {
			mPkgName = pkgName;
			return this;
		}

		@NonNull public Builder setReservedInt0(final long reservedInt0) {
			mReservedInt0 = reservedInt0;
			return this;
		}

		@NonNull public Builder setReservedInt1(final long reservedInt1) {
			mReservedInt1 = reservedInt1;
			return this;
		}

		/**
		 * Passing 2 turns off encryption for every column, both on this Builder and on any entity
		 * it builds.
		 */
		@NonNull public Builder setReservedInt2(final long reservedInt2) {
			mReservedInt2 = reservedInt2;
			return this;
		}

		@NonNull public Builder setReservedInt3(final long reservedInt3) {
			mReservedInt3 = reservedInt3;
			return this;
		}

		@NonNull public Builder setReservedInt4(final long reservedInt4) {
			mReservedInt4 = reservedInt4;
			return this;
		}

		@NonNull public Builder setReservedText0(@Nullable final String reservedText0) {
			mReservedText0 = reservedText0;
			return this;
		}

		@NonNull public Builder setReservedText1(@Nullable final String reservedText1) {
			mReservedText1 = reservedText1;
			return this;
		}

		@NonNull public Builder setReservedText2(@Nullable final String reservedText2) {
			mReservedText2 = reservedText2;
			return this;
		}

		@NonNull public Builder setReservedText3(@Nullable final String reservedText3) {
			mReservedText3 = reservedText3;
			return this;
		}

		@NonNull public Builder setReservedText4(@Nullable final String reservedText4) {
			mReservedText4 = reservedText4;
			return this;
		}

		@NonNull public Builder setReservedText5(@Nullable final String reservedText5) {
			mReservedText5 = reservedText5;
			return this;
		}

		@NonNull public Builder setReservedText6(@Nullable final String reservedText6) {
			mReservedText6 = reservedText6;
			return this;
		}

		@NonNull public Builder setReservedText7(@Nullable final String reservedText7) {
			mReservedText7 = reservedText7;
			return this;
		}

		@NonNull public Builder setReservedText8(@Nullable final String reservedText8) {
			mReservedText8 = reservedText8;
			return this;
		}

		@NonNull public Builder setReservedText9(@Nullable final String reservedText9) {
			mReservedText9 = reservedText9;
			return this;
		}

		@NonNull public Builder setSdkVersion(@Nullable final String sdkVersion) {
			mSdkVersion = sdkVersion;
			return this;
		}

		/**
		 * -1 is the unset value that buildContentValues and buildExactlyWhere are given for
		 * source_type.
		 */
		@NonNull public Builder setType(final int type) {
			mType = type;
			return this;
		}

		@NonNull public Builder setVersionCode(final long versionCode) {
			mVersionCode = versionCode;
			return this;
		}

		@NonNull public Builder setVersionName(@Nullable final String versionName) {
			mVersionName = versionName;
			return this;
		}

		/**
		 * The int argument is widened to long for storage; 0 is the unset value passed to the
		 * helpers for wake_up_flag.
		 */
		@NonNull public Builder setWakeUpFlag(final int wakeUpFlag) {
			mWakeUpFlag = wakeUpFlag;
			return this;
		}

		/**
		 * Lists type, package, version code and name, module path, wake-up flag, SDK version, the
		 * five reserved integers, reserved texts 0 to 3 and mId.
		 */
		@Override public String toString() {
			final StringBuilder sb = new StringBuilder("Builder{");
			sb.append("mType=").append(mType);
			sb.append(", mPkgName='").append(mPkgName).append('\'');
			sb.append(", mVersionCode=").append(mVersionCode);
			sb.append(", mVersionName='").append(mVersionName).append('\'');
			sb.append(", mModulePath='").append(mModulePath).append('\'');
			sb.append(", mWakeUpFlag=").append(mWakeUpFlag);
			sb.append(", mSdkVersion='").append(mSdkVersion).append('\'');
			sb.append(", mReservedInt0=").append(mReservedInt0);
			sb.append(", mReservedInt1=").append(mReservedInt1);
			sb.append(", mReservedInt2=").append(mReservedInt2);
			sb.append(", mReservedInt3=").append(mReservedInt3);
			sb.append(", mReservedInt4=").append(mReservedInt4);
			sb.append(", mReservedText0='").append(mReservedText0).append('\'');
			sb.append(", mReservedText1='").append(mReservedText1).append('\'');
			sb.append(", mReservedText2='").append(mReservedText2).append('\'');
			sb.append(", mReservedText3='").append(mReservedText3).append('\'');
			sb.append(", mId=").append(mId);
			sb.append('}');
			return sb.toString();
		}
	}
}
