/*
 * Works out, once when the class loads, which handheld model the code runs on and which serial
 * device paths it should use. The static initializer takes the model string first from
 * PDAConfig.txt on external storage, else from the ro.cw.model system property. It splits that
 * string into dot-separated fields and sets the static model name and UART paths by matching the
 * chip and model fields. create then packages the resolved model and a UART path, preferring the
 * file's uart entry, into an instance. All of this state is static and is settled before any
 * method can run.
 */
package device;

import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

import rfid.util.ByteUtils;

public class DeviceConfig {

    private static final String TAG = ByteUtils.tagPrefix + "DeviceCon";

    public static boolean enabled = true;

    /**
     * Starts as the build display string upper-cased; the static initializer replaces it with the
     * third model field, and usually then with one of the canonical names below, but only when a
     * model string with at least three fields is found.
     */
    private static String model = Build.DISPLAY.toUpperCase();
    private static int defaultBaudRate = 9600;
    private static String uartPathPrimary = "/dev/ttyMT3";
    private static String uartPathSecondary = null;
    /**
     * The UART path create uses when no override is set; the chip and model branches below
     * overwrite it, and it stays /dev/ttyMT3 when nothing matches.
     */
    private static String uartPath2 = "/dev/ttyMT3";
    /**
     * Empty means no override; a uart value from the config file replaces it, and create then uses
     * it instead of uartPath2.
     */
    private static String uartOverride = "";
    private static String uartPathRfid = "";
    private static String uartPathSpare = "";
    private static String uartPathFingerprint = "/dev/ttyMT0";
    public static String modelC6000_6735 = "C6000_6735";
    public static String modelH100_6735 = "H100_6735";
    public static String modelC70_6735 = "C70_6735";
    public static String modelC72_6735 = "C72_6735";
    public static String modelC76_6735 = "C76_6735";
    public static String modelC70_6763 = "C70_6763";
    public static String modelC71_6763 = "C71_6763";
    public static String modelC72_6763 = "C72_6763";
    public static String modelC70_6765 = "C70_6765";
    public static String modelC71_6765 = "C71_6765";
    public static String modelC72_6765 = "C72_6765";
    public static String modelC75_6765 = "C75_6765";
    public static String modelC76_6765 = "C76_6765";
    public static String modelC5_6765 = "C5_6765";
    public static String modelCW103_6765 = "CW103_6765";
    public static String modelC6000_8909 = "C6000_8909";
    public static String modelC4050_8909 = "C4050_8909";
    public static String modelC4000_6582 = "C4000_6582";
    public static String modelC4050_6582 = "C4050_6582";
    public static String modelC4000_6577 = "C4000_6577";
    //CW95 6762
    public static String modelCW95_6762 = "CW95_6762";
    private String modelName;
    private String uartPath;
    private int baudRate;


    /**
     * Holds the two optional fields read from the config file; each stays null when its key is
     * missing or empty.
     */
    static class ConfigInfo {

        private String model;
        private String uart;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getUart() {
            return uart;
        }

        public void setUart(String uart) {
            this.uart = uart;
        }
    }

