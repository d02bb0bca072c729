/*
 * Defines the content URI scheme for tickets and messages, the table and column names, the table
 * creation statements and the SQL fragments the provider binds with ids taken from URIs. The
 * builders nest paths, so ticket/{id}/message/{id} is composed from the shorter ticket URIs, and
 * the id getters read those same segment positions back. The ticket join query pairs each ticket
 * with its latest message whose type is not 3 and with its count of messages newer than the
 * ticket's last_read, prefixing the message columns so they do not clash with ticket columns.
 */
package ata.helpfish.data;

import android.net.Uri;
import android.provider.BaseColumns;

class HelpfishDataContract {

	static final String AUTHORITY = "ata.crayfish.hunky.helpfish.data";
	static final String PATH_TICKET = "ticket";
	static final String PATH_MESSAGE = "message";
	static final String PATH_UNREAD_NUMBER = "unread_number";


	private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	static Uri buildTicketsUri() {
		return BASE_CONTENT_URI.buildUpon().appendPath(PATH_TICKET).build();
	}

	static Uri buildTicketUri(long ticketId) {
		return buildTicketsUri().buildUpon().appendPath(Long.toString(ticketId)).build();
	}

	static Uri buildTicketMessagesUri(long ticketId) {
		return buildTicketUri(ticketId).buildUpon().appendPath(PATH_MESSAGE).build();
	}

	static Uri buildTicketMessageUri(long ticketId, long messageId) {
		return buildTicketMessagesUri(ticketId).buildUpon().appendPath(Long.toString(messageId)).build();
	}

