/*
 * Pins down the app's helper rules by example: the String_Util nickname and password checks, its
 * text wrapping, the Date_Util day count, and the Distance_Util padded distance and travel-time
 * label. Robolectric runs the class so that android.location.Location and distanceTo work off a
 * device. The distance test compares against distanceTo itself, so only the added padding is fixed
 * by it.
 */
package melmemex.com.sym.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that sign-up, the alarm list and the map screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void nicknameTakesLettersDigitsHangulAndSpacesOnly() {
        assertTrue(String_Util.Special_Character("웨이user 12"));
        assertTrue(String_Util.Special_Character("ㅋㅋ"));
        assertFalse(String_Util.Special_Character("nick!"));
        // The underscore that passwords accept still makes a nickname fail.
        assertFalse(String_Util.Special_Character("nick_name"));
        assertFalse(String_Util.Special_Character(null));
    }

    @Test
    public void passwordNeedsLetterDigitAndListedSymbolInEightToTwenty() {
        // Exactly eight characters passes, so the lower length bound is inclusive.
        assertTrue(String_Util.all_Character_check("abcd123_"));
        assertTrue(String_Util.all_Character_check("(pass).word9"));
        assertFalse("no symbol", String_Util.all_Character_check("abcdefg1"));
        assertFalse("a capital is no symbol", String_Util.all_Character_check("abcdefgH1"));
        assertFalse("no digit", String_Util.all_Character_check("abcdefg_"));
        assertFalse("no letter", String_Util.all_Character_check("1234567_"));
        assertFalse("too short", String_Util.all_Character_check("ab1_"));
        // Twenty-one characters: ten letters, ten digits and the underscore.
        assertFalse("too long", String_Util.all_Character_check("abcdefghij1234567890_"));
        // One unlisted symbol fails the password even beside a listed one.
        assertFalse("unlisted symbol", String_Util.all_Character_check("abcd123_!"));
    }

    @Test
    public void longTextBreaksEveryTenCharactersUnlessItHasNewlines() {
        // Twenty-five characters break after the 10th and the 20th, leaving a five-character tail.
        assertEquals("0123456789\n0123456789\n01234", String_Util.getTenCharPerLineString("0123456789012345678901234"));
        // Exactly ten characters gives no trailing newline.
        assertEquals("0123456789", String_Util.getTenCharPerLineString("0123456789"));
        // A newline anywhere returns the text as it is, even with a 13-character line in it.
        assertEquals("a\n0123456789012", String_Util.getTenCharPerLineString("a\n0123456789012"));
    }

    @Test
    public void dayDifferenceIsAbsoluteAndZeroOnBadDates() {
        // 2020 is a leap year, so Feb 27 to Mar 1 is three days by way of Feb 29; the next line
        // swaps the arguments for the same result.
        assertEquals(3, Date_Util.diffDate("2020-03-01", "2020-02-27"));
        assertEquals(3, Date_Util.diffDate("2020-02-27", "2020-03-01"));
        assertEquals(0, Date_Util.diffDate("2020-02-27", "yesterday"));
    }

    @Test
    public void distanceIsPaddedByBandAndLabelledAsTravelTime() {
        Location from = at(37.5, 127.0);
        float straight = from.distanceTo(at(37.5, 127.0 + 0.0079));     // about 700 m
        assertTrue(straight > 500 && straight < 1000);
        // Only two points pin the padding bands: a distance of roughly 700 m gains 100, and one of
        // roughly 4 km gains 800.
        assertEquals(straight + 100, Distance_Util.Distance_LatLng(from, at(37.5, 127.0079)), 0.01);
        float far = from.distanceTo(at(37.536, 127.0));                  // about 4 km
        assertEquals(far + 800, Distance_Util.Distance_LatLng(from, at(37.536, 127.0)), 0.01);

        assertEquals("근처", Distance_Util.DistanceToTime(99));
        // 100 is the first value that leaves 근처, and 9999 is still labelled as one hour.
        assertEquals("약 15분 거리", Distance_Util.DistanceToTime(100));
        assertEquals("약 1시간 거리", Distance_Util.DistanceToTime(9999));
        assertEquals("4시간 이상", Distance_Util.DistanceToTime(100000));
    }

    private static Location at(double lat, double lng) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }
}
