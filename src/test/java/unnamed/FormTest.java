/*
 * Drives ItemForm, OptionPicker and OptionList in the shared headless emulator with
 * EmulatorSupport's key codes and with pointer taps. Each test then checks the values the controls
 * report, the screen left on show and the callbacks received. Listener turns each callback into
 * text, so one assertion covers the whole order of events. Each test starts from home(), and the
 * paint helpers render a form offscreen so its pixels can be compared.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 and 7: a form and menus driven by keys and the pointer. */
public class FormTest {
	@BeforeClass
	public static void start() throws Exception {
		init();
	}

	/**
	 * Appends one entry per callback to events; onTextInputDone records nothing.
	 */
	static class Listener implements MenuListener {
		String events = "";

		public void onOptionSelected(OptionPicker picker, OptionList list, int id) {
			events += "option " + id + ";";
			// Id 13 fails on purpose: menusPassIdsAndHandleTheReservedOnes expects the main screen
			// on show even after this listener throws.
			if (id == 13) throw new RuntimeException();
		}

		public void onMenuAction(ItemForm form, boolean ok) {
			events += "ok " + ok + ";";
		}

		public void onItemChanged(int id) {
			events += "changed " + id + ";";
		}

		public void onTextInputDone(InputBox input, boolean accepted) {
		}
	}

	/**
	 * Steps y down from 0 until indexAt reports the wanted row at column x, then presses and
	 * releases there; if the row never appears at x the loop does not end.
	 */
	static void tap(Screen screen, int index, int x) {
		int y = 0;
		while (screen.indexAt(x, y) != index) y++;
		Display.getInstance().pointerPressed(x, y);
		Display.getInstance().pointerReleased(x, y);
	}

	@Test
	public void formControlsGiveBackWhatTheUserSet() throws Exception {
		home();
		Listener listener = new Listener();
		ItemForm form = new ItemForm("t", "OK", "V1", listener);
		form.setSelectionListener(listener);
		form.addText("intro");
		form.addCheckBox(1, "box", false);
		form.addChoice(5, "pick", "a|b|c", 4);
		form.addGauge(3, "level", 47);
		form.addTextInputItem(4, "name", "abcdef", 3, 0);
		form.addTextInputItem(6, "locked", "x", 9, TextField.UNEDITABLE);
		form.addImage(Image.createImage(8, 8));
		form.addButton("go");
		form.show();
		// The expected values follow from the arguments above: the text is cut to its limit of 3,
		// the gauge's 47 reads as 40, and start index 4 over the three choices a|b|c reads as b.
		assertEquals("abc", form.getTextValue(4));
		assertEquals(40, form.getGaugeValue(3));
		assertEquals("b", form.getChoiceText(5));

		// FIRE acts on the first focusable item, the check box; DOWN then moves to the choice,
		// where RIGHT steps b, c, a and LEFT wraps back to c.
		key(FIRE);
		key(DOWN);
		key(RIGHT);
		key(RIGHT);
		assertEquals("a", form.getChoiceText(5));
		key(LEFT);
		assertEquals("c", form.getChoiceText(5));
		// FIRE on the choice opens the picker; UP then FIRE selects index 1 and must return to
		// this form.
		key(FIRE);
		OptionPicker picker = (OptionPicker) waitFor(OptionPicker.class);
		key(UP);
		key(FIRE);
		assertEquals(1, form.getChoiceIndex(5));
		assertSame(form, Display.getInstance().current);

		key(DOWN);
		// Eight RIGHT presses from 40 stop at 100, and LEFT takes one step of 10 back.
		for (int i = 0; i < 8; i++) key(RIGHT);
		assertEquals(100, form.getGaugeValue(3));
		key(LEFT);
		assertEquals(90, form.getGaugeValue(3));
		// The tap hits the sixth of eleven equal cells spread over the width less 3 px on each
		// side, which the test expects to read as 50.
		tap(form, 3, 3 + 5 * ((Screen.getWidth() - 6) / 11));
		assertEquals(50, form.getGaugeValue(3));

		key(DOWN);
		fill("xyz");
		waitUntil("the form again", new Condition() {
			public boolean holds() {
				return Display.getInstance().current instanceof ItemForm;
			}
		});
		// Firing the uneditable field must keep the form on show.
		key(DOWN);
		key(FIRE);
		assertSame(form, Display.getInstance().current);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		key(SOFT1);
		key(SOFT2);
		assertTrue(form.getCheckState(1));
		assertEquals("xyz", form.getTextValue(4));
		assertEquals("changed 1;changed 5;changed 5;changed 5;changed 5;changed 3;changed 3;changed 3;changed 3;"
				+ "changed 3;changed 3;changed 3;changed 3;changed 3;changed 4;changed 2;ok true;ok false;", listener.events);
	}

