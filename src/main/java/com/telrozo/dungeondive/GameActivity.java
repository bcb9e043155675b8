package com.telrozo.dungeondive;

import android.content.pm.ActivityInfo;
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
	ResourceSurfaceView imageLoader, assets, bufferPool, timer;
	GameVariables scriptEngine, script, hud, audio;
	DungeonWorld world, partyData, playerData, gameData;
	MenuScreen ui;
	TextScene dialog;
	TownMenu town;
	SceneRenderer renderer;
	BattleManager battleManager;
	DialogHelper dialogs;
	OptionsScreen optionsScreen;
	GameController adController;
	HttpHelper http;
	SaveData2 saveData;
	SaveData[] itemTemplates;
	LevelData[] actionTemplates;
	/** Where each skill group and each item group starts in the tables. */
	int[] typeOffsets, categoryStart;
	/** The one 2D screen that every screen draws into. */
	SpriteImage screen;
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
	/** The encounterTable row of the battle that scene 2 runs; the dungeon sets it. */
	int battleRow;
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
	/** Polls the touch has been down for; from the tenth on it counts as held. */
	int heldPolls;
	/** Touch position on the 480-wide logical screen; touchX < 0 when up. */
	int touchX = -1, touchY = -1;

	/** The control layout that drawControls shows and pollInput reads; -2 shows none. */
	int inputMode;
	/** What the UI thread last saw of the touch and the keys; a press is kept until polled. */
	volatile int rawX, rawY;
	volatile boolean touchDown, touchLatched;
	/** Keys held, and pressed since the last poll: axis x, axis y, button. */
	final int[] heldKeys = new int[3], pressedKeys = new int[3];
	volatile boolean surfaceReady;
	EGL10 egl;
	EGLDisplay eglDisplay;
	EGLSurface eglSurface;

	/** The floor loaded by loadMap, [y][x]: '#' wall, '<' '>' stairs, '~' damage floor, '1'-'9'
	 * event, 'A'-'X' fixed fight (rows 100-123). */
	char[][] floorMap = new char[32][32];
	/** One wall face, floor tile and ceiling tile, drawn once per visible cell. */
	SceneNode wallNode, floorNode, ceilingNode;
	float cameraTurn, cameraStep;
	static final int[] STEP_X = {0, 1, 0, -1}, STEP_Y = {-1, 0, 1, 0};
	/** The pad's keys, 80 square, top left corners: up, down, left, right. */
	static final int[][] PAD = {{80, 500}, {80, 700}, {0, 600}, {160, 600}};
	/** Each cell is 4 units wide and 2 high, the eye 1 unit up. */
	static final float CELL = 4f;

	GameActivity(GameMainActivity activity)
	{
		super(activity);
		this.activity = this.settings = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The banner, as high as GameController lays it at the display's top, stays above the
		// window, which GameMainActivity centres.
		int banner = (int) (screenWidth / 6.4f);
		float scale = Math.min(metrics.widthPixels / (float) screenWidth,
				(metrics.heightPixels - 2 * banner) / (float) screenHeight);
		windowWidth = (int) (screenWidth * scale);
		windowHeight = (int) (screenHeight * scale);
		dialogWidth = windowWidth;
		dialogHeight = windowHeight;
		handler = new Handler();
		dialogs = new DialogHelper(this);
		optionsScreen = new OptionsScreen(this);
		adController = new GameController(this);
		canvasView = view = graphics = painter = new GameCanvasView(activity);
		imageLoader = assets = bufferPool = timer = new ResourceSurfaceView(activity);
		world = partyData = playerData = gameData = new DungeonWorld();
		scriptEngine = script = hud = audio = new GameVariables(this, assets);
		saveData = new SaveData2(activity);
		http = new HttpHelper(this);
		saveData.load();
		readSettings();
		getHolder().addCallback(this);
		getHolder().setFixedSize(screenWidth, screenHeight);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	void startGame()
	{
		Thread thread = new Thread(new GameLoopTask(this), "game");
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

		screen = assets.createBitmapHolder(screenWidth, screenHeight);
		overlay = assets.createBitmapHolder(screenWidth, screenHeight);
		screenCopy = assets.createBitmapHolder(screenWidth, screenHeight);
		battleBackground = assets.createBitmapHolder(screenWidth, screenHeight);
		// The backdrop under the town and the ending: plain black.
		background = assets.createBitmapHolder(480, 480);
		background.bitmap.eraseColor(0xff000000);
		actionTemplates = new LevelData[150];
		itemTemplates = new SaveData[250];
		typeOffsets = new int[] {0, 22, 42, 50};
		categoryStart = new int[] {0, 10, 20, 30, 40, 50, 60, 70, 85, 120};
		GameDataTables.initTables(actionTemplates, typeOffsets, itemTemplates, categoryStart);
		ui = new MenuScreen(this);
		dialog = new TextScene(this);
		town = new TownMenu(this);
		battleManager = new BattleManager(this);
		renderer = new SceneRenderer(activity);
		renderer.game = this;
		renderer.setFog(true, 0x000000, CELL, CELL * 5);
		wallNode = tile(new float[] {-2, 0, 0, 2, 0, 0, 2, 2, 0, -2, 2, 0}, "wall.png");
		floorNode = tile(new float[] {-2, 0, 2, 2, 0, 2, 2, 0, -2, -2, 0, -2}, "floor.png");
		ceilingNode = tile(new float[] {-2, 2, -2, 2, 2, -2, 2, 2, 2, -2, 2, 2}, "ceil.png");
		activity.initBilling(activity);

		while (exitRequest != 99) {
			if (state == 0) runTitle();
			else if (state == 3) town.runTownLoop();
			else if (state == 1) runDungeon();
			else if (state == 2) battle();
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
			if (picked == 1 && saveData.slot3.length() > 0) ui.loadGame(1);
			else if (picked == 1 && saveData.slot2.length() > 0) ui.loadGame(0);
			if (picked == 2) new RankingScreen(this).runRankingScreen(0, 0, 0, 0);
			if (picked == 3) runOptions();
		}
	}

	/**
	 * Reads the settings string (SaveData2.slot1): char 0 is 5 - bgmOn, char 1 the ranking's sent
	 * flag, chars 2..5 the options page's four choices; a short string is padded with '0'. The
	 * orientation takes effect here only, at the start.
	 */
	void readSettings()
	{
		while (saveData.slot1.length() < 6) saveData.slot1 += "0";
		bgmOn = 5 - (saveData.slot1.charAt(0) - '0');
		for (int i = 0; i < 4; i++) config[i] = saveData.slot1.charAt(2 + i) - '0';
		orientation = config[2];
		activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		applySettings();
	}

	/** Puts the choices in force: text speed, 3x experience and gold, and the banner or no ads. */
	void applySettings()
	{
		settings.textSpeed = config[0];
		settings.level = config[3] != 0 ? 2 : 0;
		adController.adDisabled = config[1] != 0;
		adController.showAd();
	}

	/**
	 * The options page: the boxes that need the purchase open only when it is owned; the choices
	 * are kept in the settings string and put in force.
	 */
	void runOptions()
	{
		config[10] = settings.slotFilled[0] ? 1 : 0;
		optionsScreen.promptChoices(config);
		String choices = "";
		for (int i = 0; i < 4; i++) choices += config[i];
		saveData.slot1 = saveData.slot1.substring(0, 2) + choices + saveData.slot1.substring(6);
		saveData.save();
		if (config[1] != 0) adController.hideAd();
		applySettings();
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
			battleManager.rollGrowth(1, member.classIndex, stats);
			member.hp = member.maxHp = stats[0];
			member.mp = member.maxMp = stats[1];
			member.attack = stats[2];
			member.defense = stats[3];
			member.speed = stats[4];
			member.magicPower = stats[5];
			member.food = member.maxEnergy;
			// The skills of the levels up to the first are known from the start.
			for (int level = 0; level <= member.level; level++) {
				if (battleManager.checkSkillLearn(level, member.classIndex, stats) == 1) member.setFlag(stats[8]);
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
		Canvas canvas = new Canvas(overlay.bitmap);
		// A redraw of the 3D view shows it without the play area's old picture over it.
		if (drawScene && needsRedraw) canvas.clipRect(0, 320, screenWidth, screenHeight);
		canvas.drawBitmap(screen.bitmap, 0, 0, null);
		if (drawScene) addScene();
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
		// The menu's web pages: 2 the explanation page, 3 the ranking page.
		if (menuAction != 0) {
			new RankingScreen(this).openUrlByIndex(menuAction == 2 ? 2 : 1);
			menuAction = 0;
		}
		boolean down = touchDown || touchLatched;
		touchLatched = false;
		int width = getWidth() > 0 ? getWidth() : windowWidth;
		int height = getHeight() > 0 ? getHeight() : windowHeight;
		touchX = down ? rawX * screenWidth / width : -1;
		touchY = down ? rawY * screenHeight / height : -1;
		heldPolls = down ? heldPolls + 1 : 0;
		pressState = !down ? 0 : heldPolls < 10 ? 1 : 2;
		int[] now = new int[3];
		int[] previous = {prevAxisX, prevAxisY, buttonKind};
		synchronized (heldKeys) {
			for (int i = 0; i < 3; i++) {
				// A press again of what the last poll saw shows a release first, then the press.
				if (pressedKeys[i] != 0 && previous[i] == pressedKeys[i]) continue;
				now[i] = heldKeys[i] != 0 ? heldKeys[i] : pressedKeys[i];
				pressedKeys[i] = 0;
			}
		}
		axisX = now[0];
		axisY = now[1];
		buttonIndex = now[2];
		if (down && inputMode != -2 && touchY >= 480) {
			// A touch on the controls is the control alone, not a tap on the picture.
			pressState = 0;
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
		for (int i = 0; i < PAD.length; i++) {
			if (x >= PAD[i][0] && x < PAD[i][0] + 80 && y >= PAD[i][1] && y < PAD[i][1] + 80)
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
		view.selectPaint(1);
		for (int i = 0; i < PAD.length; i++) {
			view.setColor(lit == i + 1 ? view.rgb(120, 120, 200) : view.rgb(60, 60, 90));
			view.fillRect(canvas, PAD[i][0] + 4, PAD[i][1] + 4, 72, 72);
			view.setColor(view.rgb(255, 255, 255));
			view.drawTextCentered(canvas, arrows[i], PAD[i][0] + 40, PAD[i][1] + 22);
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
		int which, value;
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			which = 1;
			value = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			which = 0;
			value = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			which = 2;
			value = 1;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			which = 2;
			value = 2;
		} else return false;
		synchronized (heldKeys) {
			heldKeys[which] = down ? value : 0;
			if (down) pressedKeys[which] = value;
		}
		return true;
	}

	/** Reads floorNN.txt: 32 lines of 32 cells. */
	void loadMap(int floor)
	{
		byte[] data = new byte[10240];
		assets.loadRawInto("floor" + floor / 10 + floor % 10 + ".txt", data);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				floorMap[y][x] = (char) data[y * 34 + x];
	}

	char cell(int x, int y)
	{
		return x < 0 || y < 0 || x >= 32 || y >= 32 ? '#' : floorMap[y][x];
	}

	/**
	 * Aims the camera from the party's cell and facing (0 north, 1 east, 2 south, 3 west), turned
	 * by a fraction of a quarter turn and moved by a fraction of a cell forward.
	 */
	void updateCamera(float turn, float step)
	{
		cameraTurn = turn;
		cameraStep = step;
		float angle = (world.scrollOffset + turn) * 90f;
		float x = (world.dirX + 0.5f) * CELL + (float) Math.sin(Math.toRadians(angle)) * step * CELL;
		float z = (world.dirY + 0.5f) * CELL - (float) Math.cos(Math.toRadians(angle)) * step * CELL;
		Matrix4 view = new Matrix4();
		view.rotate(0, 1, 0, angle);
		float[] e = view.elements;
		view.translate(-(e[0] * x + e[4] + e[8] * z), -(e[1] * x + e[5] + e[9] * z),
				-(e[2] * x + e[6] + e[10] * z));
		renderer.setViewMatrix(view);
	}

	/** Adds the walls, floor and ceiling of the cells within five of the party. */
	void addScene()
	{
		for (int y = world.dirY - 5; y <= world.dirY + 5; y++) {
			for (int x = world.dirX - 5; x <= world.dirX + 5; x++) {
				if (cell(x, y) == '#') continue;
				float cx = (x + 0.5f) * CELL, cz = (y + 0.5f) * CELL;
				addTile(floorNode, cx, cz, 0);
				addTile(ceilingNode, cx, cz, 0);
				for (int side = 0; side < 4; side++) {
					if (cell(x + STEP_X[side], y + STEP_Y[side]) == '#') {
						addTile(wallNode, cx + STEP_X[side] * CELL / 2, cz + STEP_Y[side] * CELL / 2,
								-90 * side);
					}
				}
			}
		}
	}

	void addTile(SceneNode node, float x, float z, float angle)
	{
		Matrix4 m = new Matrix4();
		m.rotate(0, 1, 0, angle);
		m.translate(x, 0, z);
		renderer.drawNode(node, m);
	}

	/** A square of four corners with a texture over it. */
	SceneNode tile(float[] corners, String texture)
	{
		VertexBuffer buffer = new VertexBuffer();
		buffer.setVertices(corners, new byte[0]);
		buffer.setIndices(new byte[] {0, 1, 2, 0, 2, 3});
		int[] uv = {0, 0x10000, 0x10000, 0x10000, 0x10000, 0, 0, 0};
		buffer.extraData = java.nio.ByteBuffer.allocateDirect(uv.length * 4)
				.order(java.nio.ByteOrder.nativeOrder()).asIntBuffer();
		buffer.extraData.put(uv).position(0);
		buffer.extraSize = uv.length * 4;
		buffer.texComponents = 2;
		buffer.texOffset = buffer.vertexSize + buffer.normalSize;
		buffer.texture = assets.loadDrawable(texture);
		SceneNode node = new SceneNode();
		node.buffers = new VertexBuffer[] {buffer};
		return node;
	}

	/**
	 * The dungeon: the pad turns (left, right) and steps (up forward, down back), confirm opens the
	 * party menu. Each step is counted on the floor: food, poison, damage floors, stairs, events,
	 * fixed fights and random encounters.
	 */
	void runDungeon()
	{
		Canvas canvas = new Canvas(screen.bitmap);
		SpriteImage window = assets.loadDrawable("window.png");
		state = 1;
		loadMap(world.currentFloor);
		enterFloor();
		playDungeonMusic();
		int held = 0;
		needsRedraw = drawScene = true;
		while (state == 1) {
			setInputMode(1);
			pollInput();
			if (state != 1) break;
			held = axisX == prevAxisX && axisY == prevAxisY ? held + 1 : 0;
			boolean repeat = held == 0 || held > 6 && held % 4 == 0;
			if (axisX != 0 && repeat) world.scrollOffset = (world.scrollOffset + axisX + 4) % 4;
			else if (axisY != 0 && repeat) step(axisY < 0 ? 1 : -1);
			else if (buttonIndex == 1 && buttonKind == 0) {
				// A skill of the menu may call a fight of this floor.
				battleRow = encounterRow(world.currentFloor, Math.abs(random.nextInt()));
				drawScene = false;
				ui.runMenuScreen(canvas, world.party, world.partySize, actionTemplates, itemTemplates, 1);
				needsRedraw = drawScene = true;
			}
			if (state != 1) break;
			canvas.save();
			canvas.clipRect(0, 0, 480, 320);
			canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
			canvas.restore();
			drawAutomap(canvas);
			ui.drawPartyStatus(canvas, window, view.paintHolder, world.party, world.partySize, 0);
			updateCamera(0, 0);
			present();
			timer.limitFrameRate(20);
		}
		drawScene = false;
		assets.recycleBitmap(window);
		assets.stopAndReleaseSound(script.sounds[0]);
		script.sounds[0] = null;
	}

	void playDungeonMusic()
	{
		script.sounds[0] = assets.createSoundHandle("bgm1.mid", 0);
		assets.releaseSound(script.sounds[0]);
		if (script.sounds[0] != null) script.sounds[0].start();
		if (script.sounds[0] != null) script.sounds[0].setVolume(bgmOn * 20);
	}

	/** Marks the cell seen and the deepest floor reached (the guild's quests read it). */
	void enterFloor()
	{
		world.tileVisited[world.currentFloor][world.dirY][world.dirX] = true;
		if (world.moveStep < world.currentFloor + 1) world.moveStep = world.currentFloor + 1;
	}

	/** One step forward (1) or back (-1); a wall stops it. */
	void step(int direction)
	{
		int x = world.dirX + STEP_X[world.scrollOffset] * direction;
		int y = world.dirY + STEP_Y[world.scrollOffset] * direction;
		char here = cell(x, y);
		if (here == '#') return;
		world.dirX = x;
		world.dirY = y;
		enterFloor();
		if (world.floatTurns > 0) world.floatTurns--;
		for (int i = 0; i < world.partySize; i++) {
			GameState member = world.party[i];
			if (member.hp <= 0) continue;
			if (member.food > 0) member.food--;
			int damage = (member.food == 0 ? 1 : 0) + (member.poisoned > 0 ? 1 : 0)
					+ (here == '~' && world.floatTurns == 0 ? 1 : 0);
			if (damage == 0) continue;
			member.hp = Math.max(0, member.hp - damage);
			if (member.hp == 0) dialog.showSubScene(null, 11, i);
		}
		if (partyFallen()) {
			state = 0;
			return;
		}
		if (here == '<' || here == '>') {
			world.currentFloor += here == '<' ? -1 : 1;
			if (world.currentFloor < 0) {
				state = 3;
				return;
			}
			loadMap(world.currentFloor);
			enterFloor();
		} else if (here >= '1' && here <= '9') {
			dialog.playScene(12, here - '0', 0f);
			loadMap(world.currentFloor);
		} else if (here >= 'A' && here <= 'X') {
			if (script.flags[700 + here - 'A'] == 0) startBattle(100 + here - 'A');
		} else if (Math.abs(random.nextInt()) % 16 == 0) {
			startBattle(encounterRow(world.currentFloor, Math.abs(random.nextInt())));
		}
		needsRedraw = drawScene = true;
	}

	/** A random fight's row: floors 0-6 take rows 0-29, 7-13 rows 30-59, 14-19 rows 60-84. */
	int encounterRow(int floor, int roll)
	{
		int band = floor * 3 / 20;
		return band * 30 + roll % (band == 2 ? 25 : 30);
	}

	boolean partyFallen()
	{
		for (int i = 0; i < world.partySize; i++)
			if (world.party[i].hp > 0) return false;
		return true;
	}

	/** A fight over the dungeon view: scene 2 with that row. */
	void startBattle(int row)
	{
		script.captureScreen(battleBackground);
		battleRow = row;
		state = 2;
	}

	/**
	 * Scene 2: a won or fled fight goes back to the dungeon (1), a wiped party to the title (0).
	 * A fixed fight (row 100 and up) that was won stays won.
	 */
	void battle()
	{
		battleManager.runBattle(battleRow);
		if (state == 1 && battleRow >= 100) script.flags[600 + battleRow] = 1;
	}

	/** Visited cells around the party (map page 1) or the whole floor (page 2). */
	void drawAutomap(Canvas canvas)
	{
		int size = world.mapPage == 0 ? 11 : 32;
		int unit = world.mapPage == 0 ? 10 : 6;
		int left = 470 - size * unit, top = 10;
		int fromX = world.mapPage == 0 ? world.dirX - 5 : 0;
		int fromY = world.mapPage == 0 ? world.dirY - 5 : 0;
		view.setColor(view.argb(160, 0, 0, 80));
		view.fillRect(canvas, left, top, size * unit, size * unit);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int mx = fromX + x, my = fromY + y;
				if (mx < 0 || my < 0 || mx >= 32 || my >= 32) continue;
				if (!world.tileVisited[world.currentFloor][my][mx]) continue;
				char c = floorMap[my][mx];
				view.setColor(c == '<' || c == '>' ? view.rgb(80, 160, 255) : view.rgb(170, 170, 170));
				view.fillRect(canvas, left + x * unit, top + y * unit, unit - 1, unit - 1);
			}
		}
		int px = left + (world.dirX - fromX) * unit + unit / 2;
		int py = top + (world.dirY - fromY) * unit + unit / 2;
		view.setColor(view.rgb(255, 60, 60));
		view.fillRect(canvas, px - 2, py - 2, 4, 4);
		view.fillRect(canvas, px + STEP_X[world.scrollOffset] * 3 - 1, py + STEP_Y[world.scrollOffset] * 3 - 1, 3, 3);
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
