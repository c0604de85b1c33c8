/*
 * Rounds a float half up to a given number of decimal places.
 */
package rfid.util;

import java.math.BigDecimal;

/**
 * 对浮点数做精度转换
 */
public class NumberUtils {
    /**
     * 四舍五入法
     *
     * @param digit: 保留的位数
     * @param value：要处理的数值
     */
    public static float roundFloat(int digit, float value) {
        // The BigDecimal holds the float's exact binary value, so 0.125f at two digits rounds to
        // 0.13.
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal decimal = bigDecimal.setScale(digit, BigDecimal.ROUND_HALF_UP);
        return decimal.floatValue();
    }
}
