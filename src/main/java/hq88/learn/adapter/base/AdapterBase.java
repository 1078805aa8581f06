/*
 * Base for the list adapters. It keeps the item list, a LayoutInflater from the given context and
 * the shared ImageLoader instance, and answers count, item and id from the list, using the
 * position as the id. Subclasses supply only getView.
 */
package hq88.learn.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterBase<T> extends BaseAdapter
{
	protected List<T> mList;
	protected ImageLoader myImageLoader = ImageLoader.getInstance();
	private LayoutInflater mLayoutInflater;

	public AdapterBase(Context pContext, List<T> pList)
	{
		mList = pList;
		mLayoutInflater = LayoutInflater.from(pContext);
	}

	public List<T> getList()
	{
		return mList;
	}

	public void setList(List<T> pList)
	{
		// Swaps the reference without redrawing, so the caller follows with notifyDataSetChanged.
		mList = pList;
	}

	public void addList(List<T> pList)
	{
		// Appends in place, first creating an empty ArrayList if there is no list. A null page is
		// skipped, and nothing is redrawn here.
		if (mList == null)
		{
			mList = new ArrayList<T>();
		}
		if (pList != null)
		{
			mList.addAll(pList);
		}
	}

	public LayoutInflater getLayoutInflater()
	{
		return mLayoutInflater;
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
