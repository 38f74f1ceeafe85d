package com.telvetor;

/**
 * For example, code 97 reads Nation1[97 - 94] = Nation1[3]. Check the range first: codes outside
 * 0–56 and 94–98 index past the arrays.
 */
public class InvsConst {
	/** Ethnic groups by national code (GB 3304): code 1 to 56 at its index, unknown codes at 0. */
	public static final String[] Nation = { "未知",
			"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
			"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
			"佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
			"达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
			"塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
			"独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺" };

	/** Codes 94 to 98, at code - 94. */
	public static final String[] Nation1 = { "未识别民族", "未识别民族", "未识别民族", "其他", "外国血统中国籍人士" };
}
