import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game once in MicroEmulator's headless host and plays it as a player does. */
class GameHost {

	static PhantomEagle game;
	static PhantomEagle.GameCanvas canvas;

	/**
	 * Synchronized and returns early once the game is set, so every test class shares one started
	 * game.
	 */
	static synchronized void start() {
		if (game != null)
			return;
		// The host runs on its own thread while this one polls for each part it builds.
		new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "PhantomEagle" })).start();
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof PhantomEagle);
		game = (PhantomEagle) MIDletBridge.getCurrentMIDlet();
		// Display.getDisplay is not thread-safe: leave its first call to the MIDlet
		waitFor("the display", () -> MIDletBridge.getMIDletAccess(game).getDisplayAccess() != null);
		waitFor("the canvas", () -> Display.getDisplay(game).getCurrent() != null);
		canvas = (PhantomEagle.GameCanvas) Display.getDisplay(game).getCurrent();
		waitFor("the main menu", () -> game.state == 1);
		waitScreen(1);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Each wait gives up after 30 seconds and polls every 10 ms. An interrupt fails the test
		// as well.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Puts the game on a screen and waits until that screen has drawn its first frames. */
	static void show(int state) {
		game.state = (byte) state;
		waitScreen(state);
	}

	static void waitScreen(int state) {
		// Needs both the screen number and a frame count above 1, not just the state change.
		waitFor("screen " + state, () -> canvas.lastScreen == state && canvas.frame > 1);
	}

	static void press(int keyCode) {
		// A full press and release, so no key is left held for the next step.
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void pressAction(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}
}