    static {
        // Null when the file is absent or unreadable, which the null checks below treat as having
        // no config at all.
        ConfigInfo configInfo = loadConfigFile();

        String model = "";
        // A model from the file is used only when non-empty, while any uart from the file becomes
        // the override even when no model was given.
        if (configInfo != null && configInfo.getModel() != null && configInfo.getModel().length() > 0) {
            model = configInfo.getModel();
        }
        if (configInfo != null && configInfo.getUart() != null) {
            uartOverride = configInfo.getUart();
        }

        if (TextUtils.isEmpty(model)) {
            // Above API 28 SystemProperties is called directly with a null default; at or below it
            // the same get(String) is reached through reflection, and any failure there leaves
            // model empty so detection is skipped.
            if (Build.VERSION.SDK_INT > 28) {
                model = SystemProperties.get("ro.cw.model", null);
            } else {
                try {
                    Class<?> systemProperties = Class.forName("android.os.SystemProperties");

                    Method getMethod = systemProperties.getDeclaredMethod("get", String.class);

                    String value = (String) getMethod.invoke(null, "ro.cw.model");

                    Log.d(TAG, "cw.model:" + value);

                    model = value;
                } catch (Exception e) {
                }
            }
        }
        Log.d(TAG, "最终cw.model:" + model);
        // 型号格式：平台.芯片.机型，无匹配机型时跳到最后的日志输出
        detect:
        if (model != null && !model.equals("")) {
            // The dot is escaped because split takes a regex. Example: "mtk.6765.c72" gives three
            // fields, the model becomes C72 and then C72_6765, uartPath2 and the fingerprint path
            // become /dev/ttyS1, and the primary path becomes /dev/ttyS0.
            String[] infos = model.split("\\.");
            // A model without all three fields is skipped like an absent one.
            if (infos.length < 3) {
                break detect;
            }
            DeviceConfig.model = infos[2].toUpperCase();
            Log.d(TAG, "info:" + infos[0] + ",," + infos[1] + ",," + infos[2]);
            // Only a first field equal to mtk selects canonical names or paths; any other platform
            // keeps the upper-cased third field and the default paths.
            if (infos[0].equals("mtk")) {
                Platform.platform = "mtk";
                // Chip fields are matched with equals for some chips and contains for others, so
                // 6735 must match exactly while any string holding 6737 also takes this branch.
                if (infos[1].equals("6735") || infos[1].contains("6737")) {
                    // Within each chip the contains checks run in order and the first hit wins;
                    // here an unmatched model keeps its third field and the default paths, and
                    // only C6000 also raises defaultBaudRate.
                    if (DeviceConfig.model.contains("C6000")) {
                        uartPath2 = "/dev/ttyMT2";
                        uartPathFingerprint="/dev/ttyMT0";
                        DeviceConfig.model = modelC6000_6735;
                        uartPathPrimary = "/dev/ttyMT2";
                        defaultBaudRate = 115200;
                    } else if (DeviceConfig.model.contains("C70")) {
                        uartPath2 = "/dev/ttyMT3";
                        uartPathFingerprint="/dev/ttyMT3";
                        DeviceConfig.model = modelC70_6735;
                    } else if (DeviceConfig.model.contains("H100")) {
                        DeviceConfig.model = modelH100_6735;
                    } else if (DeviceConfig.model.contains("C72")) {
                        uartPathRfid="/dev/ttyMT0";
                        uartPath2 = "/dev/ttyMT3";
                        uartPathFingerprint="/dev/ttyMT3";
                        DeviceConfig.model = modelC72_6735;
                    } else if (DeviceConfig.model.contains("C75")) {
                        uartPath2 = "/dev/ttyMT3";
                        DeviceConfig.model = "C75_6735";
                    } else if (DeviceConfig.model.contains("C76")) {
                        uartPath2 = "/dev/ttyMT3";
                        uartPathFingerprint="/dev/ttyMT3";
                        DeviceConfig.model = modelC76_6735;
                    }
                } else if (infos[1].equals("6582")) {
                    if (DeviceConfig.model.contains("C4000")) {
                        DeviceConfig.model = modelC4000_6582;
                        uartPath2 = "/dev/ttyMT3";
                        uartPathFingerprint = "/dev/ttyMT0";
                    } else if (DeviceConfig.model.contains("C4050")) {
                        DeviceConfig.model = modelC4050_6582;
                        uartPath2 = "/dev/ttyMT3";
                        uartPathFingerprint = "/dev/ttyMT0";
                    }
                } else if (infos[1].equals("6577")) {
                    // Every model on this chip is given the same canonical name, with no check of
                    // the third field.
                    DeviceConfig.model = modelC4000_6577;
                    uartPath2 = "/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT0";
                } else if (infos[1].contains("6763")) {

                    // An unknown model here breaks out before the shared path assignments below,
                    // so it keeps its raw third field and the default paths.
                    if (DeviceConfig.model.contains("C70")) {
                        DeviceConfig.model = modelC70_6763;
                    } else if (DeviceConfig.model.contains("C71")) {
                        DeviceConfig.model = modelC71_6763;
                    } else if (DeviceConfig.model.contains("C72")) {
                        DeviceConfig.model = modelC72_6763;
                    } else {
                        break detect;
                    }

                    uartPath2 = "/dev/ttyMT1";
                    uartPathFingerprint= "/dev/ttyMT1";
                    uartPathPrimary = "/dev/ttyMT0";
                    uartPathSecondary = "/dev/ttyMT0";

                } else if (infos[1].contains("6762")||infos[1].contains("6761")) {
                    // C6000, C90 and CW95 fall through to the shared ttyS path assignments; CW102,
                    // CW107 and unknown models break out first and so keep the earlier paths,
                    // apart from what their own branch sets.
                    if (DeviceConfig.model.contains("C6000")) {
                        DeviceConfig.model = "C6000_6762";
                    } else if (DeviceConfig.model.contains("C90")) {
                        DeviceConfig.model = "C90";
                    }else if (DeviceConfig.model.contains("CW95")) {
                        DeviceConfig.model = modelCW95_6762;
                    } else if (DeviceConfig.model.contains("CW102")) {
                        DeviceConfig.model = "CW102_6761";
                        uartPath2 = "CW102_6761";
                        break detect;
                    } else if (DeviceConfig.model.contains("CW107")) {
                        DeviceConfig.model = "CW107_6762";
                        uartPath2 = "CW107_6762";
                        break detect;
                    } else {
                        break detect;
                    }
                    uartPath2 = "/dev/ttyS0";
                    uartPathFingerprint= "/dev/ttyS1";
                    uartPathPrimary = "/dev/ttyS0";
                    uartPathSecondary = "/dev/ttyS0";
                } else if (infos[1].contains("6765")) {
                    // The order of checks decides the result when the third field holds more than
                    // one known name, since the first contains hit wins. CW103 sets its own path
                    // set, with the fingerprint on ttyS0, and breaks out so the shared assignments
                    // below cannot overwrite it.
                    if (DeviceConfig.model.contains("C75")) {
                        DeviceConfig.model = modelC75_6765;
                    } else if (DeviceConfig.model.contains("C72")) {
                        DeviceConfig.model = modelC72_6765;
                    } else if (DeviceConfig.model.contains("C71")) {
                        DeviceConfig.model = modelC71_6765;
                    } else if (DeviceConfig.model.contains("C76")) {
                        DeviceConfig.model = modelC76_6765;
                    } else if (DeviceConfig.model.contains("C70")) {
                        DeviceConfig.model = modelC70_6765;
                    } else if (DeviceConfig.model.contains("C5")) {
                        DeviceConfig.model = modelC5_6765;
                    } else if (DeviceConfig.model.contains("CW103")) {
                        DeviceConfig.model = modelCW103_6765;
                        uartPath2 = "/dev/ttyS1";
                        uartPathFingerprint= "/dev/ttyS0";
                        uartPathPrimary = "/dev/ttyS0";
                        uartPathSecondary = "/dev/ttyS0";
                        break detect;
                    } else {
                        break detect;
                    }

                    uartPath2 = "/dev/ttyS1";
                    uartPathFingerprint= "/dev/ttyS1";
                    uartPathPrimary = "/dev/ttyS0";
                    uartPathSecondary = "/dev/ttyS0";
                }
            }
        }

        // Logs the final resolution on every path, including when no model was found or detection
        // broke out early.
        Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s", DeviceConfig.model, uartPath2, uartPathFingerprint, uartPathRfid));
    }

