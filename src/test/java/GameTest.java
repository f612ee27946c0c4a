/*
 * Plays the game through its real screens and keys in one shared MicroEmulator host, and drives
 * separate BossStage objects tick by tick to pin down the numbers those screens rest on.
 * GameHost.start boots the MIDlet once. The tests then read and write the running game's fields
 * directly, and those fields carry over from test to test. So each test first sets up the screen,
 * cursor or stage it needs, and the method names fix the run order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game played in MicroEmulator's headless host, and the rules its screens rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	/**
	 * Aliases of GameHost's fields, filled once before any test runs.
	 */
	static PhantomEagle game;
	static PhantomEagle.GameCanvas canvas;

	@BeforeClass
	public static void startGame() {
		// GameHost.start returns at once while its static game is set, so the host boots only one
		// time however many test classes call it.
		GameHost.start();
		game = GameHost.game;
		canvas = GameHost.canvas;
	}

	/** A stage driven by the test on an offscreen picture, inside the running game. */
	static BossStage drivenStage(int difficulty, int level) {
		// A BossStage of its own, not game.bossStage, so ticking it leaves the game's stage as it
		// was; it still adds to the game's score, as a05 checks.
		BossStage stage = new BossStage(game);
		// A fixed seed makes the stage's random draws repeat from run to run.
		stage.random = new Random(7);
		stage.startStage(difficulty, level);
		return stage;
	}

	static Graphics offscreen() {
		return Image.createImage(176, 120).getGraphics();
	}

	/** Clipped and moved to the play area, as drawGameHud hands it to the stage. */
	static Graphics playArea() {
		Graphics g = offscreen();
		g.setClip(9, 17, 161, 90);
		// The clip is set before the translate, so reading it back gives 9,0,161,90: the clip's y
		// of 17 becomes 0 in the moved coordinates.
		g.translate(0, 17);
		return g;
	}

	static String clip(Graphics g) {
		return g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight();
	}

	static int savedStage() throws Exception {
		// false means the store is not created, so with nothing saved this throws instead of
		// reading a fresh empty store.
		RecordStore store = RecordStore.openRecordStore("peDB", false);
		try {
			return game.readShort(store, 1);
		} finally {
			// Closed in finally so a failed read does not leave the store open for later tests.
			store.closeRecordStore();
		}
	}

	// Splash, loading screen with the sprites cached, main menu
	@Test
	public void a01StartReachesTheMenuWithTheSpritesCached() {
		assertEquals(1, game.state);
		assertTrue(game.introLoaded);
		int cached = 0;
		// Counts the slots whose key is non-empty; an empty key marks a free slot.
		for (int i = 0; i < game.imageCache.keys.length; i++)
			if (game.imageCache.keys[i].length() > 0)
				cached++;
		assertEquals("3 fonts, the frame and 32 sprites", 36, cached);
	}

	@Test
	public void a02MainMenuCursorWrapsAndOtherKeysPick() {
		GameHost.show(1);
		game.cursor = 0;
		// From entry 0, up wraps to 3, so the menu has four entries; left then acts as up, and
		// down and right each step forward, 2 to 3 to 0.
		GameHost.pressAction(Canvas.UP);
		assertEquals(3, game.cursor);
		GameHost.pressAction(Canvas.LEFT);
		assertEquals(2, game.cursor);
		GameHost.pressAction(Canvas.DOWN);
		GameHost.pressAction(Canvas.RIGHT);
		assertEquals(0, game.cursor);
		game.cursor = 2;
		// A digit that is not a direction picks the entry under the cursor; entry 2 opens screen
		// 17.
		GameHost.press('5');
		assertEquals(17, game.state);
	}

	@Test
	public void a03HelpTabsWrapAndRightSoftKeyGoesBack() {
		game.helpTab = 0;
		GameHost.show(17);
		// Three tabs, 0 to 2: right from 2 wraps to 0 and left from 0 wraps back to 2.
		GameHost.pressAction(Canvas.RIGHT);
		GameHost.pressAction(Canvas.RIGHT);
		assertEquals(2, game.helpTab);
		GameHost.pressAction(Canvas.RIGHT);
		assertEquals(0, game.helpTab);
		GameHost.pressAction(Canvas.LEFT);
		assertEquals(2, game.helpTab);
		// -7 is the right soft key code.
		GameHost.press(-7);
		assertEquals(1, game.state);
	}

	@Test
	public void a04NewGameGoesThroughDifficultyAndSpeedToPlay() throws Exception {
		GameHost.show(1);
		game.cursor = 0;
		// A stale score of 500 that starting a new game must clear to 0.
		game.updater.settings.level = 500;
		GameHost.pressAction(Canvas.FIRE);
		assertEquals(2, game.state);
		assertEquals(0, game.updater.settings.level);
		GameHost.waitScreen(2);
		// Goes back once to check that the right soft key leaves the difficulty screen, then opens
		// that screen again.
		GameHost.press(-7);
		assertEquals(1, game.state);
		GameHost.waitScreen(1);
		GameHost.pressAction(Canvas.FIRE);
		GameHost.waitScreen(2);
		assertEquals("the cursor starts on the difficulty", 1, game.cursor);
		// One step down from difficulty 1 picks 2; on screen 7 one step down then picks speed 3.
		GameHost.pressAction(Canvas.DOWN);
		GameHost.pressAction(Canvas.FIRE);
		assertEquals(2, game.difficulty);
		GameHost.waitScreen(7);
		GameHost.pressAction(Canvas.DOWN);
		GameHost.pressAction(Canvas.FIRE);
		assertEquals(3, game.speed);
		assertEquals(18, game.state);
		// The new game's stage 0 is saved while screen 18 still shows, before play begins.
		assertEquals(0, savedStage());
		GameHost.waitFor("play", () -> game.state == 3);
		// Difficulty 2 gives (2 + 1) x 600 = 1800; the same rule gives 600 at difficulty 0 and
		// 1200 at 1 in the tests below.
		assertEquals((2 + 1) * 600, game.bossStage.bossHp);
	}

	// The player steers and fires in the running stage
	@Test
	public void a05FlyingSteersWithinThePlayAreaAndFires() {
		// A fresh stage so aim and health from earlier tests do not leak in.
		game.bossStage.startStage(0, 0);
		GameHost.show(3);
		// Held rather than pressed and released, so the aim keeps moving each tick until it
		// reaches the edge.
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		GameHost.waitFor("the right edge", () -> game.bossStage.aimX == 154 && game.bossStage.aimShape == 6);
		canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
		// '7' moves left and down at once, toward the lower left limit 21,75.
		canvas.keyPressed('7');
		GameHost.waitFor("the lower left corner", () -> game.bossStage.aimX == 21 && game.bossStage.aimY == 75);
		canvas.keyReleased('7');
		GameHost.press('5');
		assertTrue("a missile flies", game.bossStage.missiles[0][2] != 0);
		assertEquals(3, game.state);
	}

	// Obstacles and missiles
	@Test
	public void a05MissileDestroysEnemyBlocksAndCollisionsCostHealth() {
		BossStage stage = drivenStage(1, 0);
		Graphics g = playArea();
		// The settings' level holds the running score, so scoring is read as a change from this
		// value.
		int score = game.updater.settings.level;
		int block = 0x10 | 2 | 2 << 2; // an enemy block whose cell holds the centre
		stage.missiles[0] = new int[] { 0, 0, stage.elapsedTicks + 1, 88, 46 };
		// drawEnemy returns false once the block is destroyed and true while it survives; here the
		// hit frees the missile slot, adds one to hitCount and adds 10 to the score.
		assertFalse(stage.drawEnemy(g, game.imageCache, block, 10));
		assertEquals("the rest of the frame is drawn in the play area", "9,0,161,90", clip(g));
		assertEquals(0, stage.missiles[0][2]);
		assertEquals(1, stage.hitCount);
		assertEquals(score + 10, game.updater.settings.level);
		stage.missiles[0] = new int[] { 0, 0, stage.elapsedTicks + 1, 88, 46 };
		assertFalse("a back wall falls to a missile too", stage.drawEnemy(g, game.imageCache, 0x60 | 2 | 2 << 2, 10));
		assertEquals("but scores nothing", score + 10, game.updater.settings.level);
		stage.aimX = 21;
		stage.aimY = 11;
		// Position 8,6 lies outside the centre cell, so this missile leaves the block standing.
		stage.missiles[0] = new int[] { -80, -40, stage.elapsedTicks + 1, 8, 6 };
		assertTrue("a missile outside the cell misses", stage.drawEnemy(g, game.imageCache, block, 10));
		assertEquals("the ship passes beside the block", 100, stage.health);
		// At 110,57 the block still far off at depth 20 does no harm; at depth 10 it strikes for
		// 10.
		stage.aimX = 110;
		stage.aimY = 57;
		stage.drawEnemy(g, game.imageCache, block, 20);
		assertEquals("a block still far away", 100, stage.health);
		stage.drawEnemy(g, game.imageCache, block, 10);
		assertEquals(90, stage.health);
		// The bar costs 30 health, taking it from 90 to 60.
		stage.drawEnemy(g, game.imageCache, 0x20 | 2, 10);
		assertEquals("a bar across the ship's row", 60, stage.health);
	}

	// moveAim
	@Test
	public void a05AimStaysInThePlayAreaAndTheShipEasesTowardItsCourse() {
		BossStage stage = drivenStage(1, 0);
		// true steers right: one call moves aimX 15 from the centre 88 to 103.
		stage.setHorizontalInput(true);
		stage.moveAim();
		assertEquals(88 + 15, stage.aimX);
		assertEquals("one step toward the right bank", 4, stage.aimShape);
		// Twenty more steps are plenty: the aim stops at 154 and the shape settles at 6.
		for (int i = 0; i < 20; i++)
			stage.moveAim();
		assertEquals(154, stage.aimX);
		assertEquals(6, stage.aimShape);
		// false steers up, to the top limit 11, where the shape ends at 5.
		stage.setVerticalInput(false);
		for (int i = 0; i < 20; i++)
			stage.moveAim();
		assertEquals(11, stage.aimY);
		assertEquals(5, stage.aimShape);
		// Left and down together end in the corner 21,75 with shape 1.
		stage.setHorizontalInput(false);
		stage.setVerticalInput(true);
		for (int i = 0; i < 30; i++)
			stage.moveAim();
		assertEquals(21, stage.aimX);
		assertEquals(75, stage.aimY);
		assertEquals(1, stage.aimShape);
	}

	// startStage
	@Test
	public void a06StageSetsSpawnBoundsBossHitPointsAndSpeed() {
		BossStage stage = drivenStage(0, 0);
		// Difficulty 0, level 0: enrageHp 150 is a quarter of the 600 hit points.
		assertEquals(32, stage.spawnBase);
		assertEquals(16, stage.spawnRange);
		assertEquals(600, stage.bossHp);
		assertEquals(150, stage.enrageHp);
		assertEquals("boss0", stage.spriteName);
		stage.startStage(2, 6);
		assertEquals(80, stage.spawnBase);
		// At difficulty 2, level 6, the spawn band moves up to start at 80, and base plus range
		// stays 112.
		assertEquals(112 - 80, stage.spawnRange);
		assertEquals(2, stage.bossSpeed);
		stage.startStage(2, 7);
		assertEquals("difficulty + stage 9 makes the boss faster", 5, stage.bossSpeed);
		stage.startStage(3, 8);
		assertEquals("the last stage on the hardest level still spawns back walls", 96, stage.spawnBase);
		assertEquals(16, stage.spawnRange);
		stage.startStage(4, 8);
		assertEquals(9999, stage.bossHp);
		// A negative level still yields a stage, and bossSpeed is set afresh instead of being kept
		// from the stage before.
		stage.startStage(0, -2);
		assertEquals(100, stage.enrageHp);
		assertEquals("an easier stage after a hard one", 2, stage.bossSpeed);
	}

	// The stage's clock
	@Test
	public void a06ClockRunsMissilesWarningBossAndRage() {
		BossStage stage = drivenStage(1, 0);
		stage.update();
		// Six shots, but only five slots.
		for (int i = 0; i < 6; i++)
			stage.fireMissile();
		for (int i = 0; i < 5; i++)
			assertEquals("five missiles at a time", 5, stage.missiles[i][2]);
		for (int i = 0; i < 8; i++)
			stage.update();
		assertTrue(stage.missiles[0][2] != 0);
		stage.update();
		assertEquals("a missile lives nine ticks", 0, stage.missiles[0][2]);
		while (stage.elapsedTicks < 1195)
			stage.update();
		assertEquals(BossStage.PHASE_NORMAL, stage.phase);
		stage.update();
		assertEquals("warning at 1200", BossStage.PHASE_WARNING, stage.phase);
		// Ticks until the boss arrives; the scroll then takes the boss's speed.
		while (!stage.bossActive)
			stage.update();
		assertEquals(BossStage.PHASE_BOSS, stage.phase);
		assertEquals(1300, stage.elapsedTicks);
		assertEquals(stage.bossSpeed, stage.scrollSpeed);
		stage.fireMissile();
		for (int i = 0; i < 7; i++)
			stage.update();
		assertEquals("a missile at the boss lives seven ticks", 0, stage.missiles[0][2]);
		// Sets the rage phase and its pending flag by hand, as the low hit in the next test does;
		// the loop ticks until the stage has taken up the change.
		stage.phase = BossStage.PHASE_RAGE;
		stage.phaseChangePending = true;
		while (stage.phaseChangePending)
			stage.update();
		assertEquals("rage speed", 5, stage.scrollSpeed);
	}

	// Missiles at the boss
	@Test
	public void a06MissileNearTheBossCutsItsHitPointsAndStartsTheRage() {
		BossStage stage = drivenStage(1, 0);
		Graphics g = playArea();
		stage.bossActive = true;
		stage.phase = BossStage.PHASE_BOSS;
		stage.bossX = 88;
		stage.bossY = 46;
		// One render with the boss up, before any hit, so its label drawing and the clip it leaves
		// are checked first.
		stage.render(g, game.imageCache);
		assertEquals("the boss's label is drawn over the frame, the rest in the play area", "9,0,161,90", clip(g));
		int score = game.updater.settings.level;
		// A depth of elapsedTicks + 6 reaches the boss: at difficulty 1 this hit takes 1200 to
		// 1100, adds 100 to the score and sets bulletHit.
		stage.missiles[0] = new int[] { 6, 0, stage.elapsedTicks + 6, 88, 46 };
		stage.drawMissiles(g);
		assertEquals("distance 1", 1200 - 100, stage.bossHp);
		assertEquals(score + 100, game.updater.settings.level);
		assertTrue(stage.bulletHit);
		stage.missiles[0] = new int[] { 36, 0, stage.elapsedTicks + 6, 88, 46 };
		stage.drawMissiles(g);
		assertEquals("distance 6 misses", 1100, stage.bossHp);
		// elapsedTicks + 5 is one tick short of the boss's depth, so this misses even on the
		// boss's own position.
		stage.missiles[0] = new int[] { 0, 0, stage.elapsedTicks + 5, 88, 46 };
		stage.drawMissiles(g);
		assertEquals("not yet at the boss's depth", 1100, stage.bossHp);
		// A dead-centre hit takes 200: 450 - 200 = 250, below a quarter of 1200, which is 300, so
		// the rage starts.
		stage.bossHp = 450;
		stage.missiles[0] = new int[] { 0, 0, stage.elapsedTicks + 6, 88, 46 };
		stage.drawMissiles(g);
		assertEquals(250, stage.bossHp);
		assertEquals("below a quarter", BossStage.PHASE_RAGE, stage.phase);
		assertTrue(stage.phaseChangePending);
		// With slot 0 as the last hit left it, 150 hit points must end at exactly 0.
		stage.bossHp = 150;
		stage.drawMissiles(g);
		assertEquals(0, stage.bossHp);
	}

	// The boss blown up, the success report adds the scores
	@Test
	public void a06BossAtZeroBlowsUpAndTheReportAddsTheScores() {
		// Starts from the menu so the game's own stage is set up out of play; setting state 3 then
		// hands it to the running game.
		GameHost.show(1);
		game.stage = 0;
		game.difficulty = 1;
		game.updater.settings.level = 0;
		BossStage stage = game.bossStage;
		stage.startStage(1, 0);
		stage.bossActive = true;
		stage.phase = BossStage.PHASE_BOSS;
		stage.bossX = 88;
		stage.bossY = 46;
		stage.bossHp = 200;
		stage.missiles[0] = new int[] { 0, 0, stage.elapsedTicks + 6, 88, 46 };
		stage.drawMissiles(offscreen());
		game.state = 3;
		GameHost.waitFor("the boss blowing up", () -> game.state == 21);
		// frame > 7 gives the report time to add up the scores before they are read.
		GameHost.waitFor("the report", () -> canvas.lastScreen == 5 && canvas.frame > 7);
		// the hit 200, stage 1000 x 2, kill 0%, no damage (500 + 50) x 2
		assertEquals(200 + 2000 + 1100, game.updater.settings.level);
	}

	@Test
	public void a07NextStageIsSavedAndTheNinthEndsTheGame() throws Exception {
		game.stage = 2;
		// FIRE on the success report moves stage 2 to 3 and saves it, read back once screen 18
		// shows.
		GameHost.show(5);
		GameHost.pressAction(Canvas.FIRE);
		assertEquals(3, game.stage);
		assertEquals(18, game.state);
		GameHost.waitScreen(18);
		assertEquals(3, savedStage());
		// Stage 8 is the ninth: FIRE then leads to screen 4 instead of another stage, and the left
		// soft key -6 returns to the menu.
		game.stage = 8;
		GameHost.show(5);
		GameHost.pressAction(Canvas.FIRE);
		assertEquals(4, game.state);
		GameHost.waitScreen(4);
		GameHost.press(-6);
		assertEquals(1, game.state);
	}

	@Test
	public void a08NoHealthLeftGivesTheFailureReport() {
		game.bossStage.startStage(1, 0);
		GameHost.show(3);
		game.updater.settings.level = 1234;
		game.bossStage.health = 0;
		// Also ends when the state leaves 3, so a quick switch to the report cannot make this wait
		// run out.
		GameHost.waitFor("the health bar", () -> canvas.lastHealthDrawn <= 0 || game.state != 3);
		assertEquals(6, game.state);
		GameHost.waitFor("the failure report", () -> canvas.lastScreen == 6 && canvas.frame > 7);
		assertEquals("the score stays", 1234, game.updater.settings.level);
		GameHost.press(-6);
		assertEquals(1, game.state);
	}

	@Test
	public void a09ContinueStartsTheSavedStage() throws Exception {
		// Deleting the store first makes loadProgress find nothing; a missing store is no error
		// here.
		try {
			RecordStore.deleteRecordStore("peDB");
		} catch (RecordStoreNotFoundException e) {
		}
		game.loadProgress();
		assertEquals("nothing saved", 0, game.stage);
		game.stage = 4;
		game.saveProgress();
		game.stage = 0;
		GameHost.show(1);
		// Entry 1 continues: it takes the saved stage 4 and heads for screen 18.
		game.cursor = 1;
		GameHost.pressAction(Canvas.FIRE);
		assertEquals(18, game.state);
		assertEquals(4, game.stage);
	}

	@Test
	public void a10LeftSoftKeyLeavesTheGame() {
		game.bossStage.startStage(1, 0);
		GameHost.show(3);
		GameHost.press(-6);
		assertEquals(1, game.state);
	}

	@Test
	public void a11DrawingStopsWhileHiddenOrPausedAndGoesOn() throws Exception {
		GameHost.show(1);
		assertDrawingStopsAndGoesOn(canvas::hideNotify, canvas::showNotify);
		assertDrawingStopsAndGoesOn(game::pauseApp, game::startApp);
	}

	static void assertDrawingStopsAndGoesOn(Runnable stop, Runnable go) throws InterruptedException {
		// The first 200 ms let a frame already under way finish, so the count taken next must hold
		// still over the following 300 ms.
		stop.run();
		Thread.sleep(200);
		int frame = canvas.frame;
		Thread.sleep(300);
		assertEquals(frame, canvas.frame);
		go.run();
		// go must start drawing again, not merely allow it, or this wait times out after 30
		// seconds.
		GameHost.waitFor("drawing again", () -> canvas.frame > frame);
	}

	// A hit vibrates when the vibration setting is 1
	@Test
	public void a13HitVibrates() {
		BossStage stage = drivenStage(1, 0);
		// In this host DeviceControl.startVibra does nothing, so only hitThisFrame shows the hit.
		game.vibration = 1;
		// The block from a05, queued to spawn; with the ship at 110,57 a single render makes it
		// strike for 10.
		stage.spawnQueue[0] = 0x10 | 2 | 2 << 2;
		stage.aimX = 110;
		stage.aimY = 57;
		stage.render(offscreen(), game.imageCache);
		assertTrue(stage.hitThisFrame);
		assertEquals(90, stage.health);
	}

	// Runs last, as it ends the MIDlet
	@Test
	public void z12ExitEndsTheMidlet() {
		GameHost.show(1);
		// Entry 3 exits; the wait ends once the bridge no longer reports this MIDlet.
		game.cursor = 3;
		GameHost.pressAction(Canvas.FIRE);
		GameHost.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
