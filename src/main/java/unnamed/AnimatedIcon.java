package unnamed;

import java.io.InputStream;
import java.util.Vector;

import jimm.Jimm;

/**
 * This represents an animated icon
 *
 */
public final class AnimatedIcon extends Icon implements Runnable {
	private Frame [] frames;	/** The animation frames **/
	private Thread th;			/** This thread controlls the animation **/
	public final Cell getCell(int n) {
		return n < getCellCount() && n >= 0 ? frames[n] : null;
	}
	public final int getCellCount() {
		return frames != null ? frames.length : 0;
	}
	/**
	 * Loads an animation filename is the path to the directory
	 * the two ints are ignored.
	 */
	public final void load(String fileName, int unused0, int unused1) {
		Vector images = new Vector();
		try {
			InputStream is = getClass().getResourceAsStream(fileName + "/animate.bin");
			// The first byte is the frame count minus one: 0 gives one frame, 255 gives 256.
			int numFrames = is.read() + 1;
			frames = new Frame[numFrames];
			Icon icon = new Icon();

			for(int i = 0; i < numFrames; ++i) {
				
				int numImages = is.read();
				int numCells = is.read();

				// Load the images of this frame
				icon.addImage(fileName + "/" + (i + 1) + ".png", numImages);
		
				boolean hasImages = icon.getCellCount() > 0;
				Frame f = hasImages ? new Frame(icon.getCell(0), numCells) : null;
				int j;
				// Cell bytes are read even without images, keeping the stream aligned for the next
				// frame.
				for(j = 0; j < numCells; ++j) {
					int index = is.read();
					// Delays are stored in tenths of a second; a byte of 5 gives 500 ms.
					int delay = is.read() * 100;
					if(hasImages) {
						f.cells[j] = icon.getCell(index);
						f.delays[j] = delay;
					}
				}
				frames[i] = f;
				if(hasImages) {
					width = Math.max(width, f.width);
					height = Math.max(height, f.height);
				}
			}
			is.close();
		} catch(Exception e) {
		}

		if(getCellCount() > 0) {
			th = new Thread(this);
			th.start();
		}
	}

	/**
	 * Advances the frames and requests a redraw when one of them
	 * has changed.
	 */
	public final void run() {
		long ms =  System.currentTimeMillis();
		while(true) {
			try {
				Thread.sleep(100);
			} catch(Exception e) {
			}
			long cms = System.currentTimeMillis();
			// Uses the real elapsed time, so late wakeups still count fully.
			long ams = cms - ms;
			boolean anyChanged = false;
			for(int i = 0; i < getCellCount(); ++i) {
				if(frames[i] != null) {
					Frame frame = frames[i];
					boolean changed;
					frame.timeLeft -= ams;
					if(frame.timeLeft <= 0L) {
						frame.current = (frame.current + 1) % frame.cells.length;
						frame.timeLeft = frame.delays[frame.current];
						// A redraw is requested only for frames marked dirty; the flag is cleared
						// here.
						changed = frame.dirty;
						frame.dirty = false;
					} else {
						changed = false;
					}
					anyChanged |= changed;
				}
			}
			Object screen;
			if(anyChanged && (screen = Jimm.getInstance().getDisplay().current) instanceof Redrawable) {
				// Force display redraw
				((Redrawable)screen).redraw();
			}
			ms = cms;
		}
	}
}
