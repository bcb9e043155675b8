/*
 * Keeps a ten-row best-score table in a save slot, draws it as a touch screen, and exchanges it
 * with a ranking server. Scores rank lowest first. insertRank places a new score, and loadRanking
 * and saveRanking convert between arrays and the fixed-width text in slot0. runRankingScreen shows
 * the table with its buttons. Sending runs from runRankingScreen through generateId and
 * syncRanking, which posts a 25-character record, downloads the server table, shows it by calling
 * runRankingScreen again in a view-only mode, and then puts the local slots back. showEnding plays
 * the scrolling ending, and openUrlByIndex opens one of the fixed pages in another activity.
 */
package com.telrozo.dungeondive;

import android.graphics.Canvas;

public class RankingScreen {
	GameActivity game;
    /**
     * baseUrl, rankUrl, exUrl and hintUrl are the pages openUrlByIndex can open; dataUrl is the
     * base of every request in generateId and syncRanking.
     */
    String baseUrl="http://studio.example/sp/";
    String rankUrl="http://studio.example/sp/app/dungeondive_rank.php";
    String exUrl="http://studio.example/sp/app/dungeondive_ex.php";
    String hintUrl="http://studio.example/sp/app/dungeondive_hint/";
    String dataUrl="http://studio.example/sp/app/dungeondive/";

    /**
     * Set by openUrlByIndex and read later by UrlOpener.run, so it holds the last page chosen.
     */
    String currentUrl="";

    /**
     * Holds the activity that supplies the canvas, painter, input, save slots, dialogs and HTTP
     * calls used by every method here.
     */
    RankingScreen(GameActivity g)
    {
        game=g;
        // A host without the game's server points this at a stand-in of it.
        dataUrl=System.getProperty("ranking.dataUrl",dataUrl);
    }

    /**
     * Integer power by repeated multiplication: x of 0 gives 1, and power(10,8), the largest
     * drawScore asks for, gives 100000000.
     */
    int power(int n, int x)
    {
        int i;
        int r=1;
        for(i=0;i<x;i++){
            r=r*n;
        }
        return r;
    }

