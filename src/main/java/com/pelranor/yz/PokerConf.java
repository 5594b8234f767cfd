/*
 * Parses section and key=value configuration files into an ordered map of sections, each holding a
 * key/value map. Each parsed file is cached in a static map, so later lookups skip the disk until
 * ClearConfInfo drops that entry. Lookups read either a filesystem path, when there is no Context,
 * or an asset, when there is one. Both go through GetConf and then FindValue, and the Int variants
 * convert the found string with ToInt. Missing files, sections or keys give "" or 0 rather than an
 * error.
 */
package com.pelranor.yz;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取 [section] / key=value 配置文件(UTF-8), 文件来自路径或assets, 读过的文件保留到ClearConfInfo
 */
public class PokerConf {
	/**
	 * Cache keyed by file path, or by "assets/" plus the name for asset files. Each value keeps
	 * sections in file order, starting with the "" section for keys that appear before the first
	 * header.
	 */
	private static HashMap<String, LinkedHashMap<String, HashMap<String, String>>> m_mapConf = new HashMap<String, LinkedHashMap<String, HashMap<String, String>>>();

	public static String GetValueStr(String strKey,String strFile,String strSection)
	{
		return FindValue(GetConf(null, strFile), strKey, strSection);
	}

	public static int GetValueInt(String strKey,String strFile,String strSection)
	{
		return ToInt(GetValueStr(strKey, strFile, strSection));
	}

	public static int GetValueInt(String strKey,String strFile)
	{
		// A null section searches every section in file order, so the first section holding the
		// key wins.
		return GetValueInt(strKey, strFile, null);
	}

	public static String AssetsGetValueStr(Context ctx,String strKey,String strFile,String strSection)
	{
		return FindValue(GetConf(ctx, strFile), strKey, strSection);
	}

	public static int AssetsGetValueInt(Context ctx,String strKey,String strFile,String strSection)
	{
		return ToInt(AssetsGetValueStr(ctx, strKey, strFile, strSection));
	}

	public static int AssetsGetValueInt(Context ctx,String strKey,String strFile)
	{
		return AssetsGetValueInt(ctx, strKey, strFile, null);
	}

	public static synchronized void ClearConfInfo(String strFile)
	{
		// Removes only a path-keyed entry. An asset file is cached under "assets/" plus its name,
		// so passing the bare name leaves it cached.
		m_mapConf.remove(strFile);
	}

	/**
	 * strSection为null时在所有段中查找
	 */
	private static String FindValue(LinkedHashMap<String, HashMap<String, String>> mapConf,String strKey,String strSection)
	{
		// The map is a LinkedHashMap, so sections are visited in file order. With a named section,
		// only that section's value is accepted. Example: looking up "name" in section "b" when
		// only [a] holds it reaches the end and returns "".
		for( Map.Entry<String, HashMap<String, String>> entry : mapConf.entrySet() )
		{
			String strValue = entry.getValue().get(strKey);
			if( strValue != null && (strSection == null || strSection.equals(entry.getKey())) )
			{
				return strValue;
			}
		}
		return "";
	}

	private static int ToInt(String strValue)
	{
		try
		{
			// Empty or non-numeric strings such as "" or "x1" become 0, so a missing key and a
			// literal 0 read the same.
			return Integer.parseInt(strValue);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	private static synchronized LinkedHashMap<String, HashMap<String, String>> GetConf(Context ctx,String strFile)
	{
		// Separate keys for path and asset lookups keep a file and an asset with the same name
		// from sharing one cache entry.
		String strCacheKey = ctx == null ? strFile : "assets/"+strFile;
		LinkedHashMap<String, HashMap<String, String>> mapConf = m_mapConf.get(strCacheKey);
		if( mapConf != null )
		{
			return mapConf;
		}
		mapConf = new LinkedHashMap<String, HashMap<String, String>>();
		HashMap<String, String> mapSection = new HashMap<String, String>();
		// Keys before any section header go into the section named "". FindValue searches it when
		// no section is given.
		mapConf.put("", mapSection);
		try
		{
			InputStream is = ctx == null ? new FileInputStream(strFile) : ctx.getAssets().open(strFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strLine;
			while( (strLine = reader.readLine()) != null )
			{
				// Lines are trimmed first, so indented headers and spaces around keys and values
				// are ignored. For example, " name = 张三 " gives key "name" and value "张三".
				strLine = strLine.trim();
				int iPos = strLine.indexOf('=');
				// The header test runs before the '=' test, so "[a=b]" counts as a section. A
				// repeated header replaces the earlier section's map.
				if( strLine.startsWith("[") && strLine.endsWith("]") )
				{
					mapSection = new HashMap<String, String>();
					mapConf.put(strLine.substring(1, strLine.length()-1).trim(), mapSection);
				}
				else if( iPos > 0 )
				{
					mapSection.put(strLine.substring(0, iPos).trim(), strLine.substring(iPos+1).trim());
				}
			}
			reader.close();
		}
		catch(IOException e)
		{
			// A file that cannot be opened or read returns the section map built so far without
			// caching it, so the next lookup tries the file again.
			System.out.println("PokerConf no file "+strFile);
			return mapConf;
		}
		// Only a file read to the end is cached.
		m_mapConf.put(strCacheKey, mapConf);
		return mapConf;
	}
}
