/*
 * Builds Android alert dialogs for the game and lets game code wait for the answer. Each show
 * method resets the shared result field to -1, fills a new builder and posts a show task to a
 * Handler, so it returns -1 before the dialog appears. Button listeners later write the chosen
 * index into result: 0 for the first or Yes/OK button, 1 for the second or No, and 2 for the
 * third. Each wait method calls its show method, then polls result at a rate throttled by the game
 * timer until result turns non-negative or game.state changes. It then returns result, which is
 * still -1 if the scene changed first.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

public class DialogHelper
{
String title, message;
int result;
Handler handler;
AlertDialog.Builder builder;
GameActivity game;

DialogHelper(GameActivity gameActivity)
{
	// The no-argument Handler binds to the looper of the constructing thread, so the show tasks
	// run on that thread.
	this.handler = new Handler();
	this.result=-1;
	this.game=gameActivity;
}

int showConfirm(Activity activity, String aTitle, String aMessage)
{
	this.result=-1;
	this.title=aTitle;
	this.message=aMessage;
	String yesButton, noButton;

	// Language 0 gets Chinese button labels; any other value gets English.
	if (game.language == 0)
    {
	    yesButton="确认";
	    noButton="取消";
	}
	else
    {
		yesButton="Yes";
		noButton="No";
	}
	this.builder = new AlertDialog.Builder(activity);
	this.builder.setTitle(this.title);
	this.builder.setMessage(this.message);
	this.builder.setPositiveButton(yesButton, new PositiveClickListener(this, activity));
	this.builder.setNegativeButton(noButton, new NegativeClickListener(this, activity));
	this.handler.postDelayed(new DialogShowTask(this), 1);
	return this.result;
}

int showChoice(Activity activity, String aTitle, String aMessage, String[] buttons, int buttonCount)
{
	this.result=-1;
	this.title=aTitle;
	this.message=aMessage;
	this.builder = new AlertDialog.Builder(activity);
	this.builder.setTitle(this.title);
	this.builder.setMessage(this.message);
	// Buttons are added in order up to the count, so with buttonCount 2 only buttons[0] and
	// buttons[1] appear, answering 0 and 1.
	if (0<buttonCount) this.builder.setPositiveButton(buttons[0], new PositiveButtonListener(this, activity));
	if (1<buttonCount) this.builder.setNeutralButton(buttons[1], new NeutralButtonListener(this, activity));
	if (2<buttonCount) this.builder.setNegativeButton (buttons[2], new NegativeButtonListener(this, activity));
	this.handler.postDelayed(new ChoiceDialogShowTask(this), 1L);
	return this.result;
}

// Blocks until a button is pressed or the scene changes
int waitConfirm(String aTitle,String aMessage)
{
	int startScene;
	startScene=this.game.state;
	this.result=-1;
	this.showConfirm(this.game.activity,aTitle,aMessage);
	while ((this.result<0) && (this.game.state==startScene))
	{
		this.game.timer.limitFrameRate(5L);
	}
	return this.result;
}

int waitChoice(String aTitle,String aMessage,String[] buttons,int buttonCount)
{
	int startScene;
	startScene=this.game.state;
	this.result=-1;
	this.showChoice(this.game.activity,aTitle,aMessage,buttons,buttonCount);
	while ((this.result<0) && (this.game.state==startScene))
	{
		this.game.timer.limitFrameRate(5L);
	}
	return this.result;
}

int showOk(Activity activity, String aTitle, String aMessage)
{
	this.result=-1;
	this.title=aTitle;
	this.message=aMessage;
	this.builder = new AlertDialog.Builder(activity);
	this.builder.setTitle(this.title);
	this.builder.setMessage(this.message);
	this.builder.setPositiveButton("OK", new OkClickListener(this, activity));
	this.handler.postDelayed(new OkDialogShowTask(this), 1);
	return this.result;
}

int waitOk(String aTitle,String aMessage)
{
	int startScene=0;
	startScene=this.game.state;
	this.result=-1;
	this.showOk(this.game.activity,aTitle,aMessage);
	while ((this.result<0) && (this.game.state==startScene))
	{
		this.game.timer.limitFrameRate(5L);
	}
	return this.result;
}

}
