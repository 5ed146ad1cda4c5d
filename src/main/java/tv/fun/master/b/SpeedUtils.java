/*
 * Turns a download speed in KB/s into display values. formatSpeed returns the scaled number, its
 * unit, a megabit string and a clarity label. getClarityColor maps that label to a color resource.
 * getBarLevel maps the speed onto a bar position that grows more slowly as speed rises.
 */
package tv.fun.master.b;

import java.text.DecimalFormat;

import tv.fun.master.R;

/**
 * 网络速度显示工具类
 */
public final class SpeedUtils {
   //use for speed display
    private static final String[] SPEED_UNITS = {"KB/s","MB/s"};
    /**
     * Index order matters: formatSpeed picks by level_id, and getClarityColor compares against
     * these entries.
     */
    public static final String[] CLARITY_LEVELS = {"流畅","标清","高清","超清","蓝光"};
    /**
     * 获取网速对应的显示文字颜色
     *
     * @param level 显示文字等级
     */
    public static int getClarityColor(String level){
        if(CLARITY_LEVELS[0].equals(level)){
            return R.color.clearity_fluent;
        }else if(CLARITY_LEVELS[1].equals(level)){
            return R.color.clearity_standard;
        }else if(CLARITY_LEVELS[2].equals(level)){
            return R.color.clearity_high;
        }else if(CLARITY_LEVELS[3].equals(level)){
            return R.color.clearity_super;
        }else{
            // Any other string, null included, gets the top color.
            return R.color.clearity_blue;
        }
    }

    /**
     * 根据速度获取相应评级字符串及其速度单位并返回它们及折算后的数值。
     * 评级中，流畅：<=100k/s,标清：100k/s-300k/s,高清：300k/s-500k/s,超清：500k/s-1M/s,蓝光：>1M/s
     *
     * @param speed_kb_per_second 下载速度，单位：kB/s.
     * @return String[]{
     * 评级后的数值,单位,格式化后的M字符串, 评级字符串
     * }
     */
    public static String[] formatSpeed(int speed_kb_per_second){
        String[] str_format = new String[4];
        // Below 1024 the value is a whole number in KB/s. From 1024 up it is in MB/s with one
        // decimal; for example, 1536 gives "1.5" and "MB/s".
        if( speed_kb_per_second < 1024){
            //速度单位KB/s
           str_format[0] = String.valueOf(speed_kb_per_second);
            str_format[1] = SPEED_UNITS[0];
        }else{
            //速度单位MB/s
            DecimalFormat df = new DecimalFormat("0.0");
            str_format[0] = df.format(speed_kb_per_second /1024f) ;
            str_format[1] = SPEED_UNITS[1];
        }

        if(speed_kb_per_second > 0){
            // KB/s times 8 over 1024 gives megabits per second; for example, 128 gives "1.0M".
            // Zero or negative speeds give "0M".
            float actual_m = speed_kb_per_second*8f/1024f;
            String str_m = "0M";
            if(actual_m > 0){
                DecimalFormat df_m = new DecimalFormat("0.0");
                str_m = df_m.format(actual_m) + "M" ;// 转M字符串
            }
            str_format[2] = str_m; //M单位
        } else {
            str_format[2] = "0M"; //M单位
        }

        String clarity;
        int level_id = 0;
        //评级
        if(speed_kb_per_second <= 100){
            //流畅
            level_id = 0;
        } else if (speed_kb_per_second > 100  && speed_kb_per_second <=300 ){
            //标清
            level_id = 1;
        } else if (speed_kb_per_second > 300  && speed_kb_per_second <=500 ){
            //高清
            level_id = 2;
        } else if (speed_kb_per_second > 500  && speed_kb_per_second <=1024 ){
            //超清
            level_id = 3;
        } else {
            //蓝光
            level_id = 4;
        }
        clarity = CLARITY_LEVELS[level_id];
        str_format[3] = clarity;
        return str_format;
    }

    /**
     * Each band from 0 to 512 spans 16 steps, and each higher band spans 8. Results are truncated
     * to int. For example: 32→8, 64→16, 96→24, 128→32, 256→48, 512→64, 1024→72, 5120→80, 10240→88
     * and 102400→96. Zero or negative speeds give 0.
     */
    public static int getBarLevel(int speed){
        int level = 0;
        if( speed > 0 && speed < 64){
            speed = (int) (speed * 16f / 64);
        }else if(speed >= 64 && speed < 128){
            speed = (int) ((speed - 64f) * 16f / 64f + 16);
        }else if(speed >= 128 && speed < 256){
            speed = (int) (32f + (speed - 128f) * 16f / 128f);
        }else if(speed >= 256 && speed < 512){
            speed = (int) (48f + (speed - 256f) * 16f / 256f);
        }else if(speed >= 512 && speed < 1024){
            speed = (int) (64f + (speed - 512f) * 16f /512f/2);
        }else if(speed >= 1024 && speed < 5120){
            speed = (int) (72.0 + (speed - 1024L)*16f/4096f/2);
        }else if(speed >= 5120 && speed < 10240){
            speed = (int) (80f + (speed -5120f)*16f/5120f/2);
        }else if(speed >= 10240){
            speed = (int) (88.0 + (speed - 10240f)*16f/92160f/2);
        }else{
            speed = 0;
        }
        level = speed;
        return level;
    }
}
