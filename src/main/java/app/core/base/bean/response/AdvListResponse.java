/*
 * The answer of the ad query: its list of ads, of which AdvManager keeps the first per position.
 */
package app.core.base.bean.response;

import java.util.List;

import app.core.base.bean.Advert;
import shared.core.base.model.response.ApiResponse;

public class AdvListResponse extends ApiResponse {

    private List<Advert> advers;

    public List<Advert> getAdvers() {
        return advers;
    }
}
