/*
 * Supplies "USER_ID" as the key for StringFactoryBase, with getInstace returning the only
 * instance.
 */
package com.ixraren.qudian.data.account;

import com.ixraren.qudian.data.StringFactoryBase;

public class UserIdFactory extends StringFactoryBase {
	private UserIdFactory() {
		;
	}
	
	private static final UserIdFactory instace = new UserIdFactory();
	
	public static UserIdFactory getInstace() {
		return instace;
	}

	@Override
	protected String getKey() {
		return "USER_ID";
	}

}