	static Uri buildMessagesUri() {
		return BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGE).build();
	}

	static Uri buildUnreadMessagesNumberUri() {
		return buildMessagesUri().buildUpon().appendPath(PATH_UNREAD_NUMBER).build();
	}

	/**
	 * Relies on the path layout built above, with segment 1 as the ticket id; no check is made, so
	 * a shorter path throws IndexOutOfBoundsException and a non-numeric segment
	 * NumberFormatException.
	 */
	static long getTicketIdFromUri(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(1));
	}

	/**
	 * Segment 3 is the message id in ticket/{ticketId}/message/{messageId}, so ticket/7/message/12
	 * gives 12.
	 */
	static long getMessageIdFromUri(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(3));
	}

	interface TicketEntry extends BaseColumns {

		String TABLE_NAME = "tickets";

		String COLUMN_STATUS = "status";
		String COLUMN_LAST_READ = "last_read";
		String COLUMN_UNREAD_MESSAGES = "unread_messages";

		/**
		 * Prepended to each last-message column, so the message _id comes back as last_message__id
		 * instead of colliding with the ticket's own _id.
		 */
		String LAST_MESSAGE_PREFIX = "last_message_";

		String LOOK_UP = _ID + " = ?";

		String CONTENT_TYPE = "vnd.android.cursor.dir/ata.crayfish.hunky.helpfish.dataticket";
		String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/ata.crayfish.hunky.helpfish.dataticket";

		/**
		 * last_read is compared directly against message timestamps when counting, so both must be
		 * stored in the same time unit.
		 */
		String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " (" +
					_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_STATUS + " INTEGER NOT NULL" + ", " +
					COLUMN_LAST_READ + " INTEGER NOT NULL" + ");";

		/**
		 * Left joins keep tickets that have no messages; for those the last-message columns are
		 * null, and unread_messages is null rather than 0 when no message qualifies.
		 */
		String QUERY_WITH_LAST_MESSAGE =
				"SELECT tickets.*, unread_messages." + COLUMN_UNREAD_MESSAGES + ", "
						+ "last_messages." + MessageEntry._ID + " AS " + LAST_MESSAGE_PREFIX + MessageEntry._ID + ", "
						+ "last_messages." + MessageEntry.COLUMN_BACKEND_ID + " AS " + LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_BACKEND_ID + ", "
						+ "last_messages." + MessageEntry.COLUMN_TICKET_ID + " AS " + LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_TICKET_ID + ", "
						+ "last_messages." + MessageEntry.COLUMN_TIMESTAMP + " AS " + LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_TIMESTAMP + ", "
						+ "last_messages." + MessageEntry.COLUMN_STATUS + " AS " + LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_STATUS + ", "
						+ "last_messages." + MessageEntry.COLUMN_TYPE + " AS " + LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_TYPE + ", "
						+ "last_messages." + MessageEntry.COLUMN_CONTENT + " AS " + LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_CONTENT + " "
				+ "FROM " + TABLE_NAME + " tickets "
				+ "LEFT OUTER JOIN (" + MessageEntry.QUERY_LAST_MESSAGES_PER_TICKET + ") last_messages "
						+ "ON (tickets." + _ID + " = last_messages." + MessageEntry.COLUMN_TICKET_ID + ") "
				+ "LEFT OUTER JOIN (" + MessageEntry.QUERY_UNREAD_MESSAGES_NUMBER_PER_TICKET + ") unread_messages "
						+ "ON (tickets." + _ID + " = unread_messages." + MessageEntry.COLUMN_TICKET_ID + ")";

		String QUERY_WITH_LAST_MESSAGE_ORDERED =
				QUERY_WITH_LAST_MESSAGE
						+ "ORDER BY " + TicketEntry.LAST_MESSAGE_PREFIX + MessageEntry.COLUMN_TIMESTAMP + " DESC";

		/**
		 * The WHERE is appended after both joins, and its single placeholder is bound to the
		 * ticket id.
		 */
		String QUERY_WITH_LAST_MESSAGE_BY_ID =
				QUERY_WITH_LAST_MESSAGE
						+ " WHERE " +  TABLE_NAME +"." + _ID + " = ?";
	}

	interface MessageEntry extends BaseColumns {
		String TABLE_NAME = "messages";

		String COLUMN_BACKEND_ID = "backend_id";
		String COLUMN_TICKET_ID = "ticket_id";
		String COLUMN_TIMESTAMP = "timestamp";
		String COLUMN_STATUS = "status";
		String COLUMN_TYPE = "type";
		String COLUMN_CONTENT = "content";

		String LOOK_UP_BY_TICKET = COLUMN_TICKET_ID + " = ?";

		/**
		 * Bound as ticket id first and message id second, the order used by every argument array
		 * in the provider.
		 */
		String LOOK_UP = COLUMN_TICKET_ID + " = ? AND " + _ID + " = ?";

		String CONTENT_TYPE = "vnd.android.cursor.dir/ata.crayfish.hunky.helpfish.datamessage";
		String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/ata.crayfish.hunky.helpfish.datamessage";

		/**
		 * Counts messages newer than their ticket's last_read, leaving out type 1; a message whose
		 * ticket row is absent gets a null last_read, the comparison is not true, and it is not
		 * counted.
		 */
		String QUERY_UNREAD_MESSAGES_NUMBER =
				"SELECT COUNT(*) "
				+ "FROM " + TABLE_NAME + " m LEFT OUTER JOIN " + TicketEntry.TABLE_NAME + " t "
					+ "ON (m." + MessageEntry.COLUMN_TICKET_ID + " = t." + TicketEntry._ID + ") "
				+ "WHERE (m." + MessageEntry.COLUMN_TIMESTAMP + " > t." + TicketEntry.COLUMN_LAST_READ + ") AND (m." + MessageEntry.COLUMN_TYPE + " != " + 1 + ")";

		/**
		 * Applies the same filter grouped by ticket; a ticket with no qualifying message gets no
		 * row here.
		 */
		String QUERY_UNREAD_MESSAGES_NUMBER_PER_TICKET =
				"SELECT m." + MessageEntry.COLUMN_TICKET_ID + ", COUNT(*) AS " + TicketEntry.COLUMN_UNREAD_MESSAGES + " "
				+ "FROM " + TABLE_NAME + " m LEFT OUTER JOIN " + TicketEntry.TABLE_NAME + " t "
					+ "ON (m." + MessageEntry.COLUMN_TICKET_ID + " = t." + TicketEntry._ID + ") "
				+ "WHERE (m." + MessageEntry.COLUMN_TIMESTAMP + " > t." + TicketEntry.COLUMN_LAST_READ + ") AND (m." + MessageEntry.COLUMN_TYPE + " != " + 1 + ") "
				+ "GROUP BY " + MessageEntry.COLUMN_TICKET_ID;

		/**
		 * Keeps each message that has no later message in the same ticket: with messages at 100
		 * and 200 for ticket 7, the row at 100 pairs with 200 and is dropped, while 200 finds no
		 * partner and survives. Two messages tied at the latest timestamp both survive, giving
		 * that ticket two joined rows.
		 */
		String QUERY_LAST_MESSAGES_PER_TICKET =
				"SELECT t1.* FROM (" + MessageEntry.QUERY_NON_SYSTEM + ") t1 "
				+ "LEFT OUTER JOIN (" +  MessageEntry.QUERY_NON_SYSTEM + ") t2 "
					+ "ON (t1." +  MessageEntry.COLUMN_TICKET_ID + " = t2." + MessageEntry.COLUMN_TICKET_ID + " "
					+ "AND t1." + MessageEntry.COLUMN_TIMESTAMP + " < t2." + MessageEntry.COLUMN_TIMESTAMP + ") "
					+ "WHERE t2." + MessageEntry._ID + " IS NULL";

		/**
		 * Type 3 messages are dropped before the latest one is chosen, so they never appear as a
		 * ticket's last message.
		 */
		String QUERY_NON_SYSTEM =
				"SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " != " + 3;

		/**
		 * Passed as a query selection, it carries an ORDER BY after the WHERE condition;
		 * backend_id breaks ties between equal timestamps.
		 */
		String QUERY_BY_TICKET_ORDERED = LOOK_UP_BY_TICKET + " ORDER BY " + COLUMN_TIMESTAMP + " ASC, " + COLUMN_BACKEND_ID + " ASC";

		/**
		 * backend_id is UNIQUE but nullable, so SQLite allows many rows without it, while a
		 * repeated non-null value fails the insert.
		 */
		String SQL_CREATE =
				"CREATE TABLE " + TABLE_NAME + " ("
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
					+ COLUMN_BACKEND_ID + " INTEGER UNIQUE" + ", "
					+ COLUMN_TICKET_ID + " INTEGER NOT NULL, "
					+ COLUMN_TIMESTAMP + " INTEGER NOT NULL, "
					+ COLUMN_STATUS + " INTEGER NOT NULL, "
					+ COLUMN_TYPE + " INTEGER NOT NULL, "
					+ COLUMN_CONTENT + " TEXT NOT NULL "
				+ ");";
	}
}
