/*
 * Turns a throwable's stack trace into a string, returning null for null input or when printing
 * fails.
 */
package com.uc.vmlite.mediaplayer.net;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtil
{
	public static String throwableToString(Throwable throwable)
	{
		if(throwable == null)
			return null;
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			Throwable cause = throwable.getCause();
			// After the top-level trace, each cause in the chain is printed again as its own full
			// trace.
			for(; cause != null; cause = cause.getCause())
				cause.printStackTrace(pw);

			pw.close();
			return sw.toString();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
