/*
 * Edits the stored server IP address through one text field. Stored server and local IPs and the
 * port are read from system settings on creation and logged, and the server IP is shown for
 * editing. On each pause the typed text is checked against a dotted-quad pattern and written back
 * only if it passes, with a toast for every outcome.
 */
package com.android.phone.sip;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevio.padmobilepstn.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerSettings extends Activity
{
	private EditText ipEditText;
	private String serverIp;
	private String localIp;
	private int port;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_settings);
		
		ipEditText   = (EditText) findViewById(R.id.editTextIp); 
		
		try
		{
			this.serverIp = Settings.System.getString(getContentResolver(),"server_ip");
			this.localIp = Settings.System.getString(getContentResolver(),"local_ip");
		}
		catch (Exception e)
		{
			Log.e("ServerSettings", e.toString());
		}
		
		try
		{
			// When no port is stored, 63290 is written to settings but the field keeps its default
			// of 0, so 0 is what gets logged.
			this.port = Settings.System.getInt(getContentResolver(),"port");
		}
		catch (Settings.SettingNotFoundException e)
		{
			Settings.System.putInt(getContentResolver(), "port", 63290);
			Log.w("ServerSettings", e);
		}
		Log.e("ServerSettings", "ip=" + this.serverIp);
		Log.e("ServerSettings", "localIp=" + this.localIp);
		Log.e("ServerSettings", "port=" + this.port);
			ipEditText.setText(this.serverIp);
				
	}

	public void onPause()
	{
		super.onPause();
		
		 this.serverIp = ipEditText.getText().toString();
		
		// An emptiness check passes only text that is neither null nor equal to "".
		if( (null != this.serverIp) && ("" != this.serverIp) && (!"".equals(this.serverIp)) ) 
		{
			// 在这里必须要进行IP地址合法性检查
			final Pattern IP_ADDRESS = Pattern.compile(
				"\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])"
						+ "\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b"
			);
			boolean ipAddressb = false;
			Matcher matcher = IP_ADDRESS.matcher(this.serverIp);
			ipAddressb = matcher.matches();
			if(ipAddressb)
			{
			Settings.System.putString(getContentResolver(), "server_ip", this.serverIp);
			Log.e("ServerSettings", "addr info save succes!");
			Toast.makeText(ServerSettings.this, "BASE地址保存成功！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Invalid input leaves the stored server_ip unchanged.
				Toast.makeText(ServerSettings.this, "ip地址不合法请重新输入", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(ServerSettings.this, "ip地址不能为空！", Toast.LENGTH_SHORT).show();
		}

	}
}
