/*
 * Builds the name-entry screen on the handler's thread. A full-screen black vertical overlay is
 * added over the activity content and holds a prompt, the name field, a spacer, the OK button and
 * a second spacer. The views are stored on the OptionsScreen so that DialogHandler and the
 * listeners can tear them down. The key, focus and click listeners are attached here.
 */
package com.telrozo.dungeondive;

import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogBuilder implements Runnable {
	final OptionsScreen os;
	DialogBuilder(OptionsScreen ps) {
		this.os = ps;
	}
	
	@Override
	public void run() {
		os.container = new LinearLayout(os.game.activity);
		os.container.setBackgroundColor(Color.rgb(0, 0, 0));
		os.container.setOrientation(LinearLayout.VERTICAL);
		os.container.setGravity(Gravity.CENTER_HORIZONTAL);
		os.game.activity.addContentView(os.container, 
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		os.label = new TextView(os.game.activity);
		// テキスト設定
		if (os.game.language == 0) {
			// language 0 selects the first prompt text, and any other value selects English.
			os.label.setText("请输入名字" + "\r\n" + "（最多4个字）");
		} else {
			os.label.setText("your name" + "\r\n" + "(max is 4 character)");
		}
		os.label.setTextSize(24);
		os.label.setTextColor(Color.rgb(255, 255, 255));
		os.label.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		os.container.addView(os.label);
		os.nameField = new EditText(os.game.activity);
		// Prefilled with the name passed to promptName.
		os.nameField.setText(os.name, TextView.BufferType.NORMAL);
		os.nameField.setOnKeyListener(new DialogKeyListener(this));
		os.nameField.setOnFocusChangeListener(new DialogFocusListener(this));
		// 入力文字数を6に制限(Filterを設定)
		os.nameField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		os.nameField.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		// The field accepts 6 characters but promptName keeps 4, so a 6-character entry loses its
		// last two.
		os.container.addView(os.nameField);
		// 改行を入れる
		os.infoText = new TextView(os.game.activity);
		// A full-width space gives the spacer a line of height at text size 64.
		os.infoText.setText("　");
		os.infoText.setTextSize(64);
		os.infoText.setTextColor(Color.rgb(255, 255, 255));
		os.infoText.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		os.container.addView(os.infoText);
		os.button = new Button(os.game.activity);
		if (os.game.language == 0) {
			os.button.setText(" 确定 ");
		} else {
			os.button.setText(" ok ");
		}
		os.button.setTextSize(24);
		os.button.setOnClickListener(new DialogConfirmListener(this));
		os.button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		os.container.addView(os.button);
		// 改行を入れる
		os.infoText = new TextView(os.game.activity);
		// os.infoText now points at this second spacer, so only this one stays referenced.
		os.infoText.setText("　");
		os.infoText.setTextSize(78);
		os.infoText.setTextColor(Color.rgb(255, 255, 255));
		os.infoText.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		os.container.addView(os.infoText);
		// Focus goes to the field last, after the focus listener is attached, so
		// DialogFocusListener opens the soft keyboard.
		os.nameField.requestFocus();
		os.nameField.setEnabled(true);
	}
}
