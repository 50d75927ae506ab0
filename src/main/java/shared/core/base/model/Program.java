package shared.core.base.model;

import java.util.List;

import app.core.base.bean.ProgramDaily;

import com.talrizo.core.util.ImageUrlUtils;

/**
 * A training program: its days (dailies, each one video), texts, images and fee flag (0 free for
 * everyone, 1 free for VIP members, 2 bought separately).
 */
public class Program {

    private int id;
    private String title;
    private String descSimple;
    private String photo;
    /** An image the image host serves in any size (findSuitablePhoto). */
    private String asPhoto;
    private String previewUrl;
    private int flagFee;
    private boolean visible = true;
    private boolean isNew;
    private List<Long> coaches;
    private List<ProgramDaily> programDailyList;

    /** The video of the program's daily, 0 when the program has no such daily. */
    public static int getDailyVideoId(Program program, int dailyId) {
        if (program != null && program.programDailyList != null) {
            for (ProgramDaily daily : program.programDailyList) {
                if (daily.getId() == dailyId) {
                    return daily.getVideoId();
                }
            }
        }
        return 0;
    }

    public static Long getFirstCoach(Program program) {
        return program == null || program.coaches == null || program.coaches.isEmpty() ? null : program.coaches.get(0);
    }

    /** Free to watch for VIP members (the fee flag is below 2). */
    public static boolean isVFree(Program program) {
        return program != null && program.flagFee < 2;
    }

    /** The adaptive photo in the given size (dp). */
    public String findSuitablePhoto(int width, int height) {
        return ImageUrlUtils.buildImageUrl(asPhoto, width + "x" + height);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescSimple() {
        return descSimple;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAsPhoto() {
        return asPhoto;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getFlagFee() {
        return flagFee;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isNew() {
        return isNew;
    }

    public List<ProgramDaily> getProgramDailyList() {
        return programDailyList;
    }
}
