/*
 * Runs a full-screen MIDlet game as a state machine: the MIDlet holds the shared game state
 * (screen code in state, stage, difficulty, speed, menu cursor), and a GameCanvas runs its own
 * thread that repaints continuously. Each paint switches on state and uses a per-screen frame
 * counter that restarts whenever state changes, so frame 0 does one-time setup and later frames
 * play timed sequences. keyPressed moves between screens by rewriting state and cursor, while
 * paint itself advances state when a sequence ends, the boss is destroyed or health runs out.
 * Progress is one two-byte stage number kept in a record store, and the MIDlet's drawing helpers
 * assume the fixed 176 by 208 screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PhantomEagle extends MIDlet {

	/**
	 * Screen code read by both paint and keyPressed: 0 loading, 1 main menu, 2 difficulty, 3 play,
	 * 4 after the last stage, 5 stage won, 6 stage lost, 7 speed choice, 17 help, 18 stage intro,
	 * 21 boss sequence.
	 */
	public byte state;
	/**
	 * Milliseconds slept between frames during play, indexed by speed, which takes the speed
	 * menu's cursor value 0..3.
	 */
	int[] speedDelays = { 200, 150, 110, 100 };
	/**
	 * Zero-based stage index; it is shown as stage+1, and index 8 is treated as the last stage.
	 */
	public int stage;
	public int speed;
	String spriteName;
	boolean introLoaded;
	boolean spareFlag;
	/**
	 * Frame delay during the launch part of the stage intro; it drops by 100 per frame until it
	 * reaches 0, e.g. 300, 200, 100, 0.
	 */
	int launchDelay;
	public int cursor;
	public int difficulty;
	public int vibration;
	public int helpTab;
	/**
	 * Set by keyPressed so the next paint redraws the whole menu background and labels instead of
	 * only the animated pointer.
	 */
	public boolean menuDirty;
	/**
	 * Tells drawGameHud to redraw the "frame" image once; the stage intro sets it so play starts
	 * with a full border.
	 */
	public boolean frameDirty;
	int spareValue;
	int spareCounter;
	public BossStage bossStage;
	public ImageCache imageCache;
	public Updater updater;
	/**
	 * Brightness ramp from 255 down to 0 and back up in eight steps.
	 */
	public static final int[] fadeLevels = { 255, 170, 85, 0, 0, 85, 170, 255 };
	private int screenWidth = 176;
	private int screenHeight = 208;
	private boolean started = false;

	/**
	 * Screen saved by pauseApp so that startApp can show it again.
	 */
	private Displayable displayable;

	public PhantomEagle() {

		stage = 0;
		speed = 0;
		spareFlag = false;
		launchDelay = 300;
		cursor = 0;
		difficulty = 1;
		vibration = 1;
		helpTab = 0;
		menuDirty = false;
		frameDirty = true;
		spareCounter = 0;
		bossStage = new BossStage(this);
		imageCache = new ImageCache();
		updater = new Updater();
	}

	/**
	 * The first call creates the canvas, whose constructor starts the render thread; later calls
	 * follow a pause and only unpause and reshow the screen that pauseApp stored, so the thread
	 * and game state carry over.
	 */
	protected void startApp() {
		if (started) {
			if ((displayable != null) && (displayable instanceof GameCanvas)) {
				GameCanvas gamecanvas = (GameCanvas) displayable;
				gamecanvas.resumeDrawing();
				Display display = Display.getDisplay(this);
				display.setCurrent(displayable);
			}
		} else {
			started = true;
			Display display = Display.getDisplay(this);
			display.setCurrent(new GameCanvas(this));
		}
	}

	/**
	 * 暂停应用
	 */
	public void pauseApp() {
		// Remembers the current screen for startApp; drawing is paused only if that screen is the
		// game canvas.
		Display display = Display.getDisplay(this);
		displayable = display.getCurrent();
		if (displayable == null)
			return;
		if (displayable instanceof GameCanvas) {
			GameCanvas gamecanvas = (GameCanvas) displayable;
			gamecanvas.pauseDrawing();
		}
	}

	public void destroyApp(boolean flag) {
		this.notifyDestroyed();
	}

	/**
	 * RMS操作
	 */
	public void loadProgress() {
		// Opening with create=false throws when progress was never saved, which lands in the catch
		// and starts from stage 0.
		String s1 = "peDB";
		RecordStore recordstore;
		try {
			recordstore = RecordStore.openRecordStore(s1, false);
			// Progress is read from record 1, because saveProgress recreates the store and adds a
			// single record.
			stage = readShort(recordstore, 1);
			recordstore.closeRecordStore();
		} catch (RecordStoreException recordstoreexception) {
			stage = 0;
			System.out.println("GetLastStage() error:"
					+ recordstoreexception.getMessage());
		}
	}

	public void onBackground() {
	}

	public void saveProgress() {
		String s1 = "peDB";
		try {
			// Deleting first gives a fresh store, so the one added record gets ID 1; the failure
			// when no store exists yet is ignored.
			RecordStore.deleteRecordStore(s1);
		} catch (Exception exception) {
		}
		try {
			RecordStore recordstore = RecordStore.openRecordStore(s1, true);
			writeShort(recordstore, stage);
			recordstore.closeRecordStore();
		} catch (RecordStoreException recordstoreexception) {
		}
	}

	public void onDispose() {
	}

	// 两字节，低位在前
	public int readShort(RecordStore recordstore, int i) {
		byte abyte0[] = new byte[2];
		try {
			recordstore.getRecord(i, abyte0, 0);
		} catch (Exception exception) {
			System.out.println("readInt:" + exception.getMessage());
		}
		// Low byte first: bytes 44 and 1 give 44 + 256 = 300. If getRecord fails, the array stays
		// zero and the result is 0.
		return abyte0[0] + (abyte0[1] << 8);
	}

	public void writeShort(RecordStore recordstore, int i) {
		byte abyte0[] = new byte[2];
		// Splits the value into low then high byte; 300 gives 0x2C and 0x01, and only 16 bits are
		// kept.
		abyte0[0] = (byte) (i & 0xff);
		abyte0[1] = (byte) (i >> 8);
		try {
			recordstore.addRecord(abyte0, 0, 2);
		} catch (Exception exception) {
		}
	}

	public void onEvent(int i) {
	}

	public void onShow() {
	}

	/**
	 * 各种绘制
	 */
	public void drawLogo(Graphics gg) {

		// Clears a 28-pixel strip at the bottom (y 180 to 208), draws eight lines two pixels apart
		// over its top half and places the logo below them.
		gg.setClip(0, 0, screenWidth, screenHeight);
		gg.setColor(0x000000);
		gg.fillRect(0, 180, 176, 28);

		gg.setColor(0xB0B750);
		for (int i = 0; i < 8; i++) {
			gg.drawLine(0, 180 + (i * 2), 176, 180 + (i * 2));
		}
		ImageCache.drawImageFile("10logo", gg, 0, 191);
	}

	/**
	 * 画菜单提示
	 * 
	 * @param text
	 *            文字
	 * @param flag
	 *            左还是右
	 */
	public void drawSoftKey(Graphics gg, String text, boolean flag) {
		gg.setClip(0, 0, screenWidth, screenHeight);
		gg.setColor(0xffffff);

		// When flag is true, the label sits at the bottom-left; when false, it is right-aligned to
		// the screen edge; in both cases it rests on a baseline 2 pixels above the bottom.
		if (flag) {
			gg.drawString(text, 2, screenHeight - 2, Graphics.BASELINE | Graphics.LEFT);
		} else {
			gg.drawString(text, screenWidth, screenHeight - 2, Graphics.BASELINE | Graphics.RIGHT);
		}

	}

	public void drawSmallText(Graphics gg, String s1, int i, int j, int k,
			boolean flag) {
		gg.setColor(k);
		if (!flag)
			gg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
		else
			gg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
		// Anchor 20 is TOP|LEFT.
		gg.drawString(s1, i, j, 20);
		// Restores the default font so later callers are not left with the small font.
		gg.setFont(Font.getDefaultFont());
	}

	/**
	 * 写文字方法
	 * */
	public void drawCenteredText(Graphics gg, String s1, int i, int j, int k,
			boolean flag) {
		gg.setColor(k);
		if (!flag)
			gg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		else
			gg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
		// Centers on x by subtracting half the string width, measured in the font just set; bold
		// selects the large size and plain the small size.
		gg.drawString(s1, i - gg.getFont().stringWidth(s1) / 2, j,
				Graphics.TOP | Graphics.LEFT);
		gg.setFont(Font.getDefaultFont());
	}

	public void clearTopPanel(Graphics gg) {
		gg.setColor(0xffffff);
		gg.fillRect(0, 0, screenWidth, 125);
	}

	public void drawShutters(Graphics gg, int i, int j, int w) {
		gg.setColor(0);
		// Closes two black bars from the top and bottom toward the band i..j, w tenths of the way;
		// with w 5 and i 40 the top bar is 20 pixels tall.
		gg.fillRect(0, 0, 120, (w * i) / 10);
		gg.fillRect(0, 125 - (w * (125 - j)) / 10, 120, (w * (125 - j)) / 10);
	}

	public void onInit() {
	}

	public void onReset() {
	}

	public void setClipArea(Graphics gg) {
		gg.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 绘制进度画面
	 * */
	public boolean drawIntro(Graphics gg, int i) {
		// Each entry is an image key loaded on one frame; the frame number passed as i indexes
		// this list, so loading spreads over 32 frames.
		String as[] = { "hit", "st00", "st10", "st20", "st30", "st40", "st50",
				"st60", "st01", "st11", "st21", "st31", "st41", "st51", "st61",
				"de10", "de15", "de20", "de25", "de30", "de35", "de40", "on",
				"off", "hit1", "0", "1", "2", "out0", "out1", "st300", "st301" };

		// Background, logo and an empty soft key label are drawn only on the first frame.
		if (i == 0) {
			gg.setColor(0);
			gg.fillRect(0, 0, 176, 180);
			ImageCache.drawImageFile("frontpage", gg, 0, 0);
			drawLogo(gg);
			drawSoftKey(gg, "", true);
		}
		// Returns true only once i passes the last index, meaning every image has been loaded.
		if (i < as.length) {
			imageCache.loadImage(as[i]);
			imageCache.drawStatusBar(gg, i);
		} else {
			return true;
		}
		return false;
	}

	public void drawHealthBar(Graphics gg, int i) {
		// Maps health 0..100 onto a 70-pixel bar: health 50 gives 35 coloured pixels from x 36 and
		// white for the remaining 35 from x 71.
		int j = (i * 70) / 100;

		if (i <= 0) {
			// Zero or negative health switches to the lost screen without drawing the bar.
			state = 6;
		} else {
			gg.setColor(0xffffff);
			gg.fillRect(36 + j, 117, 70 - j, 8);

			// The bar turns red at health 30 or below.
			if (i > 30)
				gg.setColor(0x2b4dd4);
			else
				gg.setColor(0xff4040);
			gg.fillRect(36, 117, j, 8);
		}
	}

	/**
	 * Full-screen canvas that owns the render-loop thread, the per-screen frame counting and all
	 * key handling.
	 */
	static class GameCanvas extends FullCanvas implements Runnable {

		/**
		 * Paints since the last screen change; it is 0 on the first paint of each screen.
		 */
		int frame;
		/**
		 * The state seen on the previous paint; -1 forces a reset on the very first paint.
		 */
		int lastScreen;
		Image reportImage;
		/**
		 * Last values drawn, so the HUD redraws health and score only when they change; the stage
		 * intro sets both to -1 to force a first draw.
		 */
		int lastHealthDrawn;
		int lastScoreDrawn;
		int sleepMs;
		int pulse;
		int lastChoice;

		/**
		 * True while the two splash logos show; paint, keys and pause or resume requests are
		 * ignored during that time.
		 */
		private boolean introRunning;
		private int logoStep;
		private Font smallFont;
		private boolean running;
		/**
		 * volatile because the render thread reads it while showNotify and hideNotify set it from
		 * the system thread.
		 */
		volatile boolean paused;
		private final PhantomEagle game;

		public GameCanvas(PhantomEagle mymidlet) {
			game = mymidlet;
			smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			frame = 0;
			lastScreen = -1;
			reportImage = null;
			sleepMs = 60;
			pulse = 0;
			lastChoice = -1;
			introRunning = true;
			// The thread starts during construction, so it may repaint before the canvas is made
			// current.
			new Thread(this).start();
		}

		public void run() {

			// Splash: the first logo shows for 2 seconds, a repaint brings up the second, then 2
			// more seconds pass before normal painting.
			if (introRunning) {
				sleepQuietly(2000);
				logoStep++;
				repaint();
				serviceRepaints();
				sleepQuietly(2000);
				logoStep++;
				introRunning = false;
			}

			running = true;
			// Loops until the main menu's last item clears running; the MIDlet is then destroyed.
			while (running) {
				try {
					// While paused, skips painting and re-checks the flag.
					if (paused) {
						continue;
					}
					repaint(); // 调用paint刷新屏幕
					// serviceRepaints makes paint finish before the sleep, so each frame is drawn
					// once per delay.
					serviceRepaints(); // 立刻重绘
					// During play the delay follows the chosen speed; other screens use whatever
					// sleepMs paint has set.
					if (game.state == 3)
						sleepMs = game.speedDelays[game.speed];
					Thread.sleep(sleepMs);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception occurr in painting");
				}
			}

			game.destroyApp(false);
			game.notifyDestroyed();
		}

		public void paint(Graphics gg) { // gg是设备提供的绘图画笔，也就是画板上的画笔

			if (introRunning) {
				drawSplash(gg);
				return;
			}

			gg.setFont(smallFont);
			frame++;
			// On a new screen, resets counters and pointer state, drops the report image and calls
			// the cache's collectGarbage and GC; the frame 0 branches below then run their setup.
			if (game.state != lastScreen) {
				frame = 0;
				pulse = 0;
				lastChoice = -1;
				sleepMs = 60;
				reportImage = null;
				game.imageCache.collectGarbage();
				System.gc();
				lastScreen = game.state;
			}
			switch (game.state) {
			case 0: 

				drawIntroScreen(gg);
				break;
			case 1: 
				if (frame == 0) {
					game.drawLogo(gg);
					game.drawSoftKey(gg, "确定", true);
					game.cursor = 0;
					game.menuDirty = true;
				}
				drawMainMenu(gg);
				break;
			case 2: 
				if (frame == 0) {
					game.cursor = game.difficulty;
					game.drawLogo(gg);
					game.drawSoftKey(gg, "确定", true);
					game.drawSoftKey(gg, "菜单", false);
				}
				drawDifficultyMenu(gg);
				break;
			case 3: 
				if (frame == 0) {
					game.drawLogo(gg);
					game.drawSoftKey(gg, "菜单", true);
					game.drawSoftKey(gg, "关卡" + (game.stage + 1), false);
				}
				drawGameHud(gg);
				break;
			case 4: 
				if (frame == 0) {
					System.gc();
					gg.setColor(0);
					gg.fillRect(0, 0, getWidth(), getHeight());
					game.drawLogo(gg);
					game.drawSoftKey(gg, "菜单", true);
				}
				break;
			case 5: 
				if (frame == 0) {
					// Both boss sprites (the name, and the name plus "b") loaded at the stage
					// intro are evicted on leaving play.
					game.imageCache.evict(game.bossStage.spriteName);
					game.imageCache.evict(game.bossStage.spriteName + "b");
					System.gc();
					game.drawLogo(gg);
					// Stage index 8 is final, so the soft key reads end instead of continue.
					if (game.stage == 8)
						game.drawSoftKey(gg, "结束", true);
					else
						game.drawSoftKey(gg, "继续", true);
				}
				// The report slides in over frames 0..6; results are drawn only at frame 7, so the
				// score is added to the total once.
				if (drawReportSlide(gg) && frame == 7)
					drawResultScreen(gg, true);
				break;
			case 6: 
				if (frame == 0) {
					game.imageCache.evict(game.bossStage.spriteName);
					game.imageCache.evict(game.bossStage.spriteName + "b");
					System.gc();
					game.drawLogo(gg);
					game.drawSoftKey(gg, "菜单", true);
				}
				if (drawReportSlide(gg) && frame == 7)
					drawResultScreen(gg, false);
				break;
			case 7: 

				if (frame == 0) {
					game.drawLogo(gg);
					game.drawSoftKey(gg, "开始", true);
					game.drawSoftKey(gg, "菜单", false);
				}
				drawSpeedMenu(gg);
				break;
			case 17: 

				if (frame == 0) {
					game.cursor = 0;
					game.menuDirty = true;
				}
				drawHelpScreen(gg);
				break;
			case 18: 

				if (frame == 0) {
					// Saving at the start of each stage lets continue resume at this stage.
					game.saveProgress();
					game.clearTopPanel(gg);
					game.drawLogo(gg);
					game.bossStage.startStage(game.difficulty, game.stage);
					lastHealthDrawn = -1;
					lastScoreDrawn = -1;
					gg.setColor(0, 0, 0);
					gg.fillRect(0, 0, 120, 80);

					game.imageCache.drawCached("frame", gg, 0, 0);

					game.imageCache.loadImage(game.bossStage.spriteName);
					game.imageCache.loadImage(game.bossStage.spriteName + "b");
					game.frameDirty = true;
				}

				if (!drawReportSlide(gg))
					break;

				// Timeline, one step per paint: grid lines on 7..22, header at 22, border at 45,
				// launch text and blinking sprite on 46..69, speeding flight on 71..199, sprite
				// sequence on 200..319, particles only on 320..599, play from 601.
				if (frame >= 7 && frame < 23)
					game.bossStage.drawGridLine(gg, frame);
				if (frame == 22) {
					drawStageHeader(gg);
				}
				if (frame == 45)
					game.imageCache.drawCached("frame", gg, 0, 0);
				if (frame >= 46 && frame < 70) {
					gg.setClip(9, 17, 161, 90);
					gg.setColor(0, 0, 0);
					gg.fillRect(9, 17, 161, 90);
					gg.translate(0, 17);
					game.bossStage.drawParticles(gg);
					game.setClipArea(gg);
					gg.setColor(0xff0000);
					gg.drawString("起飞!", 88, 30, 65);
					gg.translate(0, -17);
					// The first sprite shows on one frame in four and the second on the rest,
					// giving a flicker.
					if ((frame & 3) == 0)
						game.spriteName = "st30";
					else
						game.spriteName = "st31";
					game.imageCache.drawCachedAnchored(game.spriteName, gg, 88, 60);
				}
				if (frame == 70) {
					game.imageCache.drawCached("frame", gg, 0, 0);
					game.bossStage.startStage(game.difficulty, game.stage);
				}
				if (frame > 70 && frame < 200) {
					gg.setClip(9, 17, 161, 90);
					// Goes 300, 200, 100, 0 over the first three frames after 70; after that
					// frames run back to back.
					if (game.launchDelay > 0)
						game.launchDelay -= 100;
					sleepMs = game.launchDelay;
					game.bossStage.drawParticles(gg);
					if ((frame & 3) == 0)
						game.spriteName = "st30";
					else
						game.spriteName = "st31";
					game.imageCache.drawCachedAnchored(game.spriteName, gg, 88, 60);
					gg.setClip(0, 0, 176, 180);
				}
				if (frame >= 200 && frame < 320) {
					gg.setClip(9, 17, 161, 90);
					gg.setColor(0);
					gg.fillRect(0, 0, 176, 180);
					game.bossStage.drawParticles(gg);

					// Sprite key is chosen by 20-frame windows; frames 260..279 keep whichever key
					// was last set.
					if (frame < 220)
						game.spriteName = "st300";
					if (frame >= 220 && frame < 240)
						game.spriteName = "st301";
					if (frame >= 240 && frame < 260)
						game.spriteName = "out0";
					if (frame >= 280 && frame < 300)
						game.spriteName = "out1";
					if (frame >= 300 && frame < 320)
						game.spriteName = "out0";
					game.imageCache.drawCachedAnchored(game.spriteName, gg, 88, 60);
					gg.setClip(0, 0, 176, 180);
				}
				if (frame >= 320 && frame < 600) {
					gg.setClip(9, 17, 161, 90);
					gg.setColor(0);
					gg.fillRect(0, 0, 176, 180);
					game.bossStage.drawParticles(gg);
				}
				// Frame 600 falls in no window, so nothing is drawn on it before play starts at
				// 601.
				if (frame >= 601)
					game.state = 3;
				break;
			case 21: 

				if (frame == 0)
					game.onEvent(2);
				gg.setClip(9, 17, 161, 90);
				gg.setColor(0, 0, 0);
				gg.fillRect(9, 17, 161, 90);

				// When renderBoss returns true, the boss sequence ends and the win report is
				// shown.
				if (game.bossStage.renderBoss(gg, game.imageCache)) {
					game.state = 5;
				}
				break;

			}
		}

		private void drawSplash(Graphics gg) {

			gg.setColor(0xFFFFFF);
			gg.fillRect(0, 0, getWidth(), getHeight());

			Image image = null;

			// logoStep 0 and 1 pick the image, which is loaded from resources on every paint.
			if (logoStep == 0) {
				try {
					image = Image.createImage("/mw.png");
					gg.drawImage(image, getWidth() / 2, getHeight() / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (logoStep == 1) {
				try {
					image = Image.createImage("/company.png");
					gg.drawImage(image, getWidth() / 2, getHeight() / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				introRunning = false;
			}
		}

		public void sleepQuietly(int millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// ignore
			}
		}

		public void showNotify() {
			resumeDrawing();
		}

		public void hideNotify() {
			pauseDrawing();
		}

		/**
		 * Ignored during the splash, so the splash thread is never paused.
		 */
		public void pauseDrawing() {
			if (introRunning)
				return;
			paused = true;
		}

		public void resumeDrawing() {
			if (introRunning)
				return;
			paused = false;
		}

		public void onWake() {
		}

		public void onCleanup() {
		}

		/**
		 * 绘制进度条画面
		 * */
		public void drawIntroScreen(Graphics gg) {
			// drawIntro loads one image per frame; once it reports completion, the main menu
			// opens.
			if (!game.introLoaded)
				if (game.drawIntro(gg, frame)) {
					game.introLoaded = true;
					game.state = 1;
				}
		}

		/**
		 * 绘制主菜单
		 * */
		public void drawMainMenu(Graphics gg) {
			int j = 4;
			String as[] = { "新游戏", "继续游戏", "帮助", "退出" };
			if (game.menuDirty == true) {

				ImageCache.drawImageFile("option", gg, 0, 0);
				game.setClipArea(gg);
				gg.setColor(0xffffff);
				for (int i = 0; i < j; i++)
					gg.drawString(as[i], 35, 52 + 18 * i, 0);
				game.menuDirty = false;

			}
			// The pointer image key cycles through "0", "1" and "2" frame by frame to animate it.
			game.imageCache.drawCached(String.valueOf(frame % 3), gg, 22,
					55 + 18 * game.cursor);
		}

		public void drawDifficultyMenu(Graphics gg) {
			int j = 4;
			String as[] = { "简单的", "一般的", "困难的", "高难度" };
			if (frame == 0)
				game.setClipArea(gg);
			if (game.menuDirty) {
				ImageCache.drawImageFile("option", gg, 0, 0);
				game.setClipArea(gg);
				gg.setColor(0xffffff);
				for (int i = 0; i < j; i++)
					gg.drawString(as[i], 35, 60 + 18 * i, 0);
				game.menuDirty = false;
			}
			game.imageCache.drawCached(String.valueOf(frame % 3), gg, 22,
					63 + 18 * game.cursor);
		}

		public void drawSpeedMenu(Graphics gg) {
			int j = 4;
			String as[] = { "缓慢的", "低速的", "快速的", "超高速" };
			if (frame == 0)
				game.setClipArea(gg);
			if (game.menuDirty) {

				ImageCache.drawImageFile("option", gg, 0, 0);
				game.setClipArea(gg);
				gg.setColor(0xffffff);
				for (int i = 0; i < j; i++)
					gg.drawString(as[i], 35, 60 + 18 * i, 0);

				game.menuDirty = false;
			}
			game.imageCache.drawCached(String.valueOf(frame % 3), gg, 22,
					63 + 18 * game.cursor);
		}

		public void drawHelpScreen(Graphics gg) {
			// Line counts per help tab, title included; the cursor is clamped to at most count
			// minus 6 and never below 0.
			int ai[] = { 8, 9, 9 };
			String as[][] = {
					{ "按键" },
					{ "介绍", "这是一款3D动作射击", "游戏.游戏一共有九关.", "玩家要驾驶自己的飞行", "器消灭敌人和躲避飞块.",
							"每关底要消灭敌人的", "战舰.保卫整个人类.", "", "" },
					{ "关于", "黑客帝国之冲锋陷阵", "游戏版本V1.0.0", "服务提供商:示例科技", "客服电话:010-55500123",
							"客服邮箱:", "service@company.example", "", "" } };
			if (frame == 0) {
				game.drawLogo(gg);
				game.drawSoftKey(gg, "返回", false);
				game.cursor = 0;
				game.menuDirty = true;
			}
			if (game.menuDirty) {

				gg.setColor(0x264fad);
				gg.fillRect(13, 28, 145, 140);
				gg.setColor(0xffffff);
				gg.drawRect(13, 28, 145, 140);
				game.setClipArea(gg);

				// A full-width bar is drawn first, then three tab headers 48 pixels wide from x
				// 14; the selected tab's gradient runs the other way.
				game.imageCache.drawGradientBar(gg, 14, 28, 144, 20, 0, 0xFFFF80);
				int i = 14;
				int j = 48;
				int k = 0;
				do {
					if (k >= 3)
						break;
					if (k == game.helpTab) {
						game.imageCache.drawGradientBar(gg, i, 28, j, 20, 0xffff80, 0);
					} else {
						game.imageCache.drawGradientBar(gg, i, 28, j, 20, 0, 0xffff80);
					}
					gg.setColor(0xffffff);
					gg.drawString(as[k][0], i + 5, 30, 0);
					i += j;
					k++;
				} while (true);
				if (game.cursor < 0)
					game.cursor = 0;
				// For a tab with 9 lines, the cursor is clamped to 3.
				if (game.cursor > ai[game.helpTab] - 6) {
					game.cursor = ai[game.helpTab] - 6;
					if (game.cursor < 0)
						game.cursor = 0;
				}
				gg.setClip(0, 0, 176, 180);
				gg.setColor(0xffffff);

				if (game.helpTab == 0) {
					ImageCache.drawImageFile("keyinfo", gg, 37, 56);
				} else {
					game.setClipArea(gg);
					gg.setColor(0xffffff);
					// Lines from index 1 are centered at x 88 (anchor 65 is BASELINE|HCENTER), 18
					// pixels apart from y 63.
					for (int l = 1; l < ai[game.helpTab]; l++)
						gg.drawString(as[game.helpTab][l], 88, 45 + 18 * l, 65);

				}
				game.menuDirty = false;
			}
			gg.setColor((new int[] { 0, 0x5050ff, 0xa0a0ff, 0xffffff,
					0xffff80, 0xa0a050 })[frame % 6]);
		}

		/**
		 * 游戏开始
		 * */
		public void drawGameHud(Graphics gg) {

			if (game.frameDirty) {
				game.imageCache.drawCached("frame", gg, 0, 0);
				game.frameDirty = false;
			}
			// The play area is 161 by 90 at (9,17); it is cleared every frame, then the stage
			// updates and draws with the origin moved to its top edge.
			gg.setClip(9, 17, 161, 90);
			gg.setColor(0, 0, 0);
			gg.fillRect(9, 17, 161, 90);
			gg.translate(0, 17);
			game.bossStage.update();
			game.bossStage.render(gg, game.imageCache);
			gg.translate(0, -12);
			gg.setClip(0, 0, 176, 180);
			if (lastScoreDrawn != game.updater.settings.level) {
				gg.setColor(0xffffff);
				gg.fillRect(111, 158, 55, 9);
				String score = "" + game.updater.settings.level;
				// Right-aligns the score at x 163 using 7 pixels per character: "1200" starts at x
				// 135.
				game.imageCache.drawText7(gg, 163 - score.length() * 7, 158, score);
				gg.setClip(0, 0, 176, 180);
				lastScoreDrawn = game.updater.settings.level;
			}
			if (lastHealthDrawn != game.bossStage.health) {
				game.drawHealthBar(gg, game.bossStage.health);
				lastHealthDrawn = game.bossStage.health;
			}
			// Boss hit points at zero switch to the boss sequence.
			if (game.bossStage.bossHp <= 0) {
				game.state = 21;
			}
			gg.setClip(0, 0, 176, 180);
			gg.setColor(0);
			gg.fillRect(57, 145, 23, 7);
			// Remaining time is 1320 minus elapsed ticks, hidden once negative.
			if (1320 - game.bossStage.elapsedTicks >= 0)
				game.imageCache.drawText5(gg, 60, 145, (new StringBuffer("")).append(
						1320 - game.bossStage.elapsedTicks).toString());
		}

		/**
		 * 绘制前报表画面
		 * */
		public boolean drawReportSlide(Graphics gg) {
			// Slides the report image down from y -59 by 10 per frame, reaching y 1 at frame 6;
			// returning true from frame 7 lets callers move on.
			if (frame > 6)
				return true;
			if (frame == 0) {
				try {
					reportImage = Image.createImage("/images/report.png");
				} catch (Exception exception) {
				}
				game.imageCache.drawCached("frame", gg, 0, 0);
				gg.setClip(8, 0, 158, 60);
				gg.drawImage(reportImage, 8, 1, 20);
				game.setClipArea(gg);
			}
			int i = frame * 10;
			gg.setClip(8, 60, 200, 200);
			game.imageCache.drawCached("frame", gg, 0, 0);
			gg.drawImage(reportImage, 8, -59 + i, 20);
			gg.setClip(0, 0, 176, 180);
			return false;
		}

		/**
		 * 绘制关卡开场信息
		 * */
		public void drawStageHeader(Graphics gg) {
			game.setClipArea(gg);
			gg.setColor(0xffff00);
			gg.drawString((new StringBuffer("关卡:")).append(game.stage + 1)
					.toString(), 88, 20, 65);
			game.bossStage.drawTarget(gg, game.imageCache);
			game.setClipArea(gg);
			gg.setColor(0xffff00);
			gg.drawString(game.bossStage.enemyNames[game.stage], 88, 105, 65);
			gg.drawString((new StringBuffer("生命:")).append(game.bossStage.bossHp)
					.toString(), 88, 145, 65);
		}

		/**
		 * 游戏结束
		 * */
		public void drawResultScreen(Graphics gg, boolean flag) {
			// Score parts, each scaled by difficulty+1: stage base (stage+1)*1000, or 25000 for
			// the final stage, plus a destroy bonus and a health bonus. Stage index 1, difficulty
			// 1, 50% destroyed and health 80 give 4000 + 2000 + 3200 = 9200.
			int i = 0;
			if (flag) {
				game.setClipArea(gg);
				gg.setColor(0xffff00);
				gg.drawString("成功", 88, 20, 65);
				gg.setColor(0xffff00);
				int j;
				if (game.stage == 8) {
					gg.drawString("通关啦！", 88, 45, 65);
					i += 25000 * (game.difficulty + 1);
				} else {
					i += (game.stage + 1) * 1000 * (game.difficulty + 1);
					gg.drawString("过关！", 88, 45, 65);
				}
				if (game.bossStage.enemyCount == 0) {
					// No enemies gives 0% instead of dividing by zero.
					j = 0;
				} else {
					j = (game.bossStage.hitCount * 100) / game.bossStage.enemyCount;
				}
				game.setClipArea(gg);
				game.imageCache.drawCached("de20", gg, 23, 63);
				game.setClipArea(gg);
				gg.drawString((new StringBuffer("摧毁:")).append(j).append("%")
						.toString(), 68, 75, 65);

				// A full kill earns the flat bonus (1000+(stage+1)*100)*(difficulty+1) instead of
				// the per-percent amount.
				if (j == 100)
					i += (1000 + (game.stage + 1) * 100) * (game.difficulty + 1);
				else
					i += j * (game.stage + 1) * 10 * (game.difficulty + 1);
				game.setClipArea(gg);
				game.imageCache.drawCached("st30", gg, 23, 83);
				gg.drawString(
						(new StringBuffer("损坏:")).append(100 - game.bossStage.health)
								.append("%").toString(), 68, 95, 65);
				// Undamaged gets a flat bonus; otherwise each point of health is worth
				// (stage+1)*10*(difficulty+1).
				if (game.bossStage.health == 100) {
					int k = (500 + (game.stage + 1) * 50) * (game.difficulty + 1);
					i += k;
					gg.drawString((new StringBuffer("熟练度:")).append(k)
							.toString(), 68, 115, 65);
				} else {
					int l = game.bossStage.health * (game.stage + 1) * 10 * (game.difficulty + 1);
					i += l;
					gg.drawString((new StringBuffer("熟练度:")).append(l)
							.toString(), 88, 115, 65);
				}
				gg.drawString((new StringBuffer("得分:")).append(i).toString(),
						88, 135, 65);
				// Adds to the running total shown as the score; new game and continue both reset
				// it to 0.
				game.updater.settings.level += i;
				gg.drawString(
						(new StringBuffer("你的总分:")).append(game.updater.settings.level)
								.toString(), 88, 155, 65);
			} else {
				ImageCache.drawImageFile("lose", gg, 18, 26);
				game.setClipArea(gg);
				gg.setColor(0xff0000);
				gg.drawString("失败", 88, 20, 65);
				gg.drawString((new StringBuffer("你的总分:"))
						.append(game.updater.settings.level).toString(), 88, 100, 65);
				gg.drawString((new StringBuffer("你的关卡:")).append(game.stage + 1)
						.toString(), 88, 120, 65);
			}
		}

		/**
		 * 游戏按键绑定 进度条 主菜单 难度选择
		 * */
		public void keyPressed(int i) {

			if (introRunning)
				return;
			// Numeric keys are matched by raw code i and arrows by game action j; -6 and -7 are
			// the FullCanvas soft key codes.
			int j = getGameAction(i);
			switch (game.state) {
			case 0:
				if (game.introLoaded)
					game.state = 1;
				break;
			case 1:
				switch (j) {
				case -7:

					break;
				case UP:
				case LEFT:
					// Wraps upward: from 0, adding 4 gives 4, then 3, and 3 % 4 is 3; down from 3
					// gives 4 % 4 = 0.
					game.cursor += 4;
					game.cursor = --game.cursor % 4;
					break;
				case RIGHT:
				case DOWN:
					game.cursor = ++game.cursor % 4;
					break;
				default:
					switch (game.cursor) {
					case 0:
						game.state = 2;
						game.updater.settings.level = 0;
						break;
					case 1:
						game.state = 18;
						game.updater.settings.level = 0;
						// Continue also reloads the saved stage before the stage intro.
						game.loadProgress();
						break;
					case 2:
						game.state = 17;
						break;
					case 3:
						// Ends the render loop, which then destroys the MIDlet.
						running = false;
						break;
					}
					break;
				}
				game.menuDirty = true;
				break;
			case 2:
				switch (j) {
				case UP:
				case LEFT:
					game.cursor += 4;
					game.cursor = --game.cursor % 4;
					break;
				case RIGHT:
				case DOWN:
					game.cursor = ++game.cursor % 4;
					break;
				default:
					switch (i) {
					case -7:
						game.state = 1;
						break;
					default:
						game.stage = 0;
						// The chosen row becomes the difficulty, the stage restarts at 0 and the
						// speed menu follows.
						game.difficulty = game.cursor;
						game.state = 7;
						break;
					}
					break;
				}
				game.menuDirty = true;
				break;
			case 3:
				// Raw codes are checked first: 2, 4, 6 and 8 steer, 1, 3, 7 and 9 steer
				// diagonally, 5 fires; other keys fall back to game actions, and anything unmapped
				// fires.
				switch (i) {
				case -6:
					game.state = 1;
					break;
				case KEY_NUM4:
					game.bossStage.setHorizontalInput(false);
					break;
				case KEY_NUM6:
					game.bossStage.setHorizontalInput(true);
					break;
				case KEY_NUM8:
					game.bossStage.setVerticalInput(true);
					break;
				case KEY_NUM2:
					game.bossStage.setVerticalInput(false);
					break;
				case KEY_NUM3:
					game.bossStage.setHorizontalInput(true);
					game.bossStage.setVerticalInput(false);
					break;
				case KEY_NUM1:
					game.bossStage.setHorizontalInput(false);
					game.bossStage.setVerticalInput(false);
					break;
				case KEY_NUM9:
					game.bossStage.setHorizontalInput(true);
					game.bossStage.setVerticalInput(true);
					break;
				case KEY_NUM7:
					game.bossStage.setHorizontalInput(false);
					game.bossStage.setVerticalInput(true);
					break;
				case KEY_NUM5:
					game.bossStage.fireMissile();
					break;
				default:
					switch (j) {
					case UP:
						game.bossStage.setVerticalInput(false);
						break;
					case LEFT:
						game.bossStage.setHorizontalInput(false);
						break;
					case RIGHT:
						game.bossStage.setHorizontalInput(true);
						break;
					case DOWN:
						game.bossStage.setVerticalInput(true);
						break;
					default:
						game.bossStage.fireMissile();
						break;
					}
					break;
				}
				break;
			case 4:
				switch (i) {
				case -6:
					game.state = 1;
					break;
				}
				break;
			case 5:
				// Any key after a win goes to the end screen after the final stage; otherwise it
				// advances the stage and replays the intro.
				if (game.stage == 8)
					game.state = 4;
				else {
					game.stage++;
					game.state = 18;
				}
				break;
			case 6:
				switch (i) {
				case -6:
					game.state = 1;
					break;
				}
				break;
			case 7:
				switch (j) {
				case -7:
					game.state = 1;
					break;
				case UP:
				case LEFT:
					game.cursor += 4;
					game.cursor = --game.cursor % 4;
					break;
				case RIGHT:
				case DOWN:
					game.cursor = ++game.cursor % 4;
					break;
				default:
					switch (i) {
					case -7:
						game.state = 1;
						break;
					default:
						game.stage = 0;
						// The chosen row becomes the speed index into speedDelays.
						game.speed = game.cursor;
						game.state = 18;
						game.saveProgress();
						break;
					}
					break;
				}
				game.menuDirty = true;
				break;

			case 17:
				switch (j) {
				case RIGHT:
					// helpTab wraps the same way as cursor, and the cursor goes back to the top of
					// the new tab.
					game.helpTab = ++game.helpTab % 3;
					game.cursor = 0;
					break;
				case LEFT:
					game.helpTab += 3;
					game.helpTab = --game.helpTab % 3;
					game.cursor = 0;
					break;
				default:
					if (i == -7)
						game.state = 1;
					break;
				}
				game.menuDirty = true;
				break;
			}
		}

		public void keyReleased(int i) {

			if (introRunning)
				return;
			switch (game.state) {
			case 3:
				// Releasing any key during play clears steering, so movement lasts only while a
				// key is held.
				game.bossStage.resetInput();
				break;
			}
		}

	}

}
