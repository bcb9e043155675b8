/*
 * Runnable that showChoice posts to show the builder the helper holds when it runs, as a
 * non-cancelable dialog; any exception is swallowed.
 */
package com.telrozo.dungeondive;

class ChoiceDialogShowTask implements Runnable
{ 
final DialogHelper owner;
 
ChoiceDialogShowTask(DialogHelper helper)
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
