/*
 * Builds the options screen's widget tree when run. A black ScrollView holding a vertical,
 * centered LinearLayout is laid over the activity, then filled with four check boxes and their
 * descriptions, a notice, a button whose label and enabled state follow slotFilled[0], and an OK
 * button. Each check box gets a listener that writes its state into screen.options, and both
 * buttons get listeners that tear the views down. run creates and attaches views, so it must
 * execute on the activity's UI thread. label, infoText and button are reused, so they end up
 * holding only the last widget of each kind.
 */
package com.telrozo.dungeondive;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

class OptionsMenuBuilder implements Runnable{
    /**
     * Shared screen state that this builder fills and that every listener reaches through its
     * owner field.
     */
    final OptionsScreen screen;

    OptionsMenuBuilder(OptionsScreen menu){
        super();
        this.screen=menu;
    }

    public void run(){
        this.screen.scrollView = new ScrollView( this.screen.game.activity );
        this.screen.scrollView.setBackgroundColor( Color.argb( 255 , 0 , 0 , 0 ) );
        this.screen.container = new LinearLayout( this.screen.game.activity );
        this.screen.container.setBackgroundColor(Color.argb(255, 0, 0, 0));
        this.screen.container.setOrientation(LinearLayout.VERTICAL);
        this.screen.container.setGravity(Gravity.CENTER_HORIZONTAL);

        this.screen.scrollView.addView(this.screen.container);
        // FILL_PARENT in both directions covers the whole activity, and addContentView adds the
        // menu on top of the existing content instead of replacing it.
        this.screen.game.activity.addContentView(this.screen.scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        this.screen.label = new TextView( this.screen.game.activity );
        this.screen.label.setText("\r\n选项");
        this.screen.label.setTextSize(20);
        this.screen.label.setTextColor(Color.rgb(255, 255, 255));
        this.screen.label.setGravity(Gravity.LEFT);
        this.screen.container.addView(this.screen.label);

        // Title and description pairs: entry 2*i labels check box i and 2*i+1 explains it, so for
        // i=2 entries 4 and 5 are used. The loop needs all 8 entries.
        String[] options = new String[] {
            "对话速度显示最快" ,
            "已见过的对话直接快进。",
            "不显示广告" ,
            "不显示广告。",
            "使用横画面玩" ,
            "可以使用横画面进行游戏。\r\n" + "设置使用横画面进行游戏必须重启程序。",
            "经验值黄金获得量为3倍",
            "击倒敌人时获得的黄金和经验值是一般情况下的3倍。"
        };
        // checkBoxes needs at least 4 slots and options at least 11, because options[10] is read
        // inside the loop.
        for ( int i = 0 ; i < 4 ; i++ ){
            // A separator goes before box 0 and before box 1, and box 1 also gets a section
            // heading, so boxes 1 to 3 sit under that heading.
            if ( i == 0 || i == 1 ){
                this.screen.label = new TextView( this.screen.game.activity );
                this.screen.label.setText( "＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿" );
                this.screen.label.setTextSize( 14 );
                this.screen.label.setTextColor( Color.rgb(255, 255, 255) );
                this.screen.label.setGravity( Gravity.LEFT );
                this.screen.container.addView( this.screen.label );
            }

            if ( i == 1 ){
                this.screen.label = new TextView( this.screen.game.activity );
                this.screen.label.setText("购买");
                this.screen.label.setTextSize( 20 );
                this.screen.label.setTextColor( Color.rgb( 255, 255, 255 ) );
                this.screen.label.setGravity( Gravity.LEFT );
                this.screen.container.addView( this.screen.label );
            }

            this.screen.checkBoxes[i] = new CheckBox( this.screen.game.activity );
            this.screen.checkBoxes[i].setText( options[i * 2] );
            this.screen.checkBoxes[i].setTextColor( Color.rgb( 255, 255, 255 ) );
            // Box 0 always shows its stored value, and boxes 1 to 3 do so only when options[10] is
            // nonzero. Otherwise they are drawn unchecked and disabled, while options[1..3] keep
            // their stored values. Example: options[0]=1, options[1]=1, options[10]=0 gives box 0
            // checked and box 1 unchecked and locked.
            if ( i == 0 || this.screen.options[10] != 0 ){
                if ( this.screen.options[i] == 0 ){
                    this.screen.checkBoxes[i].setChecked( false );
                }

                else {
                    this.screen.checkBoxes[i].setChecked( true );
                }
            }
            else{
                this.screen.checkBoxes[i].setChecked( false );
                this.screen.checkBoxes[i].setEnabled( false );
            }

            this.screen.container.addView( this.screen.checkBoxes[i] );
            this.screen.label = new TextView( this.screen.game.activity );
                this.screen.label.setText(options[i * 2 + 1] + "\r\n");
                this.screen.label.setTextSize( 14 );
                this.screen.label.setTextColor( Color.rgb( 255, 255, 255 ) );
                this.screen.label.setGravity( Gravity.LEFT );
                this.screen.container.addView( this.screen.label );
            }

        // Listeners are attached after the loop, so all four boxes exist; the second and third
        // listeners also change each other's box.
        this.screen.checkBoxes[0].setOnClickListener( new FirstToggleListener( this ) );

        this.screen.checkBoxes[1].setOnClickListener( new SecondToggleListener( this ) );

        this.screen.checkBoxes[2].setOnClickListener( new ThirdToggleListener( this ) );

        this.screen.checkBoxes[3].setOnClickListener(new FourthToggleListener(this));

        // A blank text view sized by its text acts as a vertical spacer, and the same pattern
        // repeats between the buttons.
        this.screen.infoText = new TextView(this.screen.game.activity);
        this.screen.infoText.setText("　");
        this.screen.infoText.setTextSize(24);
        this.screen.infoText.setTextColor(Color.rgb(255, 255, 255));

        this.screen.infoText.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        this.screen.container.addView(this.screen.infoText);

        this.screen.infoText = new TextView(this.screen.game.activity);
        this.screen.infoText.setText("本游戏是收费游戏，请点击购买");
        this.screen.infoText.setTextSize(14);
        this.screen.infoText.setTextColor(Color.rgb(255, 255, 255));

        this.screen.infoText.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        this.screen.container.addView(this.screen.infoText);

        this.screen.button = new Button(this.screen.game.activity);
        // The listener below is attached in both cases. When slotFilled[0] is already true the
        // button is disabled, so clicks reach BuyClickListener only while it was false at build
        // time.
        if (this.screen.game.settings.slotFilled[0] == false)
            this.screen.button.setText("购买此游戏");

        else {
            this.screen.button.setText("游戏已购入");
            this.screen.button.setEnabled(false);
        }

        this.screen.button.setTextSize(24);
        this.screen.button.setOnClickListener(new BuyClickListener( this ));
        this.screen.button.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        this.screen.container.addView(this.screen.button);

        this.screen.infoText = new TextView(this.screen.game.activity);
        this.screen.infoText.setText("　");
        this.screen.infoText.setTextSize(16);
        this.screen.infoText.setTextColor(Color.rgb(255, 255, 255));

        this.screen.infoText.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        this.screen.container.addView(this.screen.infoText);

        // Reassigning screen.button leaves the first button reachable only through the layout.
        this.screen.button = new Button(this.screen.game.activity);
        this.screen.button.setText("ＯＫ");
        this.screen.button.setTextSize(24);
        this.screen.button.setOnClickListener( new CloseClickListener( this ));
        this.screen.button.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT ,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        this.screen.container.addView(this.screen.button);

        this.screen.infoText = new TextView(this.screen.game.activity);
        this.screen.infoText.setText("　");
        this.screen.infoText.setTextSize(16);
        this.screen.infoText.setTextColor(Color.rgb(255, 255, 255));

        this.screen.infoText.setLayoutParams(new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT ,android.view.ViewGroup.LayoutParams.WRAP_CONTENT ));
        this.screen.container.addView(this.screen.infoText);
    }

}
