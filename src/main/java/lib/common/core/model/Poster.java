package lib.common.core.model;

import java.util.Calendar;
import java.util.List;

/**
 * A share poster of the check-in screen: its picture, weight in the random pick, the gender it
 * suits (0 any), its date range (ms, 0 open), whether it is a festival poster, and the programs or
 * videos it is for (one that names neither is for all).
 */
public class Poster {

    private int id;
    private String photo;
    private int weight;
    private int gender;
    private boolean festival;
    private long startTime;
    private long endTime;
    private List<Integer> programIds;
    private List<Integer> videoIds;

    public static boolean isGenderMatch(Poster p, int gender) {
        return p.gender == 0 || p.gender == gender;
    }

    /** Today lies in its date range. */
    public static boolean isDateMatch(Poster p) {
        long now = System.currentTimeMillis();
        return (p.startTime == 0 || p.startTime <= now) && (p.endTime == 0 || now <= p.endTime);
    }

    /** Its date range began today. */
    public static boolean isTodayMatch(Poster p) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return isDateMatch(p) && p.startTime >= today.getTimeInMillis();
    }

    public static boolean isFestivalMatch(Poster p) {
        return p.festival && isDateMatch(p);
    }

    public static boolean isFestivalToday(Poster p) {
        return p.festival && isTodayMatch(p);
    }

    public static boolean isProgramMatch(Poster p, int programId) {
        return isForAll(p) || p.programIds != null && p.programIds.contains(programId);
    }

    public static boolean isVideoMatch(Poster p, int videoId) {
        return isForAll(p) || p.videoIds != null && p.videoIds.contains(videoId);
    }

    private static boolean isForAll(Poster p) {
        return (p.programIds == null || p.programIds.isEmpty()) && (p.videoIds == null || p.videoIds.isEmpty());
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getWeight() {
        return weight;
    }
}
