package com.talrizo.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Weighted random order.
 */
public class RandomUtil {

    private static final Random random = new Random();

    /**
     * The items in a random order where each draw picks an item with a chance in proportion to its
     * weight (weights line up with items; zero or less never wins while others are left). With
     * repeat, each draw puts the item back, so items may come more than once.
     */
    public static <T> List<T> getRandom(List<T> items, List<Integer> weights, boolean repeat) {
        List<T> pool = new ArrayList<T>(items);
        List<Integer> poolWeights = new ArrayList<Integer>(weights);
        List<T> result = new ArrayList<T>();
        while (result.size() < items.size()) {
            int total = 0;
            for (int w : poolWeights) {
                total += Math.max(w, 0);
            }
            int index = 0;
            if (total > 0) {
                int r = random.nextInt(total);
                while (r >= Math.max(poolWeights.get(index), 0)) {
                    r -= Math.max(poolWeights.get(index), 0);
                    index++;
                }
            } else {
                index = random.nextInt(pool.size());
            }
            result.add(pool.get(index));
            if (!repeat) {
                pool.remove(index);
                poolWeights.remove(index);
            }
        }
        return result;
    }
}
