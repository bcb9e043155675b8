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
		os.overlay = new LinearLayout(os.game.activity);
		os.overlay.setBackgroundColor(Color.rgb(0, 0, 0));
		os.overlay.setOrientation(LinearLayout.VERTICAL);
		os.overlay.setGravity(Gravity.CENTER_HORIZONTAL);
		os.game.activity.addContentView(os.overlay, 
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		os.promptView = new TextView(os.game.activity);
		// テキスト設定
		if (os.game.language == 0) {
			// language 0 selects the first prompt text, and any other value selects English.
			os.promptView.setText("请输入名字" + "\r\n" + "（最多4个字）");
		} else {
			os.promptView.setText("your name" + "\r\n" + "(max is 4 character)");
		}
		os.promptView.setTextSize(24);
		os.promptView.setTextColor(Color.rgb(255, 255, 255));
		os.promptView.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		os.overlay.addView(os.promptView);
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
		os.overlay.addView(os.nameField);
		// 改行を入れる
		os.hintView = new TextView(os.game.activity);
		// A full-width space gives the spacer a line of height at text size 64.
		os.hintView.setText("　");
		os.hintView.setTextSize(64);
		os.hintView.setTextColor(Color.rgb(255, 255, 255));
		os.hintView.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		os.overlay.addView(os.hintView);
		os.okButton = new Button(os.game.activity);
		if (os.game.language == 0) {
			os.okButton.setText(" 确定 ");
		} else {
			os.okButton.setText(" ok ");
		}
		os.okButton.setTextSize(24);
		os.okButton.setOnClickListener(new DialogConfirmListener(this));
		os.okButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		os.overlay.addView(os.okButton);
		// 改行を入れる
		os.hintView = new TextView(os.game.activity);
		// os.hintView now points at this second spacer, so only this one stays referenced.
		os.hintView.setText("　");
		os.hintView.setTextSize(78);
		os.hintView.setTextColor(Color.rgb(255, 255, 255));
		os.hintView.setLayoutParams(new LinearLayout.LayoutParams(
			(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)));
		os.overlay.addView(os.hintView);
		// Focus goes to the field last, after the focus listener is attached, so
		// DialogFocusListener opens the soft keyboard.
		os.nameField.requestFocus();
		os.nameField.setEnabled(true);
	}
}
