/*
 * Runs the town scene. runTownLoop draws a six-row town menu. A selection either sets g.state to 1
 * for the dungeon, opens the party menu, or passes a location number to runLocationMenu, which
 * dispatches to the quest board, store, trade, inn and church screens. Each screen is its own loop
 * of g.pollInput, drawing into the bitmap of g.screen, g.present and a 20 frame limit, and most
 * end on a cancel input or when g.state changes. Sub-screens draw their background from a
 * full-screen snapshot that the caller must copy from the screen before opening them. Quest
 * progress lives in g.hud.flags, while gold and item counts in g.world are changed directly by the
 * shop, inn, church and guild code.
 */
package com.telrozo.dungeondive;

import android.graphics.Canvas;

/**
 * 城镇菜单和委托公告板。
 * <p>
 * 负责城镇各功能地点（公会、杂货屋、宿屋、教会）的主菜单交互，
 * 以及委托公告板的浏览、接取和完成报告。
 * </p>
 */
class TownMenu {

    /** 游戏主 Activity 引用，提供所有共享状态和方法 */
    GameActivity g;

    TownMenu(GameActivity activity) { this.g = activity; }

    /**
     * 运行城镇主循环
     * <p>
     * 显示城镇的主界面菜单，提供以下功能:
     * - 迷宫(进入地城)
     * - 公会(委托)
     * - 杂货屋(购买/出售/装备)
     * - 宿屋(休息)
     * - 教会(神谕/招魂/解毒)
     * - 菜单(队伍状态管理)
     * </p>
     *
     * @return 返回场景编号，场景1表示进入地城
     */
    int runTownLoop() {
        // A collection is requested before the town pictures are loaded; after the loop ends the
        // pictures are recycled and another collection is requested.
        System.gc();
        // Every draw call in this loop writes into the bitmap of g.screen through this one canvas;
        // each sub-screen builds its own canvas on the same bitmap.
        Canvas screenCanvas = new Canvas(g.screen.bitmap);

        // ---- 步骤1: 资源加载 ----
        // 各地点的背景图
        String[] locationMaps = {"map01.png","map02.png","map03.png","map04.png","map05.png"};
        // Slots keep fixed roles that the sub-screens rely on: 0 is the status window, 1 the town
        // map, 2 shop.gif, and 3 to 6 the four location pictures, read elsewhere as images[action
        // + 2], so guild action 1 reads images[3] and church action 4 reads images[6]. Slots 7 and
        // up are not filled by this method.
        SpriteImage[] images = new SpriteImage[50];
        images[0] = g.assets.loadDrawable("window.gif");          // 状态面板窗口
        images[1] = g.assets.loadDrawable(locationMaps[0]);       // 城镇地图
        images[2] = g.assets.loadDrawable("shop.gif");
        images[3] = g.assets.loadDrawable(locationMaps[1]);       // 公会
        images[4] = g.assets.loadDrawable(locationMaps[2]);       // 杂货屋
        images[5] = g.assets.loadDrawable(locationMaps[3]);       // 宿屋
        images[6] = g.assets.loadDrawable(locationMaps[4]);       // 教会
        // The same paint holder is handed to every drawPartyStatus call here and passed down to
        // each sub-screen.
        PaintHolder pHolder = g.view.paintHolder;

        // 定义主菜单选项和对应的功能编号
        // menuText[i] 是菜单选项文字，menuFunc[i] 是功能编号
        // 功能编号含义: 1=公会, 2=杂货屋, 3=宿屋, 4=教会, 5=迷宫进入, 102=队伍状态
        String[] menuText = {"迷宫", "公会", "杂货屋", "宿屋", "教会", "菜单"};
        // Step 3 dispatches on these numbers, and the table is not in numeric order: row 0 (迷宫)
        // maps to 5, rows 1 to 4 map to the location numbers 1 to 4 that runLocationMenu receives
        // as action, and row 5 maps to 102.
        int[] menuFunc = {5, 1, 2, 3, 4, 102};
        // Auto-repeat counter for the vertical axis: it grows on every pass where axisY equals the
        // previous value, including while nothing is held, and drops to 0 on any change.
        int buttonHeldFrames = 0;      // 按键持续按住的帧数计数
        // 重置输入状态
        g.buttonIndex = 0;
        // Buttons and axes are zeroed before the first poll so the change tests and the held-frame
        // counter start from a neutral state.
        g.buttonKind = 0;
        g.prevAxisX=0;
        g.axisX=0;
        g.prevAxisY=0;
        g.axisY=0;

        g.view.selectPaint(0);
        g.dialog.showTown(null,-1);
        // currentFloor stays -1 while the town loop runs; choosing 迷宫 sets it to 0 just before the
        // state switch.
        g.world.currentFloor = -1;
        // 加载并播放城镇背景音乐
        g.hud.sounds[0] = g.assets.createSoundHandle("bgm5.mld", 0);
        g.assets.releaseSound(g.hud.sounds[0]);
        if(g.hud.sounds[0]!=null) g.hud.sounds[0].start();
        // The volume is bgmOn times 20, so a bgmOn of 0 gives volume 0 and a bgmOn of 3 gives 60.
        if(g.hud.sounds[0]!=null) g.hud.sounds[0].setVolume(g.bgmOn * 20); // 设置音量

        // ---- 步骤2: 主循环 ----
        boolean initialized = false;  // 是否已完成首次绘制
        // Index into both menuText and menuFunc, kept within 0 to 5 by the wrap checks below.
        int cursorIndex = 0;           // 当前选中的菜单项索引
        // Each pass polls input, leaves when g.state is no longer 3, moves the cursor, and then
        // either draws one frame or, when buttonKind 0 with buttonIndex 1 is read, runs the
        // selected function instead of drawing.
        while (true) {
            // The mode is set again on every pass because runLocationMenu, called from this loop,
            // sets input mode 3.
            g.setInputMode(1);
            g.pollInput();    // 轮询所有输入设备状态

            // 场景被外部修改时跳出循环
            if( g.state != 3 ) break;

            // ---- 方向键处理 ----
            if( g.axisY == g.prevAxisY){ buttonHeldFrames++;
            } else                buttonHeldFrames = 0;
            // Any value above 10 already means repeat mode, so capping at 20 loses nothing. A
            // direction pressed on frame 1 moves the cursor on frame 1, then the count reaches 1
            // to 10 on frames 2 to 11 with no movement, and from frame 12 it moves once per frame.
            if( buttonHeldFrames > 20) buttonHeldFrames = 20;
            // 按住超过10帧后连续移动
            if( g.axisY > 0 && (g.axisY != g.prevAxisY || buttonHeldFrames > 10 )) cursorIndex++;
            if( g.axisY < 0 && (g.axisY != g.prevAxisY || buttonHeldFrames > 10 )) cursorIndex--;

            // 光标越界时折返
            if( cursorIndex < 0 )    cursorIndex = 5;  // 向上越界：跳到"菜单"
            // Wrapping both ways: moving up from row 0 gives -1, which lands on row 5 (菜单), and
            // moving down from row 5 gives 6, which lands on row 0 (迷宫).
            if( cursorIndex >= 6 ) cursorIndex = 0;    // 向下越界：跳到"迷宫"

            // A frame is drawn only when the current input is not buttonKind 0 with buttonIndex 1;
            // that input skips drawing for this pass and runs the selected function in the else
            // branch.
            if (!(g.buttonKind == 0 && g.buttonIndex == 1)) {
                // 清空屏幕画布
                g.view.setColor(g.view.rgb(0,0,0)); g.view.fillRect(screenCanvas,0,0,480,480);

                // 绘制背景层
                if( g.background != null ) g.view.drawSprite(screenCanvas, g.background, -g.view.originX,0 );

                // 绘制城镇地图
                if( images[1] != null ) g.view.drawSprite(screenCanvas, images[1], 0, 0 );

                // 绘制菜单面板（左侧：x=30, y=20, 宽=120, 高=216）
                g.ui.drawDarkPanel(screenCanvas,30, 20, 120, 216,128,119,255,5,33,163);

                // ---- 绘制菜单项 ----
                for( int i=0; i<6; i++ ) {
                    // 选中项的高亮背景
                    if( cursorIndex == i ) {
                        // The highlight bar has alpha 100, is 32 pixels tall and sits at y =
                        // (i*18+11)*2, so row 2 is highlighted at (36+11)*2 = 94.
                        g.view.setColor(g.view.argb(100,187,187,255));
                        g.view.fillRect(screenCanvas,31,(i*18+10+1)*2,120,32);
                    }

                    // 绘制菜单文字
                    g.view.setColor(g.view.rgb(255,255,255));
                    // Text is placed at y = (i*18+13)*2, four pixels below the top of the
                    // highlight bar: row 0 draws at 26 and row 5 at 206, around x 90 inside the
                    // panel that starts at x 30.
                    g.view.drawTextCentered(screenCanvas,menuText[i],90,(i*18+10+3)*2);

                    // 绘制菜单光标图标（仅在选中项左侧显示）
                    if( cursorIndex == i ) {
                        // The cursor sprite shares the highlight's y and sits at x 0, to the left
                        // of the panel.
                        g.view.drawSprite(screenCanvas,g.hud.cursors[0],0,(i*18+10+1)*2);
                    }
                }

                // 绘制状态面板，mode=0 表示主菜单模式
                g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, 0 );

                // 首次进入时完整初始化，之后每帧只刷新画面
                if( !initialized ) {
                    // The first-frame block runs after entry and again whenever initialized is
                    // cleared after a sub-screen: it presents the frame, calls fadeOutScreen(0)
                    // and showTown(null,0) once, and skips the frame-rate wait for that pass.
                    g.needsRedraw = true; g.inMenu = true;
                    g.present();
                    g.hud.fadeOutScreen( 0 );
                    g.dialog.showTown(null,0);

                    initialized = true;
                } else    {
                    g.present();
                    // Later passes only present and are paced by limitFrameRate(20).
                    g.assets.limitFrameRate( 20 );
                }
            } else {
                // ---- 步骤3: 确认键按下，根据功能编号执行对应操作 ----
                if ( menuFunc[cursorIndex] != 102 && menuFunc[cursorIndex] != 5 ) g.hud.fadeInScreen(0);

                // Only the dungeon choice and the party menu skip the fadeInScreen above; the
                // dungeon path still reaches the fadeInScreen of the exit cleanup after its break.
                if ( menuFunc[cursorIndex] == 5 ) {
                    // ---- 功能5: 迷宫（进入地城） ----
                    g.world.currentFloor = 0;
                    // The dungeon entry values are set together: floor 0, dirX 14, dirY 1,
                    // scrollOffset 1, then state 1, which the cleanup returns to the caller.
                    g.world.dirX = 14;
                    g.world.dirY = 1;
                    g.world.scrollOffset = 1;
                    g.state = 1;                       // 场景切换为1，进入地城迷宫
                    // The break bypasses the state check below and goes straight to the cleanup.
                    break;
                } else if ( menuFunc[cursorIndex] < 5 ) {
                    // ---- 功能1-4: 公会、杂货屋、宿屋、教会 ----
                    g.view.setColor(g.view.rgb(0,0,0)); g.view.fillRect(screenCanvas,0,0,480,480);
                    // Background and town map are repainted without the menu panel, so the screen
                    // copy taken by runQuestBoard's caller code and by runLocationMenu shows the
                    // plain town view.
                    if( g.background != null ) g.view.drawSprite(screenCanvas, g.background, -g.view.originX,0 );
                    if( images[1] != null ) g.view.drawSprite(screenCanvas, images[1], 0, 0 );

                    // Choosing the guild first runs runQuestBoard with -1, which only reports and
                    // pays out a finished quest, if there is one, before the guild's own menu
                    // opens.
                    if ( menuFunc[cursorIndex] == 1 ){
                        // ---- 功能1: 公会，先检查是否有已完成的委托 ----
                        if( images[ cursorIndex + 2 ] != null ) g.view.drawSprite(screenCanvas, images[ cursorIndex + 2 ], 10, 10 );
                        g.needsRedraw = true;
                        g.inMenu = true;
                        g.present();

                        // 创建与屏幕等大小的临时缓冲，保存当前画面
                        SpriteImage buffer = g.assets.createBitmapHolder(g.screenWidth, g.screenHeight);
                        // buffer becomes a full-screen copy of the current frame with the guild
                        // picture at (10,10); it is recycled right after runQuestBoard returns.
                        Canvas bcv = new Canvas( buffer.bitmap );
                        g.view.drawSpriteAt(bcv, g.screen, 0, 0 );
                        runQuestBoard(images,buffer,pHolder,-1 );
                        g.assets.recycleBitmap( buffer );
                        // The town view is painted again after the report, so runLocationMenu's
                        // own snapshot starts from the plain town map.
                        g.view.setColor(g.view.rgb(0,0,0)); g.view.fillRect(screenCanvas,0,0,480,480);
                        if( g.background != null ) g.view.drawSprite(screenCanvas, g.background, -g.view.originX,0 );
                        if( images[1] != null ) g.view.drawSprite(screenCanvas, images[1], 0, 0 );
                    }

                    runLocationMenu(images,menuFunc[cursorIndex],pHolder );
                    // After any location visit the cursor returns to row 0; because it is then not
                    // 5, initialized is cleared below and the first-frame block runs again.
                    cursorIndex = 0;
                } else if ( menuFunc[cursorIndex] == 102 ) {
                    // ---- 功能102: 菜单（队伍状态管理） ----
                    g.view.setColor(g.view.rgb(0,0,0)); g.view.fillRect(screenCanvas,0,0,480,480);
                    if( g.background != null ) g.view.drawSprite(screenCanvas, g.background, -g.view.originX,0 );
                    if( images[1] != null ) g.view.drawSprite(screenCanvas, images[1], 0, 0 );
                    g.needsRedraw = true; g.inMenu = true;
                    g.present();

                    // The party menu's result decides what follows: 0 with a positive state
                    // restores state 3 so this loop continues, and 1 clears initialized so the
                    // first-frame block runs again; other values change neither.
                    int ret = g.ui.runMenuScreen(screenCanvas, g.world.party, g.world.partySize, g.actionTemplates, g.itemTemplates,0);
                    if(ret==0 && g.state>0)  g.state = 3;
                    if(ret==1) initialized = false;
                }
                // 游戏场景已改变时退出循环
                if( g.state != 3 ) break;
                // After the party menu cursorIndex is still 5, so initialized is kept unless
                // runMenuScreen returned 1; after a location visit it is 0 and the first-frame
                // block runs again.
                if( cursorIndex != 5 ) initialized = false;  // 非"菜单"选项：重置初始化标记
                cursorIndex = 0;
            }
        }