    /**
     * Runs the ranking screen until the player leaves and returns the row of a newly entered
     * score. mode 1 first inserts hiscore. demo 1 only fetches the network table and returns 0.
     * demo 0 is the local view with two buttons, and the values 2 and 3 passed from syncRanking
     * give a view with one centred button. The result is the new row 0 to 9, 10 when mode 1 found
     * no place, otherwise -1.
     */
    int runRankingScreen(
    		int mode,int hiscore,int demo,int startTimer)
    {
        int prevScreen;
        int i;
        int ret;
        Canvas c;
        // Only slots 3, 4 and 5 are filled.
        SpriteImage b[] = new SpriteImage[10];
        int hi;
        int num=-1;
        int sent;
        int hover=-1;
        int count=0;
        int action=1;
        int started=0;
        int r;
        hi=-1;
        if(demo==1){
            syncRanking(0);
            return 0;
        }
        prevScreen=game.state;
        c=new Canvas(game.screen.bitmap);
        b[3]=game.assets.loadDrawable("scr4.png");
        b[4]=game.assets.loadDrawable("parts.png");
        b[5]=game.assets.loadDrawable("suu.png");
        // Sized 30 so that loadRanking, which fills 11 entries, fits.
        int[] number = new int[30];
        String[] name = new String[30];
        loadRanking(number,name);
        game.pressState=0;
        if(mode==1){
            // insertRank saves the reordered table itself, so it is reloaded here. The blank name
            // then marks the new row until a name is given.
            num=insertRank(hiscore,"");
            loadRanking(number,name);
            // A score no better than the tenth gets row 10, which is not drawn, so no row pulses.
            if(num<0){
                num=10;
                mode=0;
            }
            else{
                name[num]="         ";
                number[num]=hiscore;
                saveRanking(number,name);
            }
        }
        // A new first place sets the sent flag back to 0.
        if(num==0){
            game.saveData.slot1=game.saveData.slot1.substring(0,1)+"0"+game.saveData.slot1.substring(2);
            game.saveData.save();
        }
        // second character of slot1 tells whether the record has been sent
        if(demo==0&&game.saveData.slot1.length()>0){
            sent=Integer.parseInt(game.saveData.slot1.substring(1,2));
        }
        else{
            // Views other than the local one count as sent, which together with a nonzero demo
            // selects the single centred button.
            sent=1;
        }
        // Each pass is one frame: poll input, draw the table and buttons, then act on a released
        // button.
        while(true){
            game.inMenu=true;
            game.setInputMode(-2);
            game.pollInput();
            // Any change of game.state during polling leaves the screen.
            if(game.state!=prevScreen){break;}
            // hover is the button under the finger this frame, 0 for left and 1 for right, both in
            // the strip y 400 to 464. The one-button layout uses x 120 to 360 instead.
            hover=-1;
            if(sent==0||demo==0){
                if(0<game.touchX&&game.touchX<240
                           &&400<game.touchY&&game.touchY<464){
                    hover=0;
                }
                if(demo==0&&240<game.touchX&&game.touchX<480
                           &&400<game.touchY&&game.touchY<464){
                    hover=1;
                }
            }
            else{
                if(120<game.touchX&&game.touchX<360
                           &&400<game.touchY&&game.touchY<464){
                    hover=0;
                }
            }
            game.painter.setColor(game.painter.rgb(0x00,0x00,0x00));
            game.painter.fillRect(c,0,0,480,800);
            game.painter.selectPaint(1);
            if(demo==0){
                game.painter.drawSpriteRegion(c,b[4],155,0,170,25,0,24,170,25);
            }
            else{
                game.painter.drawSpriteRegion(c,b[4],155,0,170,25,0,24,170,25);
            }
            game.painter.selectPaint(0);
            // Row y is i*18+16 in half-scale units, doubled for pixels: row 0 sits at 32 and row 9
            // at 356. drawScore takes the half-scale value and doubles it itself.
            for(i=0;i<10;i++){
                drawText(
                    c,name[i],110,
                    (i*18+65-40-9)*2,
                    game.painter.rgb(0x40,0x40,0x40),
                    game.painter.rgb(0xff,0xff,0xff)
                );
                drawScore(c,b[5],i+1,41,i*18+65-40-9);
                // The first three rows each get their own 25-wide icon from suu.png, at x 245, 270
                // and 295; the rest share the one at 220.
                if(i==0){
                    game.painter.drawSpriteRegion(c,b[5],82,(i*18+65-40-9)*2,25,20,245,0,25,20);
                }
                else if(i==1){
                    game.painter.drawSpriteRegion(c,b[5],82,(i*18+65-40-9)*2,25,20,270,0,25,20);
                }
                else if(i==2){
                    game.painter.drawSpriteRegion(c,b[5],82,(i*18+65-40-9)*2,25,20,295,0,25,20);
                }
                else{
                    game.painter.drawSpriteRegion(c,b[5],82,(i*18+65-40-9)*2,25,20,220,0,25,20);
                }
                // Scores of 9999 or more, including the 999999999 of an empty row, are drawn as
                // 9999.
                if(number[i]<9999){
                    drawScore(
                        c,b[5],
                        number[i],209,
                        i*18+65-40-9
                    );
                }
                else{
                    drawScore(c,b[5],9999,209,i*18+65-40-9);
                }
                // The new row pulses. count swings between -10 and 10 by one per frame, and only
                // its positive half draws a white band, so alpha peaks at 10*255/20 = 127 and the
                // band is off for about half of each cycle.
                if(i==num){
                    count+=action;
                    if(count>10){
                        count=10;
                        action=-1;
                    }
                    else if(count<-10){
                        count=-10;
                        action=1;
                    }
                    if(count>0){
                        game.painter.setColor(game.painter.argbSwapped(
                            0xff,0xff,0xff,count*0xff/20
                        ));
                        game.painter.fillRect(c,0,(i*18+65-40-9-2)*2,480,30);
                    }
                }
            }
            game.painter.selectPaint(-1);
            // Each button has a normal and a pressed frame in scr4.png, 240 pixels apart on x,
            // chosen by hover.
            if(sent==0||demo==0){
                if(hover!=0){
                    game.painter.drawSpriteRegion(
                        c,b[3],0,400,240,64,0,64,240,64
                    );
                }
                else{
                    game.painter.drawSpriteRegion(
                        c,b[3],0,400,240,64,240,64,240,64
                    );
                }
                if(hover!=1){
                    game.painter.drawSpriteRegion(
                        c,b[3],240,400,240,64,0,0,240,64
                    );
                }
                else{
                    game.painter.drawSpriteRegion(
                        c,b[3],240,400,240,64,240,0,240,64
                    );
                }
            }
            else{
                if(hover!=0){
                    game.painter.drawSpriteRegion(
                        c,b[3],120,400,240,64,0,64,240,64
                    );
                }
                else{
                    game.painter.drawSpriteRegion(
                        c,b[3],120,400,240,64,240,64,240,64
                    );
                }
            }
            // The first frame is presented before the fade so that fadeOutScreen reveals the
            // finished picture.
            if(started==0){
                game.needsRedraw=true;
                game.present();
                game.script.fadeOutScreen(0);
                started=1;
            }
            if(started==1){
                // A button fires on release. While touching, hi keeps the previous frame's hover,
                // and when touchX goes negative the last button under the finger is acted on. A
                // release outside every button leaves hi at -1 and does nothing.
                if(game.touchX<0&&hi>=0){
                    // Only the local view's right button opens the menu; any other button leaves
                    // with state 0.
                    if(demo==0&&hi==1){
                        if(game.language==0){
                            String[] sel = new String[3];
                            sel[0]="排名接收";
                            sel[1]="送信";
                            sel[2]="返回";
                            // Choice 0 receives the network table, 1 sends the record, and any
                            // other value goes back.
                            r=game.dialogs.waitChoice(
                                "确认",
                                "",
                                sel,
                                3
                            );
                        }
                        else{
                            String[] sel = new String[3];
                            sel[0]="Top 10";
                            sel[1]="Send rank";
                            sel[2]="back";
                            r=game.dialogs.waitChoice(
                                "confirmation",
                                "",
                                sel,
                                3
                            );
                        }
                        if(r==0){
                            // waitConfirm returning 0 is taken as yes; the language picks which of
                            // the two prompts is shown.
                            if((
                               game.language==0
                               &&game.dialogs.waitConfirm(
                                   "确认",
                                   "确定要接收\r\n网络排名吗？"
                               )==0
                            )||(
                                game.language==1
                                &&game.dialogs.waitConfirm(
                                    "confirmation",
                                    "receive net ranking record?"
                                )==0
                            )){
                                // With mode 0 nothing is posted; the server table is only fetched
                                // and shown.
                                syncRanking(0);
                            }
                            hi=-1;
                            continue;
                        }
                        else if (r==1){
                            ret=0;
                            if(game.language==0){
                                // An id already in slot6 means an earlier upload exists, so the
                                // prompt warns that it will be replaced.
                                if(game.saveData.slot6.length()==0){
                                    ret=game.dialogs.waitConfirm(
                                        "确认",
                                        "确定要发送排名至网络吗？"
                                    );
                                }
                                else{
                                    ret=game.dialogs.waitConfirm(
                                        "确认",
                                        "确定要发送排名至网络吗？\r\n上次发送的记录将会被覆盖。"
                                    );
                                }
                            }
                            else{
                                if(game.saveData.slot6.length()==0){
                                    ret=game.dialogs.waitConfirm(
                                        "confirmation",
                                        "send your 1th record "
                                            +" to net ranking?"
                                    );
                                }
                                else{
                                    ret=game.dialogs.waitConfirm(
                                        "confirmation",
                                        "Do send your 1th record "
                                            +" to net ranking?\r\n"
                                            +"(new record is overwrite old record)"
                                    );
                                }
                            }
                            if(ret==0){
                                // The banner, shown through play, gives way to the name entry.
                                game.adController.hideAd();
                                // The name stored in slot7 is offered as the default.
                                String data = game.optionsScreen.promptName(game.saveData.slot7);
                                game.adController.showAd();
                                // A pending exit request is consumed, and the menu loop resumes
                                // without sending.
                                if(game.exitRequest!=0){
                                    game.exitRequest=0;
                                    hi=-1;
                                    continue;
                                }
                                else{
                                    // Sending goes ahead only if the prompt left the screen state
                                    // unchanged; otherwise the loop ends without uploading.
                                    if(game.state==prevScreen){
                                        game.saveData.slot7=data;
                                        if(game.saveData.slot6.length()==0){
                                            // An id is made once, kept in slot6 and reused by
                                            // later uploads. A failed request returns empty and
                                            // closes the screen with nothing sent.
                                            String n = generateId();
                                            if(n.length()==0){
                                                game.state=0;
                                                break;
                                            }
                                            game.saveData.slot6=""+n;
                                        }
                                        // slot7 and slot6 are set and saved before syncRanking,
                                        // which reads them into the record.
                                        game.saveData.save();
                                        // On success the second character of slot1 becomes 1; the
                                        // screen closes with state 0 either way.
                                        if (syncRanking(1)==1){
                                            game.saveData.slot1=game.saveData.slot1.substring(0,1)+"1"+game.saveData.slot1.substring(2);
                                            game.saveData.save();
                                        }
                                        game.state=0;
                                    }
                                    break;
                                }
                            }
                            else{
                                hi=-1;
                            }
                        }
                        else{
                            hi=-1;
                            continue;
                        }
                    }
                    else{
                        game.state=0;
                        break;
                    }
                }
                else{
                    hi=hover;
                }
            }
            // A continue from a dialog branch skips this redraw for that pass.
            game.drawControls();
            game.present();
            game.assets.limitFrameRate(20L);
        }
        // On leaving, mode 1 writes the table back, with the new row's blank name, and frees the
        // images.
        game.script.fadeInScreen(0);
        if(mode==1){
            saveRanking(number,name);
            game.saveData.save();
        }
        for(i=0;i<10;i++){
            game.assets.recycleBitmap(b[i]);
        }
        return num;
    }