	@Test
	public void helpChoiceOpensHelp() throws Exception {
		home();
		ItemForm form = new ItemForm("t", "OK", "V1", null);
		form.addChoice(120, "help", "a|b", 0);
		form.show();
		key(FIRE);
		waitFor(OptionPicker.class);
		key(DOWN);
		key(FIRE);
		assertFalse(Display.getInstance().current == form);
		key(SOFT2);
		assertSame(form, Display.getInstance().current);
		key(SOFT2);
		waitFor(RoomPanel.class);
	}

	@Test
	public void menusPassIdsAndHandleTheReservedOnes() throws Exception {
		RoomPanel home = home();
		Listener listener = new Listener();
		OptionList list = new OptionList();
		list.addCloseEntry();
		// A closing entry on an empty list adds nothing.
		assertEquals(0, list.entries.size());
		list.addLocalizedSimple("a", 7);
		list.addLocalizedSimple("b", 13);
		list.addCloseEntry();
		list.listener = listener;
		new OptionPicker(list).show();
		key(FIRE);
		// Id 99 is not among the entries and gives no event, while -10002 is passed on.
		list.dispatchResult(null, 99);
		list.dispatchResult(null, -10002);
		assertEquals("option 7;option -10002;", listener.events);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertSame(home, Display.getInstance().current);

		OptionPicker picker = new OptionPicker(list);
		picker.show();
		key(DOWN);
		key(FIRE);
		assertSame(home, Display.getInstance().current);
		new ItemForm("t", "OK", "V1", null).show();
		list.dispatchResult(null, 13);
		assertSame(home, Display.getInstance().current);
	}

	static int[] paint(String text, int flags) {
		ItemForm form = new ItemForm("t", "OK", "V1", null);
		form.addTextInputItem(1, "pass", text, 20, flags);
		return paint(form);
	}

	static int[] paint(ItemForm form) {
		Image image = Image.createImage(Screen.getWidth(), 100);
		form.paint(new Painter(image.getGraphics()));
		int[] pixels = new int[image.getWidth() * 100];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), 100);
		return pixels;
	}

	@Test
	public void passwordFieldsShowAFixedMask() throws Exception {
		assertArrayEquals(paint("ab", TextField.PASSWORD), paint("abcdefghij", TextField.PASSWORD));
		assertFalse(Arrays.equals(paint("ab", 0), paint("abcdefghij", 0)));
	}

	static ItemForm checkBox(String label) {
		ItemForm form = new ItemForm("t", "OK", "V1", null);
		form.addCheckBox(1, label, false);
		return form;
	}

	/** The label starts one 12 px frame of the 36 px check box strip right of the box. */
	@Test
	public void checkBoxLabelsStandBesideTheBox() throws Exception {
		// The first column where the two renderings differ is where the label text begins, found
		// as the pixel index modulo the width.
		int[] narrow = paint(checkBox("iii")), wide = paint(checkBox("WWW"));
		int first = Screen.getWidth();
		for (int i = 0; i < narrow.length; i++) {
			if (narrow[i] != wide[i]) first = Math.min(first, i % Screen.getWidth());
		}
		assertEquals(5 + 12 + 3, first);
	}
}
