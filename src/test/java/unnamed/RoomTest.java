package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4 and 5 against Prosody's conference.localhost, with a second client beside the program. */
public class RoomTest {
	private static String me;

	@BeforeClass
	public static void start() throws Exception {
		init();
		me = unique("own");
		connect(me);
	}

	/** Another user, logged in over its own connection. */
	static NoteStorage other(String user) throws Exception {
		// In-band registration (jabber:iq:register) goes over a first connection that is closed
		// again; the login then uses a second connection with a fresh Session.
		NoteStorage registration = new NoteStorage();
		registration.open("localhost", "socket://127.0.0.1:5222");
		registration.exchange("<iq type='set'><query xmlns='jabber:iq:register'><username>" + user
				+ "</username><password>pw</password></query></iq>");
		registration.close();
		NoteStorage other = new NoteStorage();
		other.session = new Session();
		other.login("localhost", "socket://127.0.0.1:5222", user, "pw");
		return other;
	}

	static void enter(NoteStorage client, String jid) {
		// A presence to room/nick carrying the MUC namespace asks to enter the room under that
		// nick.
		client.send("<presence to='" + jid + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
	}

	/** Joins through the main menu's form. */
	static Room join(String roomJid, String nick) throws Exception {
		submitJoin(roomJid, nick);
		final Room room = session().getRoom(roomJid);
		waitUntil("in the room", new Condition() {
			public boolean holds() {
				return room.isOnline();
			}
		});
		return room;
	}

	static void submitJoin(String roomJid, String nick) throws Exception {
		home();
		menu(3);
		waitFor(ItemForm.class);
		fill(roomJid);
		key(DOWN);
		fill(nick);
		key(SOFT1);
	}

	/** The main list's rows for jid. */
	static int rows(String jid) {
		// Counts the main list's entries whose jid matches, so a duplicate row for one room shows
		// as 2.
		int n = 0;
		for (int i = 0; i < session().members.size(); i++) {
			if (((Room) session().members.elementAt(i)).jid.equals(jid)) n++;
		}
		return n;
	}

	static void waitForLine(final Room room, final String text) throws Exception {
		waitUntil("line " + text, new Condition() {
			public boolean holds() {
				for (int i = 0; i < room.lines.size(); i++) {
					if (((String) room.lines.elementAt(i)).indexOf(text) >= 0) return true;
				}
				return false;
			}
		});
	}

	static Occupant waitForOccupant(final Room room, final String nick, final int role, final int level) throws Exception {
		waitUntil(nick + " as " + role + "/" + level, new Condition() {
			public boolean holds() {
				Occupant o = room.findOccupant(nick);
				return o != null && o.role == role && o.affiliation == level;
			}
		});
		return room.findOccupant(nick);
	}

	@Test
	public void ownerModeratesAnotherUserFromTheParticipantList() throws Exception {
		final String jid = unique("room") + "@conference.localhost";
		Room room = join(jid, "boss");
		waitForOccupant(room, "boss", 1, 3);
		NoteStorage guest = other(unique("guest"));
		enter(guest, jid + "/guest");
		waitForOccupant(room, "guest", 0, 0);

		home();
		// FIRE on the main screen opens the room's chat. Picking the last entry of each menu
		// afterwards backs out, first from the participant list, then from the chat, to the main
		// screen.
		key(FIRE);
		assertTrue(waitFor(ChatScreen.class) != null);
		menu(1);
		menu(((ParticipantListItem) waitFor(ParticipantListItem.class)).createController().entries.size() - 1);
		menu(((ChatScreen) waitFor(ChatScreen.class)).createController().entries.size() - 1);
		waitFor(RoomPanel.class);
		int[] actions = {7, 8, 10, 12, 14};
		int[][] expected = {{-1, 0}, {0, 0}, {0, 1}, {1, 2}, {0, 0}};
		for (int i = 0; i < actions.length; i++) {
			// The guest's row is 3 except in the fifth step: the step before has given it role 1
			// and affiliation 2, and it is then expected at row 2.
			act(room, i == 4 ? 2 : 3, actions[i]);
			waitForOccupant(room, "guest", expected[i][0], expected[i][1]);
		}
		// Action 5 removes the guest and the room logs the kick; after the guest enters again,
		// action 6 is expected to log a ban.
		act(room, 3, 5);
		waitForLine(room, "guest was kicked");
		assertNull(room.findOccupant("guest"));

		enter(guest, jid + "/guest");
		waitForOccupant(room, "guest", 0, 0);
		act(room, 3, 6);
		waitForLine(room, "guest was baned");

		// Action 30 on row 1 must leave a main-list entry for the room jid with nick boss; action
		// 17 must take the room offline.
		act(room, 1, 30);
		assertTrue(session().hasMember(session().getRoom(jid + "/boss")));
		act(room, 1, 17);
		waitUntil("room destroyed", new Condition() {
			public boolean holds() {
				return !session().getRoom(jid).isOnline();
			}
		});
	}

	/** Runs a menu action of a newly opened participant list on the occupant in row index. */
	static void act(Room room, int index, int action) {
		ParticipantListItem list = new ParticipantListItem(session(), room);
		list.show();
		list.setSelected(index);
		list.createController().dispatchResult(null, action);
		list.dismiss();
	}

	@Test
	public void nickChangesConflictsAndOurKick() throws Exception {
		NoteStorage host = other(unique("host"));
		final String jid = unique("hall") + "@conference.localhost";
		enter(host, jid + "/host");
		// The pause gives the server time to handle the host's presence before configureRoom.
		Thread.sleep(500);
		host.configureRoom(jid);
		Room room = join(jid, "me1");
		waitForOccupant(room, "host", 1, 3);
		// A topic while a rename we asked for is not yet answered.
		room.setNickname("later");
		host.send("<message to='" + jid + "' type='groupchat'><subject>news</subject></message>");
		waitUntil("topic", new Condition() {
			public boolean holds() {
				return "news".equals(room.statusText);
			}
		});
		room.setNickname("me1");

		// Entering again from the same connection under host2 acts as a nick change: host2 appears
		// and host leaves.
		enter(host, jid + "/host2");
		waitForOccupant(room, "host2", 1, 3);
		assertNull(room.findOccupant("host"));

		// Joining as host2 clashes with the host's nick, so an error line appears and the name
		// stays me1; joining as me2 then works.
		join(jid, "host2");
		waitForLine(room, "Error");
		assertEquals("me1", room.getEffectiveName());
		join(jid, "me2");
		waitForOccupant(room, "me2", 0, 0);
		assertEquals("me2", room.getEffectiveName());

		host.setRole(jid, "me2", "none");
		// The host setting our role to none takes the room offline, and the room logs a line
		// containing C7.
		waitForLine(room, "C7");
		assertFalse(room.isOnline());

		submitJoin(jid, "host2");
		// Rejoining while offline under the taken nick must not add a second row, and getRoom
		// returns null; the later good join reuses the same Room object.
		waitUntil("offline row after 409", new Condition() {
			public boolean holds() {
				return rows(jid) == 1 && session().getRoom(jid) == null;
			}
		});
		assertSame(room, join(jid, "me3"));
		assertEquals("me3", room.getEffectiveName());
		assertEquals(1, rows(jid));
	}

	@Test
	public void roomMenusFollowKindStateAndStanding() throws Exception {
		Session session = session();
		Room channel = new Room("x@conference.localhost", me + "@localhost");
		OptionList menu = new OptionList();
		channel.buildMenu(session, menu);
		// The offline channel's ids differ from those after it goes online with an occupant of
		// affiliation 2; a jid with a resource and a bare server name each get their own lists.
		assertIds(menu, new int[] {1041, 1042, 7, 1038, 1025});

		channel.setStatus((byte) 1, "");
		Occupant self = new Occupant();
		self.nick = "_";
		self.affiliation = 2;
		channel.occupants.addElement(self);
		menu = new OptionList();
		channel.buildMenu(session, menu);
		assertIds(menu, new int[] {1040, 1037, 1016, 11, 20, 7, 1043, 1038, 1025});

		Room mask = new Room("x@conference.localhost/nick", me + "@localhost");
		menu = new OptionList();
		mask.buildMenu(session, menu);
		assertIds(menu, new int[] {1043, 1012});

		Room server = new Room("localhost", me + "@localhost");
		menu = new OptionList();
		server.buildMenu(session, menu);
		assertIds(menu, new int[] {0, 2, 3, 1016, 1042, 1012, 1038, 1025});
	}

	@Test
	public void participantMenuFollowsBothStandings() throws Exception {
		Room room = new Room("y@conference.localhost", me + "@localhost");
		room.setNickname("admin");
		String[] nicks = {"admin", "owner", "member"};
		int[][] standing = {{1, 2}, {1, 3}, {0, 1}};
		for (int i = 0; i < nicks.length; i++) {
			Occupant o = new Occupant();
			o.nick = nicks[i];
			o.role = (byte) standing[i][0];
			o.affiliation = (byte) standing[i][1];
			room.occupants.addElement(o);
		}
		ParticipantListItem list = new ParticipantListItem(session(), room);
		list.setSelected(2);
		// With own nick admin, rows 2 and 4 yield menus that differ by ids 5, 6, 7, 11 and 14.
		assertIds(list.createController(), new int[] {1, 2, 3, 4, -10001, 30, 16, 17, 19, -10002});
		list.setSelected(4);
		assertIds(list.createController(), new int[] {1, 2, 3, 4, -10001, 30, 5, 6, 7, 11, 14, 16, 17, 19, -10002});
	}

	static void assertIds(OptionList menu, int[] ids) {
		// Joining both lists into strings lets a failure show the whole expected and actual order
		// at once.
		StringBuffer actual = new StringBuffer(), wanted = new StringBuffer();
		for (int i = 0; i < menu.entries.size(); i++) actual.append(menu.getEntryId(i)).append(' ');
		for (int i = 0; i < ids.length; i++) wanted.append(ids[i]).append(' ');
		assertEquals(wanted.toString(), actual.toString());
	}
}
