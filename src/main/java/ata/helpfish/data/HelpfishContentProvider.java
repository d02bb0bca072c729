/*
 * Serves tickets and their messages from a local SQLite database through content URIs, matching
 * each URI against the contract's paths and mapping the matched code to a query, raw join query,
 * insert, update or delete. Each query cursor is registered for change notification on its request
 * URI. Each insert, and each update or delete that touches rows, notifies that URI and also the
 * unread-count URI. The database helper is created in onCreate, and each call asks it for a
 * readable or writable handle. Ticket and message ids are read back out of URI path segments by
 * position.
 */
package ata.helpfish.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HelpfishContentProvider extends ContentProvider {

	/**
	 * Shared by all calls; a URI that matches nothing yields NO_MATCH, which sends getType to null
	 * and the other operations to UnsupportedOperationException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int TEST = 1;
	private static final int TICKETS = 100;
	private static final int TICKETS_ID = 101;
	private static final int TICKETS_MESSAGES = 200;
	private static final int TICKETS_MESSAGES_ID = 201;
	private static final int MESSAGES = 1100;
	private static final int UNREAD_MESSAGES_NUMBER = 300;

	static {
		// The "#" wildcard matches only a numeric segment, so ticket/abc falls to NO_MATCH;
		// ticket/7/message/12 matches TICKETS_MESSAGES_ID with path segments [ticket, 7, message,
		// 12].
		uriMatcher.addURI(HelpfishDataContract.AUTHORITY, HelpfishDataContract.PATH_TICKET, TICKETS);
		uriMatcher.addURI(HelpfishDataContract.AUTHORITY, HelpfishDataContract.PATH_TICKET + "/#", TICKETS_ID);

		uriMatcher.addURI(HelpfishDataContract.AUTHORITY, HelpfishDataContract.PATH_TICKET + "/#/" + HelpfishDataContract.PATH_MESSAGE, TICKETS_MESSAGES);
		uriMatcher.addURI(HelpfishDataContract.AUTHORITY, HelpfishDataContract.PATH_TICKET + "/#/" + HelpfishDataContract.PATH_MESSAGE + "/#", TICKETS_MESSAGES_ID);

		uriMatcher.addURI(HelpfishDataContract.AUTHORITY, HelpfishDataContract.PATH_MESSAGE, MESSAGES);
		// Registered as its own path under message, so a count request is told apart from a plain
		// message listing.
		uriMatcher.addURI(HelpfishDataContract.AUTHORITY, HelpfishDataContract.PATH_MESSAGE + "/" + HelpfishDataContract.PATH_UNREAD_NUMBER, UNREAD_MESSAGES_NUMBER);
	}

	private HelpfishDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database itself is opened through getReadableDatabase
		// or getWritableDatabase inside each call.
		dbHelper = new HelpfishDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// List URIs map to dir types and single-row URIs to item types; the plain message list and
		// unread-count URIs fall to the default and yield null.
		switch (uriMatcher.match(uri)) {
			case TICKETS: {
				return HelpfishDataContract.TicketEntry.CONTENT_TYPE;
			}
			case TICKETS_ID: {
				return HelpfishDataContract.TicketEntry.CONTENT_TYPE_ITEM;
			}
			case TICKETS_MESSAGES: {
				return HelpfishDataContract.MessageEntry.CONTENT_TYPE;
			}
			case TICKETS_MESSAGES_ID: {
				return HelpfishDataContract.MessageEntry.CONTENT_TYPE_ITEM;
			}
			default:
				return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor retCursor;
		switch (uriMatcher.match(uri)) {
			case TEST: {
				retCursor = dbHelper.getReadableDatabase().rawQuery(HelpfishDataContract.TicketEntry.QUERY_WITH_LAST_MESSAGE, null);
				break;
			}
			case TICKETS: {
				// With no selection, projection and sortOrder are ignored and the ticket join
				// runs, adding last-message and unread-count columns sorted newest last message
				// first; a selection instead queries the bare tickets table with the caller's
				// arguments.
				if (selection == null) {
						retCursor = dbHelper.getReadableDatabase().rawQuery(HelpfishDataContract.TicketEntry.QUERY_WITH_LAST_MESSAGE_ORDERED, null);
				} else {
					retCursor = dbHelper.getReadableDatabase().query(
							HelpfishDataContract.TicketEntry.TABLE_NAME,
							projection,
							selection,
							selectionArgs,
							null,
							null,
							sortOrder
					);
				}
				break;
			}
			case TICKETS_ID: {
				// Segment 1 holds the ticket id, so for ticket/7 the join query's single
				// placeholder is bound to "7".
				long ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				retCursor = dbHelper.getReadableDatabase().rawQuery(
						HelpfishDataContract.TicketEntry.QUERY_WITH_LAST_MESSAGE_BY_ID,
						new String[]{
								Long.toString(ticketId)
						}
				);
				break;
			}
			case TICKETS_MESSAGES: {
				long ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				// The contract's selection carries its own ORDER BY, so messages come back by
				// timestamp and then backend id; the caller's selection and sortOrder are not
				// used.
				retCursor = dbHelper.getReadableDatabase().query(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						projection,
						HelpfishDataContract.MessageEntry.QUERY_BY_TICKET_ORDERED,
						new String[]{
								Long.toString(ticketId)
						},
						null,
						null,
						null
				);
				break;
			}
			case TICKETS_MESSAGES_ID: {
				long ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				long messageId = HelpfishDataContract.getMessageIdFromUri(uri);
				// Both ids must match, so a message id requested under the wrong ticket gives an
				// empty cursor.
				retCursor = dbHelper.getReadableDatabase().query(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						projection,
						HelpfishDataContract.MessageEntry.LOOK_UP,
						new String[]{
								Long.toString(ticketId),
								Long.toString(messageId)
						},
						null,
						null,
						null
				);
				break;
			}
			case MESSAGES: {
				retCursor = dbHelper.getReadableDatabase().query(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder
				);
				break;
			}
			case UNREAD_MESSAGES_NUMBER: {
				// Gives a single row with one COUNT column across all tickets; projection and
				// selection are ignored.
				retCursor = dbHelper.getReadableDatabase().rawQuery(HelpfishDataContract.MessageEntry.QUERY_UNREAD_MESSAGES_NUMBER, null);
				break;
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		// Tying the cursor to the request URI lets a later notifyChange on that URI reach whoever
		// is watching this cursor.
		setNotificationUri(retCursor, uri);
		return retCursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnUri;
		switch (uriMatcher.match(uri)) {
			case TICKETS: {
				// insertOrThrow raises SQLException itself on a constraint failure, and a
				// non-positive row id is treated as failure too; a returned id of 5 yields
				// ticket/5.
				long _id = dbHelper.getWritableDatabase().insertOrThrow(HelpfishDataContract.TicketEntry.TABLE_NAME, null, values);
				if (_id > 0) {
					returnUri = HelpfishDataContract.buildTicketUri(_id);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;
			}
			case TICKETS_MESSAGES: {
				long ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				// The ticket id from the path overrides any ticket_id in values, writing into the
				// caller's ContentValues object; a repeated backend_id breaks the UNIQUE column
				// and throws.
				values.put(HelpfishDataContract.MessageEntry.COLUMN_TICKET_ID, ticketId);
				long _id = dbHelper.getWritableDatabase().insertOrThrow(HelpfishDataContract.MessageEntry.TABLE_NAME, null, values);
				if ( _id > 0 )
					returnUri = HelpfishDataContract.buildTicketMessageUri(ticketId, _id);
				else
					throw new SQLException("Failed to insert row into " + uri);
				break;
			}
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		// Reaching this line means a row was added, so inserts notify unconditionally.
		notifyChange(uri);
		return returnUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int numUpdated = 0;

		switch (uriMatcher.match(uri)) {
			// Only single-ticket and single-message URIs can be updated; selection and
			// selectionArgs are ignored and the row is found by the ids in the path.
			case TICKETS_ID:
				long ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				numUpdated = dbHelper.getWritableDatabase().update(
						HelpfishDataContract.TicketEntry.TABLE_NAME,
						values,
						HelpfishDataContract.TicketEntry.LOOK_UP,
						new String[]{Long.toString(ticketId)}
				);
				break;
			case TICKETS_MESSAGES_ID:
				long messageId = HelpfishDataContract.getMessageIdFromUri(uri);
				ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				numUpdated = dbHelper.getWritableDatabase().update(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						values,
						HelpfishDataContract.MessageEntry.LOOK_UP,
						new String[]{
								Long.toString(ticketId),
								Long.toString(messageId)
						}
				);
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// Notifies only when at least one row changed, so updating an id that does not exist stays
		// silent.
		if (numUpdated > 0) {
			notifyChange(uri);
		}
		return numUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		long ticketId;
		switch (uriMatcher.match(uri)) {
			// Clears every ticket and then every message; only the ticket count is returned and
			// decides whether observers are notified.
			case TICKETS: {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				rowsDeleted = db.delete(
						HelpfishDataContract.TicketEntry.TABLE_NAME,
						"1",
						null
				);
				db.delete(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						null,
						null
				);
				break;
			}
			case TICKETS_ID: {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				rowsDeleted = db.delete(
						HelpfishDataContract.TicketEntry.TABLE_NAME,
						HelpfishDataContract.TicketEntry.LOOK_UP,
						new String[]{
								Long.toString(ticketId)
						}
				);
				// The ticket's messages are removed after its row; their count is not added to
				// rowsDeleted.
				db.delete(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						HelpfishDataContract.MessageEntry.LOOK_UP_BY_TICKET,
						new String[]{
								Long.toString(ticketId)
						}
				);
				break;
			}
			case TICKETS_MESSAGES_ID: {
				long messageId;
				ticketId = HelpfishDataContract.getTicketIdFromUri(uri);
				messageId = HelpfishDataContract.getMessageIdFromUri(uri);
				// Removes the message only when it belongs to the ticket named in the path.
				rowsDeleted = dbHelper.getWritableDatabase().delete(
						HelpfishDataContract.MessageEntry.TABLE_NAME,
						HelpfishDataContract.MessageEntry.LOOK_UP,
						new String[]{
								Long.toString(ticketId),
								Long.toString(messageId)
						}
				);
				break;
			}
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		if (rowsDeleted > 0) {
			notifyChange(uri);
		}
		return rowsDeleted;
	}

	private void notifyChange(Uri uri) {
		Context context = getContext();
		// getContext can be null before the provider is attached, in which case no observer is
		// told.
		if (context == null) {
			return;
		}
		context.getContentResolver().notifyChange(uri, null);
		// Any change to tickets or messages can move the unread count, which is watched under a
		// path of its own.
		context.getContentResolver().notifyChange(HelpfishDataContract.buildUnreadMessagesNumberUri(), null);
	}

	private void setNotificationUri(Cursor cursor, Uri uri) {
		Context context = getContext();
		// Without a context the cursor is returned with no notification URI set.
		if (context == null) {
			return;
		}
		cursor.setNotificationUri(context.getContentResolver(), uri);
	}

}
