/*
 * Static device-query helpers that share no state. They check whether a package is installed, find
 * the first non-loopback address on any network interface, read the Wi-Fi MAC and IPv4 address,
 * and turn an int IPv4 value into dotted-decimal text. getLocalIpAddress passes the Wi-Fi int
 * address to int2ip.
 */
package com.dalnelia.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AppUtils {


	//通过包名判断是否安装了某软件，true 安装了，false 表示没有安装
	public static boolean isPkgInstalled(Context context, String pkgName) {
		// A missing package shows up as NameNotFoundException, which leaves packageInfo null, so
		// the method returns false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	//获取手机ip地址
	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// Interfaces and their addresses are scanned in enumeration order, and the
					// first non-loopback address wins, IPv4 or IPv6. If there is none, or
					// enumeration throws, the empty string is returned.
					if (!ip.isLoopbackAddress()) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}

	//获取手机mac地址
	public static String getLocalMac(Context context) {
		// 获取wifi服务
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// 获取当前wifi连接信息
		WifiInfo wifiInfor = wifiMng.getConnectionInfo();
		String mac = wifiInfor.getMacAddress();
		// The result carries a Chinese label prefix, so callers receive display text rather than
		// the bare address.
		return "本机的mac地址是：" + mac;
	}

	//获取手机当前 ip
	public static String getLocalIpAddress(Context context) { 
        String ip="";  
        try{  
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
            int ipAsInt = wifiInfo.getIpAddress();  

            ip = int2ip(ipAsInt);  
        }catch(Exception ex){  
            // Any failure here, such as a missing service or connection info, yields a message
            // string instead of an address, so callers can't tell success from the return type.
            ip = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();  
        }  

        return ip;  
    }  

	//将整数形式的ip转换为点分十进制字符串
	public static String int2ip(int ipInt) {  
        StringBuilder sb = new StringBuilder();  
        // The lowest byte becomes the first octet. Masking with 0xFF also removes sign extension
        // from the arithmetic shifts. For example, 0x0101A8C0 gives 192, 168, 1, 1.
        sb.append(ipInt&0xFF).append(".");  
        sb.append((ipInt>>8)&0xFF).append(".");  
        sb.append((ipInt>>16)&0xFF).append(".");  
        sb.append((ipInt>>24)&0xFF);  
        return sb.toString();  
    }  
}
