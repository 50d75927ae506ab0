/*
 * An API answer that carries a list of meditation sessions, each read into a MeditationItem.
 */
package app.core.base.model.response;

import java.util.List;

import app.core.base.model.meditation.MeditationItem;
import shared.core.base.model.response.ApiResponse;

public class MeditationListResponse extends ApiResponse {

    private List<MeditationItem> meditations;

    public List<MeditationItem> getMeditations() {
        return meditations;
    }
}
