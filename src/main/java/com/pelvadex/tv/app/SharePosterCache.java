/*
 * Holds share posters keyed by id, keeps locally added posters in a second map apart from the
 * server set, and builds the ordered list of posters to offer for sharing. set replaces the server
 * posters, and get looks in them first and then in the local map. getSharePoster filters the
 * server posters by an optional matcher and the user's gender, sorts them into buckets, and adds
 * the local ones to the weighted random tail.
 */
package com.pelvadex.tv.app;

import com.talrizo.core.util.RandomUtil;

import lib.common.core.business.Matcher;
import app.config.AppConfig;
import lib.common.core.model.Poster;
import app.core.base.model.collection.IntKeyMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class SharePosterCache extends IntKeyMap<Integer, Poster> {

    /**
     * Kept separate from the inherited map, so the clear() in set never drops local posters.
     * JsonIgnore keeps this field out of Jackson's JSON mapping.
     */
    @JsonIgnore
    Map<Integer, Poster> postersLocal = new HashMap<Integer, Poster>();// 本地海报；需要添加到缓存中

    @JsonIgnore
    public void addPosterLocal(Integer id, Poster poster) {
        postersLocal.put(id, poster);
    }

    public List<Poster> getSharePoster(Matcher<Poster> matcher) {
        List<Poster> result = new LinkedList<Poster>();
        List<Poster> today = new LinkedList<Poster>();
        List<Poster> festivalToday = new LinkedList<Poster>();
        List<Poster> festivalUnrelated = new LinkedList<Poster>();
        List<Poster> unrelated = new LinkedList<Poster>();
        List<Integer> weights = new LinkedList<Integer>();

        for (Poster p : getValues()) {
            // The checks run in order and each poster lands in the first bucket it fits. A poster
            // that fits none of them is dropped. A guest (gender 0) gets the posters for all.
            if ((matcher == null || matcher.isMatch(p)) && Poster.isGenderMatch(p, AppConfig.getInstance().isLoggedIn() ? AppConfig.getInstance().getCurrentUser().getGender() : 0)) {
                if (Poster.isFestivalToday(p)) {
                    festivalToday.add(p);
                } else if (Poster.isFestivalMatch(p)) {
                    festivalUnrelated.add(p);
                } else if (Poster.isTodayMatch(p)) {
                    today.add(p);
                } else if (Poster.isDateMatch(p)) {
                    unrelated.add(p);
                    // weights stays parallel to unrelated: each add to one is paired with an add
                    // to the other, so index i of weights belongs to poster i.
                    weights.add(p.getWeight());
                }
            }
        }
        // 添加本地的海报
        for(Poster p : postersLocal.values()){
            // Local posters skip the matcher, gender and date checks and always go to the random
            // tail, so they appear for every program and video.
            unrelated.add(p);
            weights.add(p.getWeight());
        }

        // The output puts today's posters before other festival ones, even though the bucket
        // checks test for a festival match before a today match.
        result.addAll(festivalToday);
        result.addAll(today);
        result.addAll(festivalUnrelated);
        result.addAll(RandomUtil.getRandom(unrelated, weights, false));

        return result;
    }

    public void set(List<Poster> posters) {
        // Clears first, so a null list leaves the server set empty while the local posters stay.
        clear();
        if (posters == null) {
            return;
        }
        for (Poster p : posters) {
            put(p.getId(), p);
        }
    }

    /**查寻缓存的海报，系统海报和本地海报**/
    @Override
    public Poster get(Integer id) {
        Poster po = super.get(id);
        if(po == null){
            po = postersLocal.get(id);
        }
        return po;
    }
}
