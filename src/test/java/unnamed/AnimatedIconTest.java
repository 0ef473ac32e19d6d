/*
 * Checks that AnimatedIcon loads "/anim" as two 8x8 cells with the asserted delays, and that the
 * first cell's current frame advances on its own. A resource without animation data must give no
 * cells and leave the private field th null.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimatedIconTest {

	@BeforeClass
	public static void setUp() throws Exception {
		EmulatorSupport.init();
	}

	@Test
	public void loadsFramesAndAnimates() throws Exception {
		AnimatedIcon icon = new AnimatedIcon();
		icon.load("/anim", 0, 0);
		assertEquals(2, icon.getCellCount());
		assertEquals(8, icon.width);
		assertEquals(8, icon.height);
		Frame f = (Frame) icon.getCell(0);
		assertEquals(2, f.cells.length);
		assertEquals(100, f.delays[0]);
		assertEquals(200, f.delays[1]);
		Frame g = (Frame) icon.getCell(1);
		assertEquals(500, g.delays[0]);
		assertNotNull(g.cells[0]);
		int first = f.current;
		// Polls up to 40 times at 10 ms, so the frame must change within about 400 ms.
		for (int i = 0; i < 40 && f.current == first; ++i) {
			Thread.sleep(10);
		}
		assertTrue(f.current != first);
		assertNotNull(f.getImage());
	}

	@Test
	public void noAnimateBinGivesNoCells() throws Exception {
		AnimatedIcon icon = new AnimatedIcon();
		icon.load("/unnamed", 0, 0);
		assertEquals(0, icon.getCellCount());
		java.lang.reflect.Field th = AnimatedIcon.class.getDeclaredField("th");
		th.setAccessible(true);
		assertNull(th.get(icon));
	}
}
