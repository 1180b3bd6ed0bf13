/*
 * Supplies "ACCESS_TOKEN" as the key for StringFactoryBase; the private constructor leaves
 * getInstace's shared instance as the only one.
 */
package com.ixraren.qudian.data.account;

import com.ixraren.qudian.data.StringFactoryBase;

public class AccessTokenFactory extends StringFactoryBase {
	private AccessTokenFactory() {
		;
	}
	
	private static final AccessTokenFactory instace = new AccessTokenFactory();
	
	public static AccessTokenFactory getInstace() {
		return instace;
	}

	@Override
	protected String getKey() {
		return "ACCESS_TOKEN";
	}

}
