package com.cyvirix.android.pushes.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract between the pushes provider and applications. Contains definitions for the supported URIs and columns.
 */
public final class PushesContract {

	/**
	 * The authority for the pushes provider.
	 */
	public static final String AUTHORITY = "com.cyvirix.android.provider.Pushes";

	public static final String CALLER_IS_SYNC = "caller_is_sync";

	/**
	 * Pushes table contract.
	 */
	public static class Pushes implements BaseColumns {
		/**
		 * The table name.
		 */
		public static final String TABLE_NAME = "pushes";

		/**
		 * PushesProvider's UriMatcher repeats these paths as literals, so renaming a path here
		 * alone breaks matching.
		 */
		private static final String PATH_INFO = "/pushes";
		/**
		 * The trailing slash lets ContentUris.withAppendedId build single-push URIs such as
		 * .../pushes/42. The number is the PUSH_ID column, not _ID.
		 */
		private static final String PATH_INFO_ID = "/pushes/";

		private static final String SCHEME = "content://";

		/**
		 * The content:// style URL for this table.
		 */
		public static final Uri CONTENT_URI =
				Uri.parse(SCHEME + AUTHORITY + PATH_INFO);

		/**
		 * The content:// style URL for sync upload operations.
		 */
		public static final Uri CONTENT_URI_SYNC =
				Uri.parse(SCHEME + AUTHORITY + "/" + CALLER_IS_SYNC + PATH_INFO);

		/**
		 * The content:// style URL base for a single push.
		 */
		public static final Uri CONTENT_URI_ID =
				Uri.parse(SCHEME + AUTHORITY + PATH_INFO_ID);

		/**
		 * The content:// style URL base for a single push in sync upload operations.
		 */
		public static final Uri CONTENT_URI_SYNC_ID =
				Uri.parse(SCHEME + AUTHORITY + "/" + CALLER_IS_SYNC + PATH_INFO_ID);

		/**
		 * The database name of the push identifier column.
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String PUSH_ID = "push_id";

		/**
		 * The database name of the account column.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ACCOUNT = "account";

		/**
		 * The database name of the type column.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TYPE = "type";

		/**
		 * The database name of the date created column.
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String CREATED = "created";

		/**
		 * The database name of the date modified column.
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String MODIFIED = "modified";

		/**
		 * The database name of the data column.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String DATA = "data";

		/**
		 * The database name of the sync state column.
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SYNC_STATE = "sync_state";

		/**
		 * The name of the default sort order for this table.
		 */
		public static final String DEFAULT_SORT_ORDER = CREATED + " DESC";

		/**
		 * The name of the push identifier index. This is the name the index will have in the database.
		 */
		public static final String PUSH_ID_INDEX_NAME = "pushes_push_id_idx";
	}
}
