/*
 * Hosts the game: it builds a full-screen, black-backed layout, centres the GameActivity surface
 * on the display inside it, then starts the game. Menu choices do not act directly; they set
 * fields on gameView (menuFlag, exitRequest, menuAction, bgmOn) for the game to act on. Opening
 * the menu saves the state of music track 0 and stops it, and closing the menu resumes it. Billing
 * runs from initBilling to SetupHandler, then to an inventory query answered by InventoryHandler.
 * purchaseItem reports to PurchaseHandler, and both handlers fill slotFilled by the slot index
 * that matches productIds.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telrozo.dungeondive.a.BillingHelper;
import com.telrozo.dungeondive.a.ConsumeListener;
import com.telrozo.dungeondive.a.InventoryListener;
import com.telrozo.dungeondive.a.PurchaseListener;

import java.util.Locale;

public class GameMainActivity extends Activity {
	
	/**
	 * Most menu handlers read or write its fields, so onCreate must set it before any menu is
	 * used.
	 */
	GameActivity gameView = null;
	private SurfaceView surfaceView = null;
	
	MenuItem titleItem;
	MenuItem quitItem;
	MenuItem bgmItem;
	MenuItem helpItem;
	MenuItem rankingItem;

	/**
	 * Holds the state of track 0 as captured when the menu opened; playback restarts on close only
	 * when this is 1.
	 */
	int savedState = 0;

	/** Reward multiplier step: battles give (level + 1) times their gold and exp. */
	int level;

	/** Message reveal: 0 shows one more character per frame, any other value the whole text. */
	int textSpeed;

	/**
	 * Per-slot ownership flags, indexed like productIds and written by the billing listeners.
	 */
	boolean[] slotFilled = new boolean[10];
	String[] productIds = new String[10];
	BillingHelper billingHelper = null;
	Activity activity = null;
    InventoryListener inventoryListener = new InventoryHandler(this);
    PurchaseListener purchaseListener = new PurchaseHandler(this);
    ConsumeListener consumeListener = new ConsumeHandler(this);
    
    /**
     * Nulling the helper after dispose makes a second call skip dispose.
     */
    public void shutdown() {
    	if (billingHelper != null) {
    		billingHelper.dispose();
    	}
    	billingHelper = null;
    	finish();
    }
    
    /**
     * Needs initBilling to have run, since billingHelper and activity are null before it; the
     * listener given here is PurchaseHandler.
     */
    void purchaseItem(int slot) {
    	billingHelper.launchPurchaseFlow(
    		activity,	// MainActivity instance(Context)
    		productIds[slot],	// 購入対象の「商品ID」
    		10001,	// リクエストコード
    		purchaseListener,	// 購入完了を呼び出す「リスナー」
    		""	// ペイロード
    	);
    }
    
    /**
     * Resets all ten slots to an empty id and unowned, gives slot 0 its product, then creates the
     * helper and starts setup. slotFilled stays false until the inventory query reports ownership.
     */
    void initBilling(Activity udact) {
    	for (int i = 0; i < 10; i++) {
    		productIds[i] = "";
    		slotFilled[i] = false;
    	}
    	productIds[0] = "dungeondive.item01";
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        
        activity = udact;
    	
        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new BillingHelper(activity, base64EncodedPublicKey);

        // Disable debug logging.
        billingHelper.enableDebugLogging(false);

        // Start setup; the specified listener will be called once setup completes.
        billingHelper.startSetup(new SetupHandler(this));
    }
    
    @Override 
    public void finish() {
    	super.finish();
    }
    
    
    /**
     * The helper sees every result first, and only results it does not handle reach the default
     * handling; billingHelper must already exist here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen plus keep-screen-on, so the display does not dim during play.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		// orientation, windowWidth and windowHeight are read right after construction, so they
		// must be set by then.
		gameView = new GameActivity(this);
		surfaceView=gameView;
		surfaceView.setKeepScreenOn(true);
		
		LinearLayout layRoot = new LinearLayout(this);
		layRoot.setKeepScreenOn(true);
		layRoot.setBackgroundColor(Color.argb(255,0,0,0));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layRoot.setLayoutParams(params1);
	    WindowManager windowManager =
	        (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    
	    LinearLayout.LayoutParams params2 = null;
	    if (gameView.orientation == 0) {
	    	params2 = new LinearLayout.LayoutParams(gameView.windowWidth, gameView.windowHeight);
	    	// Left and top margins are half the spare display space, e.g. an 800-pixel display and
	    	// a 640-pixel window give (800 - 640) / 2 = 80. The two branches differ only in
	    	// whether the right and bottom margins take width then height, or the reverse.
	    	params2.setMargins((display.getWidth() - gameView.windowWidth) / 2, 
	    		(display.getHeight() - gameView.windowHeight) / 2, gameView.windowWidth, gameView.windowHeight);
	    } else {
	    	params2 = new LinearLayout.LayoutParams(gameView.windowWidth, gameView.windowHeight);
	    	params2.setMargins((display.getWidth() - gameView.windowWidth) / 2, 
	    		(display.getHeight() - gameView.windowHeight) / 2, gameView.windowHeight, gameView.windowWidth);
	    }
		surfaceView.setLayoutParams(params2);
		setContentView(layRoot);
		layRoot.addView(surfaceView, params2);
		// Started only after the surface is in the layout.
		gameView.startGame();
	}
	
	// オプションメニューを作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    // A default locale equal to Locale.CHINA gets the first label set, in Chinese, and any
	    // other locale gets English. Item ids 0 to 4 are what onOptionsItemSelected switches on.
	    if (Locale.CHINA.equals(Locale.getDefault())) {
		    titleItem = menu.add(Menu.NONE, 0, Menu.NONE,"标题");
		    titleItem.setIcon(android.R.drawable.ic_menu_rotate);
			quitItem = menu.add(Menu.NONE, 1, Menu.NONE,"结束");
			quitItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			helpItem = menu.add(Menu.NONE, 2, Menu.NONE,"说明");
			helpItem.setIcon(android.R.drawable.ic_menu_help);
			rankingItem = menu.add(Menu.NONE, 3, Menu.NONE,"排名");
			rankingItem.setIcon(android.R.drawable.ic_menu_view);
	    } else {
	    	menu.add(Menu.NONE, 0, Menu.NONE,"title").setIcon(android.R.drawable.ic_menu_rotate);
	    	menu.add(Menu.NONE, 1, Menu.NONE,"quit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    	menu.add(Menu.NONE, 2, Menu.NONE,"explanation(site)").setIcon(android.R.drawable.ic_menu_help);
            menu.add(Menu.NONE, 3, Menu.NONE, "net ranking(site)").setIcon(
            		android.R.drawable.ic_menu_view);
	    }
		bgmItem = menu.add(Menu.NONE, 4, Menu.NONE, "BGM");
		// A non-zero bgmOn means music is on, and the icon shows that.
		if (gameView.bgmOn != 0) {
			bgmItem.setIcon(android.R.drawable.ic_lock_silent_mode_off);
		} else {
			bgmItem.setIcon(android.R.drawable.ic_lock_silent_mode);
		}
		
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (gameView.audio.sounds[0] != null) {
			savedState = gameView.audio.sounds[0].isPlaying();
			gameView.audio.sounds[0].stop();
		}
		return super.onMenuOpened(featureId, menu);
	}
	
	// オプションメニューのアイテムが選択された
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// menuFlag 1 survives onOptionsMenuClosed, which resets any other value to 0.
			gameView.menuFlag = 1;
			break;
		case 1:
			gameView.exitRequest = 99;
			break;
		case 2:
			gameView.menuAction = 2;
			break;
		case 3:
			gameView.menuAction = 3;
			break;
		case 4:
			// Toggles bgmOn between 0 (off) and 5 (on) and keeps the icon in step.
			if (gameView.bgmOn == 0) {
				gameView.bgmOn = 5;
				bgmItem.setIcon(android.R.drawable.ic_lock_silent_mode_off);
			} else {
				gameView.bgmOn = 0;
				bgmItem.setIcon(android.R.drawable.ic_lock_silent_mode);
			}
			// The int plus the String concatenates, so the setting is stored as the first
			// character: bgmOn 5 writes "0" and bgmOn 0 writes "5". substring(1) needs slot1
			// to hold at least one character.
			gameView.saveData.slot1 = (5 - gameView.bgmOn) + gameView.saveData.slot1.substring(1);
			gameView.saveData.save();
			try {
				if (gameView.audio.sounds[0] != null) {
					// Sets the track volume to bgmOn * 20 %, so 5 gives 100 and 0 gives 0. Exceptions
					// are ignored, so the toggle still completes.
					gameView.audio.sounds[0].setVolume(gameView.bgmOn * 20);
				}
			} catch (Exception e) {}
			break;
		}
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		if (gameView.menuFlag != 1) {
			gameView.menuFlag = 0;
		}
		// Resumes only if the track was playing (state 1) when the menu opened.
		if (gameView.audio.sounds[0] != null && savedState == 1) {
			gameView.audio.sounds[0].start();
		}
	}
}
