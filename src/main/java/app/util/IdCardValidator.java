/*
 * Checks whether a string has the shape of a 15- or 18-character resident ID number. The string is
 * uppercased and every character must be a digit, with 'X' accepted only in the last place. The
 * first two digits must be a known region code, and the birth year, month and day fields are
 * range-checked. Only 18-character input is also tested against a weighted check character.
 */
package app.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class IdCardValidator {
        //省份
        static final Map<Integer, String> provinces=new HashMap<Integer, String>();

        static {
            provinces.put(11, "北京");
            provinces.put(12, "天津");
            provinces.put(13, "河北");
            provinces.put(14, "山西");
            provinces.put(15, "内蒙古");
            provinces.put(21, "辽宁");
            provinces.put(22, "吉林");
            provinces.put(23, "黑龙江");
            provinces.put(31, "上海");
            provinces.put(32, "江苏");
            provinces.put(33, "浙江");
            provinces.put(34, "安徽");
            provinces.put(35, "福建");
            provinces.put(36, "江西");
            provinces.put(37, "山东");
            provinces.put(41, "河南");
            provinces.put(42, "湖北");
            provinces.put(43, "湖南");
            provinces.put(44, "广东");
            provinces.put(45, "广西");
            provinces.put(46, "海南");
            provinces.put(50, "重庆");
            provinces.put(51, "四川");
            provinces.put(52, "贵州");
            provinces.put(53, "云南");
            provinces.put(54, "西藏");
            provinces.put(61, "陕西");
            provinces.put(62, "甘肃");
            provinces.put(63, "青海");
            provinces.put(64, "宁夏");
            provinces.put(65, "新疆");
            provinces.put(71, "台湾");
            provinces.put(81, "香港");
            provinces.put(82, "澳门");
            provinces.put(91, "国外");
        }

        /**
         * Indexed by the weighted sum mod 11. The entries are char codes, so they compare directly
         * with a char.
         */
        static final int[] checkCodes={
                '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'
        };
        //身份证前17位系数
        static final int[] idWeights={7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

        public static boolean isValidIdCard(String str) {
            if(str==null||!(str.length()==15||str.length()==18)){//校验位数和空
                return false;
            }


            char[] cs=str.toUpperCase().toCharArray();
            int sum=0; 	


            // The test inside reads (last and 'X') or digit, so digits pass at any position and
            // 'X' only last, with a lowercase x allowed through toUpperCase. Only characters
            // before the last are weighted; for 15 characters the sum is computed but not used.
            for (int i = 0; i < cs.length; i++) {
                //校验除最后一位以外是否都为数字
                if(i==cs.length-1&&(cs[i]=='X')||(cs[i]>='0'&&cs[i]<='9')) {
                    //系数相乘 计算校验位
                    /**
                     * X校验特殊处理
                     */
                    if (i < cs.length - 1) {
                        // Example: an 18-character number whose weighted sum is 100 gives 100 % 11
                        // = 1, so its last character must be '0'.
                        sum += (cs[i] - '0') * idWeights[i];
                    }
                }else{
                    return false;
                }
            }
            // After the loop both leading characters are digits, so Integer.valueOf cannot fail
            // here.
            if(!provinces.containsKey(Integer.valueOf(str.substring(0, 2)))){
                return false;
            }
            // A 15-character number stores a two-digit year at offset 6, read as 19xx; an
            // 18-character one stores four digits. Any year after the current calendar year fails.
            int year=Integer.parseInt(str.length()==15?"19"+str.substring(6,8):str.substring(6,10));
            if(year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)){
                return false;
            }
            int month=Integer.parseInt(str.length()==15?str.substring(8,10):str.substring(10,12));
            if(month < 1 || month > 12){
                return false;
            }
            // The day is only bounded to 1 to 31 here; this method does not check month lengths.
            int d=Integer.parseInt(str.length()==15?str.substring(10,12):str.substring(12,14));
            if(d < 1 || d > 31){
                return false;
            }
            if(!isValidDate(year, month, d)){
                return false;
            }

            if(str.length()==15){
                return true;
            }
            //验证位匹配
            return cs[cs.length-1]==checkCodes[sum%11];
        }
        /**
         * 日期有效性检查，目前总是返回 true
         */
        static boolean isValidDate(int year,int month,int day){
            return true;
        }
        /**
         * 验证是否为 2 到 6 个汉字
         */
        public static boolean isValidChineseName(String cnStr){
            // matches() requires the whole string to be 2 to 6 characters from U+4E00 to U+9FA5,
            // so the leading ^ adds nothing and any other character fails.
            Pattern pattern = Pattern.compile("^([\u4E00-\u9FA5]{2,6})");
            return pattern.matcher(cnStr).matches();
        }
    }
