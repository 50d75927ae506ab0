package shared.core.base.model;

import java.util.Date;

/**
 * A user action reported to the statistics: the event name, when, by whom and on what.
 */
public class UserEvent {

    private String event;
    private Date time;
    private long userId;
    private String programId;
    private String meditationId;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setMeditationId(String meditationId) {
        this.meditationId = meditationId;
    }
}
