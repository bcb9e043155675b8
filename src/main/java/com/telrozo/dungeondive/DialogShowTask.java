/*
 * Runnable that showConfirm posts to show the helper's current builder as a non-cancelable dialog;
 * any exception from showing is swallowed.
 */
package com.telrozo.dungeondive;

class DialogShowTask implements Runnable
{ 
final DialogHelper owner;
 
DialogShowTask(DialogHelper helper)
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
