/*
 * Registers and connects a fresh account once, then works the notes page from the main menu's
 * third entry. The tests cover new notes, editing a selected row, copy, paste, delete and a blank
 * editor, and one test reconnects to check that saved notes come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.EmulatorSupport.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 3: the notes page kept in the server's private storage. */
public class NotesTest {
	@BeforeClass
	public static void start() throws Exception {
		init();
		connect(unique("notes"));
	}

	/** Opens the page with an empty clipboard, so the menu has no paste entry. */
	static NotesPage open() throws Exception {
		KeyHandler.clipboard = null;
		home();
		menu(2);
		return (NotesPage) waitFor(NotesPage.class);
	}

	/** Fills the three fields of the editor on show, from the title on, and saves. */
	static void edit(String title, String tags, String text) throws Exception {
		// Fills title, tags and text in turn, moving focus down between them; SOFT1 saves and the
		// page must come back.
		waitFor(ItemForm.class);
		fill(title);
		key(DOWN);
		fill(tags);
		key(DOWN);
		fill(text);
		key(SOFT1);
		waitFor(NotesPage.class);
	}

	static String line(NotesPage page, int row, int line) {
		return page.getRow(row).text.lines[line];
	}

	@Test
	public void savedNotesComeBackInANewConnection() throws Exception {
		NotesPage page = open();
		assertEquals(0, page.rows.size());
		menu(0);
		edit("Shopping", "home", "milk");
		menu(0);
		edit("Work", "job", "call");
		page.setSelected(0);
		menu(2);
		edit("List", "home", "eggs");
		menu(4);
		waitFor(NotesPage.class);

		menu(1);
		// Without the pause, isConnected could still report the connection from before menu(1) and
		// the wait would pass at once.
		Thread.sleep(1000);
		waitUntil("connected", new Condition() {
			public boolean holds() {
				return session().isConnected();
			}
		});
		page = open();
		// Editing row 0 replaced Shopping, so two notes remain, with List ahead of Work.
		assertEquals(2, page.rows.size());
		assertEquals("List *home eggs", line(page, 0, 0) + " " + line(page, 0, 2) + " " + line(page, 0, 4));
		assertEquals("Work", line(page, 1, 0));
	}

	@Test
	public void clipboardDeleteAndAnEmptyNote() throws Exception {
		NotesPage page = open();
		int before = page.rows.size();
		menu(0);
		edit("a", "b", "text");
		page.setSelected(before);
		menu(1);
		assertEquals("text", KeyHandler.clipboard);
		menu(2);
		waitFor(ItemForm.class);
		fill("pasted");
		key(SOFT1);
		waitFor(NotesPage.class);
		assertEquals("pasted * text", line(page, before + 1, 0) + " " + line(page, before + 1, 2) + " " + line(page, before + 1, 4));
		page.setSelected(before);
		menu(4);
		assertEquals(before + 1, page.rows.size());
		assertEquals("pasted", line(page, before, 0));

		menu(0);
		ItemForm editor = (ItemForm) waitFor(ItemForm.class);
		// SOFT1 on the blank editor must leave it on show; only SOFT2 returns, and no row is
		// added.
		key(SOFT1);
		assertSame(editor, Display.getInstance().current);
		key(SOFT2);
		waitFor(NotesPage.class);
		assertEquals(before + 1, page.rows.size());
		menu(0);
		edit("c", "d", "e");
		assertEquals(before + 2, page.rows.size());
	}
}