    /**
     * Places hiscore in the saved table when it is strictly lower than the tenth score, lower
     * being better, and returns its row 0 to 9, or -1 otherwise. The score goes into slot 10, and
     * bubble passes move it up while the entry above is larger; num follows it through the swaps.
     * Ties do not swap, so the new score ranks below equal older ones. Example: with rows ending
     * 50, 60 and a score of 55, the score ends at row 9 and 60 moves to slot 10.
     */
    int insertRank(int hiscore, String name)
    {
        int i, j, tmp;
        int num;
        num=-1;
        int[] number = new int[15];
        String[] names = new String[15];
        loadRanking(number, names);
        if(number[9]>hiscore){
            number[10]=hiscore;
            names[10]=name;
            num=10;
            // 100 passes is more than the ten an 11-entry bubble sort needs, so the order is
            // always settled.
            for(i=0;i<100;i++){
                for(j=0;j<10;j++){
                    if(number[j]>number[j+1]){
                        tmp=number[j];
                        number[j]=number[j+1];
                        number[j+1]=tmp;
                        String n = names[j];
                        names[j]=names[j+1];
                        names[j+1]=n;
                        if(num==j+1){num=j;}else if(num==j){num=j+1;}
                    }
                }
            }
            saveRanking(number,names);
            game.saveData.save();
            if(num<10){return num;}
            return -1;
        }
        return -1;
    }

