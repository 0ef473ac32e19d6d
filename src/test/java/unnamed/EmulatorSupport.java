package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import jimm.Jimm;

/** The whole program in the headless emulator, driven by its keys, against Prosody. */
public final class EmulatorSupport {
	static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	private static Common common;
	private static InputBox lastBox;

	public static synchronized void init() throws Exception {
		if (common != null) {
			return;
		}
		EmulatorContext ctx = new EmulatorContext() {
			private final DisplayComponent dc = new NoUiDisplayComponent();
			private final InputMethod im = new J2SEInputMethod();
			private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			private final FontManager fm = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String name) {
				return EmulatorSupport.class.getResourceAsStream(name);
			}
			public boolean platformRequest(String url) { return false; }
		};
		common = new Common(ctx);
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		params.add("--appclassloader");
		params.add("system");
		params.add("jimm.Jimm");
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		common.initMIDlet(true);
	}

	/** Back to the main screen, over any alert. */
	static RoomPanel home() throws Exception {
		for (int i = 0; i < 10 && !(Display.getInstance().current instanceof RoomPanel); i++) {
			Display.getInstance().current.dismiss();
		}
		javax.microedition.lcdui.Display.getDisplay(Jimm.getInstance()).setCurrent(Display.getInstance());
		return (RoomPanel) waitFor(RoomPanel.class);
	}

	static Session session() {
		return SessionManager.getInstance().session;
	}

	static void key(int keyCode) {
		Display.getInstance().keyPressed(keyCode);
		Display.getInstance().keyReleased(keyCode);
	}

	/** Opens the menu of the current screen and picks its entry at position. */
	static void menu(int position) {
		key(SOFT1);
		for (int i = 0; i < 20; i++) key(UP);
		for (int i = 0; i < position; i++) key(DOWN);
		key(FIRE);
	}

	/** Waits until the screen or lcdui displayable on show is a type. */
	static Object waitFor(Class type) throws Exception {
		for (int i = 0; i < 200; i++) {
			Object shown = javax.microedition.lcdui.Display.getDisplay(Jimm.getInstance()).getCurrent();
			if (!type.isInstance(shown)) shown = Display.getInstance().current;
			if (type.isInstance(shown)) return shown;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " shown");
	}

	/** Types text into the input box on show and presses its OK. */
	static void type(String text) throws Exception {
		waitUntil("a new input box", new Condition() {
			public boolean holds() throws Exception {
				return waitFor(InputBox.class) != lastBox;
			}
		});
		InputBox box = lastBox = (InputBox) waitFor(InputBox.class);
		box.setString(text);
		Field ok = InputBox.class.getDeclaredField("ok");
		ok.setAccessible(true);
		box.commandAction((javax.microedition.lcdui.Command) ok.get(box), box);
	}

	/** Fills the focused text field of the form on show. */
	static void fill(String text) throws Exception {
		key(FIRE);
		type(text);
	}

	static void waitUntil(String what, Condition condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) return;
			Thread.sleep(50);
		}
		throw new AssertionError(what);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Registers user on localhost through the main menu; the form shows its status when it fails. */
	static ItemForm register(String user, String password) throws Exception {
		home();
		menu(0);
		type("localhost");
		ItemForm form = (ItemForm) waitFor(ItemForm.class);
		fill(user);
		key(DOWN);
		fill(password);
		key(SOFT1);
		return form;
	}

	/** A new account, connected. */
	static void connect(final String user) throws Exception {
		register(user, "pw");
		waitUntil("registered", new Condition() {
			public boolean holds() {
				return session().ownJid().startsWith(user + "@") && Display.getInstance().current instanceof RoomPanel;
			}
		});
		// The registration's last step shows the main screen again and may close a menu opened
		// just before it, so Connect is chosen again until the session is connected.
		for (int i = 0; i < 60 && !(session().isConnected() && session().getStorage().jid.startsWith(user + "@")); i++) {
			if (i % 20 == 0) {
				home();
				menu(1);
			}
			Thread.sleep(100);
		}
		waitUntil("connected", new Condition() {
			public boolean holds() {
				return session().isConnected() && session().getStorage().jid.startsWith(user + "@");
			}
		});
	}

	static String unique(String name) {
		return name + System.currentTimeMillis() % 100000000;
	}
}
