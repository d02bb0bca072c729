/*
 * Exercises the help-desk content provider through the application's ContentResolver, so inserts,
 * queries, updates and deletes reach the provider behind HelpfishDataContract's URIs. The helpers
 * insert tickets with a last-read timestamp, insert messages under a ticket and read the unread
 * total from its own URI. The tests check several things: the ticket list's joined columns (last
 * message and unread count), message order, single-row update, and that deleting a ticket removes
 * its messages. They also check the change notices on the unread count and that an unknown path is
 * refused.
 */
package ata.helpfish.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import ata.helpfish.data.HelpfishDataContract.MessageEntry;
import ata.helpfish.data.HelpfishDataContract.TicketEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpfishContentProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Returns the new ticket's id, parsed back from the URI that insert answers. lastRead is the
	 * timestamp up to which the ticket's messages count as read.
	 */
	private long insertTicket(int lastRead) {
		ContentValues values = new ContentValues();
		values.put(TicketEntry.COLUMN_STATUS, 0);
		values.put(TicketEntry.COLUMN_LAST_READ, lastRead);
		return HelpfishDataContract.getTicketIdFromUri(resolver.insert(HelpfishDataContract.buildTicketsUri(), values));
	}

	/**
	 * Returns the message's own URI, which the tests use to update and query that single row.
	 */
	private Uri insertMessage(long ticketId, long backendId, long timestamp, int type, String content) {
		ContentValues values = new ContentValues();
		values.put(MessageEntry.COLUMN_BACKEND_ID, backendId);
		values.put(MessageEntry.COLUMN_TIMESTAMP, timestamp);
		values.put(MessageEntry.COLUMN_STATUS, 0);
		values.put(MessageEntry.COLUMN_TYPE, type);
		values.put(MessageEntry.COLUMN_CONTENT, content);
		return resolver.insert(HelpfishDataContract.buildTicketMessagesUri(ticketId), values);
	}

	private static String string(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * The unread total is the first column of the single row this URI answers.
	 */
	private int unreadNumber() {
		try (Cursor c = resolver.query(HelpfishDataContract.buildUnreadMessagesNumberUri(), null, null, null, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void ticketsListTheirLastMessageAndUnreadCount() {
		long older = insertTicket(100);
		long newer = insertTicket(0);
		// Against lastRead 100, the message at 90 is read and those at 150 and 200 are not. The
		// newer ticket's only message is type 1, which the asserts show is not counted as unread.
		insertMessage(older, 1, 90, 0, "read already");
		insertMessage(older, 2, 150, 0, "unread");
		// A type 3 message counts as unread but is skipped as the last message, so the older
		// ticket's last message is the one at 150.
		insertMessage(older, 3, 200, 3, "system, never the last message");
		insertMessage(newer, 4, 300, 1, "own message, never unread");

		try (Cursor c = resolver.query(HelpfishDataContract.buildTicketsUri(), null, null, null, null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals(newer, c.getLong(c.getColumnIndexOrThrow(TicketEntry._ID)));
			assertEquals("own message, never unread", string(c, "last_message_content"));
			// A ticket with nothing unread has null, not 0, in the unread column.
			assertTrue(c.isNull(c.getColumnIndexOrThrow(TicketEntry.COLUMN_UNREAD_MESSAGES)));
			c.moveToNext();
			assertEquals(older, c.getLong(c.getColumnIndexOrThrow(TicketEntry._ID)));
			assertEquals("unread", string(c, "last_message_content"));
			// Two unread: the messages at 150 and 200, both after lastRead 100.
			assertEquals(2, c.getInt(c.getColumnIndexOrThrow(TicketEntry.COLUMN_UNREAD_MESSAGES)));
		}
		try (Cursor c = resolver.query(HelpfishDataContract.buildTicketUri(older), null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// The single-ticket URI gives one row with the same joined columns, so the timestamp
			// is 150, not the type 3 message's 200.
			assertEquals(150, c.getLong(c.getColumnIndexOrThrow("last_message_timestamp")));
		}
		// The total over all tickets is the older ticket's 2 plus nothing from the newer one.
		assertEquals(2, unreadNumber());
	}

	@Test
	public void messagesComeOldestFirstAndGoWithTheirTicket() {
		long ticket = insertTicket(0);
		long other = insertTicket(0);
		// Messages are inserted out of timestamp order, and two of them share timestamp 20.
		insertMessage(ticket, 12, 20, 0, "second");
		Uri first = insertMessage(ticket, 11, 10, 0, "first");
		insertMessage(ticket, 13, 20, 0, "third");
		insertMessage(other, 14, 5, 0, "elsewhere");

		try (Cursor c = resolver.query(HelpfishDataContract.buildTicketMessagesUri(ticket), null, null, null, null)) {
			assertEquals(3, c.getCount());
			// Rows come by timestamp, 10 then 20. The tie at 20 comes out as backend ids 12 then
			// 13, which is also their insert order.
			c.moveToFirst();
			assertEquals("first", string(c, MessageEntry.COLUMN_CONTENT));
			c.moveToNext();
			assertEquals("second", string(c, MessageEntry.COLUMN_CONTENT));
			c.moveToNext();
			assertEquals("third", string(c, MessageEntry.COLUMN_CONTENT));
		}

		ContentValues edit = new ContentValues();
		edit.put(MessageEntry.COLUMN_CONTENT, "edited");
		// Updating through a message's URI changes just that one row.
		assertEquals(1, resolver.update(first, edit, null, null));
		try (Cursor c = resolver.query(first, null, null, null, null)) {
			c.moveToFirst();
			assertEquals("edited", string(c, MessageEntry.COLUMN_CONTENT));
		}

		ContentValues read = new ContentValues();
		read.put(TicketEntry.COLUMN_LAST_READ, 100);
		// Raising lastRead to 100 marks all three of this ticket's messages read, leaving only the
		// other ticket's message at 5 (lastRead 0) unread.
		assertEquals(1, resolver.update(HelpfishDataContract.buildTicketUri(ticket), read, null, null));
		assertEquals(1, unreadNumber());
		try (Cursor c = resolver.query(HelpfishDataContract.buildMessagesUri(), null, null, null, null)) {
			// The all-messages URI spans both tickets: 3 + 1 = 4.
			assertEquals(4, c.getCount());
		}

		// Deleting the ticket removes its messages with it, while the other ticket's unread
		// message still counts.
		assertEquals(1, resolver.delete(HelpfishDataContract.buildTicketUri(ticket), null, null));
		try (Cursor c = resolver.query(HelpfishDataContract.buildTicketMessagesUri(ticket), null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(1, unreadNumber());
	}

	@Test
	public void shownUnreadCountHearsOfMessagesReadsAndDeletes() {
		long ticket = insertTicket(0);
		// The count is kept in an array so the anonymous observer can increment it.
		final int[] changes = {0};
		try (Cursor count = resolver.query(HelpfishDataContract.buildUnreadMessagesNumberUri(), null, null, null, null)) {
			// With a null handler, onChange runs on the thread that sends the notice, so the count
			// is current right after each resolver call.
			count.registerContentObserver(new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					changes[0]++;
				}
			});
			// Each of insert, ticket update and ticket delete raises exactly one notice that
			// reaches this cursor, giving counts of 1, 2 and 3.
			insertMessage(ticket, 1, 10, 0, "new");
			assertEquals(1, changes[0]);
			ContentValues read = new ContentValues();
			read.put(TicketEntry.COLUMN_LAST_READ, 100);
			resolver.update(HelpfishDataContract.buildTicketUri(ticket), read, null, null);
			assertEquals(2, changes[0]);
			resolver.delete(HelpfishDataContract.buildTicketUri(ticket), null, null);
			assertEquals(3, changes[0]);
		}
	}

	@Test(expected = UnsupportedOperationException.class)
	public void unknownUriIsRefused() {
		// A path under the authority that no URI pattern matches makes the query throw.
		resolver.query(Uri.parse("content://" + HelpfishDataContract.AUTHORITY + "/nothing"), null, null, null, null);
	}
}
