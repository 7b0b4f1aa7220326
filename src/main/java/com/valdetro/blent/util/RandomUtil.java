package com.valdetro.blent.util;

import java.util.Random;

public class RandomUtil {

    /**
     * Both ends are inclusive: for 0 and 100 the result is 0 through 100. min must be below max.
     */
    public static int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }
}
