/*
 * Poster list answer that also accepts its status as text.
 */
package lib.common.core.model.response;

import java.util.List;

import lib.common.core.model.Poster;
import shared.core.base.model.response.ApiResponse;

public class PosterListResponse extends ApiResponse {

    private List<Poster> posters;

    /**
     * Integer.parseInt turns "200" into 200 for the int setter; non-numeric text throws
     * NumberFormatException.
     */
    public void setStatus(String status) {
        setStatus(Integer.parseInt(status));
    }

    public List<Poster> getPosters() {
        return posters;
    }

    public void setPosters(List<Poster> posters) {
        this.posters = posters;
    }
}
