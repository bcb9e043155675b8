/*
 * Second-button handler for showChoice dialogs: it sets activity result 0 and stores answer 1 in
 * the helper, which waitChoice then returns.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.content.DialogInterface;

class NeutralButtonListener implements DialogInterface.OnClickListener
{ 
private final Activity activity;
final DialogHelper owner;
 
NeutralButtonListener(DialogHelper helper,Activity activity)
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
