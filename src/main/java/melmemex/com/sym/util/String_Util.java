/*
 * Static text helpers with no shared state. They percent-encode and decode text that may hold
 * emoji, test input against allowed character sets and a password rule, and break text into lines
 * of ten characters.
 */
package melmemex.com.sym.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class String_Util {
    /**
     * URLEncoder uses form encoding: a space becomes "+", and an emoji becomes %XX escapes of its
     * UTF-8 bytes. If UTF-8 were unavailable, the text would come back unchanged.
     */
    public static String encodeEmoji(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Reverses encodeEmoji, turning "+" back into a space. A malformed % escape makes URLDecoder
     * throw IllegalArgumentException, which is not caught here.
     */
    public static String decodeEmoji(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean Special_Character(String src) {
        // 숫자 0-9 / 영어 a-z A-Z / 한글 ㄱ-ㅎ ㅏ-ㅣ 가-힝 / 스페이스
        String match = "[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-\ud79d ]*";
        // matches() tests the whole string and the class is repeated with *, so an empty string
        // passes, null returns false, and a single character outside the class fails it. The
        // Hangul range starts at 가 and ends at an escaped code point.
        if (src != null && src.matches(match)) {
            return true;
        }
        return false;
    }

    public static boolean Special_Character_info(String src) {
        // 숫자 0-9 / 영어 a-z A-Z / 한글 ㄱ-ㅎ ㅏ-ㅣ 가-힣 / 사용 가능한 특수기호 @ ( ) - _ .
        String match = "[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힣@\\(\\)\\-\\_\\.\u318d\u119e\u11a2\u2022\u2025a\u00b7\ufe55]*";       // 넓은 범위
        // Unlike Special_Character, a space is not allowed here, while @ ( ) - _ . and the escaped
        // symbol code points in the class are; an empty string still passes.
        if (src != null && src.matches(match)) {
            return true;
        }
        return false;
    }

    public static boolean all_Character_check(String password) {
        // The lookaheads require at least one letter, one digit and one of ( ) - _ . ; the body
        // allows only those characters, 8 to 20 long. So "abc123_x" passes, "abcdefg1" fails for
        // lack of a symbol, and a 21-character string fails.
        String regExpression = "^(?=.*[A-Za-z])(?=.*[0-9])(?=.*[()\\-_.])[A-Za-z[0-9]()\\-_.]{8,20}$";

        CharSequence inputStr = password;
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Text that already holds a newline comes back unchanged. Otherwise a "\n" goes after every
     * tenth character, so 23 characters become lines of 10, 10 and 3, and exactly 10 characters
     * get no break.
     */
    public static String getTenCharPerLineString(String str) {
        //10글자 마다 \n 추가
        String newString = "";

        //\n이 없는 경우 10자마다 \n 추가
        int enter = str.indexOf("\n");
        if (enter == -1) {
            // The loop stops once ten or fewer characters remain, so the result never ends with a
            // newline.
            while (str.length() > 10) {
                newString += str.substring(0, 10) + "\n";
                str = str.substring(10);
            }
            newString += str;
            return newString;

        } else {
            return str;
        }
    }


}
