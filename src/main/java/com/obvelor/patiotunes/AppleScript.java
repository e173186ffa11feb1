package com.obvelor.patiotunes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppleScript
{
	/**
	 * Runs one osascript expression and returns its standard output, trimmed. Returns "" if the
	 * process cannot be started.
	 */
	public static String execute(String script)
	{       
		try
		{       
			Process p = Runtime.getRuntime().exec(new String[] { "/usr/bin/osascript", "-e", script});

			return getResourceContent(p).toString().trim();
		}
		catch (IOException ioe)
		{

		}
     
		return "";
	}
	
	//------------------------------------------------------------
	// FUNCTION: getResourceContent
	//
	// DESC: Reads the output of the given process and returns
	//       it as a string buffer.
	//------------------------------------------------------------
	protected static StringBuffer getResourceContent(Process p)
	{
		StringBuffer sb = new StringBuffer(); 
     	
		try
		{
			// Open a Buffered Reader to the process output
			BufferedReader br = new BufferedReader(
							new InputStreamReader(p.getInputStream()));

			// Read the data from the buffer and convert it into a string
			if (br != null)
			{
				String line; 
              	
				while (null != (line = br.readLine()))
					sb.append(line + "\n");
                  
				br.close();
         	}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		return sb;
	}

}
