/*
 * Always returns 0b1 (handled, no redirect), so it ends any chain that reaches it.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

public class ContinueIntentHandler extends AbstractIntentHandler
{

	public ContinueIntentHandler(Context context)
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
		return 0b1;
	}
}
