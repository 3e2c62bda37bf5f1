/*
 * Turns the straight-line distance between two locations into a padded travel distance, and maps a
 * distance to a Korean travel-time label. Both methods are static and stateless. Each walks an
 * ascending list of thresholds with strict less-than tests, so a value exactly on a boundary falls
 * into the higher band. The padded result of Distance_LatLng is in the same meters that
 * DistanceToTime compares against.
 */
package melmemex.com.sym.util;

import android.location.Location;

public class Distance_Util {
    public static float Distance_LatLng (Location location_1, Location location_2){
        // Location.distanceTo returns meters, so every threshold and every padding amount below is
        // in meters.
        float distance = location_1.distanceTo(location_2);
        float Cal_Distance = distance;

        float Distance_For_Walk = 500;
        float Distance_For_Bus = 1000;
        float Distance_For_Subway = 3000;
        float Distance_For_Taxi = 5000;
        float Distance_For_Car = 10000;
        float Distance_For_Car_2 = 30000;
        float Distance_For_Plane = 50000;
        float Distance_For_Plane_2 = 100000;

        // The padding grows with the band. For example, 300 m stays 300, 800 m becomes 900,
        // exactly 500 m becomes 600, 40000 m becomes 45000, and anything from 100000 m up gets
        // 10000 added.
        if (distance < Distance_For_Walk){
            Cal_Distance = distance;
        } else if (distance < Distance_For_Bus){
            Cal_Distance = distance + 100;
        } else if (distance < Distance_For_Subway) {
            Cal_Distance = distance + 500;
        } else if (distance < Distance_For_Taxi) {
            Cal_Distance = distance + 800;
        } else if (distance < Distance_For_Car) {
            Cal_Distance = distance + 1500;
        } else if (distance < Distance_For_Car_2) {
            Cal_Distance = distance + 3000;
        } else if(distance < Distance_For_Plane) {
            Cal_Distance = distance + 5000;
        } else if (distance < Distance_For_Plane_2) {
            Cal_Distance = distance + 8000;
        } else {
            Cal_Distance = distance + 10000;
        }

        return Cal_Distance;
    }

    /**
     * Returns the label of the first threshold the distance is below. The label each band shows is
     * the string assigned inside it, which is not always the time its variable name suggests.
     */
    public static String DistanceToTime (float dis){
        String time = "";
        float distance = dis;
        float min_10 = 100;
        float min_15 = 500;
        float min_20 = 1000;
        float min_30 = 3000;
        float min_40 = 5000;
        float min_50 = 10000;
        float hour_1 = 14000;
        float hour_1_press_15 = 15000;
        float hour_1_press_20 = 20000;
        float hour_1_press_30 = 30000;
        float hour_2 = 40000;
        float hour_2_press_50 = 50000;
        float hour_3 = 100000;


        // For example, 50 gives "근처", 1200 falls below 3000 and gives "약 40분 거리", and 100000 or
        // more gives "4시간 이상"; a negative input lands in the first band.
        if (distance < min_10){
            time = "근처";
        } else if (distance < min_15) {
            time = "약 15분 거리";
        } else if (distance < min_20) {
            time = "약 30분 거리";
        } else if (distance < min_30) {
            time = "약 40분 거리";
        } else if (distance < min_40) {
            time = "약 50분 거리";
        } else if (distance < min_50){
            time = "약 1시간 거리";
        } else if (distance < hour_1){
            time = "약 1시간15분 거리";
        } else if (distance < hour_1_press_15){
            time = "약 1시간20분 거리";
        } else if (distance < hour_1_press_20){
            time = "약 1시간30분 거리";
        } else if (distance < hour_1_press_30){
            time = "약 2시간 거리";
        } else if (distance < hour_2){
            time = "약 2시간반 거리";
        } else if (distance < hour_2_press_50){
            time = "약 3시간 거리";
        } else if (distance < hour_3){
            time = "약 4시간 거리";
        } else {
            time = "4시간 이상";
        }
        return time;
    }
}
