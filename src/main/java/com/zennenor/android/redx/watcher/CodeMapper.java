package com.zennenor.android.redx.watcher;

public class CodeMapper
{
	// Maps the paired codes 10..15 onto 17..19; any other code is returned unchanged.
	public static int mapCode(int code)
	{
		// Each pair of source codes collapses to one target code.
		switch (code) {
			case 10:	
			case 11:	
				code = 17;
				break;
			case 12:	
			case 13:	
				code = 18;
				break;
			case 14:	
			case 15:	
				code = 19;
				break;
			default:
				break;
		}
		
		return code;
	}
}
