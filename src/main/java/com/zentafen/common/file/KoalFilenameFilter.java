/*
 * Decides which files a listing keeps, using a pattern string split on "|". The constructor turns
 * each piece into a FilterPattern, either a whole-name match or an extension fragment. accept
 * keeps every directory and accepts a file on the first pattern that matches it.
 */
package com.zentafen.common.file;

import com.zentafen.common.util.MiscUtil;
import com.zentafen.common.util.StringUtils;

import java.io.File;
import java.io.FileFilter;

public class KoalFilenameFilter implements FileFilter 
{  
	/**
	 * Null means every file is accepted, and a null, blank or "*.*" pattern string all leave it
	 * that way.
	 */
	private FilterPattern[] m_lstFilterPattern = null;  
	
	public KoalFilenameFilter(String szFilterPattern)
	{
		if(szFilterPattern == null) return;
		
		szFilterPattern = szFilterPattern.trim();
		if(szFilterPattern.length() == 0)
		{
			m_lstFilterPattern = null;
		}
		else if(szFilterPattern.equals("*.*"))
		{
			m_lstFilterPattern = null;
		}
		else
		{
			String[] patterns = MiscUtil.split(szFilterPattern, "|");
			if(patterns != null && patterns.length > 0)
			{				
				m_lstFilterPattern = new FilterPattern[patterns.length];
				for(int n = 0; n < patterns.length; n ++)
				{
					String pattern = patterns[n];
					// "*.ext" matches by extension, anything else must match the whole file name
					if(pattern.startsWith("*."))
					{
						pattern = StringUtils.replaceAll(pattern, "*.", ".");
						m_lstFilterPattern[n] = new FilterPattern(pattern, false);
					}
					else
					{
						m_lstFilterPattern[n] = new FilterPattern(pattern, true);
					}
				}
			}
		}
	}
	
	public boolean accept(File file)   
	{  
		if(file.isDirectory())
		{
			return true;
		}
		
		String fileName = file.getName();
		if(this.m_lstFilterPattern == null)
		{
			return true;
		}
		else if(this.m_lstFilterPattern.length == 0)
		{
			return true;
		}
		else
		{
			for(int i = 0; i < m_lstFilterPattern.length; i ++)
			{
				FilterPattern filterPattern = this.m_lstFilterPattern[i];
				// Whole-name patterns compare ignoring case, while extension fragments use a
				// case-sensitive substring search, so ".txt" also accepts "a.txt.bak" but not
				// "A.TXT".
				if(filterPattern.isAllFit())
				{
					if(fileName.equalsIgnoreCase(filterPattern.getFilter()))
					{
						return true; 
					}
				}
				else
				{
					if(fileName.indexOf(filterPattern.getFilter()) != -1)
					{
						return true; 
					}
				}
			}			
		}
		return false; 
	}  	
}
