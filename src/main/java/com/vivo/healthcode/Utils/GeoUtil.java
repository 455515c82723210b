/*
 * Converts coordinates between the WGS84, GCJ02 and BD09 systems described below, using static
 * methods that take and return latitude first. gps84_To_Gcj02 first checks outOfChina, then adds
 * latitude and longitude offsets computed by transformLat and transformLon and scaled to degrees
 * using a and ee. bd09_To_Gcj02 undoes the BD09 shift with a small polar correction. The singleton
 * instance holds no state.
 */
package com.vivo.healthcode.Utils;

/**
 * 各地图API坐标系统比较与转换
 * WGS84坐标系：即地球坐标系，国际上通用的坐标系。设备一般包含GPS芯片或者北斗芯片获取的经纬度为WGS84地理坐标系,
 * 谷歌地图采用的是WGS84地理坐标系（中国范围除外）;
 * GCJ02坐标系：即国测局坐标系，又称火星坐标系，是由中国国家测绘局制订的地理信息系统的坐标系统。
 * 由WGS84坐标系经加密后的坐标系。谷歌中国地图和搜搜中国地图采用的是GCJ02地理坐标系;
 * BD09坐标系：即百度坐标系，GCJ02坐标系经加密后的坐标系;
 */
public class GeoUtil {

    private static GeoUtil sInstance;

    public static double pi = 3.141592653589793;
    public static double x_pi = 52.35987755982988;

    public static double a = 6378245.0;
    public static double ee = 0.006693421622965943;

    public GeoUtil (){

    }

    public static GeoUtil getInstance(){
        if (sInstance == null){
            synchronized (GeoUtil.class){
                if (sInstance == null){
                    sInstance = new GeoUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 百度坐标系(BD-09) 与 GCJ-02坐标系(火星坐标系) 的转换算法 将BD-09坐标转换成GCJ-02坐标
     */
    public static double[] bd09_To_Gcj02(double lat, double lon) {
        // Subtracts fixed offsets, then adjusts the radius and angle by small sine and cosine
        // terms of the coordinates before converting back; the returned array is {lat, lng}.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[] { gg_lat, gg_lng };
    }

    /**
     * WGS84坐标转换成GCJ02(中国)坐标
     */
    public static double[] gps84_To_Gcj02(double lat, double lon) {
        // Outside the bounding box the input is returned unchanged, since no offset is applied
        // there.
        if (outOfChina(lon, lat)) {
            return new double[] { lat, lon };
        }
        // The offsets are computed relative to longitude 105 and latitude 35; for lon 116.4 and
        // lat 39.9, transformLat receives x = 11.4 and y = 4.9.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;
        return new double[] { mgLat, mgLon };
    }



    /**
     * Takes longitude first, unlike the converters; it is a plain rectangle test, so any point
     * inside the box is treated as inside.
     */
    public static boolean outOfChina(double lng, double lat) {
        return (lng < 72.004 || lng > 137.8347) || (lat < 0.8293 || lat > 55.8271);
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }


}
