package base.core.common.manager.syllabus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One day of a study plan: the app links of its trainings, and the download URLs worked out from
 * them (DownloadManager.getSyllabusDayDownloadUrls keeps them here).
 */
public class StudyDay {

    private List<String> links = new ArrayList<String>();
    private transient Set<String> downloadUrls = new HashSet<String>();

    public Set<String> getDownloadUrls() {
        return downloadUrls;
    }

    public void setDownloadUrls(Set<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public static Set<String> getAllLinks(StudyDay day) {
        return new HashSet<String>(day.links);
    }
}
