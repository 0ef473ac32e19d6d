/*
 * Checks the main screen's menu and registration through it against the server on localhost. The
 * tests cover the account kept in the record store, a name that is already taken, an unreachable
 * address and a cancelled form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.*;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.rms.RecordStore;

/** Job 1 against Prosody, and the start (job 0). */
public class RegistrationTest {
	@BeforeClass
	public static void start() throws Exception {
		init();
	}

	@Test
	public void startShowsTheMainScreenWithItsMenu() throws Exception {
		home();
		key(SOFT1);
		OptionPicker picker = (OptionPicker) waitFor(OptionPicker.class);
		assertEquals(4, picker.getItemCount());
		key(SOFT2);
		waitFor(RoomPanel.class);
	}

	@Test
	public void registersAndKeepsTheAccountThenConnects() throws Exception {
		final String user = unique("reg");
		connect(user);
		assertEquals(user + "@localhost", session().ownJid());
		RecordStore store = RecordStore.openRecordStore(FeatureFlags.getHome(), false);
		// Record 1 holds the bare jid and the encoded password on two lines, as UTF-8.
		assertEquals(user + "@localhost\n" + Strings.encode("pw"), new String(store.getRecord(1), "UTF-8"));
		store.closeRecordStore();
		// The storage's jid is a full one with a resource after the slash, unlike ownJid.
		assertTrue(session().getStorage().jid.startsWith(user + "@localhost/"));
	}

	@Test
	public void aTakenNameShowsTheErrorAndTheFormAgain() throws Exception {
		final String user = unique("taken");
		register(user, "pw");
		waitUntil("registered", new Condition() {
			public boolean holds() {
				return session().ownJid().startsWith(user);
			}
		});
		final ItemForm first = register(user, "pw");
		waitUntil("the form again", new Condition() {
			public boolean holds() {
				// After the refusal a new form replaces the submitted one; comparing with first
				// keeps the submitted form from satisfying the wait.
				return Display.getInstance().current instanceof ItemForm && Display.getInstance().current != first;
			}
		});
		javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert) waitFor(javax.microedition.lcdui.Alert.class);
		assertEquals("The requested username already exists.", alert.getString());
	}

	@Test
	public void anUnreachableServerShowsTheError() throws Exception {
		home();
		menu(0);
		type("127.0.0.2");
		waitFor(javax.microedition.lcdui.Alert.class);
		// Returning home leaves the main screen on show for the next test.
		home();
	}

	@Test
	public void cancelGivesUp() throws Exception {
		home();
		menu(0);
		type("localhost");
		waitFor(ItemForm.class);
		key(SOFT2);
		waitFor(RoomPanel.class);
	}
}
