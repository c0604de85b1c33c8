/*
 * Switches the UHF module's power by sending app broadcasts, and accepts only type 3. One shared
 * instance comes from getInstance. powerOn sends a broadcast, waits a second, then asks
 * readPowerState for the status. readPowerState tries system settings first and falls back to a
 * system property read through reflection, and only the text "1" counts as powered. powerOff sends
 * a broadcast, waits 100 ms and reports true without reading the status back.
 */
package rfid.uhf;

import api.PowerControl;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

import device.DeviceConfig;

//UHF模块电源文件

public class PowerController implements PowerControl {
	private DeviceConfig config=null;
	byte[] buffer = new byte[5120];
	byte state = (byte)0x00;
	
	private PowerController()
	{

	}
	/**
	 * Returns the settings value when it is non-null and non-empty; otherwise it reflects into the
	 * hidden android.os.SystemProperties.get. Any reflection failure is logged and yields null,
	 * which powerOn treats as not powered.
	 */
	private String readPowerState(Context context)
	{
		String uhfState=Settings.System.getString(context.getContentResolver(), ""); //查询uhf状态

		Log.i("DeviceAPI_Module","readLUhfPowerState ====> "+uhfState);
		if(uhfState!=null && !uhfState.isEmpty()){
			return uhfState;
		}

		uhfState=null;
		try
		{
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method method = systemProperties.getDeclaredMethod("get", String.class);
			if (method != null) {
				uhfState = (String)method.invoke(null, "persist.sys.com.rscja.p80.customized.uhf_power_status");
			}
		}
		catch (Exception e)
		{
			Log.i("DeviceAPI_Module","readLUhfPowerState===>  Exception="+e.toString());
		}
		Log.i("DeviceAPI_Module","readLUhfPowerState===>  state="+uhfState);
		return  uhfState;
	}

	private static PowerController instance = null;
	
	public static synchronized PowerController getInstance() {
		if (instance == null) {
			synchronized (PowerController.class) {
				if (instance == null) {
					instance = new PowerController();
				}
			}
		}
		return instance;
	}	

	@Override
	public boolean powerOn(Context context, int type) {
		// A null context or any type other than 3 fails at once, before any broadcast is sent.
		if(context==null || type!=3)
			return false;
		 //发广播上电
		Intent intent=new Intent("");
		intent.setPackage("");
		context.sendBroadcast(intent);
		try {
			// The one-second pause gives the module time to come up before its status is read; an
			// interrupt restores the interrupt flag and the status is still read.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

		String uhfState=readPowerState(context);
		if("1".equals(uhfState)){
			return true;
		}

		return false;
	}

	@Override
	public boolean powerOff(Context context, int type) {
		if(context==null || type!=3)
			return false;
		//发广播下电
		Intent intent=new Intent("");
		intent.setPackage("");
		context.sendBroadcast(intent);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return true;
	}
}
