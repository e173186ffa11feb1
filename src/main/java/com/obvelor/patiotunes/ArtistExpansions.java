/*
 * Keeps a three-state flag for each index: null for unknown, TRUE for expanded, FALSE for
 * collapsed. Every accessor first pads the list with nulls, so any non-negative index is accepted
 * and indexes never set read as unknown.
 */
package com.obvelor.patiotunes;

import java.util.ArrayList;

// Remember which artists are expanded and compressed in the source list
public class ArtistExpansions
{
	private ArrayList list = new ArrayList();
	
	
	private void adjustForSize(int index)
	{
		// Appends nulls until list.size() is greater than index, keeping the existing entries; a
		// negative index adds nothing.
		if (index >= list.size())
		{
			for (int x = list.size()-1; x <= index; x++)
				list.add(null);
		}
	}
	
	
	public boolean isExpanded(int index)
	{
		adjustForSize(index);
			
		Object obj = list.get(index);
	
		if (obj != null)
			return ((Boolean)obj).booleanValue();
		else
			return false;
	}	
	
	
	public boolean isCollapsed(int index)
	{
		adjustForSize(index);

		Object obj = list.get(index);
	
		// An unknown entry is neither expanded nor collapsed: isExpanded and isCollapsed both
		// return false for null.
		if (obj != null)
			return !((Boolean)obj).booleanValue();
		else
			return false;
	}

	
	public boolean isUnderstood(int index)
	{
		adjustForSize(index);
			
		Object obj = list.get(index);
	
		return (obj != null);
	}
	
	
	public void expand(int index)
	{
		adjustForSize(index);
	
		list.set(index, new Boolean(true));
	}	
	
	
	public void collapse(int index)
	{
		adjustForSize(index);

		list.set(index, new Boolean(false));
	}
	

	public void clear(int index)
	{
		adjustForSize(index);

		list.set(index, null);
	}


	public void clearAll()
	{
		// Resets every entry to unknown but keeps the list's size.
		for (int x = 0; x < list.size(); x++)
		{
			list.set(x, null);
		}
	}
}
