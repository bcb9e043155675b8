/*
 * No-button handler for showConfirm dialogs: it sets activity result RESULT_CANCELED (0) and
 * stores answer 1, ending waitConfirm's polling.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener
{
private final Activity activity;
final DialogHelper owner;
 
NegativeClickListener(DialogHelper helper,Activity activity)
{
	this.owner = helper;
	this.activity = activity;
}
 
public void onClick(DialogInterface dialog,int which)
{
	this.activity.setResult(0);
	this.owner.result=1;
}

}
