/*
 * Converts a point between two map coordinate systems with a closed-form formula.
 */
package dranora.cn.taiji.utils;

/**
 * 坐标转换
 */
public class GPSUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标(BD-09)转火星坐标(GCJ-02)，返回 {lat, lng}
     */
    public static double[] bd09_To_Gcj02(double lat, double lng) {
        // Shifts by fixed offsets and perturbs the polar radius and angle before converting back.
        // Sine gives the latitude and cosine the longitude, which matches the {lat, lng} order.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
