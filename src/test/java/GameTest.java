import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of ../shared/JOBS.md, played in MicroEmulator's headless host, and the rules they rest on. */
public class GameTest {

	static PhantomEagle game;
	static PhantomEagle.GameCanvas canvas;

	@BeforeClass
	public static void startGame() {
		GameHost.start();
		game = GameHost.game;
		canvas = GameHost.canvas;
	}

	// Job 1: splash, loading screen with the sprites cached, main menu
	@Test
	public void a01StartReachesTheMenuWithTheSpritesCached() {
		assertEquals(1, game.state);
		assertTrue(game.introLoaded);
		int cached = 0;
		for (int i = 0; i < game.imageCache.keys.length; i++)
			if (game.imageCache.keys[i].length() > 0)
				cached++;
		assertEquals("4 fonts and frame, 32 sprites", 36, cached);
	}

	// Job 11
	@Test
	public void a11DrawingStopsWhileHiddenOrPausedAndGoesOn() throws Exception {
		GameHost.show(1);
		canvas.hideNotify();
		Thread.sleep(200);
		int frame = canvas.frame;
		Thread.sleep(300);
		assertEquals(frame, canvas.frame);
		canvas.showNotify();
		GameHost.waitFor("drawing again", () -> canvas.frame > frame);

		game.pauseApp();
		Thread.sleep(200);
		int paused = canvas.frame;
		Thread.sleep(300);
		assertEquals(paused, canvas.frame);
		game.startApp();
		GameHost.waitFor("drawing after startApp", () -> canvas.frame > paused);
	}
}
