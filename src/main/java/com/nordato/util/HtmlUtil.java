/*
 * Cleans HTML text with regular expressions and rewrites relative links into full URLs.
 * filterByRegxp is the core: it deletes every match of a pattern, and filterTag, filterComment,
 * filterAllTag and filterTagAndContent only build the pattern they pass to it. getImgStr collects
 * img src values, and replaceNoFullUrl resolves relative src and href values against a page URL
 * after removeRepeatUrlSuffix normalises that URL. getImgName builds a file name from the clock
 * plus a random number, and filterCDATA pulls out a CDATA body.
 */
package com.nordato.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	/**
	 * 按正则表达式过滤HTML标签
	 * 
	 * @param String
	 *            str :文本
	 * @param String
	 *            regex:正则表达式
	 * @return String 过滤后的内容
	 */
	public static String filterByRegxp(String str, String regex) {
		String lineBuff = "";
		// Null or empty input returns "" rather than null.
		if (str != null && !str.equals("")) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(str);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				// Each match is replaced by nothing, and appendTail then copies the text after the
				// last match.
				matcher.appendReplacement(sb, "");
			}
			matcher.appendTail(sb);

			lineBuff = sb.toString();

		}
		return lineBuff;
	}

	/**
	 * 过滤指定标签注意如果是嵌套标签,只过滤最外层标签
	 * 
	 * @param String
	 *            str : 文本内容
	 * @param String
	 *            tag :HTML标签
	 * @return String 过滤后的内容
	 */
	public static String filterTag(String str, String tag) {
		// 定义HTML标签的正则表达式
		String regex = "(<[\\s]*?" + tag + ">)|(<[\\s]*?" + tag
				+ "\\s[^>]*?>)|(<[\\s]*?/[\\s]*?" + tag + "[\\s]*?>)";

		// Only the tags are removed and their content is kept: filterTag("<b class='x'>hi</b>",
		// "b") gives "hi", and "<br>" is left alone because b must be followed by ">" or
		// whitespace.
		return filterByRegxp(str, regex);
	}

	/**
	 * 过滤HTML注释
	 * 
	 * @param String
	 *            str : 文本内容
	 * @return String 过滤后的内容
	 */
	public static String filterComment(String str) {
		// The lazy quantifier makes each comment end at its first "-->".
		String regex = "<!--[\\s\\S]*?(-->)";
		return filterByRegxp(str, regex);
	}

	/**
	 * 过滤所有HTML标签
	 * 
	 * @param String
	 *            str : 文本内容
	 * @return String 过滤后的内容
	 */
	public static String filterAllTag(String str) {

		// Removes everything from a "<" to the next ">"; a "<" with no ">" after it stays.
		return filterByRegxp(str, "<[^>]*>");
	}

	/**
	 * 过滤的标签及内容
	 * 
	 * @param String
	 *            str : 文本内容
	 * @param String
	 *            tag : 标签
	 * @return String 过滤后的内容
	 */
	public static String filterTagAndContent(String str, String tag) {
		String regex = "\\u003c[\\s]*?" + tag
				+ "[^\\u003e]*?\\u003e[\\s\\S]*?\\u003c[\\s]*?\\/[\\s]*?" + tag + "[\\s]*?>";

		return filterByRegxp(str, regex);
	}


	/**
	 * 获取图文内容的图片链接
	 * 
	 * @param htmlContent
	 * @return
	 */
	public static List<String> getImgStr(String htmlContent) {
		List<String> pics = new ArrayList<String>();
		// The greedy ".*" lets one match cover several img tags on a line, so the inner loop
		// collects every src inside it.
		Pattern p_image1 = Pattern.compile("<img.*src=(.*?)[^>]*?>",
				Pattern.CASE_INSENSITIVE);
		Matcher m_image1 = p_image1.matcher(htmlContent);
		while (m_image1.find()) {
			// 匹配<img>中的src数据
			Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)", Pattern.CASE_INSENSITIVE).matcher(m_image1.group());
			while (m.find()) {
				pics.add(m.group(1));
			}
		}
		return pics;
	}

	/**
	 * 替换非完整网址为完整网址
	 * 
	 * @param htmlContent
	 * @param currUrl
	 * @return
	 */
	public static String replaceNoFullUrl(String htmlContent, String currUrl) {
		String ret = htmlContent;
		// The value must follow src= or href=, optionally after a quote or space. Absolute http(s)
		// links and "#" anchors are skipped, and a value holding ':' (such as mailto:) fails the
		// lookahead and stays unchanged.
		String regex = "(?<=(src|href|SRC|HREF)=['\"\\s]?)(?!https?://)(?!HTTPS?://)(?!#)[^'\"\\s<>@(:;,]+?(?=['\"\\s<>])";
		try{
		if (currUrl != null && !currUrl.equals("")) {
			// 统一currUrl中的斜杠并去掉末尾重复的/
			String currentUrl = removeRepeatUrlSuffix(currUrl).trim();
			if (StringUtil.isNotEmpty(htmlContent)) {
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(htmlContent);
				StringBuffer sb = new StringBuffer();
				while (matcher.find()) {
					try{
					String oldUrl = matcher.group();
					String laterUrl = oldUrl;
					String baseUrl = currentUrl;
					if (baseUrl.indexOf("/", baseUrl.indexOf("//") + 2) > -1) {
						baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
					}
					if (laterUrl.startsWith("../")) {
						while (laterUrl.startsWith("../")) {
							baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
							laterUrl = laterUrl.substring(laterUrl.indexOf("/") + 1);
						}
					} else {
						if (laterUrl.startsWith("./")) {
							laterUrl = laterUrl.substring(laterUrl.indexOf("/") + 1);
						} else if (laterUrl.startsWith("/")) {
							if (baseUrl.indexOf("/", baseUrl.indexOf("//") + 2) > -1) {
								// A root-relative link keeps only the scheme and host of the base.
								baseUrl = baseUrl.substring(0, baseUrl.indexOf("/", baseUrl.indexOf("//") + 2));
							}
							laterUrl = laterUrl.substring(laterUrl.indexOf("/") + 1);
						}
					}
					String fullUrl = baseUrl + "/" + laterUrl;
					// A base that still ends in "/" gets no second slash.
					if (baseUrl.endsWith("/")) {
						fullUrl = baseUrl + laterUrl;
					}
					// fullUrl is quoted, so a '$' or '\\' inside it is taken literally.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(fullUrl));
					}catch(Exception e){
						// The failed link is not replaced, so the next appendReplacement or
						// appendTail copies its original text.
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}
				matcher.appendTail(sb);
				ret = sb.toString();
			}
		}
		}catch(Exception e){
			// On an outer failure the method returns htmlContent unchanged.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 去除连接最后的/或\;
	 * 
	 * @param url
	 * @return
	 */
	public static String removeUrlSuffix(String url) {
		if (url != null && !url.equals("")) {
			// Strips every trailing "/" and "\\", not just one.
			while (url.endsWith("/") || url.endsWith("\\")) {
				url = url.substring(0, url.length() - 1);
			}
		}
		return url;
	}

	/**
	 * 将\替换为/,并把连接最后重复的/缩减为一个;
	 * 
	 * @param url
	 * @return
	 */
	public static String removeRepeatUrlSuffix(String url) {
		if (url != null && !url.equals("")) {
			url = url.replace("\\", "/");
			while (url.endsWith("//")) {
				url = url.substring(0, url.length() - 1);
			}
		}
		return url;
	}


	/**
	 * 获取唯一的图片名
	 * 
	 * @return String imgName
	 */
	public static synchronized String getImgName() {

		// The name is the current milliseconds followed by a random number from 1000 to 9998.
		// synchronized serialises calls, but two calls in the same millisecond differ only in that
		// number.
		long r = CommonUtil.getRandom(1000, 9999);
		Date d = new Date();
		long t = d.getTime(); // 用系统毫秒数来标识文件名; 为了防止重名，加上4位随机数
		String imgName = String.valueOf(t) + r + ".jpg";

		return imgName;
	}
	
	
	public static String filterCDATA(String str){
		if (str!=null && str.indexOf("CDATA")!=-1){
			try {
				// Only text that contains "CDATA" is passed to RegexUtil; str keeps its old value
				// if that call throws.
				str=RegexUtil.getMatchedStr(str, "(?<=<!\\[CDATA\\[)[\\s\\S]*?(?=\\]\\]>)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	
	public static void main(String[] args) {
		// Demo: "./list_6_2.html" is resolved against a base URL that ends in a backslash.
		String htmlContent="<a href='./list_6_2.html'>2</a>";
		
		String currUrl="http://www.sample-site.example/123/1\\";
		System.out.println(replaceNoFullUrl(htmlContent,currUrl));
	}

}
