package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;

import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElementLookupTest {

	@Test
	public void findGivesTheNestedMatchItself() {
		Element root = DomManager.parseData("<response><code>20000</code><page><template>"
				+ "<body style=\"height:100%\"><div/></body></template></page></response>");
		assertEquals("body", root.find("body").getTag());
		assertEquals("height:100%", root.get("style"));
		assertEquals("20000", root.get("code"));
	}
}
