package com.jalridor.pos.common;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    /**
     * 返回 [start, end] 之间的随机整数, both ends included.
     */
    public static int getNum(int start, int end) {
        return random.nextInt(end - start + 1) + start;
    }
}