    /**
     * Reads a decimal number from up to 8 characters starting at pos, stopping at the first
     * character that is neither a digit nor '-'. A '-' anywhere in that run makes the result
     * negative. Example: "00042" followed by a newline gives 42, and a non-digit at pos gives 0.
     */
    int parseIntAt(String str,int pos)
    {
	    int reg = 0;
	    int sign = 1;
	    int i,j,k,l;
        l=str.length();
        for(i=pos;i<pos+8&&i<l;i++){
            k = str.charAt(i);
        	j=k;
        	if(j=='-'){
        		sign=-1;
        	}
        	else if (48<=j&&j<=57){
        		reg=reg*10+j-48;
        	}
        	else{
        		break;
        	}
        }
        return reg * sign;
    }

	/**
	 * Asks the server for a counter and builds a 10-digit id, or returns empty when either request
	 * fails. The first five digits are the low five digits of the clock read backwards, and the
	 * last five are the counter mod 100000 read forwards. Example: a clock ending 12345 and a
	 * counter of 42 give "5432100042". syncRanking sends the first 10 characters of this id.
	 */
	String generateId()
	{
		int n = 0;
        String s = "";
        int i, j, k;
        String ret="";
        byte[] b = new byte[13];
        if (game.language == 0) {
        	showMessage("通信中");
        } else {
        	showMessage("communication");
        }
        n = game.http.postBytes(dataUrl + "id.cgi", b, 1);
        if (n == 0) {
            if (game.language == 0) {
            	game.dialogs.waitOk("确认", "通信失败");
            } else {
            	game.dialogs.waitOk("confirmation", "communication is failure");
			}
            ret = "";
        } else {
            byte[] payload = game.http.fetchBytes(dataUrl + "id.txt", 8);
            if (payload != null) {
            	String t = new String(payload);
            	n = parseIntAt(t, 0) % 100000;
            	j = (int)(System.currentTimeMillis() % 100000);
            	// low five digits of the clock, least significant first
            	for (i = 0; i < 5; i++) {
            		// Digit i is j mod 10^(i+1) divided by 10^i, cut to int: for j=12345 and i=1,
            		// 45/10 gives 4.
            		s += "" + ((int)(j % Math.pow(10, i + 1) / Math.pow(10, i)));
            	}
            	// then the five digits of the server counter, most significant first
            	k = 100000;
            	do {
            		// As k runs from 100000 down to 10, this takes the ten-thousands digit first
            		// and the units digit last, always five digits with leading zeros.
            		s += "" + (n % k / (k / 10));
            		k /= 10;
            	} while (k > 1);
            	ret = s;
            } else {
                ret = "";
            }
        }
		return ret;
	}

