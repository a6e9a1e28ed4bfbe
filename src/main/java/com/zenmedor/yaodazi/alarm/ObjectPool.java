/*
 * Holds one process-wide static AlarmHelper reference that any code can read or replace.
 */
package com.zenmedor.yaodazi.alarm;

public class ObjectPool {
	
	static public AlarmHelper mAlarmHelper;
}