    /**
     * Private, so instances come only from create, after the static initializer has settled the
     * paths.
     */
    private DeviceConfig(String modelName, String uartPath, int baudRate) {
        this.modelName = modelName;
        this.uartPath = uartPath;
        this.baudRate = baudRate;
    }

    /**
     * Both branches pass the same fixed baud rate and the same model; only the UART path differs,
     * with the file's override taking precedence over the detected path.
     */
    public static DeviceConfig create() {
        if (uartOverride.equals(""))
            return new DeviceConfig(getDeviceModel(), uartPath2, 115200);
        else
            return new DeviceConfig(getDeviceModel(), uartOverride, 115200);
    }

    /**
     * 从外置存储中读取配置文件PDAConfig.txt，获取对应的机型和串口号两个字段
     *
     * @return 配置信息，文件不存在或读取失败时为 null
     */

    public static ConfigInfo loadConfigFile() {

        // getExternalStorageDirectory returns a File, which the string concatenation turns into
        // its path.
        String configPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";
        Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);

        File configFile = new File(configPath);
        // A missing file is not an error: returning null makes the static initializer fall back to
        // the system property.
        if (!configFile.exists()) {
            return null;
        }
        Properties properties = new Properties();
        FileInputStream fis = null;
        ConfigInfo configInfo = new ConfigInfo();
        try {
            fis = new FileInputStream(configPath);
            // Properties.load reads key=value lines, so only the model and uart keys matter here
            // and any others are ignored.
            properties.load(fis);

            String model = properties.getProperty("model");
            if (model != null && !model.isEmpty()) {
                configInfo.setModel(model);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> model=" + model);

            String uart = properties.getProperty("uart");
            if (uart != null && !uart.isEmpty()) {
                configInfo.setUart(uart);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uart);

        } catch (FileNotFoundException e) {
            // Read errors are logged and reported as null, which drops any fields already parsed.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on the success path and on both error returns; a failed close is only logged
            // and does not change what is returned.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return configInfo;
    }

    public static String getDeviceModel() {
        return model.toUpperCase();
    }

    public String getModelName() {
        return modelName;
    }

    public String getUartPath() {
        return uartPath;
    }

    /**
     * Records the platform name the static initializer sets when the first model field is mtk; the
     * outer class can write this private field because members of nested classes are accessible
     * throughout the enclosing top-level class.
     */
    public static class Platform {
        private static String platform;
    }

}