    /**
     * Index 0 to 3 picks the page; any other index keeps the previous currentUrl. The opener is
     * posted to game.handler with no delay, so the activity is started from that handler.
     */
    void openUrlByIndex(int i)
    {
        if(i==0){currentUrl=baseUrl;}
        else if(i==1){currentUrl=rankUrl;}
        else if(i==2){currentUrl=exUrl;}
        else if(i==3){currentUrl=hintUrl;}
        game.handler.postDelayed(
            new UrlOpener(this),
            0L
        );
    }

    /**
     * Plays the ending. Six enemy images and three rating images fade in and out one after another
     * while the lines of end.txt scroll up. Each flag picks one of three pictures, and a flag
     * outside 0 to 2 leaves its image out. The ending stops 100 frames after the text settles, or
     * on a tap released after the first frame.
     */
    public void showEnding(int hpFlag,int hungerFlag,int vitalFlag)
    {
        Canvas c;
        int i;
        SpriteImage zoom[] = new SpriteImage[50];
        int r;
        int l;
        float tx;
        float pagex;
        int page;
        int pagestart;
        int g;
        float scrollSpeed;
        int fade;
        System.gc();
        c=new Canvas(game.screen.bitmap);
        zoom[1]=game.assets.loadDrawable("enm35.png");
        zoom[2]=game.assets.loadDrawable("enm08.png");
        zoom[3]=game.assets.loadDrawable("enm18.png");
        zoom[4]=game.assets.loadDrawable("enm37.png");
        zoom[5]=game.assets.loadDrawable("enm30.png");
        zoom[6]=game.assets.loadDrawable("enm31.png");
        if(hpFlag==0){zoom[7]=game.assets.loadDrawable("make_c00.png");}
        if(hpFlag==1){zoom[7]=game.assets.loadDrawable("make_c01.png");}
        if(hpFlag==2){zoom[7]=game.assets.loadDrawable("make_c02.png");}
        if(hungerFlag==0){zoom[8]=game.assets.loadDrawable("make_c00.png");}
        if(hungerFlag==1){zoom[8]=game.assets.loadDrawable("make_c01.png");}
        if(hungerFlag==2){zoom[8]=game.assets.loadDrawable("make_c02.png");}
        if(vitalFlag==0){zoom[9]=game.assets.loadDrawable("make_c00.png");}
        if(vitalFlag==1){zoom[9]=game.assets.loadDrawable("make_c01.png");}
        if(vitalFlag==2){zoom[9]=game.assets.loadDrawable("make_c02.png");}
        // end.txt must fit in 10 KB; l is the number of bytes loaded and bounds the line scan.
        byte[] b = new byte[10*1024];
        l=game.assets.loadRawInto("end.txt",b);
        String str;
        try {
        	str = new String(b, 0, b.length, "UTF-8");
        } catch (Exception e5) {
        	str = new String(b);
        }
        System.gc();
        game.painter.selectPaint(0);
        game.painter.setColor(game.painter.rgb(0xff,0xff,0xff));
        game.assets.limitFrameRate(20L);
        g=0;
        // Text starts at 260 half-scale units, the bottom of the 480-pixel area, and moves up by
        // scrollSpeed per frame.
        pagex=2*130.0f;
        tx=0.0f;
        pagestart=0;
        page=0;
        r=0;
        scrollSpeed=0.8f;
        while(true){
            game.pollInput();
            if(r==1&&game.pressState==0&&game.prevPressState==1){
                break;
            }
            game.painter.setColor(game.painter.rgb(0x00,0x00,0x00));
            game.painter.fillRect(c,0,0,240,240);
            game.painter.drawSprite(c,game.background,0,0);
			tx+=1.75f*scrollSpeed;
            // Image i+1 is fully shown at tx = (i+1)*200. Example for i=0: fade is 510 at tx 100,
            // 255 at tx 200 and 0 at tx 300. Values above 255 are mirrored as 510-fade, so the
            // image fades in over 100 units of tx and out over the next 100. tx grows by 1.4 per
            // frame while scrolling.
            for(i=0;i<2*5;i++){
                if(zoom[i+1]!=null){
                    fade=255
                        -(int)(
                            255.0f*(tx/10.0f-(i+1)*10.0f*2.0f)
                            /10.0f
                        );
                    if(0<fade&&fade<=255){
                        game.painter.drawSpriteAlpha(
                            c,zoom[i+1],
                            240-zoom[i+1].getWidth()/2,240-zoom[i+1].getHeight()/2,
                            fade
                        );
                    }
                    else if(255<fade&&fade<=510){
                        game.painter.drawSpriteAlpha(
                            c,zoom[i+1],
                            240-zoom[i+1].getWidth()/2,240-zoom[i+1].getHeight()/2,
                            255-(fade-255)
                        );
                    }
                }
            }
            // Scrolling moves up scrollSpeed per frame; scrollSpeed is 0 once scrolling stops.
            game.painter.clipArea(c,0,0,480,480);
            pagex-=scrollSpeed;
            page=(int)pagex;
            pagestart=0;
            // Lines end with CR LF, and each line moves page down 20 units (40 pixels). Only lines
            // between -20 and 260 are drawn. Each line is drawn four times in dark grey, offset by
            // one pixel, which outlines the white text. After the scan, page is the position just
            // below the last line.
            for(i=0;i<l-1;i++){
                if(str.charAt(i)=='\r'&&str.charAt(i+1)=='\n'){
                    if(pagestart!=i&&-20<page&&page<2*130){
                        game.painter.setColor(game.painter.rgb(0x20,0x20,0x20));
                        game.painter.drawTextCentered(c,str.substring(pagestart,i),239,page*2-1);
						game.painter.drawTextCentered(c,str.substring(pagestart,i),241,page*2-1);
						game.painter.drawTextCentered(c,str.substring(pagestart,i),241,page*2+1);
						game.painter.drawTextCentered(c,str.substring(pagestart,i),239,page*2+1);
						game.painter.setColor(game.painter.rgb(0xff,0xff,0xff));
                        game.painter.drawTextCentered(c,str.substring(pagestart,i),240,page*2);
                    }
                    page+=10*2;
                    pagestart=i+2;
                }
            }
            game.painter.clipToCanvas(c);
            // Scrolling stops once that position reaches 140 (280 pixels); g then counts 100
            // frames before the ending closes.
            if(page<=70*2){
                scrollSpeed=0.0f;
                g++;
                if(g>5*10*2){break;}
            }
            game.setInputMode(1);
            // The first frame is presented before fading so the fade shows the finished picture;
            // r=1 also enables the tap exit.
            if(r==0){
                game.inMenu=true;
                game.needsRedraw=true;
                game.present();
                game.script.fadeOutScreen(0);
                r=1;
            }
            game.present();
            game.assets.limitFrameRate(20L);
        }
        for(i=0;i<5*2*3;i++){
            game.assets.recycleBitmap(zoom[i]);
        }
        game.screen.bitmap.eraseColor(0);
        game.script.fadeInScreen(0);
    }

