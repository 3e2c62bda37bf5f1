package melmemex.com.sym.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 채팅과 알림 목록의 날짜 구분선.
 */
public class Chat_Date_Support {

    /** 두 시각의 날짜(년, 월, 일)가 다르면 true. */
    public boolean isDifferentDate(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR);
    }

    /** 예: 2020년 5월 6일 수요일 */
    public String getDateMessage(Date date) {
        return new SimpleDateFormat("yyyy년 M월 d일 EEEE", Locale.KOREA).format(date);
    }
}
