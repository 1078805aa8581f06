/*
 * Gives business classes the ACache for the context passed at construction, read through
 * getmCache.
 */
package hq88.learn.business.base;

import android.content.Context;

import hq88.learn.utility.ACache;

public class BusinessBase
{
	private ACache mCache;

	public BusinessBase(Context pContext)
	{
		mCache = ACache.get(pContext);
	}

	public ACache getmCache()
	{
		return mCache;
	}
}
