/*
 * Runnable that showOk posts to show the helper's current builder as a non-cancelable dialog,
 * swallowing any exception.
 */
package com.telrozo.dungeondive;

class OkDialogShowTask implements Runnable
{ 
final DialogHelper owner;
 
OkDialogShowTask(DialogHelper helper)
{
	this.owner = helper;
}
 
public void run()
{
	try
	{
		this.owner.builder.setCancelable(false);
		this.owner.builder.create();
		this.owner.builder.show();
	}
	catch (Exception localException)
	{
	}
}

}
