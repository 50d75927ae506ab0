package lib.core.base.bean.response;

import java.util.List;

import shared.core.base.model.ProgramCategory;

/**
 * The recommended programs of the training home: the featured category and the normal ones.
 */
public class ProgramData {

    private ProgramCategory catEssence;
    private List<ProgramCategory> catsNormal;

    public ProgramCategory getCatEssence() {
        return catEssence;
    }

    public List<ProgramCategory> getCatsNormal() {
        return catsNormal;
    }
}