        // ---- 步骤4: 退出清理 ----
        for( int i = 0; i < 30; i++ ) {
            // Slots 0 to 29 are passed to recycleBitmap, which covers the seven loaded pictures in
            // slots 0 to 6, and each slot is set to null afterwards.
            g.assets.recycleBitmap( images[i] );
            images[i] = null;
        }
        g.hud.fadeInScreen(0);
        // The town music handle is stopped, released and cleared so the next scene starts without
        // it.
        g.assets.stopAndReleaseSound( g.hud.sounds[0] );
        g.hud.sounds[0] = null;
        System.gc();

        // inMenu is cleared on exit, and the returned state is whatever ended the loop: 1 after
        // 迷宫, or the value a sub-screen or the party menu left in g.state.
        g.inMenu = false;
        return g.state;
    }

    /**
     * 加载公会委托列表
     * <p>
     * 从 guild.txt 中读取所有委托信息，每条委托由 9 个字段组成，
     * 返回值为读取到的委托总数。缓冲区参数由调用方预先分配。
     * </p>
     *
     * @param a 输出：最低楼层
     * @param b 输出：关联的委托状态槽
     * @param c 输出：委托名称
     * @param d 输出：委托描述
     * @param e 输出：委托物品ID
     * @param f 输出：委托状态槽
     * @param h 输出：报酬金额
     * @param k 输出：报酬物品ID
     * @param l 输出：完成时额外消耗的道具ID
     */
    int loadGuildQuests(int[] a, int[] b, String[] c, String[] d, int[] e, int[] f
        , int[] h, int[] k, int[] l) {
        // 字段以逗号或分号分隔，每条委托 9 个字段
        byte[] _tb = g.assets.readRawByName( "guild.txt" );
        // A null result from readRawByName makes the method return 0, so callers get an empty
        // quest list.
        if( _tb != null ) {
            // 将字节数组转换为字符串: UTF-8 解码优先，不可用时回退到平台默认编码
            String _s;
            // The bytes are decoded as UTF-8; if that decoding throws, the platform default
            // charset is used instead.
            try { _s = new String( _tb, 0, _tb.length, "UTF-8" ); } catch( Exception ex ) { _s = new String( _tb ); }
            // 当前字段开始位置
            int _start = 0;
            // 已读取的字段总数
            int _index = 0;
            // _start marks where the current field began and _i searches for its end; each comma
            // or semicolon closes one field and _index counts them, so field k of quest q sits at
            // _index = q*9 + k. The loop stops four characters before the end, so a separator in
            // the last four characters is never seen. A field that starts with // ends the whole
            // parse.
            int _fieldLen = _s.length();
            // 逐字符遍历寻找分隔符
            for( int _i = 0; _i < _fieldLen - 4; _i++ ) {
                // 字段以 "//" 开头则终止解析
                if( g.hud.matchAt( _s, _start, 2, "//" ) == 1 ) break;
                // 换行：描述字段已有内容或不在描述字段时，起点移到换行之后
                if( g.hud.matchAt( _s, _i, 2, "\r\n" ) == 1 ) {
                    // The skip of 2 plus the loop's own increment moves _i one past the character
                    // after the line break, so that character is included in the field but never
                    // tested as a separator or line break.
                    _i += 2;
                    // Outside the description field a line break restarts the field after it,
                    // dropping text from the old line. In field 3 the slot is still null until its
                    // separator arrives, so _start stays put and the break is kept:
                    // "3,0,Name,First\r\nSecond," stores "First\r\nSecond" as the description.
                    if( _index % 9 != 3 || d[_index / 9] != null ) _start = _i;
                } else if( g.hud.matchAt( _s, _i, 1, "\n" ) == 1 ) {
                    // A bare line feed is handled the same way, skipping one character, and the
                    // loop increment again leaves the next character untested.
                    _i++;
                    if( _index % 9 != 3 || d[_index / 9] != null ) _start = _i;
                // 检测逗号或分号分隔符
                } else if( g.hud.matchAt( _s, _i, 1, "," ) == 1 || g.hud.matchAt( _s, _i, 1, ";" ) == 1 ) {
                    // 截取字段值
                    String _val = _s.substring( _start, _i );
                    // 按字段序号分配到对应数组
                    if( _index % 9 == 0 ) a[_index / 9] = g.hud.parseNumber( _val, 0 );
                    else if( _index % 9 == 1 ) b[_index / 9] = g.hud.parseNumber( _val, 0 );
                    else if( _index % 9 == 2 ) c[_index / 9] = _val;
                    else if( _index % 9 == 3 ) {
                        // 描述已有内容时追加
                        if( d[_index / 9] == null ) d[_index / 9] = _val;
                        else d[_index / 9] += _val;
                    }
                    else if( _index % 9 == 4 ) e[_index / 9] = g.hud.parseNumber( _val, 0 );
                    else if( _index % 9 == 5 ) f[_index / 9] = g.hud.parseNumber( _val, 0 );
                    else if( _index % 9 == 6 ) h[_index / 9] = g.hud.parseNumber( _val, 0 );
                    else if( _index % 9 == 7 ) k[_index / 9] = g.hud.parseNumber( _val, 0 );
                    else if( _index % 9 == 8 ) l[_index / 9] = g.hud.parseNumber( _val, 0 );
                    // The next field starts right after the separator; numeric fields went through
                    // parseNumber with 0 as its second argument.
                    _start = _i + 1;
                    // A record whose ninth field is never closed leaves _index short of the next
                    // multiple of 9 and is not counted by the division: 20 closed fields give 2
                    // quests.
                    _index++;
                }
            }
            // 字段总数 / 9 即委托条数
            return _index / 9;
        }
        // No file data gives a count of 0 and leaves every output array untouched.
        return 0;
    }

    /**
     * 删除已结束或尚不可接的委托
     * <p>
     * 状态值大于 50 的委托，或最低楼层超过 moveStep+1 的委托会从列表中移除。
     * </p>
     */
    int removeFinishedQuests( int[] a, int[] b, String[] c, String[] d, int[] e, int[] f
        , int[] h, int[] k, int[] l, int[] m, int n ) {
        // m is read at index f[k], so a quest is dropped when that value is above 50 or when its a
        // value is more than moveStep + 1: with moveStep 2, a quest with a of 3 stays and one with
        // a of 4 is removed. Surviving quests keep their order.
        for( int _k = 0; _k < n; _k++ ) {
            if( m[ f[ _k ] ] > 50 || g.world.moveStep + 1 < a[ _k ] ) {
                // 将后面元素的数据依次前移
                for( int _j = _k; _j < n; _j++ ) {
                    // Removal shifts all nine columns down by one from the removed position; m is
                    // not shifted because it is reached through f, not by position. The last copy
                    // step reads element n, so each array needs at least n+1 slots.
                    a[ _j ] = a[ _j + 1 ]; b[ _j ] = b[ _j + 1 ]; c[ _j ] = c[ _j + 1 ];
                    d[ _j ] = d[ _j + 1 ]; e[ _j ] = e[ _j + 1 ]; f[ _j ] = f[ _j + 1 ];
                    h[ _j ] = h[ _j + 1 ]; k[ _j ] = k[ _j + 1 ]; l[ _j ] = l[ _j + 1 ];
                }
                // Decrementing _k makes the next pass test the same index again, which now holds
                // the following quest; n shrinks so the return value is the new count.
                _k--; n--;  // 重新检查移到当前索引的元素
            }
        }
        return n;
    }

    /**
     * 运行地点子菜单
     * <p>
     * 按确定键进入后显示地点的选项列表，并分派到对应功能:
     * - action=1: 公会（委托列表）
     * - action=2: 杂货屋（买/卖/装备）
     * - action=3: 宿屋（住宿）
     * - action=4: 教会（神谕/招魂/解毒）
     * </p>
     *
     * @param images 地点相关的图片数组
     * @param action 地点编号
     * @param pHolder 画笔持有者
     */
    int runLocationMenu(SpriteImage[] images,int action,PaintHolder pHolder ) {
        System.gc();
        Canvas screenCanvas = new Canvas(g.screen.bitmap);

        // ---- 步骤1: 准备背景 ----
        // 保存当前画面，供子界面重绘背景
        SpriteImage buffer = g.assets.createBitmapHolder(g.screenWidth,g.screenHeight);
        // buffer is a full-screen copy of what the town loop left on screen; it restores the
        // background after each sub-screen, is handed to those sub-screens as their background,
        // and is recycled when this method returns.
        Canvas bcv = new Canvas( buffer.bitmap );
        g.view.drawSpriteAt(bcv, g.screen, 0, 0 );

        // ---- 步骤2: 定义不同地点的菜单选项和价格 ----
        // townOpt[i] - 各地点选项文字
        // roomNum[i] - 各地点选项数量
        // townOps[i] - 各选项的动作编号（5=外出）
        // cost[i] - 宿屋各档次一晚的价格
        // costt[i] - 宿屋各档次恢复量的除数
        String[][] townOpt = {{"外出",""},{"委托列表","外出",""},{"买","卖","装备","外出",""},{"高级店","普通店","马概","外出",""},{"神谕","招魂","解毒","外出",""}};
        // roomNum gives how many rows of townOpt each location shows, leaving out the trailing
        // empty string: the guild shows 2 rows, and the store, inn and church show 4 each.
        int[] roomNum = {1,2,4,4,4};
        // townOps maps a shown row to an action code; in every location the last row maps to 5,
        // which leaves the location.
        int[][] townOps = {{5},{0,5},{0,1,3,5},{0,1,2,5},{0,1,2,5}};
        // cost and costt are indexed by the inn row: row 0 costs 500 and divides by 1, row 1 costs
        // 100 and divides by 3, row 2 costs 10 and divides by 10. Row 3 is leave and is priced 0,
        // so it is drawn white whenever gold is 0 or more.
        int[] cost = {500,100,10,0};
        int[] costt= {1,3,10,1000,1000};

        // 各菜单层级的光标
        int[] townMenuCursor = new int[5];

        // This method keeps its own repeat counter with the same rule as the town loop: it grows
        // while axisY is unchanged, caps at 20, and repeat moves start above 10.
        int buttonHeldFrames=0;      // 按键持续按住的帧数计数
        // nextInt() % 10 lies in -9 to 9 and the sign is dropped, so npcTextIdx is 0 to 9 for the
        // whole visit: a draw of -7 gives 7, which picks the second of three greetings (7 % 3 =
        // 1), or the second of two at the church (7 % 2 = 1).
        int _randOffset = g.random.nextInt() % 10;
        int npcTextIdx = (_randOffset < 0) ? -_randOffset : _randOffset;  // NPC欢迎话语索引(0-9随机)
        // 重置输入状态
        g.buttonIndex = 0;
        g.buttonKind = 0;
        g.prevAxisX=0;
        g.axisX=0;
        g.prevAxisY=0;
        g.axisY=0;
        g.view.selectPaint(0);

        // ---- 步骤3: 等待按键松开后进入菜单循环 ----
        while (true) {
            // The outer loop only polls until no button is held (buttonKind 0 and buttonIndex 0),
            // so the press that opened this location is not read as a choice in the menu below.
            g.pollInput();
            if( g.buttonKind == 0 && g.buttonIndex == 0 ) {
                // Level 0 is the option list; at level 1 or more the chosen option's screen runs
                // on the next pass and the level then drops back.
                int menuLevel = 0;   // 当前菜单层级
                // drawState 0 runs the first-frame fade and showTown once; -1 lets the next drawn
                // frame skip present after a sub-screen has returned.
                int drawState = 0;   // 0=首次绘制, -1=跳过一帧刷新, 1=正常
                while (true) {
                    g.setInputMode(3);
                    g.pollInput();
                    // The menu ends when g.state leaves 3 or on buttonKind 0 with buttonIndex 2;
                    // both paths reach the cleanup after the loop.
                    if( g.state != 3 || g.buttonKind == 0 && g.buttonIndex == 2 ) break;

                    if( g.axisY == g.prevAxisY ) buttonHeldFrames++;
                    else buttonHeldFrames = 0;
                    if( buttonHeldFrames > 20 ) buttonHeldFrames = 20;
                    // Cursor steps go to the cursor of the current level; the option list and all
                    // dispatch below read townMenuCursor[0].
                    if( g.axisY > 0 && (g.axisY != g.prevAxisY || buttonHeldFrames > 10) ) townMenuCursor[menuLevel]++;
                    if( g.axisY < 0 && (g.axisY != g.prevAxisY || buttonHeldFrames > 10) ) townMenuCursor[menuLevel]--;

                    if( menuLevel == 0 ) {
                        // The row cursor wraps over the rows this location shows: with 4 rows, -1
                        // becomes 3 and 4 becomes 0.
                        if( townMenuCursor[menuLevel] < 0 ) townMenuCursor[menuLevel] = roomNum[action] - 1;
                        if( townMenuCursor[menuLevel] >= roomNum[action] ) townMenuCursor[menuLevel] = 0;
                        // 确定键或右方向键选择
                        if( g.buttonKind == 0 && g.buttonIndex == 1 || g.axisX > 0 ) {
                            // Confirm, or a right input, on a row whose action is not 5 redraws
                            // the snapshot, moves to level 1 and skips drawing this pass; the
                            // selected screen then runs on the next pass. A row with action 5
                            // breaks out of the loop.
                            if( townOps[action][townMenuCursor[0]] != 5 ) {
                                g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                                menuLevel = 1;
                                drawState = -1;
                                continue;
                            }
                            // 选择"外出"
                            break;
                        }
                    } else if( menuLevel >= 1 ) {
                        // The guild has one non-leave row, so level 1 there always opens the quest
                        // board in list mode (0); afterwards the snapshot is redrawn and the level
                        // drops.
                        if( action == 1 ) {
                            // 公会：委托列表
                            runQuestBoard(images, buffer, pHolder, 0 );
                            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                            menuLevel--;
                            drawState = -1;
                            continue;
                        }
                        if( action == 2 ) {
                            // 杂货屋：买/卖/装备
                            if( townOps[action][townMenuCursor[0]] == 0 ) {
                                // Store rows: action 0 (买) opens the category menu, action 1 (卖)
                                // opens runItemTrade with 9, the sell list, and action 3 (装备)
                                // opens runMapScreen.
                                runGeneralStore(images, buffer, pHolder, 0 );
                            } else if( townOps[action][townMenuCursor[0]] == 1 ) {
                                runItemTrade(images, buffer, pHolder, 9 );
                            } else {
                                g.ui.runMapScreen(screenCanvas, g.world.party, g.world.partySize, g.actionTemplates, g.itemTemplates );
                            }
                            menuLevel--;
                            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                            drawState = -1;
                            continue;
                        }
                        // A stay is charged and applied only if the row is affordable, is not
                        // leave, and runInnStay returns 0; because of the && chain, runInnStay
                        // does not open at all for an unaffordable row.
                        if( action == 3 ) {
                            // 宿屋：金币足够且确认后住宿
                            if( g.world.gold >= cost[townMenuCursor[0]] && townOps[action][townMenuCursor[0]] != 5
                                    && runInnStay(images, buffer, pHolder, townMenuCursor[0]) == 0 ) {
                                // Gold is deducted before the restore. captureScreen writes into
                                // buffer, so from now on every redraw of this location uses that
                                // new capture as its background.
                                g.world.gold -= cost[townMenuCursor[0]];
                                g.hud.captureScreen( buffer );
                                g.hud.fadeInScreen(0);
                                g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                                g.needsRedraw = true;
                                g.present();
                                g.hud.fadeOutScreen(0);
                                // 存活的队员按档次恢复 HP / MP / 体力
                                for( int i=0; i<g.world.partySize; i++ ) {
                                    // Only members with hp above 0 are restored; a member at 0
                                    // stays at 0 until the church's 招魂 raises them.
                                    if( g.world.party[i].hp > 0 ) {
                                        // Example for row 1 (divisor 3): maxHp 90 and hp 40 give
                                        // 40 + 30 = 70; hp 70 would give 100, clamped to 90.
                                        g.world.party[i].hp += g.world.party[i].maxHp / costt[townMenuCursor[0]];
                                        if( g.world.party[i].hp >= g.world.party[i].maxHp ) {
                                            g.world.party[i].hp = g.world.party[i].maxHp;
                                        }
                                        // MP uses the same divisor and is clamped to maxMp the
                                        // same way.
                                        g.world.party[i].mp += g.world.party[i].maxMp / costt[townMenuCursor[0]];
                                        if( g.world.party[i].mp >= g.world.party[i].maxMp ) {
                                            g.world.party[i].mp = g.world.party[i].maxMp;
                                        }
                                        // Food gains 1000 divided by the divisor and is capped at
                                        // 1000: row 0 adds 1000, row 1 adds 333, row 2 adds 100.
                                        g.world.party[i].food += 1000 / costt[townMenuCursor[0]];
                                        if( g.world.party[i].food >= 1000 ) {
                                            g.world.party[i].food = 1000;
                                        }
                                    }
                                }
                            }
                            // Whether or not the stay happened, the level drops to 0 and the
                            // snapshot is redrawn.
                            menuLevel--;
                            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                            drawState = -1;
                            continue;
                        }
                        if( action == 4 ) {
                            // Church rows: action 0 (神谕) shows the experience still needed, 1 (招魂)
                            // opens runChurchDonation with type 0, and 2 (解毒) opens it with type
                            // 1.
                            if( townOps[action][townMenuCursor[0]] == 0 ) {
                                // 神谕：显示各队员升级所需经验
                                String _msg = "\r\n[WT2]\r\n\r\n达到下一等级需要…\r\n\r\n\r\n";
                                // The list always covers party slots 0 to 2, whatever partySize
                                // is.
                                for( int i=0; i<3; i++ ) {
                                    // The threshold is level squared times 100: level 3 with 700
                                    // exp needs 900 - 700 = 200 more.
                                    if( g.world.party[i].level * g.world.party[i].level * 100 > g.world.party[i].exp ) {
                                        _msg = _msg + g.world.party[i].name + ""
                                                + (g.world.party[i].level * g.world.party[i].level * 100 - g.world.party[i].exp)
                                                + "点经验。\r\n";
                                    } else {
                                        // When exp already meets the threshold the line shows 无法交付
                                        // instead of a number.
                                        _msg = _msg + g.world.party[i].name + "无法交付" + "\r\n";
                                    }
                                }
                                String _text = _msg + "\r\n\r\n[END]\r\n\r\n\r\n\r\n";
                                g.dialog.showText(screenCanvas, _text );
                            } else if( townOps[action][townMenuCursor[0]] == 1 ) {
                                runChurchDonation(images, buffer, pHolder, 0 );
                            } else {
                                runChurchDonation(images, buffer, pHolder, 1 );
                            }
                            menuLevel--;
                            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                            drawState = -1;
                        }
                        // The church branch falls through to this continue as well, so no level-1
                        // pass draws a frame.
                        continue;
                    }

                    // ---- 绘制地点画面 ----
                    if( g.background != null ) g.view.drawSprite(screenCanvas, g.background, -g.view.originX,0 );
                    if( images[1] != null ) g.view.drawSprite(screenCanvas, images[1], 0, 0 );
                    // images[action + 2] is the location picture: guild 3, store 4, inn 5, church
                    // 6.
                    if( images[action + 2] != null ) g.view.drawSprite(screenCanvas, images[action + 2], 10, 10 );

                    // ---- NPC 欢迎语 ----
                    if( action == 1 ) {
                        // The guild greeting shows only while row 0 (委托列表) is selected and hides
                        // on 外出.
                        if( townMenuCursor[0] == 0 ) {
                            g.view.selectPaint(-1);
                            g.ui.drawDarkPanel(screenCanvas,150, 10, 300, 40,128,119,255,5,33,163);
                            g.view.setColor(g.view.rgb(255,255,255));
                            if( npcTextIdx % 3 == 0 ) g.view.drawTextCentered(screenCanvas,"你是来找工作的吗？",300,20);
                            if( npcTextIdx % 3 == 1 ) g.view.drawTextCentered(screenCanvas,"有好的工作就好了。",300,20);
                            if( npcTextIdx % 3 == 2 ) g.view.drawTextCentered(screenCanvas,"这里有好工作哟。",300,20);
                            g.view.selectPaint(0);
                        }
                    } else if( action == 2 ) {
                        // The store greeting shows on rows 0 and 1 (买, 卖) and hides on 装备 and 外出.
                        if( townMenuCursor[0] <= 1 ) {
                            g.view.selectPaint(-1);
                            g.ui.drawDarkPanel(screenCanvas,150, 10, 300, 40,128,119,255,5,33,163);
                            g.view.setColor(g.view.rgb(255,255,255));
                            if( npcTextIdx % 3 == 0 ) g.view.drawTextCentered(screenCanvas,"到这边来。",300,20);
                            if( npcTextIdx % 3 == 1 ) g.view.drawTextCentered(screenCanvas,"今天是来买什么的呢？",300,20);
                            if( npcTextIdx % 3 == 2 ) g.view.drawTextCentered(screenCanvas,"欢迎。",300,20);
                            g.view.selectPaint(0);
                        }
                    } else if( action == 3 ) {
                        // The inn greeting shows on the three room rows and hides on 外出.
                        if( townMenuCursor[0] <= 2 ) {
                            g.view.selectPaint(-1);
                            g.ui.drawDarkPanel(screenCanvas,150, 10, 300, 40,128,119,255,5,33,163);
                            g.view.setColor(g.view.rgb(255,255,255));
                            if( npcTextIdx % 3 == 0 ) g.view.drawTextCentered(screenCanvas,"欢迎光临",300,20);
                            if( npcTextIdx % 3 == 1 ) g.view.drawTextCentered(screenCanvas,"请安心的睡吧",300,20);
                            if( npcTextIdx % 3 == 2 ) g.view.drawTextCentered(screenCanvas,"还有空房间哦",300,20);
                            g.view.selectPaint(0);
                        }
                    } else if( action == 4 && townMenuCursor[0] <= 2 ) {
                        // The church has only two greetings, chosen by npcTextIdx % 2, shown on
                        // rows 0 to 2.
                        g.view.selectPaint(-1);
                        g.ui.drawDarkPanel(screenCanvas,150, 10, 300, 40,128,119,255,5,33,163);
                        g.view.setColor(g.view.rgb(255,255,255));
                        if( npcTextIdx % 2 == 0 ) g.view.drawTextCentered(screenCanvas,"欢迎来到教会",300,20);
                        if( npcTextIdx % 2 == 1 ) g.view.drawTextCentered(screenCanvas,"有什么事吗？",300,20);
                        g.view.selectPaint(0);
                    }

                    // ---- 绘制选项列表 ----
                    g.ui.drawDarkPanel(screenCanvas,30, 160, 160, roomNum[action]*18*2,128,119,255,5,33,163);
                    // Panel height is rows times 36: 4 rows give 144, spanning y 160 to 304. Row i
                    // is highlighted at (i*18+81)*2, so row 0 at 162 and row 3 at 270.
                    for( int i=0; i<roomNum[action]; i++ ) {
                        if( townMenuCursor[0] == i ) {
                            g.view.setColor(g.view.argb(100,187,187,255));
                            g.view.fillRect(screenCanvas,32,(i*18+80+1)*2,160,32);
                        }
                        // Only the inn greys out rows, comparing gold with cost[i] on every drawn
                        // frame.
                        if( action != 3 ) {
                            g.view.setColor(g.view.rgb(255,255,255));
                            g.view.drawTextCentered(screenCanvas,townOpt[action][i],110,(i*18+80+3)*2);
                        } else {
                            // 宿屋：金币不足的档次显示为灰色
                            if( g.world.gold >= cost[i] ) {
                                g.view.setColor(g.view.rgb(255,255,255));
                            } else {
                                g.view.setColor(g.view.rgb(128,128,128));
                            }
                            g.view.drawTextCentered(screenCanvas,townOpt[action][i],110,(i*18+80+3)*2);
                        }
                        // The cursor sprite is placed at x 2 on the selected row, using the same y
                        // as the highlight.
                        g.view.drawSprite(screenCanvas,g.hud.cursors[0],2,(townMenuCursor[0]*18+80+1)*2);
                    }
                    // The status panel mode passed is the location number itself.
                    g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, action );

                    // First drawn frame: present, fadeOutScreen(0) and showTown with the location
                    // number, then continue so this pass skips the frame-rate wait.
                    if( drawState == 0 ) {
                        g.needsRedraw = true;
                        g.inMenu = true;
                        g.present();
                        g.hud.fadeOutScreen(0);
                        g.dialog.showTown(null, action );
                        drawState = 1;
                        continue;
                    }
                    // After a sub-screen, the freshly drawn frame is not presented on this pass;
                    // the next pass presents normally.
                    if( drawState == -1 ) {
                        drawState = 1;
                        continue;
                    }
                    g.present();
                    g.assets.limitFrameRate(20L);
                }

                // 退出循环清理资源
                g.hud.fadeInScreen(0);
                // The snapshot is recycled only on this exit path, after the fade.
                g.assets.recycleBitmap( buffer );
                System.gc();

                g.inMenu = false;
                // The caller reads the returned state and leaves the town when it is no longer 3.
                return g.state;
            }
            // While waiting for all buttons to be released, the outer loop polls at the same 20
            // frame limit.
            g.assets.limitFrameRate(20L);
        }
    }


    /**
     * 运行宿屋住宿确认界面
     * <p>
     * 显示所选档次的一晚价格，并询问是否住宿。
     * </p>
     *
     * @param images 图片资源数组
     * @param buffer 缓冲区Image
     * @param pHolder 画笔持有者
     * @param parentCursorIdx 所选住宿档次（父菜单的光标索引）
     * @return 0=确认, 1=取消, -1=按取消键返回
     */
    int runInnStay( SpriteImage[] images, SpriteImage buffer, PaintHolder pHolder, int parentCursorIdx ) {
        Canvas screenCanvas = new Canvas(g.screen.bitmap);
        // 住宿费用：高级店500金，普通店100金，马概10金
        int[] FreeCost={500,100,10,0};
        // Only townOpt[3] and roomNum[3] (4 rows) are read here.
        String[][] townOpt = {{"外出",""},{"委托列表","外出",""},{"买","卖","外出",""},{"高级店","普通店","马概","外出",""},{"招魂","解毒","外出",""}};
        int[] roomNum = {1,2,3,4,3};
        // 0 means 确认 and 1 means 取消; -1 is set when the cancel input is read.
        int townMenuCursor=0;

        // 首帧标志：第一帧不刷新画面
        int buttonHeldFrames=-1;
        // Each pass repaints background, town map, status panel (mode 3), price panel, room list,
        // inn picture and the yes/no box from scratch.
        while (true) {
            g.inMenu = true;
            g.pollInput();

            if( g.state != 3 ) break;
            // Cancel returns -1, which the caller's == 0 test treats like 取消.
            if( g.buttonKind == 0 && g.buttonIndex == 2 ) {
                townMenuCursor = -1;
                break;
            }
            // 光标移动：确认/取消
            if( g.axisY > 0 ) {
                // Any down input selects 取消 and any up input selects 确认; with two fixed rows there
                // is no repeat counter or wrap.
                townMenuCursor=1;
            }
            if( g.axisY < 0 ) {
                townMenuCursor=0;
            }
            g.view.setColor(g.view.rgb(0,0,0)); g.view.fillRect(screenCanvas,0,0,480,480);
            // ---- 绘制背景层 ----
            if( g.background != null ) g.view.drawSprite(screenCanvas, g.background, -g.view.originX,0 );
            if( images[1] != null ) { g.view.drawSprite(screenCanvas, images[1], 0, 0 ); }
            // ---- 绘制状态面板 ----
            // 模式3=宿屋场景
            g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, 3 );
            // ---- 绘制顶部价格面板 ----
            g.ui.drawDarkPanel(screenCanvas,170, 10, 180, 40,128,119,255,5,33,163);
            g.view.setColor(g.view.rgb(255,255,255));
            // The price shown is FreeCost[parentCursorIdx]: row 1 shows 一晚100G.
            g.view.drawTextCentered(screenCanvas,"一晚"+FreeCost[parentCursorIdx]+"G",260,16);
            // ---- 绘制住宿档次列表 ----
            g.ui.drawDarkPanel(screenCanvas,30, 160, 160, roomNum[3]*18*2,128,119,255,5,33,163);
            for( int i=0; i<roomNum[3]; i++ ) {
                // 所选档次高亮
                if( parentCursorIdx == i ) {
                    // The chosen room row keeps a dim highlight (alpha 60) behind the dialog.
                    g.view.setColor(g.view.argb(60,187,187,255));
                    g.view.fillRect(screenCanvas,32,(i*18+80+1)*2,160,32);
                }
                // 金币不足的档次显示为深灰色
                g.view.setColor(g.view.rgb(198,198,198));
                // Rows the party cannot afford draw in 128 grey, affordable ones in 198 grey.
                if (g.world.gold>=FreeCost[i]) {
                    g.view.setColor(g.view.rgb(198,198,198));
                } else {
                    g.view.setColor(g.view.rgb(128,128,128));
                }
                g.view.drawTextCentered(screenCanvas,townOpt[3][i],110,(i*18+80+3)*2);
            }

            if( images[5] != null ) { g.view.drawSprite(screenCanvas, images[5], 10, 10 ); }

            // ---- 绘制确认对话框 ----
            g.ui.drawDarkPanel(screenCanvas,180, 200, 120, 72,128,119,255,5,33,163);
            g.view.setColor(g.view.rgb(255,255,255));
            g.view.drawRectOutline(screenCanvas,180, 200, 120, 72);

            // 当前选项高亮背景
            g.view.setColor(g.view.argb(100,187,187,255));
            // The dialog highlight sits at (cursor*18+101)*2: 202 for 确认 and 238 for 取消, just
            // above the text at 206 and 242.
            g.view.fillRect(screenCanvas,180,(townMenuCursor*18+21+80)*2,120,34);

            g.view.setColor(g.view.rgb(255,255,255));
            g.view.drawTextLeft(screenCanvas," 确认", 210, 206);
            g.view.drawTextLeft(screenCanvas,"取消", 210, 242);

            // 绘制光标图标
            g.view.drawSprite(screenCanvas,g.hud.cursors[0],150,(townMenuCursor*18+21+80)*2);

            // 确定键结束选择
            if( g.buttonKind == 0 && g.buttonIndex == 1 ) {
                // The confirm input is tested after drawing, so the loop ends with the cursor as
                // it stands and the last drawn frame is never presented.
                break;
            }
            // buttonHeldFrames only serves as a first-pass flag here: the first frame is drawn but
            // not presented, and later frames are presented and paced.
            if( buttonHeldFrames==-1) buttonHeldFrames=1;
            else{ g.present(); g.assets.limitFrameRate(20); }
        }
        g.inMenu = false;

        // When g.state leaves 3 the loop also ends, and the cursor is returned as it stood.
        return townMenuCursor ;
    }

    /**
     * 运行确认对话框
     * <p>
     * 在半透明遮罩上显示消息和"确认/取消"选项，返回选择结果。
     * </p>
     *
     * @param images 图片资源数组
     * @param buffer 缓冲区Image
     * @param message 要显示的消息文本
     * @return 0=确认, 1=取消, -1=按取消键返回
     */
    int runYesNoDialog(SpriteImage[] images, SpriteImage buffer, String message ) {
        Canvas screenCanvas = new Canvas(g.screen.bitmap);
        // ---- 准备对话框背景 ----
        SpriteImage buf2 = g.assets.createBitmapHolder(g.screenWidth,g.screenHeight);
        // buf2 holds a capture of the current screen darkened by a black fill with alpha 128; each
        // pass starts by drawing it, so the caller's last frame shows behind the box.
        Canvas bcv2 = new Canvas( buf2.bitmap );
        g.hud.captureScreen( buf2 );
        g.view.setColor(g.view.argb(128,0,0,0));
        // The fill rectangle is shifted by the view origin and spans the full screen size.
        g.view.fillRect(bcv2,-g.view.originX,-g.view.originY,g.screenWidth,g.screenHeight);
        // 按消息文本计算面板高度
        int textLen = g.hud.measureTextHeight( message, message.length() ) + 20;
        // 确定键状态：-1=等待松开, 1=已松开, 2=已按下
        int buttonHeldFrames=-1;
        // The cursor starts on 确认 (0).
        int townMenuCursor=0;
        while (true) {
            g.pollInput();

            // A state change and the cancel input both return -1.
            if( g.state != 3 ) { townMenuCursor = -1; break; }
            if( g.buttonKind == 0 && g.buttonIndex == 2 ) {
                townMenuCursor = -1;
                break;
            }

            // 光标移动
            if( g.axisY > 0 ) townMenuCursor=1;
            if( g.axisY < 0 ) townMenuCursor=0;

            // ---- 绘制确认框 ----
            g.view.setColor(g.view.rgb(0,0,0));
            g.view.drawSpriteAt(screenCanvas,buf2,0,0);
            // 位置：x=120, y=10, 尺寸240x自适应高度
            g.ui.drawDarkPanel(screenCanvas,120, 10, 240, textLen,128,119,255,5,33,163);
            g.view.setColor(g.view.rgb(255,255,255));
            // The message is drawn wrapped to width 240 at y 20; the panel behind it is
            // measureTextHeight + 20 pixels tall.
            g.hud.drawTextBlock(screenCanvas,message, message.length(),240, 20);
            // 位置：x=180, y=200, 尺寸120x72
            g.ui.drawDarkPanel(screenCanvas,180, 200, 120, 72,128,119,255,5,33,163);
            g.view.setColor(g.view.rgb(255,255,255));
            g.view.drawRectOutline(screenCanvas,180, 200, 120, 72);

            // 当前选项高亮背景
            g.view.setColor(g.view.argb(100,187,187,255));
            // The highlight uses the same (cursor*18+101)*2 rows as the inn dialog: 202 for 确认,
            // 238 for 取消.
            g.view.fillRect(screenCanvas,180,(townMenuCursor*18+21+80)*2,120,34);

            g.view.setColor(g.view.rgb(255,255,255));
            g.view.drawTextLeft(screenCanvas," 确认", 210, 206);
            g.view.drawTextLeft(screenCanvas,"取消", 210, 242);

            // 绘制光标图标
            g.view.drawSprite(screenCanvas,g.hud.cursors[0],150,(townMenuCursor*18+21+80)*2);

            // ---- 退出条件：确定键按下后松开 ----
            if( buttonHeldFrames == 2 && g.buttonKind == 0 && g.buttonIndex == 0 ) break;
            // A three-step latch: -1 waits until no button is held, 1 waits for buttonIndex 1, and
            // 2 waits for the release and then ends the loop. The press that opened the dialog
            // therefore cannot answer it, and a choice counts only once its own press is released.
            if( buttonHeldFrames == 1 && g.buttonKind == 0 && g.buttonIndex == 1 ) buttonHeldFrames=2;
            if( buttonHeldFrames == -1 && g.buttonKind == 0 && g.buttonIndex == 0 ) buttonHeldFrames=1;
            g.present();
            g.assets.limitFrameRate(20);
        }
        // 清理缓冲区
        g.assets.recycleBitmap(buf2);
        // inMenu is cleared on return; runQuestBoard sets it again at the top of each pass.
        g.inMenu = false;
        // Returns 0 for 确认, 1 for 取消, or -1 after cancel or a state change.
        return townMenuCursor ;
    }

    /**
     * 运行教会捐献界面
     * <p>
     * 选择队员并支付捐献金:
     * - 招魂: 复活 HP 为 0 的队员
     * - 解毒: 解除队员的异常状态（费用减半）
     * </p>
     *
     * @param images 图片资源数组
     * @param buffer 缓冲区Image，用于绘制背景
     * @param pHolder 画笔持有者
     * @param type 捐献类型 (0=招魂/1=解毒)
     */
    void runChurchDonation(SpriteImage[] images, SpriteImage buffer, PaintHolder pHolder, int type ) {
        Canvas screenCanvas = new Canvas(g.screen.bitmap);
        int buttonHeldFrames=0;      // 按键持续按住的帧数计数
        String[][] townOpt = {{"外出",""},{"委托列表","外出",""},{"买","卖","外出",""},{"高级店","普通店","马概","外出",""},{"神谕","招魂","解毒","外出",""}};
        // Only townOpt[4] is read, with roomNum[4] = 4 rows: 神谕, 招魂, 解毒, 外出.
        int[] roomNum = {1,2,3,4,4};

        // 按前三名队员的平均等级计算费用
        int _avgLv = ( g.world.party[0].level + g.world.party[1].level + g.world.party[2].level ) / 3;
        // The fee is the integer mean level of party slots 0 to 2, squared, times 5: levels 4, 5
        // and 7 give 16 / 3 = 5, so 招魂 costs 125G and 解毒 costs 125 / 2 = 62G.
        int _fee = _avgLv * _avgLv * 5;
        int townMenuCursor=0;
        // sDown keeps the first drawn frame from being presented.
        int sDown=-1;
        while (true) {
            g.pollInput();

            // Cancel or a state change ends the screen without any charge.
            if( g.state != 3 || g.buttonKind == 0 && g.buttonIndex == 2 ) break;
            // ---- 按键重复帧计数 ----
            if( g.axisX == g.prevAxisX && g.axisX != 0 ) buttonHeldFrames++;
            else if( g.axisY == g.prevAxisY && g.axisY != 0 ) buttonHeldFrames++;
            else buttonHeldFrames = 0;
            // The counter grows while either axis is held at the same non-zero value and is capped
            // at 20; only vertical moves use it, repeating above 10.
            if( buttonHeldFrames > 20 )  buttonHeldFrames = 20;
            if( g.axisY > 0 && ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  ) townMenuCursor++;

            if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  )townMenuCursor--;
            // 越界时循环
            if (townMenuCursor >= ( g.world.partySize ) ) {
                // The cursor picks a party member and wraps over partySize: with 3 members, down
                // from 2 gives 0 and up from 0 gives 2.
                townMenuCursor = 0;
            }
            if (townMenuCursor < 0 ) {
                townMenuCursor = ( g.world.partySize ) - 1;
            }

            // ---- 界面绘制 ----
            g.view.setColor(g.view.rgb(0,0,0)); g.view.fillRect(screenCanvas,0,0,480,480);
            // The background comes from the caller's snapshot on every pass.
            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
            g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, 4 );

            // ---- 绘制顶部费用面板 ----
            g.ui.drawDarkPanel(screenCanvas,150, 10, 300, 40,128,119,255,5,33,163);
            g.view.setColor(g.view.rgb(255,255,255));
            if( type == 0 ) {
                g.view.drawTextCentered(screenCanvas,_fee+"G必须捐出",300,16);
            } else {
                // The cure price shown is half the fee, rounded down by integer division.
                g.view.drawTextCentered(screenCanvas,_fee/2+"G必须捐出",300,16);
            }
            // ---- 绘制选项面板（左侧） ----
            g.ui.drawDarkPanel(screenCanvas,30, 160, 160, roomNum[4]*18*2,128,119,255,5,33,163);

            for( int i=0; i<roomNum[4]; i++ ) {
                // 当前功能高亮
                if( (type+1) == i ) {
                    // Row type+1 is highlighted: type 0 marks 招魂 (row 1) and type 1 marks 解毒 (row
                    // 2).
                    g.view.setColor(g.view.argb(60,187,187,255));
                    g.view.fillRect(screenCanvas,32,(i*18+80+1)*2,160,32);
                }
                g.view.setColor(g.view.rgb(198,198,198));
                g.view.drawTextCentered(screenCanvas,townOpt[4][i],110,(i*18+80+3)*2);
            }

            // ---- 绘制NPC头像 ----
            if( images[6] != null ) {
                g.view.drawSprite(screenCanvas, images[6], 10, 10 );
            }

            // ---- 绘制队员列表（右侧） ----
            g.ui.drawDarkPanel(screenCanvas,350, 200, 120, (g.world.partySize)*18*2,128,119,255,5,33,163);

            g.view.setColor(g.view.rgb(255,255,255));
            // The member list panel is partySize times 36 pixels tall at x 350, outlined in white.
            g.view.drawRectOutline(screenCanvas,350, 200, 120, (g.world.partySize)*18*2);

            // 队员光标高亮背景
            g.view.setColor(g.view.argb(100,187,187,255));
            // The member highlight is at (cursor*18+101)*2; names sit at (i*18+103)*2, so member 1
            // is drawn at 242.
            g.view.fillRect(screenCanvas,352,(townMenuCursor*18+21+80)*2,120,34);
            g.view.setColor(g.view.rgb(255,255,255));
            if( type == 0 ) {
                // 可招魂（HP<=0）的队员为白色，其余为灰色
                for( int i=0; i<(g.world.partySize); i++ ) {
                    // For 招魂, members with hp 0 or below are drawn white and the rest grey.
                    if( g.world.party[i].hp <= 0 ) g.view.setColor(g.view.rgb(255,255,255));
                    else g.view.setColor(g.view.rgb(128,128,128));
                    g.view.drawTextLeft(screenCanvas,g.world.party[i].name, 360, (20+i*18+3+80)*2);
                }
            } else if( type == 1 ) {
                // 有异常状态的队员为白色，其余为灰色
                for( int i=0; i<(g.world.partySize); i++ ) {
                    // For 解毒, any non-zero poisoned value marks the member white.
                    if(  g.world.party[i].poisoned!=0 ) g.view.setColor(g.view.rgb(255,255,255));
                    else g.view.setColor(g.view.rgb(128,128,128));
                    g.view.drawTextLeft(screenCanvas,g.world.party[i].name, 360, (20+i*18+3+80)*2);
                }
            }

            // 绘制队员光标
            g.view.drawSprite(screenCanvas,g.hud.cursors[0],312,(townMenuCursor*18+21+80)*2);
            // On the confirm input the selected member is checked; if gold is short or the member
            // does not qualify, continue skips the present and keeps the screen open.
            if( g.buttonKind == 0 && g.buttonIndex == 1 ) {
                if( type == 0 ) {
                    // 招魂
                    if( g.world.gold < _fee ) continue;
                    if( g.world.party[townMenuCursor].hp > 0 ) continue;
                    // Gold is taken first, the effect call runs twice, and hp is set to maxHp.
                    g.world.gold -= _fee;
                    g.battleManager.playEffect(screenCanvas,-5, 0, 0 );
                    g.battleManager.playEffect(screenCanvas,-5, 0, 0 );
                    g.world.party[townMenuCursor].hp = g.world.party[townMenuCursor].maxHp;
                }
                // A type 0 visit ends here after a successful revival, so one visit performs at
                // most one service; type 1 goes on to the cure checks.
                if( type != 1 ) break;
                // 解毒
                if( g.world.gold < _fee/2 ) continue;
                if( g.world.party[townMenuCursor].poisoned == 0 ) continue;
                // A cure costs _fee/2, clears poisoned to 0 and ends the screen.
                g.world.gold -= _fee/2;
                g.battleManager.playEffect(screenCanvas,-5, 0, 0 );
                g.battleManager.playEffect(screenCanvas,-5, 0, 0 );
                g.world.party[townMenuCursor].poisoned = 0;
                break;
            }
            // The first drawn frame is not presented; later ones are presented and paced.
            if( sDown==-1 ) sDown=1;
            else { g.present();  g.assets.limitFrameRate(20); }
        }
        g.inMenu = false;
    }

    /**
     * 运行杂货屋购买菜单
     * <p>
     * 两级菜单结构:
     * 第一级: 武器/防具/饰品/道具
     * 第二级: 武器、防具按职业细分
     * 选定后进入商品列表。
     * </p>
     *
     * @param images 图片资源数组
     * @param buffer 缓冲区Image，用于绘制背景
     * @param pHolder 画笔持有者
     * @param action 左侧菜单中高亮的选项索引
     */
    void runGeneralStore(SpriteImage[] images, SpriteImage buffer, PaintHolder pHolder, int action ) {
        Canvas screenCanvas = new Canvas(g.screen.bitmap);
        // ---- 商店选项配置 ----
        String[][] townOpt = {{"外出",""},{"委托列表","外出",""},{"买","卖","装备","外出",""},{"高级店","普通店","马概","外出",""},{"招魂","解毒","外出",""}};
        // Only townOpt[2] is drawn, with roomNum[2] = 4 rows.
        int[] roomNum = {1,2,4,4,3};

        // The loop below draws only the first four labels; the trailing empty string is not drawn.
        String[] shopItemCat=    {"武器","防具","饰品","道具",""};
        // Weapon subcategories; three rows are drawn.
        String[] symbolCat = {"战士用","僧侣用","魔法使用","",""};
        // Armor subcategories; four rows are drawn.
        String[] symbolCat0=    {"战士用铠","战士用盾","僧侣用","魔法使用","",""};

        int sDown=-1;
        int buttonHeldFrames=0;      // 按键持续按住的帧数计数
        // At level 0 townMenuCursor0 moves over the four categories; at level 1 townMenuCursor1
        // moves over the weapon or armor subcategory list.
        int _menuLevel=0;              // 菜单层级：0=分类, 1=职业细分
        int townMenuCursor1 = 0;
        int townMenuCursor0 = 0;
        while (true) {

            g.pollInput();
            // Here the counter counts frames with any vertical input, capped at 15; repeat moves
            // start above 10.
            if (g.axisY != 0) {
                buttonHeldFrames += 1;
                if (buttonHeldFrames > 15) buttonHeldFrames = 15;
            } else {
                buttonHeldFrames = 0;
            }
            // ---- 双层级光标移动 ----
            // 分类光标(_menuLevel==0时可移动)
            if (_menuLevel == 0) {
                if( g.axisY > 0 && ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 ) ) townMenuCursor0++;
                if( g.axisY < 0 && ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 ) ) townMenuCursor0--;
                // The category cursor wraps over 0 to 3.
                if (townMenuCursor0 < 0 ) { townMenuCursor0 = 3; }
                if (townMenuCursor0 > 3 ) { townMenuCursor0 = 0; }
            }

            // 细分光标(_menuLevel==1时可移动)
            if (_menuLevel == 1) {
                if( g.axisY > 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  )townMenuCursor1++;
                if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  ) townMenuCursor1--;
                // Weapons have 3 subrows (0 to 2) and armor 4 (0 to 3). townMenuCursor1 is not
                // reset when the level changes, so reopening a list resumes on the last subrow if
                // it is still in range.
                if (townMenuCursor0 == 0) {
                    if (townMenuCursor1 < 0 ) townMenuCursor1 = 2;
                    if (townMenuCursor1 > 2 ) townMenuCursor1 = 0;
                } else {
                    if (townMenuCursor1 < 0 ) townMenuCursor1 = 3;
                    if (townMenuCursor1 > 3 ) townMenuCursor1 = 0;
                }
            }
            // The state check comes after cursor movement but before any input is acted on.
            if( g.state != 3 ) break;          // 场景被外部修改
            // ---- 取消键：返回上一级或退出 ----
            if( g.buttonKind == 0 && g.buttonIndex == 2 ) {
                // Cancel at level 0 leaves the store; at level 1 it returns to the categories.
                if (_menuLevel == 0) break;
                else _menuLevel--;
            }

            // ---- 确定键处理 ----
            if(g.buttonKind == 0 && g.buttonIndex == 1) {
                if( _menuLevel == 0) {
                    // Categories 2 (饰品) and 3 (道具) open runItemTrade directly with categories 7
                    // and 8; 武器 and 防具 go to level 1.
                    if ((townMenuCursor0 > 1)) {
                        // 饰品/道具直接进入商品列表
                        runItemTrade(images,buffer,pHolder,townMenuCursor0 - 1 + 6 );
                    } else {
                        // 武器/防具进入职业细分
                        _menuLevel++;
                    }
                } else {
                    if( townMenuCursor0 == 0 ) {
                        // Weapon subrow k opens trade category k, so 0 to 2.
                        runItemTrade(images,buffer,pHolder,townMenuCursor0 * 3 + townMenuCursor1 );
                    } else {
                        // 防具细分项到商品分类的映射
                        int[] _map = {0, 3, 1, 2};
                        // Armor subrows map through _map plus 3: 战士用铠 to 3, 战士用盾 to 6, 僧侣用 to 4,
                        // 魔法使用 to 5. Trade categories are therefore 0 to 2 weapons, 3 to 6 armor,
                        // 7 and 8 the direct ones.
                        runItemTrade(images,buffer,pHolder,_map[townMenuCursor1] + townMenuCursor0 * 3 );
                    }
                }
            }

            g.view.clipToCanvas(screenCanvas);
            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
            // Each pass redraws the caller's snapshot and the status panel in mode 2.
            g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, 2 );
            // ---- 绘制左侧选项面板 ----
            g.ui.drawDarkPanel(screenCanvas,30, 160, 160, roomNum[2]*18*2,128,119,255,5,33,163);
            for( int i=0; i<roomNum[2]; i++ ) {
                // The row given by action gets the dim highlight; the caller passes 0, marking 买.
                if( action == i ) {
                    g.view.setColor(g.view.argb(60,187,187,255));
                    g.view.fillRect(screenCanvas,32,(i*18+80+1)*2,160,32);
                }
                g.view.setColor(g.view.rgb(198,198,198));
                g.view.drawTextCentered(screenCanvas,townOpt[2][i],110,(i*18+80+3)*2);
            }

            // ---- 绘制NPC头像 ----
            if( images[4] != null ) { g.view.drawSprite(screenCanvas, images[4], 10, 10 ); }
            // ---- 绘制分类面板 ----
            g.ui.drawDarkPanel(screenCanvas,200, 160, 120, 144,128,119,255,5,33,163);

            // The category highlight is brighter (alpha 100) while level 0 is active and dimmer
            // (60) at level 1.
            if( _menuLevel == 0 ) g.view.setColor(g.view.argb(100,187,187,255));
            else g.view.setColor(g.view.argb(60,187,187,255));

            // 分类光标背景
            g.view.fillRect(screenCanvas,200,(townMenuCursor0*18+80+2)*2,120,28);
            // Category text is white at level 0 and grey at level 1.
            if( _menuLevel == 0 ) g.view.setColor(g.view.rgb(255,255,255));
            else g.view.setColor(g.view.rgb(198,198,198));
            for( int i=0; i<4; i++ ) {
                g.view.drawTextCentered(screenCanvas,shopItemCat[i],260,(i*18+80+2)*2);
            }
            // 分类光标图标
            if( _menuLevel == 0 )            g.view.drawSprite(screenCanvas,g.hud.cursors[0],160,(townMenuCursor0*18+80+2)*2);
            // The subcategory panel is 110 tall for weapons and 140 for armor.
            if( _menuLevel == 1 ) {

                // ---- 职业细分面板 ----
                if (townMenuCursor0 == 0) {
                    g.ui.drawDarkPanel(screenCanvas,340, 160, 120, 110,128,119,255,5,33,163);
                    g.view.setColor(g.view.argb(100,187,187,255));
                    g.view.fillRect(screenCanvas,340,(townMenuCursor1*18+80+2)*2,120,28);
                    g.view.setColor(g.view.rgb(255,255,255));
                    for( int i=0; i<3; i++ ) {
                        g.view.drawTextCentered(screenCanvas,symbolCat[i],400,(i*18+80+2)*2);
                    }

                } else {

                    g.ui.drawDarkPanel(screenCanvas,340, 160, 120, 140,128,119,255,5,33,163);
                    g.view.setColor(g.view.argb(100,187,187,255));
                    g.view.fillRect(screenCanvas,340,(townMenuCursor1*18+80+2)*2,120,28);
                    g.view.setColor(g.view.rgb(255,255,255));
                    for( int i=0; i<4; i++ ) {
                        g.view.drawTextCentered(screenCanvas,symbolCat0[i],400,(i*18+80+2)*2);
                    }

                }
                // 细分光标图标
                g.view.drawSprite(screenCanvas,g.hud.cursors[0],300,(townMenuCursor1*18+80+2)*2);
            }
            // 绘制标题"杂货屋"
            g.view.setColor(g.view.rgb(255,255,255));
            g.view.drawTextCentered(screenCanvas,"杂货屋",74,330);

            // The first drawn frame is not presented; later ones are presented and paced.
            if( sDown==-1 ) sDown=1;
            else { g.present();  g.assets.limitFrameRate(20); }
        }
        g.inMenu = false;
    }

    /**
     * 运行道具买卖界面
     * <p>
     * - 购买: 列出分类内的商品，扣除金币
     * - 出售: 列出背包中的道具，按六成价格卖出
     * </p>
     *
     * @param images 图片资源数组
     * @param buffer 缓冲区Image，用于绘制背景
     * @param pHolder 画笔持有者
     * @param category 商品分类(0-8=购买对应分类, 9=出售背包道具)
     */
    void runItemTrade(SpriteImage[] images, SpriteImage buffer, PaintHolder pHolder, int category ) {
        Canvas screenCanvas = new Canvas(g.screen.bitmap);
        int itemCount=0;                       // 列表中的道具数
        // At most 250 entries; the sell scan covers ids 0 to 249, so it cannot exceed that.
        int[] catItemIndices = new int[250];   // 列表中的道具索引
        // Sort keys run parallel to catItemIndices and are only read by the sort.
        int[] catItemSortKeys = new int[250];  // 排序用的键值
        String[][] townOpt = {{"外出",""},{"委托列表","外出",""},{"买","卖","装备","外出",""},{"高级店","普通店","马概","外出",""},{"招魂","解毒","外出",""}};
        int[] roomNum = {1,2,4,4,3};

        // ---- 构建道具列表 ----
        if( category <= 8 ) {
            // 遍历当前分类范围内的所有道具 ID
            for( int i=g.categoryStart[category]; i<g.categoryStart[category+1]; i++ ) {
                // 跳过名称为空或无价格的道具
                if( g.itemTemplates[i].name.length() > 0 && g.itemTemplates[i].price > 0 ) {
                    // A buy list holds the ids from categoryStart[category] up to but not
                    // including categoryStart[category+1] that have a non-empty name and a
                    // positive price; if categoryStart[7] were 100 and categoryStart[8] 120, ids
                    // 100 to 119 would be checked.
                    catItemIndices[itemCount] = i; catItemSortKeys[itemCount] = g.itemTemplates[i].itemCode; itemCount++;
                }
            }
        } else {
            // 出售：列出背包中持有的道具
            itemCount = 0;
            for( int i=0; i<250; i++ ) {
                // The sell list holds ids whose bag count is 1 to 127 and whose price is positive.
                if( 1 <= g.world.itemCounts[i] && g.world.itemCounts[i] < 128 && g.itemTemplates[i].price > 0 ) {
                    catItemIndices[itemCount] = i; catItemSortKeys[itemCount] = g.itemTemplates[i].itemCode; itemCount++;
                }
            }
        }

        // ---- 按键值升序排列（冒泡排序） ----
        for( int i=0; i<itemCount; i++ ) {
            // Bubble sort by itemCode ascending, swapping ids and keys together: keys 30, 10, 20
            // become 10, 30, 20 after the first pass and 10, 20, 30 after the second.
            for( int j=itemCount-1; j>i; j-- ) {
                if( catItemSortKeys[j] < catItemSortKeys[j-1] ) {
                    int _tid = catItemIndices[j-1]; catItemIndices[j-1] = catItemIndices[j]; catItemIndices[j] = _tid;
                    int _tp = catItemSortKeys[j-1]; catItemSortKeys[j-1] = catItemSortKeys[j]; catItemSortKeys[j] = _tp;
                }
            }
        }

        // sDown keeps the first drawn frame from being presented.
        int sDown=-1;              // 首帧标志
        int _inputReady=0;             // 1=接受输入（首帧之后）
        // itemMenuScroll is the list index of the top visible row and itemMenuCursor0 the row
        // within the six visible ones; the selected entry is scroll + cursor.
        int itemMenuScroll=0;      // 道具列表滚动偏移
        int buttonHeldFrames=0;    // 按键持续按住的帧数计数
        int itemMenuCursor0=0;     // 列表内部光标

        while (true) {
            g.pollInput();
            // Cancel or a state change returns at once with inMenu cleared.
            if( g.state != 3 || g.buttonKind == 0 && g.buttonIndex == 2 ) {
                g.inMenu = false;
                return;
            }
            // ---- 按键重复帧计数 ----
            if( g.axisY != 0 ) {
                buttonHeldFrames++;
                if( buttonHeldFrames > 15 ) buttonHeldFrames = 15;
            } else {
                buttonHeldFrames = 0;
            }

            // _inputReady stays 0 until a frame has been presented. It goes back to 0 after each
            // purchase or sale, so one press never trades twice.
            if( _inputReady == 1 ) {
                if(category <= 8) {
                    // ---- 购买 ----
                    int _localIdx = 0;
                    // i runs from -scroll while _localIdx runs from 0, so _localIdx equals i +
                    // scroll and the test itemMenuCursor0 == i picks entry scroll + cursor: with
                    // scroll 3 and cursor 2, i is 2 when _localIdx is 5.
                    for( int i=-itemMenuScroll; _localIdx<itemCount && i<7; i++, _localIdx++ ) {
                        // Buying needs price no greater than gold, fewer than 99 in the bag, the
                        // confirm input, and 0 from the dialog; each confirmed purchase adds
                        // exactly one item.
                        if( itemMenuCursor0 == i && g.itemTemplates[catItemIndices[_localIdx]].price <= g.world.gold
                                && g.world.itemCounts[catItemIndices[_localIdx]] < 99
                                && g.buttonKind == 0 && g.buttonIndex == 1
                                && runYesNoDialog(images,buffer, "购入多少?" ) == 0 ) {
                            g.world.gold -= g.itemTemplates[catItemIndices[_localIdx]].price;
                            g.world.itemCounts[catItemIndices[_localIdx]]++;
                            _inputReady = 0;
                        }
                    }
                    // ---- 光标移动（方向键） ----
                    if( g.axisY > 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  )itemMenuCursor0++;
                    if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  ) itemMenuCursor0--;
                    // 越过末尾时回到开头
                    if( g.axisY > 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )
                            && itemMenuScroll >= itemCount - 6 && itemMenuCursor0 >= itemCount -1 - itemMenuScroll + 1 ) {
                        // Wrap to the top: with 10 items at scroll 4 and cursor 5 (item 9), a down
                        // step makes the cursor 6, and 6 >= 10 - 4 resets both to 0.
                        itemMenuScroll      = 0;
                        itemMenuCursor0       = 0;
                    }
                    // 越过开头时跳到末尾
                    if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )
                            && itemMenuScroll <= 0 && itemMenuCursor0 < 0 ) {
                        // Wrap to the bottom: with 10 items scroll becomes 4 and cursor 5, the
                        // last item. With 3 items scroll becomes -3 and cursor 5; the clamps below
                        // bring them to cursor 2 and scroll 0, still the last item.
                        itemMenuScroll      = itemCount - 6;
                        itemMenuCursor0       = itemCount -1 - itemMenuScroll;
                    }
                    // 滚动边界校正
                    if( itemMenuCursor0 > itemCount -1 ) itemMenuCursor0 = itemCount -1;
                    // Cursor 6 becomes scroll+1 with cursor 5, and cursor -1 becomes scroll-1 with
                    // cursor 0. Scroll is then clamped to count-6 before 0, so a list shorter than
                    // six ends at scroll 0 through the last check.
                    if (itemMenuCursor0 >= 6 ) { itemMenuScroll++; itemMenuCursor0 -= 1; }
                    if (itemMenuCursor0 < 0 ) { itemMenuScroll -= 1; itemMenuCursor0 = itemMenuCursor0 + 1; }
                    if (itemMenuScroll < 0 ) itemMenuScroll = 0;
                    if (itemMenuScroll > itemCount - 6 ) itemMenuScroll = itemCount - 6;
                    if( itemMenuScroll < 0 ) {
                        itemMenuScroll      = 0;
                    }
                } else if( itemCount > 0 ) {
                    // ---- 出售 ----
                    int _items = catItemIndices[itemMenuScroll + itemMenuCursor0];
                    // The itemCount > 0 guard above keeps this index inside the list; a sale needs
                    // a bag count of 1 to 99, the confirm input and 0 from the dialog.
                    if( g.world.itemCounts[_items] > 0 && g.world.itemCounts[_items] <= 99
                            && g.buttonKind == 0 && g.buttonIndex == 1
                            && runYesNoDialog(images,buffer, "卖出多少?" ) == 0 ) {
                        // The sale price is 60% of the price, truncated: price 25 gives 15 and
                        // price 7 gives 4. Gold is then capped at 99999999.
                        g.world.gold += (int)( g.itemTemplates[_items].price * 0.6f );
                        if( g.world.gold > 99999999 )  g.world.gold = 99999999;
                        g.world.itemCounts[_items]--;
                        // 数量为0时从列表中移除
                        if( g.world.itemCounts[_items] <= 0 ) {
                            // When the last unit is sold its id is removed by shifting later ids
                            // down; the sort keys are not shifted because nothing reads them after
                            // sorting.
                            for( int _k=itemMenuScroll+itemMenuCursor0; _k<itemCount-1; _k++ ) {
                                catItemIndices[_k] = catItemIndices[_k+1];
                            }
                            itemCount--;
                            // 卖掉列表最后一项时校正滚动和光标
                            if( itemMenuScroll + itemMenuCursor0 == itemCount && --itemMenuScroll < 0 ) {
                                // Example: 3 items at scroll 0 and cursor 2, selling the last:
                                // count becomes 2, 0+2 equals 2, scroll drops to -1, so the cursor
                                // moves to 1 and scroll returns to 0. With 8 items at scroll 2 and
                                // cursor 5, count becomes 7, scroll becomes 1 and the cursor stays
                                // 5, again on the new last item.
                                itemMenuCursor0--;
                                if( itemMenuCursor0 < 0 ) itemMenuCursor0 = 0;
                                itemMenuScroll = 0;
                            }
                        }
                        _inputReady = 0;
                    }
                    // ---- 光标方向键处理 ----
                    if( g.axisY > 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  ) itemMenuCursor0++;
                    if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  ) itemMenuCursor0--;
                    // 越过末尾时回到开头
                    if( g.axisY > 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )
                            && itemMenuScroll >= itemCount - 6 && itemMenuCursor0 >= itemCount -1 - itemMenuScroll + 1 ) {
                        itemMenuScroll      = 0;
                        itemMenuCursor0       = 0;
                    }
                    // 越过开头时跳到末尾
                    if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )
                            && itemMenuScroll <= 0 && itemMenuCursor0 < 0 ) {
                        itemMenuScroll      = itemCount - 6;
                        itemMenuCursor0       = itemCount -1 - itemMenuScroll;
                    }
                    // Selling uses the same wrap and clamp rules as buying.
                    if( itemMenuCursor0 > itemCount -1 ) itemMenuCursor0 = itemCount -1;
                    // 光标超出可见范围时滚动列表
                    if( itemMenuCursor0 >= 6 ) { itemMenuScroll++; itemMenuCursor0-=1; }
                    if( itemMenuCursor0 < 0 ) { itemMenuScroll--; itemMenuCursor0++; }
                    if( itemMenuScroll > itemCount - 6 ) itemMenuScroll = itemCount - 6;
                    if( itemMenuScroll < 0 ) {
                        itemMenuScroll = 0;
                    }
                }
            }
            // ---- 重绘背景 ----
            g.view.clipToCanvas(screenCanvas);
            // The caller's snapshot is redrawn as the background on every pass.
            g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
            // ---- 绘制左侧菜单 ----
            g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, 2 );
            g.ui.drawDarkPanel(screenCanvas,30, 160, 160, roomNum[2]*18*2,128,119,255,5,33,163);
            for( int i=0; i<roomNum[2]; i++ ) {
                // 购买时高亮"买"，出售时高亮"卖"
                if( category <= 8 && i == 0 || category > 8 && i == 1 ) {
                    // 买 is highlighted in buy mode and 卖 in sell mode.
                    g.view.setColor(g.view.argb(60,187,187,255));
                    g.view.fillRect(screenCanvas,32,(i*18+80+1)*2,160,32);
                }
                g.view.setColor(g.view.rgb(198,198,198));
                g.view.drawTextCentered(screenCanvas,townOpt[2][i],110,(i*18+80+3)*2);
            }

            if( images[4] != null )  g.view.drawSprite(screenCanvas, images[4], 10, 10 );

            // ---- 中间道具列表 ----
            if( category <= 8 ) {
                g.view.setColor(g.view.rgb(5,33,163));
                g.ui.drawDarkPanel(screenCanvas,180, 30, 290, 240,128,119,255,5,33,163);
                // The clip confines list drawing to the panel, so rows past its bottom are cut
                // off.
                g.view.clipArea(screenCanvas,180, 30, 290, 240);
                if( itemCount > 0 ) {
                    g.view.setColor(g.view.argb(100,187,187,255));
                    // The highlight is at (cursor*18+16)*2 and is only drawn when the list is not
                    // empty.
                    g.view.fillRect(screenCanvas,182,(itemMenuCursor0*18+15+1)*2,290,32);
                }

                int _iIdx = 0;
                for( int i=itemMenuScroll; i<itemCount; i++ ) {
                    // Up to 19 rows (_iIdx 0 to 18) are drawn from the scroll position onward; the
                    // clip hides those below the panel.
                    if( i >= 0 && catItemIndices[i] >= 0 && _iIdx >= 0 && _iIdx <= 18 ) {
                        // 白色=可买，灰色=金币不足
                        if( g.itemTemplates[catItemIndices[i]].price <= g.world.gold ) {
                            // Affordable items are white and the rest 198 grey; row y is
                            // (_iIdx*18+20)*2, so the first visible row is drawn at 40.
                            g.view.setColor(g.view.rgb(255,255,255));
                        } else {
                            g.view.setColor(g.view.rgb(198,198,198));
                        }
                        // 绘制商品名称和价格
                        g.ui.drawLabelValue(screenCanvas,g.itemTemplates[catItemIndices[i]].name, g.itemTemplates[catItemIndices[i]].price+"G", 190, (_iIdx*18+15+5)*2, 270 );
                        _iIdx++;
                    }
                }
                g.view.clipToCanvas(screenCanvas);
                // The clip is reset first so the cursor sprite at x 152, left of the panel, is not
                // cut off.
                g.view.drawSprite(screenCanvas,g.hud.cursors[0],152,(itemMenuCursor0*18+15+1)*2);
            } else {
                g.view.setColor(g.view.rgb(5,33,163));
                g.ui.drawDarkPanel(screenCanvas,180, 30, 290, 240,128,119,255,5,33,163);
                g.view.clipArea(screenCanvas,180, 30, 290, 240);

                if( itemCount > 0 ) {
                    g.view.setColor(g.view.argb(100,187,187,255));
                    g.view.fillRect(screenCanvas,182,(itemMenuCursor0*18+15+1)*2,290,32);
                }

                // ---- 出售价为原价的六成 ----
                int _iIdx = 0;
                for( int i=itemMenuScroll; i<itemCount; i++ ) {
                    if( i >= 0 && catItemIndices[i] >= 0 && _iIdx >= 0 && _iIdx <= 18 ) {
                        g.view.setColor(g.view.rgb(255,255,255));
                        // Sell rows are all white and show 60% of the price, truncated as in the
                        // sale.
                        g.ui.drawLabelValue(screenCanvas,g.itemTemplates[catItemIndices[i]].name, (int)( g.itemTemplates[catItemIndices[i]].price * 0.6f )+"G",190, (_iIdx*18+15+5)*2, 270 );
                        _iIdx++;
                    }
                }
                g.view.clipToCanvas(screenCanvas);
                g.view.drawSprite(screenCanvas,g.hud.cursors[0],152,(itemMenuCursor0*18+15+1)*2);
            }

            g.ui.drawPartyStatus(screenCanvas,images[0], pHolder, g.world.party, g.world.partySize, -1 );
            // ---- 选中道具的详情 ----
            int _items=itemMenuScroll+itemMenuCursor0;
            g.ui.drawDarkPanel(screenCanvas,150, 322, 312, 156,128,119,255,5,33,163);
            g.ui.drawDarkPanel(screenCanvas,0, 416, 144, 60,128,119,255,5,33,163);
            // Details are drawn only when scroll + cursor lies inside the list.
            if( _items >= 0 && itemCount > 0 && _items < itemCount ) {
                g.view.selectPaint(0);
                // The detail text is drawn 2 units smaller than the current text size.
                g.view.paintHolder.paint.setTextSize(g.view.paintHolder.paint.getTextSize() - 2.0F);
                g.view.drawTextLeft(screenCanvas,g.itemTemplates[catItemIndices[_items]].name, 154, 330);
                // 统计前三名队员装备中的数量
                int _equipped = 0;
                // Equipped copies are counted over the four equipment slots of party members 0 to
                // 2.
                for( int i=0; i<3; i++ ) {
                    for( int j=0; j<4; j++ ) {
                        if( g.world.party[i].equipment[j] == catItemIndices[_items] ) {
                            _equipped++;
                        }
                    }
                }
                // Items of category 2 do not show the 装备中 line; 所有数 always adds equipped copies to
                // the bag count.
                if( g.itemTemplates[catItemIndices[_items]].category != 2 ) {
                    g.view.drawTextLeft(screenCanvas,"装备中 "+_equipped+"个", 6, 420);
                }
                g.view.drawTextLeft(screenCanvas,"所有数 "+(_equipped+g.world.itemCounts[catItemIndices[_items]])+"个", 6, 450);
                // Only category 0 shows the four stat lines.
                if( g.itemTemplates[catItemIndices[_items]].category == 0 ) {
                    g.view.drawTextLeft(screenCanvas,"  攻击力 "+g.itemTemplates[catItemIndices[_items]].attackPower, 154, 360);
                    g.view.drawTextLeft(screenCanvas,"  防御力 "+g.itemTemplates[catItemIndices[_items]].defensePower, 154, 390);
                    g.view.drawTextLeft(screenCanvas,"  魔力　 "+g.itemTemplates[catItemIndices[_items]].weaponRank, 154, 420);
                    g.view.drawTextLeft(screenCanvas,"  速度 "+g.itemTemplates[catItemIndices[_items]].statBonus, 154, 450);
                }
                g.view.selectPaint(0);
            }

            g.ui.drawDarkPanel(screenCanvas,316, 322, 160, 156,128,119,255,5,33,163);
            g.view.setColor(g.view.rgb(255,255,255));
            // 确保道具索引有效
            if( itemCount > 0 && _items < itemCount ) {
                // The icon is drawn from the selected item's description field.
                int _tempIdx = itemMenuScroll+itemMenuCursor0;
                if ( _tempIdx >= 0 ) {
                    // 绘制选中道具的图标
                    g.ui.drawIcon(screenCanvas,g.itemTemplates[catItemIndices[_tempIdx]].description, 326, 322);
                }
            }
            g.view.setColor(g.view.rgb(255,255,255));
            g.view.setColor(g.view.rgb(255,255,255));
            g.view.drawTextCentered(screenCanvas,"杂货屋",74,330);
            // The first pass is drawn but not presented; from the second pass on, _inputReady is
            // set to 1 right before each present.
            if( sDown == -1 ) sDown = 1;
            else { _inputReady = 1; g.present(); g.assets.limitFrameRate(20); }
        }
    }


    /**
     * 运行委托板界面
     * <p>
     * - 显示当前可接的委托列表、说明和报酬
     * - 接受委托，或放弃已接受的委托改接新委托
     * - 报告已达成的委托并领取报酬
     * </p>
     *
     * @param images 图片资源数组
     * @param buffer 缓冲区Image，用于绘制背景
     * @param pHolder 画笔持有者
     * @param optionIndex -1=报告已达成的委托, 0=委托列表, 其他=只查看已接受的委托
     */
    void runQuestBoard(SpriteImage[] images, SpriteImage buffer, PaintHolder pHolder, int optionIndex ) {
        // startScene records the state on entry; the list loop ends as soon as it changes.
        int startScene = g.state;
        Canvas screenCanvas = new Canvas(g.screen.bitmap);
        int _acceptedQuest = -1;     // 已接受委托的索引
        int _finishedQuest = -1;    // 已达成委托的索引
        // guild.png is drawn translucent over the info panel when a finished quest exists, and is
        // recycled on every exit path.
        SpriteImage spriteQua = g.assets.loadDrawable("guild.png");
        String[][] townOpt = {{"外出",""},{"委托列表","外出",""},{"买","卖","外出",""},{"高级店","普通店","马概","外出",""},{"招魂","解毒","外出",""}};
        int[] roomNum = {1,2,3,4,3};
        // Nine parallel columns of 200 slots, filled in file field order: qLv, iTb, qName,
        // qContent, qItemNo, qFlag, iRwgn, iRwPi, qExtraItem.
        String[] qName = new String[200];
        String[] qContent = new String[200];
        int[] qLv = new int[200];
        int[] qItemNo = new int[200];
        int[] qFlag = new int[200];
        int[] iRwgn= new int[200];
        int[] iRwPi= new int[200];
        int[] qExtraItem= new int[200];
        int[] iTb= new int[200];
        int _questCount = loadGuildQuests(qLv,iTb,qName,qContent,qItemNo,qFlag,iRwgn,iRwPi,qExtraItem);
        // Quests whose flag is above 50 or whose qLv exceeds moveStep + 1 are dropped before
        // anything is shown, so quests set to 110 or 120 below never reappear.
        _questCount = removeFinishedQuests(qLv,iTb,qName,qContent,qItemNo,qFlag,iRwgn,iRwPi,qExtraItem,g.hud.flags,_questCount);
        // 查找进行中的委托（状态 1~49）
        int _bIdx = 0;
        // The first quest with a flag from 1 to 49 is the accepted one; if its flag is 2 or more
        // it is also the finished one.
        for(;_bIdx<_questCount ;_bIdx++) {
            if (1<= g.hud.flags[qFlag[_bIdx]]) {
                if (g.hud.flags[qFlag[_bIdx]] < 50) {
                    break;
                }
            }
        }
        if(_bIdx!=_questCount) {
            _acceptedQuest = _bIdx;
            // 状态 2 以上表示已达成
            if(2 <= g.hud.flags[qFlag[_bIdx]]) {
                _finishedQuest = _bIdx;
            }
        }
        // In view mode (optionIndex above 0) the cursor starts on the accepted quest, or at -1
        // when there is none, which the scroll code below turns into cursor 0 at scroll 0.
        int townMenuCursor = optionIndex > 0 ? _acceptedQuest : 0;
        // optionIndex -1 skips the list loop and only runs the report branch.
        if(optionIndex!=-1) {

            int buttonHeldFrames=0;
            int townMenuScroll=0;
            int sDown=-1;
            while (true) {
                g.inMenu = true;
                g.pollInput();
                if( g.axisY == g.prevAxisY ) {
                    buttonHeldFrames++;
                } else {
                    buttonHeldFrames = 0;
                }
                if( buttonHeldFrames > 20 ) buttonHeldFrames = 20;

                if( g.state != startScene) { break; }
                // buttonKind 2 with buttonIndex 0 closes the board, but only after all buttons are
                // released.
                if( g.buttonKind == 2 && g.buttonIndex == 0 ) {
                    // 等待按键松开后离开
                    while (true) {
                        g.pollInput();
                        if( g.buttonKind == 0 && g.buttonIndex == 0 ) {
                            g.inMenu = false;
                            g.assets.recycleBitmap(spriteQua);
                            return;
                        }
                        g.assets.limitFrameRate(20);
                    }
                }

                // Only list mode moves the cursor; view mode closes on buttonKind 1 with
                // buttonIndex 0 after release.
                if( optionIndex == 0 ) {
                    if( g.axisY > 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  )townMenuCursor++;
                    if( g.axisY < 0 &&  ( g.axisY != g.prevAxisY || buttonHeldFrames > 10 )  )townMenuCursor--;
                } else if( g.buttonKind == 1 && g.buttonIndex == 0 ) {
                    // 查看模式：等待按键松开后离开
                    while (true) {
                        g.pollInput();
                        if( g.buttonKind == 0 && g.buttonIndex == 0 ) {
                            g.inMenu = false;
                            g.assets.recycleBitmap(spriteQua);
                            return;
                        }
                        g.assets.limitFrameRate(20);
                    }
                }
                // ---- 列表滚动，一屏显示5项 ----
                if( townMenuCursor >= _questCount ) townMenuCursor--;
                // There is no wrap here: moving past the last quest undoes the step, so with 3
                // quests a cursor of 3 goes back to 2. Five rows are visible, and cursor 5 scrolls
                // the list down by one.
                if (townMenuCursor >= 5 ) { townMenuScroll += 1; townMenuCursor -= 1; }
                if (townMenuCursor < 0 ) { townMenuScroll -= 1; townMenuCursor = townMenuCursor + 1; }
                // Scroll is clamped to count-5 before 0, so a list of five or fewer stays at
                // scroll 0.
                if( townMenuScroll > _questCount - 5 ) {
                    townMenuScroll = _questCount-5;
                }
                if (townMenuScroll < 0) {
                    townMenuScroll = 0;
                }
                if( optionIndex == 0 && _questCount > 0 && g.buttonKind == 0 && g.buttonIndex == 1 ) {
                    // With no accepted quest, a 0 from the dialog sets the quest item count to
                    // exactly 1, sets the quest flag to 1 and the flag at iTb to 0, and closes the
                    // board.
                    if( _acceptedQuest < 0 ) {
                        if(runYesNoDialog(images,buffer, "要接受这个委托吗?" ) == 0 ) {
                            int _bb = townMenuCursor+townMenuScroll;
                            // 发放委托物品
                            if( qItemNo[_bb] >= 0 ) {
                                g.world.itemCounts[qItemNo[_bb]]=1;
                            }
                            g.hud.flags[qFlag[_bb]] = 1;
                            g.hud.flags[iTb[_bb]] = 0;
                            break;
                        }
                    } else if( _acceptedQuest != townMenuCursor+townMenuScroll
                            && runYesNoDialog(images, buffer, "放弃已经接受\r\n的委托就可以\r\n接受新的委托，\r\n确定吗?")== 0 ) {
                        // 放弃已接受的委托
                        g.hud.flags[qFlag[_acceptedQuest]] = 110;
                        // Choosing a different quest while one is accepted asks to abandon it; on
                        // 0 the old flag becomes 110, so the next load filters it out, and the new
                        // quest is accepted as above. Choosing the already accepted quest does
                        // nothing.
                        int _bb = townMenuCursor+townMenuScroll;
                        if( qItemNo[_bb] >= 0 ) {
                            g.world.itemCounts[qItemNo[_bb]]=1;
                        }
                        g.hud.flags[qFlag[_bb]] = 1;
                        g.hud.flags[iTb[_bb]] = 0;
                        break;
                    }
                }
                g.view.clipToCanvas(screenCanvas);
                g.view.drawSpriteAt(screenCanvas, buffer, 0, 0 );
                if( images[3] != null ) { g.view.drawSprite(screenCanvas, images[3], 10, 10 ); }
                // ---- 绘制左侧菜单 ----
                if( optionIndex == 0 ) {
                    g.ui.drawDarkPanel(screenCanvas,30, 160, 160, roomNum[1]*18*2,128,119,255,5,33,163);
                    for( int i=0; i<roomNum[1]; i++ ) {
                        if( i == 0 ) {
                            g.view.setColor(g.view.argb(60,187,187,255));
                            g.view.fillRect(screenCanvas,32,(i*18+80+1)*2,160,32);
                        }
                        g.view.setColor(g.view.rgb(198,198,198));
                        g.view.drawTextCentered(screenCanvas,townOpt[1][i],110,(i*18+80+3)*2);
                    }

                }
                if( optionIndex == 0 ) {
                    // ---- 绘制委托列表面板 ----
                    g.ui.drawDarkPanel(screenCanvas,200, 20, 270, 200,128,119,255,5,33,163);
                    g.view.clipArea(screenCanvas,200, 20, 270, 200);
                    if( _questCount > 0 ) {
                        g.view.setColor(g.view.argb(100,187,187,255));
                        // The highlight is at (cursor*18+11)*2 inside the clipped list panel.
                        g.view.fillRect(screenCanvas,202,(townMenuCursor*18+10+1)*2,270,32);
                        int _row=-townMenuScroll;
                        // _row is the visible row. It runs from -scroll, so only rows 0 and
                        // up are drawn, and the clip area hides rows past the panel.
                        for( int i=0; i<_questCount;i++ ) {
                            // _row counts from -scroll, so the first scroll quests get negative
                            // rows and are skipped.
                            if( _row >= 0 && _row < _questCount ) {
                                // Any positive flag draws the name as grey text with a white
                                // outline made from four copies shifted by 2 pixels; others draw
                                // plain white.
                                if(  g.hud.flags[qFlag[i]] >0) {
                                    // 已接受的委托：灰字白边
                                    g.view.setColor(g.view.rgb(255,255,255));
                                    g.view.drawTextLeft(screenCanvas,qName[i], 212, (_row*18+15)*2);
                                    g.view.drawTextLeft(screenCanvas,qName[i], 208, (_row*18+15)*2);
                                    g.view.drawTextLeft(screenCanvas,qName[i], 210, (_row*18+14)*2);
                                    g.view.drawTextLeft(screenCanvas,qName[i], 210, (_row*18+16)*2);
                                    g.view.setColor(g.view.rgb(128,128,128));
                                    g.view.drawTextLeft(screenCanvas,qName[i], 210, (_row*18+15)*2);
                                } else{
                                    g.view.setColor(g.view.rgb(255,255,255));
                                    g.view.drawTextLeft(screenCanvas,qName[i], 210, (_row*18+15)*2);
                                }
                            }
                            _row++;
                        }
                    }
                    g.view.clipToCanvas(screenCanvas);
                    g.view.drawSprite(screenCanvas,g.hud.cursors[0],172,(townMenuCursor*18+10+1)*2);
                }

                // ---- 绘制下方信息面板 ----
                g.ui.drawDarkPanel(screenCanvas,2, 282, 476, 194,128,119,255,5,33,163);
                if( _finishedQuest >= 0 ) {
                    // The stamp is drawn at (102,302) with alpha 200 while a finished quest
                    // exists.
                    g.view.drawSpriteAlpha(screenCanvas, spriteQua, 102, 302, 200 );
                }
                // Details come from entry scroll + cursor; in view mode with no accepted quest
                // they are replaced by the message below.
                if( ( optionIndex == 0 || _acceptedQuest >= 0 ) && _questCount > 0 ) {

                    // ---- 绘制委托说明 ----
                    g.hud.drawWrappedText(screenCanvas,qContent[townMenuCursor+townMenuScroll], 999999, 10, 254 );

                    // ---- 绘制委托物品信息 ----
                    if( qItemNo[townMenuCursor+townMenuScroll] >= 0 ) {
                        // A negative item id shows 无 instead of an item name.
                        g.hud.drawWrappedText(screenCanvas,"委托物品 "+g.itemTemplates[qItemNo[townMenuCursor+townMenuScroll]].name, 999999,10, 388 );
                    } else {
                        g.hud.drawWrappedText(screenCanvas,"任务物品 无", 999999,10, 388 );
                    }
                    // ---- 绘制报酬金 ----
                    if( 0 <= iRwgn[townMenuCursor+townMenuScroll] ) {
                        // Here a reward of 0 is shown as 0G; the report below shows and pays only
                        // positive amounts.
                        g.hud.drawWrappedText(screenCanvas,"报酬金 "+iRwgn[townMenuCursor+townMenuScroll]+"G", 999999,10, 424 );
                    } else{
                        g.hud.drawWrappedText(screenCanvas,"报酬金 无", 999999,10, 424 );
                    }
                    // ---- 绘制报酬品 ----
                    if( 0 <= iRwPi[townMenuCursor+townMenuScroll] ) {
                        // The reward item name is read from itemTemplates at the id in iRwPi; a
                        // negative id shows 无.
                        g.hud.drawWrappedText(screenCanvas,"报酬品 "+ g.itemTemplates[iRwPi[townMenuCursor+townMenuScroll]].name, 999999, 240,424 );
                    } else{
                        g.hud.drawWrappedText(screenCanvas,"报酬品 无", 999999, 240,424 );
                    }
                }
                if( optionIndex != 0 && _acceptedQuest < 0 ) {
                    g.hud.drawWrappedText(screenCanvas, "现在可以接受委托了", 999999, 24, 372 );
                }
                // The first pass is drawn but not presented.
                if( sDown==-1 ) { sDown=1; continue; }
                g.present();
                g.assets.limitFrameRate(20);
            }
            g.inMenu = false;
        } else{

            // ---- 报告已达成的委托 ----
            if( _questCount > 0 && _finishedQuest >= 0 ) {
                // The report runs only for a finished quest; its message lists the quest name, any
                // positive gold and the reward item name.
                g.assets.limitFrameRate(20);
                g.hud.fadeOutScreen(0);
                String _evt = "\r\n[WT2]\r\n\r\n委托\r\n"+qName[_finishedQuest]+"\r\n委托达成了。\r\n\r\n这是这回的报酬。\r\n　\r\n";

                // Only a positive reward amount is shown and added.
                if( 0 < iRwgn[_finishedQuest] ) _evt += iRwgn[_finishedQuest]+"Ｇ\r\n";

                if( 0 <= iRwPi[_finishedQuest] ) _evt += g.itemTemplates[iRwPi[_finishedQuest]].name+"\r\n";

                _evt += "\r\n\r\n[END]\r\n\r\n\r\n\r\n";
                g.dialog.showText(screenCanvas,_evt);
                // ---- 发放报酬并标记完成（状态码120） ----
                if(2 <= g.hud.flags[qFlag[_finishedQuest]] && g.hud.flags[qFlag[_finishedQuest]] < 50) {
                    // The flag is checked again before paying: the quest item and extra item
                    // counts drop by one where their ids are not negative, and the flag becomes
                    // 120.
                    if( qItemNo[_finishedQuest] >= 0 ) --g.world.itemCounts[qItemNo[_finishedQuest]];
                    if( qExtraItem[_finishedQuest] >= 0 ) --g.world.itemCounts[qExtraItem[_finishedQuest]];
                    g.hud.flags[qFlag[_finishedQuest]] = 120;

                    // Gold is added only when positive and then capped at 99999999; the reward
                    // item count rises by one.
                    if( 0 < iRwgn[_finishedQuest] ) g.world.gold += iRwgn[_finishedQuest];
                    if( g.world.gold > 99999999 ) g.world.gold = 99999999;
                    // 报酬品加入背包
                    if( iRwPi[_finishedQuest] >= 0 ) ++g.world.itemCounts[iRwPi[_finishedQuest]];
                    // The flag at iTb is also set to 120.
                    g.hud.flags[iTb[_finishedQuest]] = 120;
                }
                g.hud.fadeInScreen(0);
            }
        }
        // guild.png is released on both the list path and the report path.
        g.assets.recycleBitmap(spriteQua);
    }


}
