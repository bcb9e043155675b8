package com.telrozo.dungeondive;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

/**
 * The game's surface and hub: it holds every screen, helper and table, and runs the game loop on
 * its own thread. The files reach the shared objects below under several names; each name is a
 * field set to the one object.
 */
class GameActivity extends SurfaceView implements SurfaceHolder.Callback
{
	/** The GL of the game thread, current there; null means no GL. */
	static GL11 gl;

	GameMainActivity activity, settings;
	Handler handler;
	GameCanvasView canvasView, view, graphics, painter;
	ResourceSurfaceView imageLoader, resources, assets, bufferPool, timer;
	GameVariables scriptEngine, script, hud, fader, audio;
	DungeonWorld world, partyData, playerData, gameData;
	MenuScreen menu, saveController, windowFrame, ui;
	TextScene dialog, messageBox;
	/** The town; MenuScreen reaches its quest board under this name. */
	TownMenu sceneRenderer;
	SceneRenderer renderer;
	BattleManager effects, spriteDrawer;
	DialogHelper dialogHelper, dialogs;
	OptionsScreen optionsScreen;
	GameController adController;
	HttpHelper http;
	SaveData2 saveData;
	SaveData[] itemTable, itemTemplates, items;
	LevelData[] actionTemplates, menuCursor;
	/** Where each skill group and each item group starts in the tables. */
	int[] typeOffsets, categoryStart;
	/** The one 2D screen that every screen draws into. */
	SpriteImage screen, backBuffer, screenBuffer, frameBuffer, surface;
	/** The copy of the screen that the renderer draws over the 3D view, and erases. */
	SpriteImage overlay;
	SpriteImage screenCopy, background, battleBackground;
	Bounds viewRect = new Bounds();
	Random random = new Random();

	int orientation, windowWidth, windowHeight;
	int screenWidth = 480, screenHeight = 800;
	int dialogWidth, dialogHeight;
	int language;
	/** The options page's choices (OptionsScreen.promptChoices). */
	int[] config = new int[20];

	/** 0 title, 1 dungeon, 2 battle, 3 town. */
	volatile int state;
	int townMode;
	volatile int exitRequest;
	volatile int menuFlag, menuAction;
	volatile int bgmOn = 5;
	boolean needsRedraw, drawScene, inMenu;

	/** Button now and on the previous poll: 0 none, 1 confirm, 2 cancel. */
	int buttonIndex, buttonKind;
	/** Axes now and on the previous poll; only the sign counts, y > 0 is down. */
	int axisX, axisY, prevAxisX, prevAxisY;
	/** Touch now and on the previous poll: 0 up, 1 pressed, 2 held. */
	int pressState, prevPressState;
	/** Touch position on the 480-wide logical screen; touchX < 0 when up. */
	int touchX = -1, touchY = -1;

	/** The control layout that drawControls shows and pollInput reads; -2 shows none. */
	int inputMode;
	/** What the UI thread last saw of the touch and the keys; a press is kept until polled. */
	volatile int rawX, rawY, heldAxisX, heldAxisY, heldButton, latchedAxisX, latchedAxisY, latchedButton;
	volatile boolean touchDown, touchLatched;
	volatile boolean surfaceReady;
	EGL10 egl;
	EGLDisplay eglDisplay;
	EGLSurface eglSurface;