	// draws the number right-aligned so that its last digit ends at ox
	void drawScore(
        Canvas c, SpriteImage buf,long num, int ox, int oy)
    {
        int i, x, digits;
        digits=0;
        // Scans the nine digits from the hundred-millions place down. Counting starts at the first
        // nonzero digit, and the units digit always counts, so 0 has one digit. Example: 305 has 3
        // digits, placed at half-scale x 176, 187 and 198 for ox 209.
        for(i=0;i<1+8;i++){
            if(
                digits!=0
                ||i==8
                ||10*(num/power(10,8-i)%10)!=0
            ){
                digits++;
            }
        }
        x=0;
        for(i=0;i<1+8;i++){
            if(
                x!=0
                ||i==8
                ||10*(num/power(10,8-i)%10)!=0
            ){
                // Each digit is a 20-pixel cell of buf at source x digit*20, placed 11 half-scale
                // units (22 pixels) apart.
                game.painter.drawSpriteRegion(
                    c,buf,
                    (x*11+ox-digits*11)*2,oy*2,
                    20,20,
                    (int)(10*(num/power(10,8-i)%10))*2,0,
                    20,20
                );
                x++;
            }
        }
    }

	/**
	 * Centres str about screenWidth/2 + x. Subtracting the paint's ascent, which is negative,
	 * makes y below originY the top of the text rather than its baseline.
	 */
	void drawCenteredText(Canvas c,String str,int x,int y,int c1,int c2)
    {
        game.painter.setColor(c2);
        c.drawText(str,
            game.screenWidth/2+x
			-game.painter.paintHolder.paint.measureText(str)/2.0f,
            game.painter.originY+y
            -game.painter.paintHolder.paint.ascent(),
            game.painter.paintHolder.paint
        );
	}

