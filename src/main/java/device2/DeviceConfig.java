/*
 * Works out which handheld model the app runs on and which serial device paths it should use,
 * once, when the class loads. The static initializer takes the model string from a PDAConfig.txt
 * file first, then from the ro.cw.model2 and ro.cw.model system properties, and finally falls back
 * to substring matching on Build.DISPLAY. Each rule overwrites the shared static port fields.
 * getCurrent and getModel only read that state. The static block runs before any static method can
 * be called, so callers always see the finished result.
 */
package device2;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import rfid.util.ByteUtils;

public class DeviceConfig {
    private static final String TAG = ByteUtils.tagPrefix+"DeviceCon";
    public static boolean enabled = true;
    private String model;
    private String uartPath;
    private int baudRate;
    /**
     * Field initializers and the static block run in source order, so these defaults are set
     * before detection overwrites them. Moving the static block above these fields would let these
     * initializers wipe out the detected values.
     */
    private static String model2 = Build.DISPLAY.toUpperCase();
    private static int defaultBaudRate = 9600;
    private static String uartPathPrinter = "/dev/ttyMT3";
    /**
     * Unlike the other path fields, this one stays null rather than empty unless a model branch
     * sets it.
     */
    private static String uartPathAux = null;
    private static String uartPath2 = "/dev/ttyMT3";//串口
    /**
     * An empty string means "no dedicated UHF port", and getCurrent tests for exactly that value.
     * Branches that need a separate UHF port must assign it here.
     */
    private static String uartPathUhf = "";
    private static String uartPathExtra= "";
    private static String uartPathRfid= "";
    private static String uartPathExtra2= "";
    private static String uartPathFingerprint = "/dev/ttyMT0" ;

    /**
     * Some detection branches assign these constants and others assign literal strings with the
     * same text, so both forms end up in model2.
     */
    public static String modelC6000_6735 = "C6000_6735";
    public static String modelH100_6735 = "H100_6735";
    public static String modelC70_6735 = "C70_6735";
    public static String modelC72_6735 = "C72_6735";
    public static String modelC76_6735 = "C76_6735";
    public static String modelC70_6763 = "C70_6763";
    public static String modelC71_6763 = "C71_6763";
    public static String modelC72_6763= "C72_6763";
    public static String modelC6000_8909 = "C6000_8909";
    public static String modelC4050_8909 = "C4050_8909";
    public static String modelC4000_6582 = "C4000_6582";
    public static String modelC4050_6582 = "C4050_6582";
    public static String modelC4000_6577 = "C4000_6577";
    public static String modelA8_8909= "A8_8909";
    public static String modelA8_8953_90= "A8_8953_90";
    public static String modelA4_8953_90= "A4_8953_90";
    public static String modelA4_RK_3568_110= "A4_RK_3568_110";
    public static String modelA4C8_RK_3568_110= "A4C8_RK_3568_110";
    /**
     * Holds the first dot-separated field of the model string, set by the static initializer.
     */
    public static class Vendor{
        private static String prefix;
    }
    /**
     * Carries the model and uart keys read by readConfigFile; either field stays null when its key
     * is absent.
     */
    static class ConfigInfo{
        private String model;
        private String uart;
        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setUart(String uart) {
            this.uart = uart;
        }
    }


    /**
     * Private, so instances come only from getCurrent, which fills them from the static detection
     * results.
     */
    private DeviceConfig(String model, String uartPath, int baudRate) {
        this.model = model;
        this.uartPath = uartPath;
        this.baudRate = baudRate;
    }

    /**
     * Returns a new instance on each call, and its model name comes from getModel() at the time of
     * the call.
     */
    public static DeviceConfig getCurrent() {
        // An empty uartPathUhf means no model branch set a UHF port, so the general serial port is
        // used. The baud rate here is always 115200, whatever defaultBaudRate holds.
        if(uartPathUhf.equals("")){
            return  new DeviceConfig(getModel(),uartPath2, 115200);
        }else{
            return  new DeviceConfig(getModel(),uartPathUhf, 115200);
        }
    }

