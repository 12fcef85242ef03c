/*
 * Chains intent handlers: each handler's process returns a bit-flag int, and dispatch stops at the
 * first handler whose result has any of the low four bits set. Otherwise it passes the intent to
 * the next linked handler, so the chain is a singly linked list built through setNextHandler.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

public abstract class AbstractIntentHandler implements IntentHandler
{

	private Context mContext;
	/**
	 * 持有下一级依赖链
	 */
	private AbstractIntentHandler mIntentHandler;

	public AbstractIntentHandler(Context context)
	{
		mContext = context;
	}

	/**
	 * 此方法，子类在处理自己的依赖关系时，各司其职
	 *
	 * @return 如果处理，返回 true，否则返回 false; 只做 true 的判断
	 */
	abstract boolean accepts(Intent intent);

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * 设置下游依赖
	 */
	public AbstractIntentHandler setNextHandler(AbstractIntentHandler handler)
	{
		if (handler != null)
		{
			this.mIntentHandler = handler;
		} else
		{
			throw new RuntimeException("intentParser must not be null !!!!");
		}
		// Returns the argument rather than this, so chained calls append each new handler after
		// the previous one.
		return handler;
	}

	/**
	 * 调起责任链的请求方法
	 */
	public final int dispatch(Intent intent)
	{
		int result = process(intent);
		if (isHandled(result))
		{
			return result;
		}
		// Reached only when process left the low four bits clear, so a next handler must be set on
		// any handler that can return such a result.
		return mIntentHandler.dispatch(intent);
	}

	// 低 4 位非零表示已处理
	public static boolean isHandled(int result)
	{
		// Example: 0b10001 masks to 0b0001 and counts as handled, while 0b10000 alone masks to 0
		// and does not.
		return (result & 0xf) > 0;
	}

	// 第 5 位置位
	public static boolean isRedirect(int result)
	{
		return (result & 0x10) > 0;
	}
}