    /**
     * Fills the top 480x480 area with a centred message and presents it at once, so the text stays
     * visible during the requests that follow in generateId and syncRanking.
     */
    void showMessage(String str)
    {
        Canvas c;
        c = new Canvas(game.screen.bitmap);
        game.painter.setColor(game.painter.rgb(0x00,0x00,0x00));
        game.painter.fillRect(c, 0, 0, 480, 480);
        game.painter.selectPaint(0);
        drawCenteredText(c, str, 0, 110,
                          game.painter.rgb(0x40, 0x40, 0x40),
                          game.painter.rgb(0xff, 0xff, 0xff));
        game.present();
        game.assets.limitFrameRate(20L);
    }

	// server records: 6-char name, 9-digit score, 10-char id
	void parseRanking(String str, int number[], String name[])
	{
        int i;
        int l = str.length();
        // Record i spans characters i*25 to i*25+25. A short download fills the missing rows with
        // score 0 and six spaces, and a score that is not a number also becomes 0.
        for (i = 0; i < 10; i++) {
        	if(6+9+i*25<l){
        		try {
        			number[i] = Integer.parseInt(str.substring(6+i*25, 6+9+i*25));
        		} catch (NumberFormatException e) {
        			number[i] = 0;
        		}
        	} else {
        		number[i] = 0;
        	}
        }
        for (i = 0; i < 10; i++) {
            if(6+9+i*25<l){
                name[i]=str.substring(i*25,6+i*25);
            } else {
				name[i] = "      ";
			}
        }
	}
	
	// local records: 6-char name, 9-digit score
	void loadRanking(int number[], String name[])
	{
        int i;
        // Entries are 15 characters each, 11 of them: ten shown rows and a spare slot 10 used for
        // insertion. A missing entry gets 999999999, the worst score, and an empty name. Arrays
        // passed in need at least 11 elements.
        for (i = 0; i < 11; i++) {
            if(6+9+i*(9+6)<game.saveData.slot0.length()){
            	number[i] = Integer.parseInt(
                    game.saveData.slot0.substring(
                        6+i*(9+6), 6+9+i*(9+6)));
            } else {
                number[i] = 999999999;
            }
        }
        for (i = 0; i < 11; i++) {
            if(6+9+i*(9+6)<game.saveData.slot0.length()){
                name[i]=game.saveData.slot0.substring(
                    i*(9+6),
                     6+i*(9+6)
                );
            } else {
				name[i] = "";
			}
        }
	}

