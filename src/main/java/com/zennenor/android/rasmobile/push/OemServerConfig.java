/*
 * Maps each OemId to the push server host, port and app package used when registering for push.
 * OemInfo wraps one id and looks these up on each call. CustomOemInfo lets a host name set at run
 * time take precedence. Ids without a case get an empty host and package, and several ids share
 * one host.
 */
package com.zennenor.android.rasmobile.push;

import com.zennenor.android.rasmobile.OemId;

public final class OemServerConfig {
	
	private static String getPushServer(OemId oem) {
		switch (oem) {
		case OEM_ID_IDIS:
			return "server-a.example";
        case OEM_ID_IDIS_KOREA:
            return "server-b.example";

		case OEM_ID_SECURIX:
			return "server-c.example";

		case OEM_ID_REVO:
			return "server-d.example";

		case OEM_ID_SYSCOM:
			return "203.0.113.25";

        case OEM_ID_S1:
        	return "server-e.example";

		case OEM_ID_KT :
			return "server-f.example";

		case OEM_ID_HDPRO :
			return "server-g.example";

		case OEM_ID_PACOM :
			return "server-h.example";

		case OEM_ID_COSTAR :
			return "server-i.example";

		case OEM_ID_SCSKT :
			return "server-b.example";

		case OEM_ID_SKYREX :
			return "server-b.example";

		// Any other id, including UNKNOWN, ends with an empty host.
		default:
			break;
		}
			
		return "";
	}
	
	// The same port is used for every OEM.
	private static int getPushPort(OemId oem) {
		return 8211;
	}
	private static String getAppPackage(OemId oem) {

		String retval="";

		switch (oem) {
			case OEM_ID_IDIS:
				return "net.example.app01";

			case OEM_ID_IDIS_KOREA:
				return "net.example.app02";

			case OEM_ID_SECURIX:
				return "net.example.app03";

			case OEM_ID_REVO:
				return "net.example.app04";

			case OEM_ID_SYSCOM:
				return "net.example.app05";

			case OEM_ID_S1:
				return "net.example.app06";

			case OEM_ID_KT :
				return "net.example.app07";

			case OEM_ID_HDPRO :
				return "net.example.app08";

			case OEM_ID_PACOM :
				return "net.example.app09";

			case OEM_ID_COSTAR :
				return "net.example.app10";

			case OEM_ID_SCSKT :
				return "net.example.app11";

			case OEM_ID_SKYREX :
				return "net.example.app12";

			default:
				break;
		}

		// Empty for ids without a case.
		return retval;
	}
	
	public static class OemInfo {
		private OemId oem = OemId.UNKNOWN;

		public OemInfo(OemId _oem) {
			oem = _oem;
		}

		public OemId getOem() { return oem; }
		public String getPushHost() {
			return getPushServer(getOem());
		}
		public int getPushPort() {
			return OemServerConfig.getPushPort(getOem());
		}
		public String getAppPackage() {return OemServerConfig.getAppPackage(getOem()); }
	}
	
	// Exposes a method to overwrite the server name.
	public static class CustomOemInfo extends OemInfo {
		private String customName = "";
		
		public void setCustomName(String name) {
			customName = name;
		}
		
		public CustomOemInfo(OemId oem) {
			super(oem);
		}
		
		@Override
		public String getPushHost() {
			// An empty custom name, the initial value, falls back to the table's host.
			return customName.isEmpty() ? super.getPushHost() : customName;
		}			
	}
}
