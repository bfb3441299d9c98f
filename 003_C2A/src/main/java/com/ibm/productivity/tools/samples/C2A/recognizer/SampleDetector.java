/*
 * Recognizer that scans text for three fixed phrases and reports each match as a start, a length
 * and the matched phrase. Results are grouped by phrase in array order, then by position.
 */
package com.ibm.productivity.tools.samples.C2A.recognizer;

import com.ibm.rcp.autorecognizer.recognizer.DetectResult;
import com.ibm.rcp.autorecognizer.recognizer.IDetect;

import java.util.ArrayList;
import java.util.List;

public class SampleDetector implements IDetect
{

	private String [] items = new String [] { 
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
		// Null or empty text gives a new empty list.
		if (words == null || words.isEmpty())
			return new ArrayList();

		int length = 0;
		int start = 0;
		DetectResult result;
		String item;
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++)
		{
			item = items[i];
			length = item.length();
			// report every occurrence, overlapping ones included
			start = 0;
			for (int pos = words.indexOf(item, start); pos
					!= -1; pos = words.indexOf(item, start))
			{
				result = new DetectResult();
				result.start = pos;
				result.offset = length;
				result.value = item;
				list.add(result);
				// Advancing by one instead of by the phrase length keeps overlapping matches; for
				// example AutoRecognizerAutoRecognizer gives starts 0 and 14, each with offset 14.
				start = pos + 1;
			}
		}
		return list;
	}
}