    /**
     * Uploads the player's record when mode is nonzero, then downloads the server table and shows
     * it; it returns 1 on success and 0 when a request fails. slot0, slot7 and slot6 are copied
     * first and put back on each of the three exits, so the downloaded table sits in slot0 only
     * while the nested runRankingScreen displays it.
     */
    int syncRanking(int mode)
    {
        byte[] data=null;
        boolean ret;
        int i;
        int l;
        String t;
        byte[] b;
        int ranksize = 9+6;
        int[] rank = new int[ranksize];
        String[] name = new String[ranksize];
        int[] rank2 = new int[ranksize];
        String[] name2 = new String[ranksize];
        String localRank = game.saveData.slot0;
        String user = game.saveData.slot7;
        String userId = game.saveData.slot6;
        // An empty table sends a blank name field and the worst score, 999999999.
        if(localRank.length()<=0){
            localRank="      "
                +"999999999";
        }
        for (i = 0; i < 11; i++) {
            rank2[i] = 0;
        }
        for (i = 0; i < 11; i++) {
            name2[i] = "      ";
        }
        loadRanking(rank,name);
        for (i = 1; i < 11; i++) {
            rank[i] = 0;
        }
        for (i = 1; i < 11; i++) {
            name[i] = "      ";
        }
        b = null;
        if(mode!=0){
            // The record is built to match parseRanking's 25-character layout: the name padded
            // with spaces and cut to 6 characters, the score field of local row 0, and the first
            // 10 characters of the id.
            t=user+"          ";
            data=null;
            try {
                data = t.getBytes("UTF-8");
            } catch (Exception e3) {
                data = t.getBytes();
            }
            try {
                t = new String(data, 0, data.length, "UTF-8");
            } catch (Exception e4) {
                t = new String(data);
            }
            t = t.substring(0,6);
            t = t
                    + ((localRank+("                         "))
                            .substring(6,9+6));
            t = t + userId.substring(0,10);
            data=null;
            try {
            	data = t.getBytes("UTF-8");
            } catch (Exception e3) {
            	data = t.getBytes();
            }
            b=data;
        }
        if(b==null){
            data=null;
        }
        if (data!=null) {
            if(game.language==0){
                showMessage("通信中");
            }
            else{
                showMessage("communication");
            }
            // A failed post ends the sync here without downloading.
            ret = game.http.postBytes(dataUrl + "cgi.cgi", b, b.length) != 0;
            if (!ret) {
                if(game.language==0){
                    game.dialogs.waitOk("确认", "通信失败");
                }
                else{
                    game.dialogs.waitOk("confirmation", "communication is failure");
                }
                game.saveData.slot0=localRank;
                game.saveData.slot7 = user;
                game.saveData.slot6 = userId;
                return 0;
            }
        }
        if(game.language==0){
            showMessage("通信中");
        }
        else{
            showMessage("communication");
        }
        // At most 275 bytes, eleven 25-character records, are fetched; fewer than 4 bytes counts
        // as failure.
        data = game.http.fetchBytes(dataUrl + "data.txt", 275);
        ret = data != null && data.length >= 4;
        if (ret) {
            l = data.length;
            try {
                game.saveData.slot0 = new String(data, 0, l, "UTF-8");
            } catch (Exception e5) {
                game.saveData.slot0 = new String(data, 0, l);
            }
            // The parsed table is written to slot0 in the local 15-character format, because
            // runRankingScreen reads its rows through loadRanking.
            parseRanking(game.saveData.slot0, rank2, name2);
            for (i = 0; i < 11; i++) {
                rank[i] = rank2[i];
            }
            for (i = 0; i < 11; i++) {
                name[i] = name2[i];
            }
            saveRanking(rank, name);
            // demo becomes 2 or 3, the view-only layout with one button; with mode 0 it saves
            // nothing.
            runRankingScreen(0, 0, mode + 2, 0);
            game.saveData.slot0 = localRank;
            game.saveData.slot7 = user;
            game.saveData.slot6 = userId;
            return 1;
        } else {
            if(game.language==0){
                game.dialogs.waitOk("确认", "通信失败");
            }
            else{
                game.dialogs.waitOk("confirmation", "communication is failure");
            }
            game.saveData.slot0 = localRank;
            game.saveData.slot7 = user;
            game.saveData.slot6 = userId;
            return 0;
        }
    }
	    
	/**
	 * Pads the decimal form of n with leading zeros to s characters, and longer values pass
	 * unchanged. Example: padLeft(42,9) gives "000000042".
	 */
	String padLeft(int n,int s)
	{
		String ret= ""+n;
        while (ret.length() < s) {
        	ret = "0" + ret;
        }
        return ret;
	}
	
	void drawText(Canvas c,String str,int x,int y,int col1,int col2)
	{
		game.painter.setColor(col2);
		game.painter.drawTextLeft(c, str, x, y);
	}

	/**
	 * Rebuilds slot0 from 11 entries, 15 characters each: each name padded with spaces or cut to 6
	 * characters, and each score zero-padded to 9 digits. The padded names are written back into
	 * name[], and save is not called here, so callers call it.
	 */
	void saveRanking(int number[], String name[])
	{
        int i;
        String ret;
        int l;
        int count = 11;
        game.saveData.slot0="";
        for (i = 0; i < count; i++) {
            ret = name[i];
            name[i] = "";
            l = ret.length();
            if(l<6){
                if(0<l){name[i]=ret.substring(0,l);}
                for(;l<6;l++){
                    name[i]+=" ";
                }
            }
            else{
                name[i] = ret.substring(0,6);
            }
        }
        for (i = 0; i < count; i++) {
            game.saveData.slot0 += name[i] + padLeft(number[i], 9);
        }
	}

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
