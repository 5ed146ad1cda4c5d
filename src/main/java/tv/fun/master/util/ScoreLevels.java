/*
 * Turns three measurements into point scores: idle time in milliseconds, a size in bytes, and a
 * memory usage ratio. Each method tests thresholds from largest to smallest, and the first match
 * wins.
 */
package tv.fun.master.util;

public final class ScoreLevels {

    public static int timeScore(long idleTime) {
        // >= 100天 或 5~10天 为10分
        int score = 10;

        // 100 days needs the long literal, since 8,640,000,000 ms overflows int. For example, 12
        // days is under 100 and 20 but at least 10, so it scores 16.
        if (idleTime < 100L * 24 * 3600 * 1000) {
            // The int product stays in range here: 20 days is 1,728,000,000 ms, below the int
            // limit.
            if (idleTime >= 20 * 24 * 3600 * 1000) { // >= 20天
                score = 20;
            } else if (idleTime >= 10 * 24 * 3600 * 1000) { // 10~20天
                score = 16;
            } else if (idleTime < 5 * 24 * 3600 * 1000) { // < 5天
                if (idleTime >= 3 * 24 * 3600 * 1000) { // >=3天
                    score = 7;
                } else if (idleTime >= 24 * 3600 * 1000) { //>=1天
                    score = 5;
                } else if (idleTime >= 3600 * 1000) { // >= 1小时
                    score = 3;
                } else {
                    score = 0;
                }
            }
        }

        return score;
    }

    public static int sizeScore(long cacheSize) {
        int score = 0;

        // 300 MB is 314,572,800 bytes, well within int. For example, 120 MB fails the 300 and 200
        // tests and scores 9.
        if (cacheSize >= 300 * 1024 * 1024) { // >=300MB
            score = 20;
        } else if (cacheSize >= 200 * 1024 * 1024) { // >=200MB
            score = 14;
        } else if (cacheSize >= 100 * 1024 * 1024) { // >=100MB
            score = 9;
        } else if (cacheSize >= 50 * 1024 * 1024) { // >=50MB
            score = 5;
        } else if (cacheSize >= 10 * 1024 * 1024) { // >=10MB
            score = 3;
        } else {
            score = 0;
        }

        return score;
    }

    public static int ratioScore(float memUsageRatio) {
        int score = 0;

        // For example, 0.65 fails the 0.80 and 0.70 tests and scores 12. Anything below 0.35 keeps
        // 0.
        if (memUsageRatio >= 0.80f) { // >=80%
            score = 20;
        } else if (memUsageRatio >= 0.70f) { // >=70%
            score = 16;
        } else if (memUsageRatio >= 0.60f) { // >=60%
            score = 12;
        } else if (memUsageRatio >= 0.50f) { // >=50%
            score = 8;
        } else if (memUsageRatio >= 0.40f) { // >=40%
            score = 4;
        } else if (memUsageRatio >= 0.35f) { // >=35%
            score = 2;
        }

        return score;
    }
}
