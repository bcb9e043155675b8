/*
 * Third-button handler for showChoice dialogs: it sets activity result 1 and stores answer 2 in
 * the helper's result, which a waiting loop then returns.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener
{
private final Activity activity;
final DialogHelper owner;
 
NegativeButtonListener(DialogHelper helper,Activity activity)
{
	this.owner = helper;
	this.activity = activity;
}
 
public void onClick(DialogInterface dialog,int which)
{
	this.activity.setResult(1);
	this.owner.result=2;
}

}
