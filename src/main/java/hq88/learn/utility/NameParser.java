/*
 * Turns the Chinese characters in a string into toneless lowercase pinyin through pinyin4j, using
 * one shared, lazily created instance whose output format is fixed once. Characters without a
 * reading are copied unchanged, so the result works as a sort key.
 */
package hq88.learn.utility;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于好友按首字母排序
 */
public class NameParser {

	private static NameParser instance;
	private HanyuPinyinOutputFormat format;

	/**
	 * The format is fixed as lowercase, with no tone digits, and ü written as v, so 吕 becomes
	 * "lv".
	 */
	private NameParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized NameParser getInstance() {
		if (instance == null) {
			instance = new NameParser();
		}
		return instance;
	}

	/**
	 * 把字符串中的汉字换成拼音（多音字取第一个读音），其他字符原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		if (chs == null) {
			// Null input gives an empty string, not null.
			return sb.toString();
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters that have no reading, such as Latin letters
				// and digits. Those characters fall through to the else branch and are appended as
				// they are.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading of a character with several readings is kept, so "张3"
				// gives "zhang3".
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
