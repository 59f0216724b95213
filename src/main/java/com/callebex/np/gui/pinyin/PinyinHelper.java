package com.callebex.np.gui.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/** Pinyin codes of Chinese text, on pinyin4j. */
public class PinyinHelper {
	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * The initial of each Chinese character's pinyin, in lower case: "现金" gives "xj". A
	 * character of several readings takes the reading of the two-character word it begins when
	 * pinyin4j's word list has it ("银行" gives "yh"), else its first reading. Other characters
	 * (letters, digits, signs) are kept as they are.
	 */
	public static String tranFirstpinyin(String s) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c > 127 && i + 1 < s.length() && s.charAt(i + 1) > 127) {
				String[] word = null;
				try {
					word = net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(s.substring(i, i + 2), format,
							",", true).split(",");
				} catch (Exception e) {
					word = null;
				}
				if (word != null && word.length == 2 && word[0].length() > 0 && word[1].length() > 0) {
					sb.append(word[0].charAt(0)).append(word[1].charAt(0));
					i += 2;
					continue;
				}
			}
			String[] py = null;
			if (c > 127) {
				try {
					py = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					py = null;
				}
			}
			if (py != null && py.length > 0 && py[0].length() > 0)
				sb.append(py[0].charAt(0));
			else
				sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
