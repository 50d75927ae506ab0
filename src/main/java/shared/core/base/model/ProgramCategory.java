package shared.core.base.model;

/**
 * A row of the training home: a category with its programs as a comma list of ids, or a special
 * row that the home screen adds by its type.
 */
public class ProgramCategory {

    private int type;
    private String title;
    private String ids;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getIds() {
        return ids;
    }
}
