/*
 * Plain JUnit tests of PokerConf against temporary files. They cover lookups by section and across
 * sections, the "" and 0 results for missing keys, sections, bad numbers and missing files, and
 * the cache that holds a parsed file until ClearConfInfo.
 */
package com.pelranor.yz;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class PokerConfTest {
	private static void Write(File file,String strText) throws Exception
	{
		FileOutputStream os = new FileOutputStream(file);
		os.write(strText.getBytes("UTF-8"));
		os.close();
	}

	@Test
	public void valuesAreFoundBySectionOrInAnySection() throws Exception
	{
		File file = File.createTempFile("conf", ".cf");
		file.deleteOnExit();
		String strFile = file.getPath();
		Write(file, "top=3\n[a]\nk=1\n name = 张三 \n[b]\nk=2\nbad=x1\n");
		assertEquals("张三", PokerConf.GetValueStr("name", strFile, "a"));
		assertEquals(2, PokerConf.GetValueInt("k", strFile, "b"));
		// With no section given, "k" is found in [a] before [b], and "top" is found in the unnamed
		// leading section.
		assertEquals(1, PokerConf.GetValueInt("k", strFile));
		assertEquals(3, PokerConf.GetValueInt("top", strFile));
		assertEquals("", PokerConf.GetValueStr("name", strFile, "b"));
		assertEquals(0, PokerConf.GetValueInt("bad", strFile, "b"));
		assertEquals(0, PokerConf.GetValueInt("k", strFile, "c"));
		// A missing file gives the defaults. It is not cached, so the second lookup tries it
		// again.
		assertEquals("", PokerConf.GetValueStr("k", strFile+".none", "a"));
		assertEquals(0, PokerConf.GetValueInt("k", strFile+".none"));
	}

	@Test
	public void parsedFileIsKeptUntilCleared() throws Exception
	{
		File file = File.createTempFile("conf", ".cf");
		file.deleteOnExit();
		Write(file, "[a]\nk=1\n");
		assertEquals(1, PokerConf.GetValueInt("k", file.getPath(), "a"));
		Write(file, "[a]\nk=9\n");
		// The rewrite is not seen because the first parse is cached. Only after clearing is the
		// file read again.
		assertEquals(1, PokerConf.GetValueInt("k", file.getPath(), "a"));
		PokerConf.ClearConfInfo(file.getPath());
		assertEquals(9, PokerConf.GetValueInt("k", file.getPath(), "a"));
	}
}