	GameActivity(GameMainActivity activity)
	{
		super(activity);
		this.activity = this.settings = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float scale = Math.min(metrics.widthPixels / 480f, metrics.heightPixels / 800f);
		windowWidth = (int) (480 * scale);
		windowHeight = (int) (800 * scale);
		dialogWidth = windowWidth;
		dialogHeight = windowHeight;
		handler = new Handler();
		dialogHelper = dialogs = new DialogHelper(this);
		optionsScreen = new OptionsScreen(this);
		adController = new GameController(this);
		canvasView = view = graphics = painter = new GameCanvasView(activity);
		imageLoader = resources = assets = bufferPool = timer = new ResourceSurfaceView(activity);
		world = partyData = playerData = gameData = new DungeonWorld();
		scriptEngine = script = hud = fader = audio = new GameVariables(this, assets);
		saveData = new SaveData2(activity);
		http = new HttpHelper(this);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	void startGame()
	{
		Thread thread = new Thread(new GameLoopTask(this));
		thread.setDaemon(true);
		thread.start();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceReady = false;
	}

	/**
	 * Runs on the game thread: GL, the screens and the tables, then one scene after another until
	 * quit is asked for.
	 */
	void gameLoop()
	{
		while (!surfaceReady) SystemClock.sleep(10);
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(eglDisplay, new int[2]);
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(eglDisplay, new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE},
				configs, 1, new int[1]);
		EGLContext context = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, null);
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], getHolder(), null);
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, context);
		gl = (GL11) context.getGL();

		screen = backBuffer = screenBuffer = frameBuffer = surface =
				assets.createBitmapHolder(screenWidth, screenHeight);
		overlay = assets.createBitmapHolder(screenWidth, screenHeight);
		screenCopy = assets.createBitmapHolder(screenWidth, screenHeight);
		battleBackground = assets.createBitmapHolder(screenWidth, screenHeight);
		saveData.load();
		if (saveData.slot1.length() < 2) saveData.slot1 = "00";
		bgmOn = 5 - (saveData.slot1.charAt(0) - '0');
		actionTemplates = menuCursor = new LevelData[150];
		itemTable = itemTemplates = items = new SaveData[250];
		typeOffsets = new int[] {0, 22, 42, 50};
		categoryStart = new int[] {0, 10, 20, 30, 40, 50, 60, 70, 85, 120};
		GameDataTables.initTables(actionTemplates, typeOffsets, items, categoryStart);
		menu = saveController = windowFrame = ui = new MenuScreen(this);
		dialog = messageBox = new TextScene(this);
		sceneRenderer = new TownMenu(this);
		effects = spriteDrawer = new BattleManager(this);
		renderer = new SceneRenderer(activity);
		renderer.game = this;
		activity.initBilling(activity);

		while (exitRequest != 99) {
			if (state == 0) runTitle();
			else if (state == 3) sceneRenderer.runTownLoop();
			else state = 0;
		}
		egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(eglDisplay, eglSurface);
		egl.eglDestroyContext(eglDisplay, context);
		egl.eglTerminate(eglDisplay);
		gl = null;
		handler.post(activity::shutdown);
	}

	/** The title: new game, continue, ranking and options, by the pad or a tap. */
	void runTitle()
	{
		String[] labels = {"新游戏", "继续", "排名", "设定"};
		Canvas canvas = new Canvas(screen.bitmap);
		int cursor = 0;
		drawScene = false;
		while (state == 0 && exitRequest != 99) {
			setInputMode(1);
			pollInput();
			if (state != 0) break;
			if (axisY > 0 && prevAxisY <= 0) cursor = (cursor + 1) % labels.length;
			if (axisY < 0 && prevAxisY >= 0) cursor = (cursor + labels.length - 1) % labels.length;
			int picked = -1;
			if (buttonIndex == 1 && buttonKind == 0) picked = cursor;
			if (pressState == 1 && touchY >= 220 && touchY < 220 + 60 * labels.length) {
				picked = cursor = (touchY - 220) / 60;
			}
			view.setColor(view.rgb(0, 0, 40));
			view.fillRect(canvas, 0, 0, 480, 480);
			view.setColor(view.rgb(255, 255, 255));
			view.selectPaint(2);
			view.drawTextCentered(canvas, "DUNGEON DIVE", 240, 90);
			view.selectPaint(1);
			for (int i = 0; i < labels.length; i++) {
				if (i == cursor) {
					view.setColor(view.argb(100, 187, 187, 255));
					view.fillRect(canvas, 120, 225 + 60 * i, 240, 46);
					view.setColor(view.rgb(255, 255, 255));
				}
				view.drawTextCentered(canvas, labels[i], 240, 230 + 60 * i);
			}
			view.selectPaint(0);
			present();
			timer.limitFrameRate(20);
			if (picked == 0) newGame();
			if (picked == 1 && saveData.slot3.length() > 0) menu.loadGame(1);
			else if (picked == 1 && saveData.slot2.length() > 0) menu.loadGame(0);
			if (picked == 2) new RankingScreen(this).runRankingScreen(0, 0, 0, 0);
			if (picked == 3) optionsScreen.promptChoices(config);
		}
	}

	/** A new run: the world reset, level-1 stats rolled for the three members, then the town. */
	void newGame()
	{
		world.resetGame();
		for (int i = 0; i < script.flags.length; i++) script.flags[i] = 0;
		int[] stats = new int[15];
		for (int i = 0; i < world.partySize; i++) {
			GameState member = world.party[i];
			for (int k = 0; k < stats.length; k++) stats[k] = 0;
			effects.rollGrowth(1, member.classIndex, stats);
			member.hp = member.maxHp = stats[0];
			member.mp = member.maxMp = stats[1];
			member.attack = stats[2];
			member.defense = stats[3];
			member.speed = stats[4];
			member.magicPower = stats[5];
			member.food = member.maxEnergy;
			// The skills of the levels up to the first are known from the start.
			for (int level = 0; level <= member.level; level++) {
				if (effects.checkSkillLearn(level, member.classIndex, stats) == 1) member.setFlag(stats[8]);
			}
		}
		state = 3;
	}

	/**
	 * Shows the frame: the 2D screen with the controls under it, drawn through GL over the 3D
	 * view, then swapped.
	 */
	void present()
	{
		drawControls();
		new Canvas(overlay.bitmap).drawBitmap(screen.bitmap, 0, 0, null);
		renderer.drawFrame();
		egl.eglSwapBuffers(eglDisplay, eglSurface);
		needsRedraw = false;
	}

	/**
	 * Takes what the UI thread saw since the last poll: the touch, the keys and the on-screen
	 * controls, each previous value kept first. A title or quit request from the menu ends the
	 * scene.
	 */
	void pollInput()
	{
		buttonKind = buttonIndex;
		prevAxisX = axisX;
		prevAxisY = axisY;
		prevPressState = pressState;
		if (menuFlag == 1) {
			menuFlag = 0;
			state = 0;
		}
		if (exitRequest == 99) state = -1;
		boolean down = touchDown || touchLatched;
		touchLatched = false;
		int width = getWidth() > 0 ? getWidth() : windowWidth;
		int height = getHeight() > 0 ? getHeight() : windowHeight;
		touchX = down ? rawX * screenWidth / width : -1;
		touchY = down ? rawY * screenHeight / height : -1;
		pressState = !down ? 0 : prevPressState == 0 ? 1 : 2;
		axisX = heldAxisX != 0 ? heldAxisX : latchedAxisX;
		axisY = heldAxisY != 0 ? heldAxisY : latchedAxisY;
		buttonIndex = heldButton != 0 ? heldButton : latchedButton;
		latchedAxisX = latchedAxisY = latchedButton = 0;
		if (down && inputMode != -2 && touchY >= 480) {
			int control = controlAt(touchX, touchY);
			if (control == 1) axisY = -1;
			if (control == 2) axisY = 1;
			if (control == 3) axisX = -1;
			if (control == 4) axisX = 1;
			if (control == 5) buttonIndex = 1;
			if (control == 6) buttonIndex = 2;
		}
	}

	/** The control under a point: 1 up, 2 down, 3 left, 4 right, 5 confirm, 6 cancel, 0 none. */
	int controlAt(int x, int y)
	{
		int[][] boxes = {{80, 500}, {80, 700}, {0, 600}, {160, 600}};
		for (int i = 0; i < boxes.length; i++) {
			if (x >= boxes[i][0] && x < boxes[i][0] + 80 && y >= boxes[i][1] && y < boxes[i][1] + 80)
				return i + 1;
		}
		if (x >= 290 && x < 470 && y >= 520 && y < 620) return 5;
		if (x >= 290 && x < 470 && y >= 660 && y < 760) return 6;
		return 0;
	}

	void setInputMode(int mode)
	{
		inputMode = mode;
	}

	/** Draws the pad and the two buttons under the play area, the pressed one lit. */
	void drawControls()
	{
		Canvas canvas = new Canvas(screen.bitmap);
		view.setColor(view.rgb(16, 16, 16));
		view.fillRect(canvas, 0, 480, 480, 320);
		if (inputMode == -2) return;
		int lit = touchX >= 0 ? controlAt(touchX, touchY) : 0;
		String[] arrows = {"↑", "↓", "←", "→"};
		int[][] boxes = {{80, 500}, {80, 700}, {0, 600}, {160, 600}};
		view.selectPaint(1);
		for (int i = 0; i < boxes.length; i++) {
			view.setColor(lit == i + 1 ? view.rgb(120, 120, 200) : view.rgb(60, 60, 90));
			view.fillRect(canvas, boxes[i][0] + 4, boxes[i][1] + 4, 72, 72);
			view.setColor(view.rgb(255, 255, 255));
			view.drawTextCentered(canvas, arrows[i], boxes[i][0] + 40, boxes[i][1] + 22);
		}
		view.setColor(lit == 5 ? view.rgb(80, 200, 80) : view.rgb(30, 110, 30));
		view.fillRect(canvas, 290, 520, 180, 100);
		view.setColor(lit == 6 ? view.rgb(220, 90, 90) : view.rgb(120, 30, 30));
		view.fillRect(canvas, 290, 660, 180, 100);
		view.setColor(view.rgb(255, 255, 255));
		view.drawTextCentered(canvas, "确认", 380, 552);
		view.drawTextCentered(canvas, "取消", 380, 692);
		view.selectPaint(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		rawX = (int) event.getX();
		rawY = (int) event.getY();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) touchLatched = true;
		touchDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return key(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return key(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	/** D-pad keys move the axes, Enter and the centre key confirm, Back cancels. */
	boolean key(int keyCode, boolean down)
	{
		int sign = down ? 1 : 0;
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) heldAxisY = -sign;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) heldAxisY = sign;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) heldAxisX = -sign;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) heldAxisX = sign;
		else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			heldButton = sign;
		else if (keyCode == KeyEvent.KEYCODE_BACK) heldButton = 2 * sign;
		else return false;
		if (heldAxisX != 0) latchedAxisX = heldAxisX;
		if (heldAxisY != 0) latchedAxisY = heldAxisY;
		if (heldButton != 0) latchedButton = heldButton;
		return true;
	}

	void loadMap(int floor)
	{
	}

	void updateCamera(float turn, float step)
	{
	}

	/**
	 * Names the party: one name entry for each member, prefilled with the name it has. An empty
	 * entry keeps the name; Back keeps it and ends the naming.
	 */
	void showNameInput()
	{
		for (int i = 0; i < world.partySize; i++) {
			String name = optionsScreen.promptName(world.party[i].name);
			if (exitRequest == 2) {
				exitRequest = 0;
				break;
			}
			if (name.length() > 0) world.party[i].name = name;
		}
	}

	/** A screen of the member's new level and stats, until the player taps or confirms. */
	void showLevelUp(GameState member, int levels)
	{
		Canvas canvas = new Canvas(screen.bitmap);
		String[] lines = {member.name, "LV " + member.level + "  (+" + levels + ")",
				"HP " + member.hp + "/" + member.maxHp, "MP " + member.mp + "/" + member.maxMp,
				"攻击 " + member.attack, "防御 " + member.defense, "速度 " + member.speed,
				"魔力 " + member.magicPower};
		int lastState = state;
		do {
			setInputMode(1);
			pollInput();
			view.setColor(view.argb(230, 0, 0, 60));
			view.fillRect(canvas, 80, 60, 320, 360);
			view.setColor(view.rgb(255, 255, 255));
			view.drawRectOutline(canvas, 80, 60, 320, 360);
			view.selectPaint(0);
			view.drawTextCentered(canvas, "等级提升！", 240, 76);
			for (int i = 0; i < lines.length; i++) view.drawTextLeft(canvas, lines[i], 110, 116 + 36 * i);
			present();
			timer.limitFrameRate(20);
		} while (state == lastState && !(buttonIndex == 1 && buttonKind == 0) && pressState != 1);
	}
}
