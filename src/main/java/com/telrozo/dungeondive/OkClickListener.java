/*
 * OK-button handler for showOk dialogs: it sets activity result RESULT_OK (-1) and stores answer
 * 0, which ends waitOk's polling.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
private final Activity activity;
final DialogHelper owner;

OkClickListener(DialogHelper helper,Activity activity)
{
	this.owner = helper;
	this.activity = activity;
}

public void onClick(DialogInterface dialog,int which)
{
	this.activity.setResult(-1);
	this.owner.result=0;
}

}
