/*
 * Always returns 0, so dispatch forwards every intent to the next handler; IntentDispatcher places
 * it at the head of its chain.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

public class StopIntentHandler extends AbstractIntentHandler
{

	public StopIntentHandler(Context context)
	{
		super(context);
	}

	@Override
	boolean accepts(Intent intent)
	{
		return false;
	}

	@Override
	public int process(Intent intent)
	{
		return 0b0;
	}
}
