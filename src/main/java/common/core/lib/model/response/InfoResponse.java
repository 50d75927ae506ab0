/*
 * Answer body of the info requests; InfoCache reads recommends from /info/recommends, advs from
 * /info/mainAds and appUpdate from /info/entries.
 */
package common.core.lib.model.response;

import java.util.List;

import common.core.lib.model.Recommend;
import lib.core.common.bean.AdvBean;
import shared.core.base.model.AppUpdateInfo;
import shared.core.base.model.response.ApiResponse;

/**
 * An answer of the info paths: recommendations, main-screen ads or the entries.
 */
public class InfoResponse extends ApiResponse {

    private List<Recommend> recommends;
    private List<AdvBean> advs;
    private AppUpdateInfo appUpdate;

    public List<Recommend> getRecommends() {
        return recommends;
    }

    public List<AdvBean> getAdvs() {
        return advs;
    }

    public AppUpdateInfo getAppUpdate() {
        return appUpdate;
    }
}
