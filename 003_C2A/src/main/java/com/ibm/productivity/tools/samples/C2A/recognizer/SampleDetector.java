package com.ibm.productivity.tools.samples.C2A.recognizer;

import com.ibm.rcp.autorecognizer.recognizer.DetectResult;
import com.ibm.rcp.autorecognizer.recognizer.IDetect;

import java.util.ArrayList;
import java.util.List;

public class SampleDetector implements IDetect
{

	private String [] m_Itemlist = new String [] { 
			"PropertyBroker",
			"AutoRecognizer",	
			"Chen Lin"
		};
		
	public static ArrayList taglist = new ArrayList();
	
	public SampleDetector()
	{
	}

	public List detect(String words)
	{
		// "".endsWith(words) is true only when words is empty, so null and empty input both give
		// an empty list.
		if (words == null || "".endsWith(words))
			return new ArrayList();

		int Offset = 0;
		int start = 0;
		DetectResult rlt;
		String item;
		List list = new ArrayList();
		for (int i = 0; i < m_Itemlist.length; i++)
		{
			item = m_Itemlist[i];
			Offset = item.length();
			// report every occurrence, overlapping ones included
			start = 0;
			for (int pos = words.indexOf(item, start); pos
					!= -1; pos = words.indexOf(item, start))
			{
				rlt = new DetectResult();
				rlt.start = pos;
				rlt.offset = Offset;
				rlt.value = item;
				list.add(rlt);
				// Restarting one character past each match reports overlapping hits too. For
				// example, searching "aa" in "aaa" gives starts 0 and 1.
				start = pos + 1;
			}
		}
		return list;
	}
}
