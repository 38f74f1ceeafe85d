package com.nordato.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class HtmlUtilTest {
	@Test
	public void filtersTagsCommentsAndScripts() {
		String html = "<div class=\"a\"><!-- note -->Hi <b>there</b><script>var x = 1;</script></div>";
		// The comment is removed first, then script with its content, then every tag, so none of
		// the script's text is left.
		assertEquals("Hi there", HtmlUtil.filterAllTag(HtmlUtil.filterTagAndContent(HtmlUtil.filterComment(html), "script")));
		// filterTag strips only the named tag and keeps the others with their attributes. A tag
		// that isn't present ("x") changes nothing.
		assertEquals("<div class=\"a\">Hi there</div>", HtmlUtil.filterTag(HtmlUtil.filterTag(
				HtmlUtil.filterTagAndContent(HtmlUtil.filterComment(html), "script"), "b"), "x"));
		// null gives an empty string.
		assertEquals("", HtmlUtil.filterAllTag(null));
	}

	@Test
	public void completesRelativeUrls() {
		String page = "http://h.example/a/b/page.html";
		// "./" and "../" resolve against the page's folder. A leading "/" resolves against the
		// host.
		assertEquals("<a href='http://h.example/a/b/x.html'>",
				HtmlUtil.replaceNoFullUrl("<a href='./x.html'>", page));
		assertEquals("<a href='http://h.example/a/x.html'>",
				HtmlUtil.replaceNoFullUrl("<a href='../x.html'>", page));
		assertEquals("<img src=\"http://h.example/img/y.png\">",
				HtmlUtil.replaceNoFullUrl("<img src=\"/img/y.png\">", page));
		// Absolute links, fragments and mailto links are left as they are.
		String kept = "<a href='http://o.example/x'><a href='#top'><a href='mailto:a@b'>";
		assertEquals(kept, HtmlUtil.replaceNoFullUrl(kept, page));
		// All trailing slashes and backslashes are removed.
		assertEquals("http://h.example/p", HtmlUtil.removeUrlSuffix("http://h.example/p//\\"));
		// Backslashes become slashes. The scheme keeps its "//", while repeated trailing slashes
		// collapse to one.
		assertEquals("http://h.example/p/", HtmlUtil.removeRepeatUrlSuffix("http:\\\\h.example\\p\\\\"));
	}

	@Test
	public void findsImagesAndCdata() {
		// Matching ignores case, src may follow other attributes, and the value may be unquoted.
		assertEquals(Arrays.asList("a.png", "b.png"),
				HtmlUtil.getImgStr("<img src=\"a.png\"> and <IMG alt=x src=b.png>"));
		assertEquals(Arrays.asList("http://h/c.jpg"), HtmlUtil.getImgStr("<IMG SRC=\"http://h/c.jpg\">"));
		assertEquals("inner <b>text</b>", HtmlUtil.filterCDATA("<d><![CDATA[inner <b>text</b>]]></d>"));
		// Without a CDATA section the input is returned unchanged.
		assertEquals("plain", HtmlUtil.filterCDATA("plain"));
	}

	@Test
	public void mainPrintsTheCompletedLink() {
		// main prints to System.out. It is restored in finally so that a failure can't leave later
		// output going into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			HtmlUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("<a href='http://www.sample-site.example/123/1/list_6_2.html'>2</a>", out.toString().trim());
	}
}
