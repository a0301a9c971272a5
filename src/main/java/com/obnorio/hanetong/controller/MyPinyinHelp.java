/*
 * Converts Chinese text to pinyin with pinyin4j. getPinYinName turns a whole string into lowercase
 * toneless pinyin, and getPinYinFirstCharactor gives the uppercase initial of the first
 * character's reading.
 */
package com.obnorio.hanetong.controller;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MyPinyinHelp {
    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     *      
     * @param str
     * @return
     */
    public static String getPinYinName(String str) {
     String rst="";
        char[] input = str.toCharArray();
        String[] output = new String[input.length];
        // 正则表达式字符串  
        String regEx="[\\u4e00-\\u9fa5]+";
     // 设置拼音输出格式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // Lowercase, no tone marks or digits, and ü written as v, so 女 gives "nv".
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); 
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            // The regex matches one character in the range U+4E00 to U+9FA5, and only the first
            // reading of a character is kept, so "张a1" becomes "zhanga1".
            for (int i = 0; i < input.length; i++) {
            	//将每个字符转化成字符串，将字符串和正则表达式进行匹配，
            	// 如果是中文的话，按format转换为拼音
                if (Character.toString(input[i]).matches(regEx)) {
                   String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                   //取第一个读音
                   rst+=temp[0];
                } else {
                 //非中文，直接进行拼接
                    rst+=Character.toString(input[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, the pinyin built so far is returned as is.
            e.printStackTrace();
        }
		return rst; 
    }
    
     /**
     * 提取首个汉字拼音的首字母（大写）
     *  
     * @param str
     * @return
     */
    public static String getPinYinFirstCharactor(String str){
        String rst="";
        // An empty string throws here. A first character with no pinyin, such as a Latin letter,
        // makes the array null and the result empty. The default format adds a tone digit, but
        // only the first letter is kept, so "李四" gives "L".
        char one = str.charAt(0);
        String[] array = PinyinHelper.toHanyuPinyinStringArray(one);
        if (array != null) {
            rst += array[0].charAt(0);
        }
        return rst.toUpperCase();
    }
}