    /**
     * Reads a key=value properties file named PDAConfig.txt from the root of external storage. It
     * returns null when the file is absent or reading fails, so the caller then falls back to
     * system properties.
     */
    public static ConfigInfo readConfigFile(){
        String configPath  = Environment.getExternalStorageDirectory()+File.separator+"PDAConfig.txt";
        Log.i(TAG, "getDeviceInfoFromFile configPath="+configPath);
        File file = new File(configPath);
        // A missing file is the normal case, so it returns null quietly without logging an error.
        if(!file.exists()) {
            return null;//设备文件不存在，跳过
        }
        Properties properties = new Properties();
        InputStream in = null;
        ConfigInfo info;
        try {
            info = new ConfigInfo();
            in = new FileInputStream(configPath);
            properties.load(in);
            String model = properties.getProperty("model");
            // An empty model value is left unset, so the static block treats it like a missing key
            // and goes on to the system properties.
            if(model!=null&&!model.isEmpty()){
                info.setModel(model);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> model="+model);
            String uart = properties.getProperty("uart");
            if(model!=null&&!model.isEmpty()){
                info.setUart(uart);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> uart="+uart);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    // Detects the device model and its serial ports once, when the class is loaded
    static {
        //配置文件
        ConfigInfo info = readConfigFile();
        // A non-empty model in the config file takes priority over every system property and
        // Build.DISPLAY.
        String cwModel ="";
        if(info!=null&&info.getModel()!=null&&info.getModel().length()>0){
            cwModel = info.getModel();
        }
        if(null == cwModel || cwModel.isEmpty()){
            try {
                // android.os.SystemProperties is a hidden platform class, so it is reached by
                // reflection. Any failure is swallowed and leaves cwModel as it was, which lets
                // the next fallback run.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getDeclaredMethod("get", String.class);
                cwModel =(String) getMethod.invoke(null,"ro.cw.model2");
                try { Log.d(TAG,"cw.model2:"+cwModel);}catch (Exception e){}
            } catch (Exception e) {
            }
        }
        // Reached only when the file and ro.cw.model2 both gave nothing, so ro.cw.model is the
        // last source before Build.DISPLAY.
        if(cwModel==null||cwModel.isEmpty()){
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getDeclaredMethod("get", String.class);
                cwModel =(String) getMethod.invoke(null,"ro.cw.model");
                try { Log.d(TAG,"cw.model:"+cwModel);}catch (Exception e){}
            } catch (Exception e) {
            }
        }

        Log.d(TAG,"最终cw.model:"+cwModel);
        // Build.DISPLAY is matched by substring, and the first matching branch wins. For example,
        // a display string containing both "C4000" and "40006582" becomes C4000_6577, not
        // C4000_6582.
        if (cwModel == null || cwModel.equals("")) {//未获得model字段
            if(model2.contains("C4000")||model2.contains("40006577")){
                model2 = "C4000_6577";
                uartPath2 ="/dev/ttyMT3";
                uartPathFingerprint = "/dev/ttyMT0";
            }else if(model2.contains("40006582")){
                model2 = "C4000_6582";
                uartPath2 ="/dev/ttyMT3";
                uartPathFingerprint ="/dev/ttyMT0";
            }else if(model2.contains("40506582")){
                model2 = "C4050_6582";
                uartPath2 ="/dev/ttyMT3";
                uartPathFingerprint ="/dev/ttyMT0";
            } else if(model2.contains("40508909")){
                model2 = "C4050_8909";
                uartPath2 ="/dev/ttyHSL1";
                uartPathFingerprint ="/dev/ttyHSL1";
            } else if(model2.contains("60008909")){
                model2 = "C6000_8909";
                uartPath2 ="/dev/ttyHSL1";
                uartPathFingerprint ="/dev/ttyHSL1";
            } else if(model2.contains("6735")){
                if(model2.contains("6000")){
                    model2 = "C6000_6735";
                    uartPath2 ="/dev/ttyMT2";
                    uartPathFingerprint = "/dev/ttyMT0";
                }else if(model2.contains("100")){
                    // No ports are set here, so this model keeps the defaults /dev/ttyMT3 and
                    // /dev/ttyMT0.
                    model2 = "H100_6735";
                }else if(model2.contains("72")) {
                    model2 = "C72_6735";
                    uartPath2 = "/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT3";
                }else if(model2.contains("70S")||model2.contains("70E") ||model2.contains("70F") ){
                    model2 = "C70_6735";
                    uartPath2 = "/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT3";
                }
            } else if(model2.contains("20151118")){
                model2 = "C4050_8909";
                uartPath2 ="/dev/ttyHSL1";
                uartPathFingerprint ="/dev/ttyHSL1";
            } else {
                model2 = "C4000_6735";
                uartPath2 ="/dev/ttyMT3";//串口
                uartPathFingerprint = "/dev/ttyMT0";
            }
        }else if(cwModel.split("\\.").length >= 3){//分解model字段
            // The model string must hold at least three dot-separated fields: vendor prefix, CPU
            // and model. With fewer, detection is skipped and the defaults stay. Example:
            // "x.6765.c72" gives prefix "x", cpuType "6765" and model2 "C72", which then becomes
            // "C72_6765".
            String []modelArr = cwModel.split("\\.");
            // model2 is upper-cased and cpuType lower-cased, so the checks must use upper-case
            // model names and lower-case CPU names such as "qcm2150".
            model2 = modelArr[2].toUpperCase();
            String cpuType = modelArr[1];//如6582 QCM2150 smd450
            cpuType = cpuType.toLowerCase();
            Log.d(TAG,"cpuType:"+cpuType);
            Vendor.prefix= modelArr[0];
            // When the model field matches but the CPU does not, model2 stays as the bare
            // upper-cased field and the ports keep their defaults. For example, "x.1234.c60"
            // leaves model2 as "C60".
            if (model2.equals("CW95")) {
                model2 = "CW95_6762";
                uartPath2 = "/dev/ttyS1" ;
                uartPathFingerprint = "/dev/ttyS1";
                uartPathPrinter = "/dev/ttyS0";
                uartPathAux = "/dev/ttyS0";
            } else if (model2.equals("MC50")) {
                if (cpuType.equals("4350")) {
                    model2 = "MC50_4350_120";
                    uartPathUhf = "/dev/ttyHS1";
                }
            } else if (model2.equals("C60")) {
                if(cpuType.equals("qcm2150")){
                    model2 = "C60_QCM2150_100";
                }else if(cpuType.equals("smd450")) {
                    model2 = "C60_SMD450_100";
                }else if(cpuType.equals("6765")){
                    model2 = "C60_6765_110";
                    uartPathUhf = "/dev/ttyS0";
                }
            } else if (model2.contains("C66")) {
                if(cpuType.equals("smd450")){
                    model2 = "C66_SMD450_90";
                    uartPath2 = "/dev/ttyHS0";
                    uartPathUhf = "/dev/ttyHS0";
                    uartPathFingerprint = "/dev/ttyHS0";
                }else if(cpuType.equals("sm6115")){
                    model2 = "C66P_SM6115_110";
                    uartPath2 = "/dev/ttyHS1";
                    uartPathUhf = "/dev/ttyHS1";
                    uartPathFingerprint = "/dev/ttyHS1";
                }else if(cpuType.equals("8953")){
                    model2 = "C66_8953";
                    uartPath2 = "/dev/ttyHS0";
                    uartPathFingerprint = "/dev/ttyHS0";
                }
            } else if (model2.contains("C61")) {
                if(cpuType.equals("smd450")){
                    model2 = "C61_SMD450_90";
                    uartPath2 = "/dev/ttyHS0";
                    uartPathUhf = "/dev/ttyHS0";
                    uartPathFingerprint = "/dev/ttyHS0";
                }else if(cpuType.equals("sm6115")){
                    model2 = "C61P_SM6115_110";
                    uartPath2 = "/dev/ttyHS1";
                    uartPathUhf = "/dev/ttyHS1";
                    uartPathFingerprint = "/dev/ttyHS1";
                }
            } else if (model2.contains("A4")) {
                if (model2.equals("A4C-8")) {
                    if (cpuType.equals("3568")) {
                        model2 = modelA4C8_RK_3568_110;
                        uartPathUhf = "/dev/ttyS9";
                        uartPathExtra2= "/dev/ttyS3";
                    }
                } else if (model2.equals("A4")) {
                    if (cpuType.equals("3568")) {
                        model2 = modelA4_RK_3568_110;
                        uartPathUhf = "/dev/ttyS9";
                        uartPathExtra2= "/dev/ttyS3";
                    }else if(cpuType.equals("8953")){
                        model2 = modelA4_8953_90;
                        uartPath2 = "/dev/ttyMSM2";
                        uartPathFingerprint = "/dev/ttyMSM1";
                        uartPathUhf = "/dev/ttyMSM2";
                        uartPathExtra2 = "/dev/ttyMSM1";
                    }
                }
            } else if (model2.contains("A8")) {
                if(cpuType.equals("8953")){
                    model2 = modelA8_8953_90;
                    uartPath2 = "/dev/ttyMSM2";
                    uartPathFingerprint = "/dev/ttyMSM1";
                    uartPathUhf = "/dev/ttyMSM2";
                    uartPathExtra2 = "/dev/ttyMSM1";
                }else if(cpuType.equals("8909")){
                    model2 = modelA8_8909;
                    uartPath2 = "/dev/ttyHSL1";
                    uartPathExtra2 = "/dev/ttyHSL0";
                }
            } else if (model2.contains("P80")) {
                // On the 8953 CPU, the port set depends on whether the device runs exactly API
                // level 28; any other level takes the else branch.
                if(cpuType.equals("8953")){
                    if(isSdk28()) {
                        Log.d(TAG, " cw.model3: P80_8953_90");
                        model2 = "P80_8953_90";
                        uartPath2 ="/dev/ttyMSM2";
                        uartPathFingerprint= "/dev/ttyMSM1";
                        uartPathUhf = "/dev/ttyMSM2";
                    }else{
                        model2 = "P80_8953";
                        uartPath2 ="/dev/ttyHSL0";
                        uartPathFingerprint = "/dev/ttyHSL0";
                    }

                } else if(cpuType.equals("smd450")){
                    model2 = "P80_SMD450";
                    uartPath2 ="/dev/ttyHSL0";
                    uartPathFingerprint = "/dev/ttyHSL0";
                } else if(cpuType.equals("8786")){
                    model2 = "P80_8786_130";
                    uartPathUhf = "/dev/ttyS1" ;
                    uartPathFingerprint = "/dev/ttyS0";
                    // The extra port shares the fingerprint device, /dev/ttyS0.
                    uartPathExtra=uartPathFingerprint;
                }
            } else if (model2.startsWith("CW103")) {
                if(cpuType.equals("6765")){
                    model2 = "CW103_6765";
                    uartPathUhf = "/dev/ttyS1" ;
                    uartPathFingerprint = "/dev/ttyS0";
                    uartPathPrinter = "/dev/ttyS0";
                    uartPathAux = "/dev/ttyS0";
                }
            } else if (model2.startsWith("C70")) {
                if(cpuType.equals("6735")){
                    model2 = "C70_6735";
                    uartPath2 ="/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT3";
                }else if(cpuType.equals("6763")){
                    model2 = modelC70_6763;
                    uartPath2 ="/dev/ttyMT1" ;
                    uartPathFingerprint = "/dev/ttyMT1";
                    uartPathPrinter = "/dev/ttyMT0";
                    uartPathAux = "/dev/ttyMT0";
                }
            } else if (model2.startsWith("C71")) {
                if(cpuType.equals("6763")){
                    model2 = modelC71_6763;
                    uartPath2 ="/dev/ttyMT1" ;
                    uartPathFingerprint = "/dev/ttyMT1";
                    uartPathPrinter = "/dev/ttyMT0";
                    uartPathAux = "/dev/ttyMT0";
                }
            } else if (model2.startsWith("C72")) {
                if(cpuType.equals("6763")){
                    model2 = modelC72_6763;
                    uartPath2 ="/dev/ttyMT1" ;
                    uartPathFingerprint = "/dev/ttyMT1";
                    uartPathPrinter = "/dev/ttyMT0";
                    uartPathAux = "/dev/ttyMT0";
                }else if(cpuType.equals("6735")) {
                    // This is the only branch that sets a dedicated RFID port.
                    model2 = "C72_6735";
                    uartPathRfid ="/dev/ttyMT0";//RFID
                    uartPath2 ="/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT3";
                }else if(cpuType.equals("6765")){
                    model2 = "C72_6765";
                    uartPathUhf = "/dev/ttyS1" ;
                    uartPathFingerprint = "/dev/ttyS1";
                    uartPathPrinter = "/dev/ttyS0";
                    uartPathAux = "/dev/ttyS0";
                }
            } else if (model2.startsWith("C75")) {
                if(cpuType.equals("6735")) {
                    model2 = "C75_6735";
                    uartPath2 ="/dev/ttyMT3";
                }
            } else if (model2.startsWith("C76")) {
                if(cpuType.equals("6735")) {
                    model2 = "C76_6735";
                    uartPath2 ="/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT3";
                }
            } else if (model2.startsWith("C6000")) {
                if(cpuType.equals("8909")){
                    model2 = "C6000_8909";
                    uartPath2 ="/dev/ttyHSL1";
                    uartPathFingerprint = "/dev/ttyHSL1";
                }else if(cpuType.equals("6735")){
                    // The printer here shares /dev/ttyMT2 with the general serial port, while the
                    // fingerprint reader stays on /dev/ttyMT0.
                    model2 = "C6000_6735";
                    uartPath2 ="/dev/ttyMT2";
                    uartPathFingerprint = "/dev/ttyMT0";
                    uartPathPrinter = "/dev/ttyMT2";
                    // This is the only model that changes defaultBaudRate from its 9600 default.
                    defaultBaudRate = 115200;
                }
            } else if (model2.contains("C4000")) {
                if(cpuType.equals("6582")){
                    model2 = "C4000_6582";
                    uartPath2 ="/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT0";
                }else if(cpuType.equals("6577")){
                    model2 = "C4000_6577";
                    uartPath2 ="/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT0";
                }
            } else if (model2.contains("C4050")) {
                if(cpuType.equals("6582")){
                    model2 = "C4050_6582";
                    uartPath2 ="/dev/ttyMT3";
                    uartPathFingerprint = "/dev/ttyMT0";
                }else if(cpuType.equals("8909")){
                    model2 = "C4050_8909";
                    uartPath2 ="/dev/ttyHSL1";
                    uartPathFingerprint = "/dev/ttyHSL1";
                }
            } else if (model2.contains("H100")) {
                if(cpuType.equals("8953")){
                    model2 = "H100_8953";
                    uartPath2 ="/dev/ttyHSL0";
                    uartPathFingerprint = "/dev/ttyHSL0";
                }else if(cpuType.equals("6735")){
                    model2 = "H100_6735";
                }
            }
        }

        // Logs the final detection result, whichever source produced it, so the chosen ports can
        // be checked in logcat.
        Log.i(TAG, String.format("model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s,uartPath_UHF=%s", model2, uartPath2, uartPathFingerprint,uartPathRfid,uartPathUhf));
    }

    /**
     * A model2 of exactly "i760" is reported as "C4000"; every other value is returned
     * upper-cased.
     */
    public static String getModel() {
        if (model2.equals("i760")) {
            return "C4000";
        }
        return model2.toUpperCase();
    }
    /**
     * Build.VERSION_CODES.P is API level 28. Only that level returns true: 27 and below, and 29
     * and above, all return false.
     */
    private static boolean isSdk28(){
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.P);
    }
    /**
     * Returns the name captured when getCurrent created this instance, not a fresh read of the
     * static state.
     */
    public String getModelName() {
        return model;
    }
    /**
     * Returns the UHF port when detection set one, and otherwise the general serial port, as
     * chosen in getCurrent.
     */
    public String getUartPath() {
        return uartPath;
    }
}
